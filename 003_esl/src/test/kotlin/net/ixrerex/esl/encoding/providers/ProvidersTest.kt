/*
 * Checks that collection encoders keep element order, nulls and element types. trip builds an
 * encoder from the raw class plus the generic arguments of a named field in this class. A field
 * name therefore makes the elements typed, and no field leaves them untyped. An optional expected
 * value pins the encoded form before it is decoded back.
 */
package net.ixrerex.esl.encoding.providers

import java.util.EnumSet
import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.reflections.Annotations
import net.ixrerex.esl.reflections.extensions.typeArgs
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ProvidersTest {
    enum class Color { RED, GREEN }

    private val ints: List<Int> = listOf()
    private val colors: Set<Color> = setOf()
    private val none = Annotations.empty()
    private val flags = emptySet<Any>()

    @Suppress("UNCHECKED_CAST")
    private fun trip(cls: Class<*>, field: String?, value: Any, encoded: Any? = null): Any? {
        // "ints" gives the Int argument and "colors" gives Color; a null field gives no arguments,
        // so mixed elements such as 1, "a" and null still round-trip.
        val args = field?.let { javaClass.getDeclaredField(it).genericType.typeArgs() } ?: emptyArray()
        val encoder = Encoder(cls as Class<Any>, none, *args) as Encoder<Any, Any>
        val out = encoder.encode(value, flags, cls, none, *args)!!
        encoded?.let { assertEquals(it, out) }
        return encoder.decode(out, flags, cls, none, *args)
    }

    @Test
    fun listsAndSets() {
        // Encoding a list of Ints gives a plain list with the null kept in place.
        assertEquals(listOf(1, null, 3), trip(ArrayList::class.java, "ints", mutableListOf(1, null, 3), listOf(1, null, 3)))
        assertEquals(listOf(1, "a", null), trip(ArrayList::class.java, null, mutableListOf(1, "a", null)))
        assertEquals(setOf(2L, "b"), trip(HashSet::class.java, null, setOf(2L, "b")))
        // Enum elements encode as their names, and with Color as the type argument a HashSet
        // target decodes to an EnumSet holding both constants.
        val set = trip(HashSet::class.java, "colors", setOf(Color.GREEN, Color.RED), listOf("GREEN", "RED"))
        assertEquals(EnumSet.allOf(Color::class.java), set)
        assertTrue(set is EnumSet<*>)
    }
}
