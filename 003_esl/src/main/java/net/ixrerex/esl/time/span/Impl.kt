/*
 * Models a time span as a start date plus a duration length, with the end date computed from them.
 * Instances never change: shifting, arithmetic and abs each build a new Impl, so end is always
 * recomputed from the new start and length. Shifts move start and keep length. Arithmetic keeps
 * start and changes length. Comparison, unit conversion, temporal and formatting calls pass
 * straight to length and ignore start.
 */
package net.ixrerex.esl.time.span

import java.time.temporal.Temporal
import java.time.temporal.TemporalUnit
import java.util.Date
import net.ixrerex.esl.time.TimeUnit
import net.ixrerex.esl.time.duration.Duration
import net.ixrerex.esl.time.duration.FormatFlag
import net.ixrerex.esl.time.extensions.minus
import net.ixrerex.esl.time.extensions.plus

internal class Impl(override val start: Date, private val length: Duration) : TimeSpan {
    /**
     * Computed once at construction, which is why every operation returns a new instance instead
     * of changing start or length.
     */
    override val end: Date = start + length

    /**
     * Adds other to start and keeps length, so end moves by the same amount; shl subtracts
     * instead.
     */
    override fun shr(other: Duration): TimeSpan {
        return Impl(start + other, length)
    }

    override fun shl(other: Duration): TimeSpan {
        return Impl(start - other, length)
    }

    /**
     * Inclusive at both bounds, comparing epoch milliseconds: a date exactly equal to start or to
     * end counts as inside.
     */
    override fun contains(date: Date): Boolean {
        return start.time <= date.time && end.time >= date.time
    }

    // Builds a span with the same start and the length combined with [other] by [operator].
    private inline fun make(other: Duration, operator: Duration.(Duration) -> Duration): TimeSpan {
        return Impl(start, length.operator(other))
    }

    override fun plus(other: Duration) = make(other, Duration::plus)
    override fun minus(other: Duration) = make(other, Duration::minus)
    override fun multiply(other: Duration) = make(other, Duration::multiply)
    override fun divide(other: Duration) = make(other, Duration::divide)
    override fun mod(other: Duration) = make(other, Duration::mod)
    override fun pow(exponent: Duration) = make(exponent, Duration::pow)
    override fun abs(): TimeSpan = Impl(start, length.abs())
    /**
     * These return the length's result rather than a span, so the start is lost.
     */
    override fun min(other: Duration) = length.min(other)
    override fun max(other: Duration) = length.max(other)
    override fun to(unit: TimeUnit) = length.to(unit)
    override fun getPart(unit: TimeUnit) = length.getPart(unit)

    /**
     * Only the length is compared, so spans with different starts but equal lengths compare as
     * equal, including in compareTo.
     */
    override fun greaterThan(other: Duration) = length.greaterThan(other)
    override fun greaterThanOrEqual(other: Duration) = length.greaterThanOrEqual(other)
    override fun lessThan(other: Duration) = length.lessThan(other)
    override fun lessThanOrEqual(other: Duration) = length.lessThanOrEqual(other)

    override val isForever: Boolean
        get() = length.isForever

    /**
     * Conversions and temporal operations act on the length alone and drop the start date.
     */
    override fun toJava() = length.toJava()
    override fun toKotlin() = length.toKotlin()

    override fun get(unit: TemporalUnit?) = length[unit]
    override fun getUnits(): List<TemporalUnit> = length.units
    override fun addTo(temporal: Temporal?): Temporal = length.addTo(temporal)
    override fun subtractFrom(temporal: Temporal?): Temporal = length.subtractFrom(temporal)

    override fun compareTo(other: Duration) = length.compareTo(other)

    override fun print(vararg flags: FormatFlag) = length.print(*flags)
}
