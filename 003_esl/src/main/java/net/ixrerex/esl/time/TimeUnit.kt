package net.ixrerex.esl.time

import net.ixrerex.esl.time.duration.FormatFlag

/**
 * Units of time from the smallest to the largest, each with its length in nanoseconds and the
 * symbol a compact print uses. As a [FormatFlag] a unit names the smallest unit printed.
 */
enum class TimeUnit(val nanos: Double, val symbol: String) : FormatFlag {
    NANOSECONDS(1.0, "ns"),
    MICROSECONDS(1e3, "µs"),
    MILLISECONDS(1e6, "ms"),
    SECONDS(1e9, "s"),
    MINUTES(6e10, "m"),
    HOURS(3.6e12, "h"),
    DAYS(8.64e13, "d")
}
