/*
 * Makes, for each requested enum class, an encoder that writes a constant's name and reads it back
 * by exact, case-sensitive match.
 */
package net.ixrerex.esl.encoding.providers

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.encoding.Provider
import net.ixrerex.esl.encoding.StringBasedEncoder

/**
 * Encodes an enum value as its name and decodes it from the name, for the enum class asked for.
 */
@Suppress("UNCHECKED_CAST")
object EnumProvider : Provider<Enum<*>, String> {
    override val type: Class<Enum<*>> = Enum::class.java

    /**
     * The unchecked cast narrows the requested class so the encoder's type is that enum, whose
     * constants decode searches.
     */
    override fun invoke(cls: Class<in Enum<*>>, element: AnnotatedElement, vararg typeArgs: Type): Encoder<Enum<*>, String> =
        EnumEncoder(cls as Class<Enum<*>>)

    private class EnumEncoder(cls: Class<Enum<*>>) : StringBasedEncoder<Enum<*>>(cls) {
        override fun encode(obj: Enum<*>, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = obj.name

        // first throws NoSuchElementException when no constant has that name, such as a
        // lower-cased one.
        override fun decode(obj: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) =
            this.type.enumConstants.first { it.name == obj }
    }
}
