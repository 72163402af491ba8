package net.ixrerex.esl.time.duration

import java.time.temporal.ChronoUnit
import java.time.temporal.Temporal
import java.time.temporal.TemporalAmount
import java.time.temporal.TemporalUnit
import kotlin.math.pow
import kotlin.time.Duration.Companion.nanoseconds
import net.ixrerex.esl.time.TimeUnit
import net.ixrerex.esl.time.TimeUnit.NANOSECONDS
import net.ixrerex.esl.time.TimeUnit.SECONDS

/**
 * A length of time; an infinite length lasts forever. Every member rests on [to], so a
 * [net.ixrerex.esl.time.span.TimeSpan] can forward them to its length.
 */
interface Duration : TemporalAmount, Comparable<Duration> {
    operator fun plus(other: Duration): Duration = Duration(to(NANOSECONDS) + other.to(NANOSECONDS), NANOSECONDS)

    operator fun minus(other: Duration): Duration = Duration(to(NANOSECONDS) - other.to(NANOSECONDS), NANOSECONDS)

    /**
     * Multiplies, divides and raises the lengths counted in seconds: 2s * 3s = 6s.
     */
    fun multiply(other: Duration): Duration = Duration(to(SECONDS) * other.to(SECONDS))

    fun divide(other: Duration): Duration = Duration(to(SECONDS) / other.to(SECONDS))

    fun pow(exponent: Duration): Duration = Duration(to(SECONDS).pow(exponent.to(SECONDS)))

    fun mod(other: Duration): Duration = Duration(to(NANOSECONDS).mod(other.to(NANOSECONDS)), NANOSECONDS)

    fun abs(): Duration = if (to(NANOSECONDS) < 0) Duration(-to(NANOSECONDS), NANOSECONDS) else this

    fun min(other: Duration): Duration = if (this <= other) this else other

    fun max(other: Duration): Duration = if (this >= other) this else other

    /**
     * The whole length counted in [unit].
     */
    fun to(unit: TimeUnit): Double

    /**
     * The count of whole [unit]s left once the larger units are taken out: 90 minutes has 1 hour
     * and 30 minutes.
     */
    fun getPart(unit: TimeUnit): Long {
        val whole = to(unit).toLong()
        return TimeUnit.entries.getOrNull(unit.ordinal + 1)?.let { whole % (it.nanos / unit.nanos).toLong() } ?: whole
    }

    fun greaterThan(other: Duration) = this > other
    fun greaterThanOrEqual(other: Duration) = this >= other
    fun lessThan(other: Duration) = this < other
    fun lessThanOrEqual(other: Duration) = this <= other

    val isForever: Boolean
        get() = to(NANOSECONDS).isInfinite()

    fun toJava(): java.time.Duration =
        if (isForever) ChronoUnit.FOREVER.duration else java.time.Duration.ofNanos(to(NANOSECONDS).toLong())

    fun toKotlin(): kotlin.time.Duration = to(NANOSECONDS).nanoseconds

    override fun get(unit: TemporalUnit?): Long = toJava().get(unit)
    override fun getUnits(): List<TemporalUnit> = toJava().units
    override fun addTo(temporal: Temporal?): Temporal = toJava().addTo(temporal)
    override fun subtractFrom(temporal: Temporal?): Temporal = toJava().subtractFrom(temporal)

    override fun compareTo(other: Duration) = to(NANOSECONDS).compareTo(other.to(NANOSECONDS))

    /**
     * Prints each non-zero unit from days down to the smallest unit among [flags] (seconds when
     * none is given), as "1 hour, 30 minutes", or as "1h 30m" with [FormatFlag.COMPACT].
     */
    fun print(vararg flags: FormatFlag): String {
        if (to(NANOSECONDS) < 0) return "-" + abs().print(*flags)
        if (isForever) return "forever"

        val compact = FormatFlag.COMPACT in flags
        val smallest = flags.filterIsInstance<TimeUnit>().firstOrNull() ?: SECONDS

        return TimeUnit.entries.filter { it >= smallest }.map { it to getPart(it) }.filter { it.second != 0L }
            .ifEmpty { listOf(smallest to 0L) }
            .reversed()
            .joinToString(if (compact) " " else ", ") { (unit, n) ->
                if (compact) "$n${unit.symbol}"
                else "$n ${unit.name.lowercase().let { if (n == 1L) it.dropLast(1) else it }}"
            }
    }

    companion object {
        operator fun invoke(length: Double, unit: TimeUnit = SECONDS): Duration = Nanos(length * unit.nanos + 0.0)
    }
}

private class Nanos(private val nanos: Double) : Duration {
    override fun to(unit: TimeUnit) = nanos / unit.nanos

    override fun equals(other: Any?) = other is Nanos && other.nanos == nanos

    override fun hashCode() = nanos.hashCode()

    override fun toString() = print()
}

val Number.seconds: Duration
    get() = Duration(toDouble())
