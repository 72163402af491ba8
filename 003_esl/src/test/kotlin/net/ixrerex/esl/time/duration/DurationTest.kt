/*
 * Checks the duration type: arithmetic and comparison, unit conversion, bridges to Java and Kotlin
 * durations and `LocalTime`, the infinite "forever" value, and printing in long and compact forms.
 */
package net.ixrerex.esl.time.duration

import java.time.LocalTime
import java.time.temporal.ChronoUnit
import kotlin.time.Duration.Companion.minutes
import net.ixrerex.esl.time.TimeUnit.HOURS
import net.ixrerex.esl.time.TimeUnit.MILLISECONDS
import net.ixrerex.esl.time.TimeUnit.MINUTES
import net.ixrerex.esl.time.duration.FormatFlag.COMPACT
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DurationTest {
    @Test
    fun arithmeticAndComparison() {
        val a = 90.seconds
        val b = Duration(0.5, MINUTES)
        assertEquals(120.seconds, a + b)
        assertEquals(60.seconds, a - b)
        // `multiply`, `divide` and `pow` work on the values in seconds: 2·3 = 6, 6/3 = 2, 2³ = 8.
        assertEquals(6.seconds, 2.seconds.multiply(3.seconds))
        assertEquals(2.seconds, 6.seconds.divide(3.seconds))
        assertEquals(8.seconds, 2.seconds.pow(3.seconds))
        // 70 s mod 60 s leaves 10 s.
        assertEquals(10.seconds, 70.seconds.mod(Duration(1.0, MINUTES)))
        assertEquals(5.seconds, (-5).seconds.abs())
        assertEquals(b, a.min(b))
        assertEquals(a, a.max(b))
        assertTrue(a.greaterThan(b) && a.greaterThanOrEqual(a) && b.lessThan(a) && a.lessThanOrEqual(a))
        assertFalse(a.lessThan(b) || b.greaterThanOrEqual(a))
    }

    @Test
    fun conversion() {
        val d = Duration(1.5, HOURS)
        assertEquals(90.0, d.to(MINUTES))
        // `getPart` gives each component of 1.5 h: 1 hour, 30 minutes and 0 milliseconds.
        assertEquals(listOf(1L, 30L, 0L), listOf(d.getPart(HOURS), d.getPart(MINUTES), d.getPart(MILLISECONDS)))
        assertEquals(java.time.Duration.ofMinutes(90), d.toJava())
        assertEquals(90.minutes, d.toKotlin())
        assertEquals(5400L, d[ChronoUnit.SECONDS])
        assertEquals(LocalTime.of(1, 30), d.addTo(LocalTime.MIDNIGHT))
        // Subtracting wraps past midnight: 00:00 − 1:30 is 22:30.
        assertEquals(LocalTime.of(22, 30), d.subtractFrom(LocalTime.MIDNIGHT))

        val forever = Duration(Double.POSITIVE_INFINITY)
        assertTrue(forever.isForever && !d.isForever)
        assertEquals(ChronoUnit.FOREVER.duration, forever.toJava())
        assertEquals(kotlin.time.Duration.INFINITE, forever.toKotlin())
        assertEquals("forever", forever.print())
    }

    @Test
    fun print() {
        // 3,601,004 ms is 1 h, 1 s and 4 ms. The milliseconds are printed only when `MILLISECONDS`
        // is passed.
        val d = Duration(3_601_004.0, MILLISECONDS)
        assertEquals("1 hour, 1 second", d.print())
        assertEquals("1h 1s", d.print(COMPACT))
        assertEquals("1h 1s 4ms", d.print(COMPACT, MILLISECONDS))
        // A value under one second prints as 0 seconds.
        assertEquals("0 seconds", Duration(0.5).print())
        assertEquals("-2m", Duration(-2.0, MINUTES).print(COMPACT))
    }
}
