package net.ixrerex.esl.time.extensions

import java.time.Instant
import java.util.Date
import net.ixrerex.esl.time.TimeUnit
import net.ixrerex.esl.time.duration.Duration

operator fun Date.plus(duration: Duration) = Date(time + duration.to(TimeUnit.MILLISECONDS).toLong())

operator fun Date.minus(duration: Duration) = Date(time - duration.to(TimeUnit.MILLISECONDS).toLong())

/**
 * The time from this date until now.
 */
fun Date.timeSince(): Duration = Duration((System.currentTimeMillis() - time).toDouble(), TimeUnit.MILLISECONDS)

/**
 * Parses an ISO-8601 instant such as "2024-01-01T10:00:00Z" or "2024-01-01T12:00:00+02:00".
 */
fun String.toDate(): Date = Date.from(Instant.parse(this))
