/*
 * Checks a time span built from a start and a length: shifting it, extending it, its inclusive
 * bounds, and comparing it by length.
 */
package net.ixrerex.esl.time.span

import java.util.Date
import net.ixrerex.esl.time.duration.seconds
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TimeSpanTest {
    @Test
    fun span() {
        val start = Date(100_000)
        val span = TimeSpan(start, 10.seconds)
        assertEquals(Date(110_000), span.end)

        // `shr` and `shl` move both ends; `+` moves only the end.
        val moved = span shr 5.seconds
        assertEquals(listOf(Date(105_000), Date(115_000)), listOf(moved.start, moved.end))
        assertEquals(listOf(Date(95_000), Date(105_000)), (span shl 5.seconds).let { listOf(it.start, it.end) })

        assertTrue(start in span && span.end in span && Date(50_000) !in (span shr 0.seconds))
        // Both ends are inside the span; one millisecond past either end is outside.
        assertTrue(Date(99_999) !in span && Date(110_001) !in span)

        val longer = span + 5.seconds
        assertEquals(listOf(start, Date(115_000)), listOf(longer.start, longer.end))
        // The length is multiplied, 10 s · 2 = 20 s, so the end is 120,000.
        assertEquals(Date(120_000), span.multiply(2.seconds).end)

        // Compares by length only, so spans with different starts are equal.
        assertEquals(0, TimeSpan(Date(0), 10.seconds).compareTo(span))
        assertTrue(span > 5.seconds && span.lessThan(11.seconds))
        assertEquals("10 seconds", span.print())
    }
}
