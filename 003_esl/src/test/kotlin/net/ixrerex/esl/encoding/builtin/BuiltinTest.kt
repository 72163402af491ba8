/*
 * Round-trips values through the builtin encoders and checks how they decode. Each value goes
 * through the Encoder chosen for its runtime class on two paths, encode/decode and
 * toString/valueOf, and must come back equal both times. Numbers are decoded from a lazily parsed
 * JSON number, dates from a Date or an ISO string, and AnyEncoder stores a Base64 type name next
 * to the value so that untyped data can be rebuilt.
 */
package net.ixrerex.esl.encoding.builtin

import com.google.gson.internal.LazilyParsedNumber
import java.lang.reflect.AnnotatedElement
import java.util.Date
import kotlin.reflect.jvm.javaField
import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.encoding.builtin.reflection.java.ClassEncoder
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.reflections.Annotations
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BuiltinTest {
    /**
     * Serves as the field and property target for the reflection round trips in roundTrips.
     */
    private val x = 1
    /**
     * Empty annotations and flags are passed to every call, so no annotation or flag changes how a
     * value is encoded.
     */
    private val none: AnnotatedElement = Annotations.empty()
    private val flags = emptySet<Any>()

    @Suppress("UNCHECKED_CAST")
    private fun trip(value: Any) {
        // The runtime class picks the encoder, and the cast lets the test pass Any values to it.
        val encoder = Encoder(value.javaClass) as Encoder<Any, Any>
        val cls = value.javaClass
        // The non-null assertion means encode must give a result for every value in the list.
        assertEquals(value, encoder.decode(encoder.encode(value, flags, cls, none)!!, flags, cls, none))
        assertEquals(value, encoder.valueOf(encoder.toString(value, flags, cls, none), flags, cls, none))
    }

    @Test
    fun roundTrips() {
        listOf(true, Date(7), 1, 2L, 1.5, 2.5f, 3.toShort(), 4.toByte(), String::class.java, String::class,
            BuiltinTest::x.javaField!!, BuiltinTest::x).forEach { trip(it) }
        // A class is expected to encode as the Base64 of its name, not as the plain name.
        assertEquals(Base64("java.lang.String"), ClassEncoder.encode(String::class.java, flags, Class::class.java, none))
    }

    @Test
    fun decodesNumbersAndDates() {
        // Holds the text "12", and each numeric encoder must narrow it to its own width, for
        // example ByteEncoder gives 12.toByte().
        val n = LazilyParsedNumber("12")
        assertEquals(listOf(12, 12L, 12.0, 12f, 12.toShort(), 12.toByte()),
            listOf(IntEncoder, LongEncoder, DoubleEncoder, FloatEncoder, ShortEncoder, ByteEncoder)
                .map { it.decode(n, flags, Number::class.java, none) })
        assertEquals(Date(9), DateEncoder.decode(Date(9), flags, Date::class.java, none))
        assertEquals(Date(0), DateEncoder.decode("1970-01-01T00:00:00Z", flags, Date::class.java, none))
        // Input that is neither a Date nor a string is rejected with IllegalArgumentException.
        assertThrows<IllegalArgumentException> { DateEncoder.decode(true, flags, Date::class.java, none) }
    }

    @Test
    fun anyEncoderKeepsTheType() {
        // The encoded Json keeps the type under "type", so decoding against a target of Any still
        // gives Integer 5.
        val json = AnyEncoder.encode(5, flags, Int::class.java, none) as Json
        assertEquals(Base64("java.lang.Integer"), json.getString("type"))
        assertEquals(5, AnyEncoder.decode(json, flags, Any::class.java, none))
        assertEquals(Date(3), AnyEncoder.valueOf(AnyEncoder.toString(Date(3), flags, Any::class.java, none),
            flags, Any::class.java, none))
    }

    private fun Base64(name: String) = java.util.Base64.getEncoder().encodeToString(name.toByteArray())
}
