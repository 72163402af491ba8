/*
 * Checks that Result holds a value, a failure or nothing, that Rating steps down from HIGHEST to
 * LOWEST, and that main writes nothing to standard output.
 */
package net.ixrerex.esl

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ResultTest {
    @Test
    fun result() {
        val value = Result.of(7)
        assertEquals(7, value.get())
        assertTrue(value.equals(7) && value == Result.of(7))
        assertEquals(7.hashCode(), value.hashCode())
        assertEquals("Value(value=7)", value.toString())
        val cause = IllegalStateException()
        // get rethrows the very cause given to fail, not a wrapped copy.
        assertSame(cause, assertThrows<IllegalStateException> { Result.fail<Int>(cause).get() })
        assertThrows<NoSuchElementException> { Result.empty<Int>().get() }
    }

    @Test
    fun rating() {
        assertEquals(listOf(Rating.HIGH, Rating.NORMAL, Rating.LOW, Rating.LOWEST),
            generateSequence(Rating.HIGHEST) { if (it == Rating.LOWEST) null else it.next() }.drop(1).toList())
        assertThrows<NoSuchElementException> { Rating.LOWEST.next() }
    }

    @Test
    fun `main prints nothing`() {
        val out = java.io.ByteArrayOutputStream()
        val old = System.out
        System.setOut(java.io.PrintStream(out))
        // main is found by reflection on MainKt, and System.out is restored in finally even when
        // the call throws.
        try { Class.forName("net.ixrerex.esl.MainKt").getMethod("main").invoke(null) } finally { System.setOut(old) }
        assertEquals("", out.toString())
    }
}
