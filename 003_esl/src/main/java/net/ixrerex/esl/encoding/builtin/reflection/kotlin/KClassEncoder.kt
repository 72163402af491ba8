/*
 * Maps a Kotlin class onto the string ClassEncoder writes for its Java class, and back through the
 * kotlin view of the loaded class, so a string from either encoder decodes with the other.
 */
package net.ixrerex.esl.encoding.builtin.reflection.kotlin

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import kotlin.reflect.KClass

import net.ixrerex.esl.encoding.StringBasedEncoder
import net.ixrerex.esl.encoding.builtin.reflection.java.ClassEncoder

public object KClassEncoder : StringBasedEncoder<KClass<*>>() {
    override fun encode(
        obj: KClass<*>,
        flags: Set<*>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): String {
        return ClassEncoder.encode(obj.java, flags, type, element, *typeArgs)
    }

    override fun decode(
        obj: String,
        flags: Set<*>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): KClass<*> = ClassEncoder.decode(obj, flags, type, element, *typeArgs).kotlin
}
