/*
 * Checks how Encoder picks an encoder for a class, and that encode and decode turn arrays, sets
 * and maps into lists and JSON objects.
 */
package net.ixrerex.esl.encoding

import com.google.gson.internal.LazilyParsedNumber
import java.util.Date
import net.ixrerex.esl.encoding.builtin.AnyEncoder
import net.ixrerex.esl.encoding.builtin.DateEncoder
import net.ixrerex.esl.encoding.builtin.IntEncoder
import net.ixrerex.esl.json.Json
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class EncoderTest {
    @Unsafe
    private class Marked

    /**
     * Both is a Date and a List at once, and the lookup is expected to give DateEncoder for it.
     */
    private class Both : Date(), MutableList<Any?> by ArrayList()

    @Test
    fun findsEncoderByClassChain() {
        assertSame(IntEncoder, Encoder(Int::class.java))
        assertSame(DateEncoder, Encoder(java.sql.Timestamp::class.java))
        assertSame(DateEncoder, Encoder(Both::class.java))
        assertEquals(List::class.java, Encoder(ArrayList::class.java).type)
        val plain = Encoder(Thread::class.java)
        assertNotSame(AnyEncoder, plain)
        assertEquals(Any::class.java, plain.type)
        assertSame(AnyEncoder, Encoder(Thread::class.java, Marked::class.java))
    }

    @Test
    fun encodesAndDecodesAnything() {
        assertEquals(listOf<Any>(1, 5L), arrayOf<Any>(1, Date(5)).encode())
        assertEquals(listOf<Any>(true, "a"), setOf(true, "a").encode())
        // Dates encode to their epoch milliseconds and map keys to strings, so the pair 1 to
        // Date(5) reads back as 5L under "1".
        val map = mapOf(1 to Date(5), "k" to "v").encode() as Json
        assertEquals(5L, map["1"]!!.raw)
        assertEquals("v", map["k"]!!.raw)
        val json = Json()
        assertSame(json, json.encode())
        assertNull(null.encode())
        assertNull(null.decode<Int?>())
        assertEquals("s", "s".decode<String>())
        assertEquals(3, LazilyParsedNumber("3").decode<Int>())
    }
}
