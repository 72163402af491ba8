/*
 * Checks `Date` arithmetic with durations, `timeSince`, and the parsing of ISO-8601 timestamps
 * into `Date`.
 */
package net.ixrerex.esl.time.extensions

import java.util.Date
import net.ixrerex.esl.time.TimeUnit.MINUTES
import net.ixrerex.esl.time.duration.Duration
import net.ixrerex.esl.time.duration.seconds
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DateExtensionsTest {
    @Test
    fun dates() {
        assertEquals(Date(61_000), Date(1_000) + Duration(1.0, MINUTES))
        assertEquals(Date(1_000), Date(61_000) - 60.seconds)

        val since = Date(System.currentTimeMillis() - 2_000).timeSince()
        // Allows up to one second of slack for the time spent between creating the date and
        // measuring.
        assertTrue(since >= 2.seconds && since < 3.seconds, since.print())

        assertEquals(Date(1_500), "1970-01-01T00:00:01.500Z".toDate())
        // The offset is applied: 02:00 at +02:00 is epoch 0.
        assertEquals(Date(0), "1970-01-01T02:00:00+02:00".toDate())
    }
}
