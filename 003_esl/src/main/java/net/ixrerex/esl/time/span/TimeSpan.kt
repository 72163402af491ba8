package net.ixrerex.esl.time.span

import java.util.Date
import net.ixrerex.esl.time.duration.Duration

/**
 * A [Duration] anchored at [start]; its arithmetic keeps the start, and it compares by length only.
 */
interface TimeSpan : Duration {
    val start: Date
    val end: Date

    /**
     * Moves both ends later by [other].
     */
    infix fun shr(other: Duration): TimeSpan

    /**
     * Moves both ends earlier by [other].
     */
    infix fun shl(other: Duration): TimeSpan

    /**
     * True from [start] to [end], both included.
     */
    operator fun contains(date: Date): Boolean

    override fun plus(other: Duration): TimeSpan
    override fun minus(other: Duration): TimeSpan
    override fun multiply(other: Duration): TimeSpan
    override fun divide(other: Duration): TimeSpan
    override fun mod(other: Duration): TimeSpan
    override fun pow(exponent: Duration): TimeSpan
    override fun abs(): TimeSpan

    companion object {
        operator fun invoke(start: Date, length: Duration): TimeSpan = Impl(start, length)
    }
}
