/*
 * Packs two floats into one Long by their raw bit patterns and rebuilds them on read, so a pair is
 * stored as a single primitive wherever the value class is not boxed. Each arithmetic operator
 * unpacks both components, applies the operation to each, and packs a new pair. Equality and
 * hashing work on the packed bits.
 */
package net.ixrerex.esl.tuples.numbers

@JvmInline
public value class FloatPair private constructor(private val data: Long) {
    // Raw bits of first go in the high 32 bits, second in the low 32 bits
    public constructor(first: Float, second: Float) : this(
        (first.toRawBits().toLong() shl 32) or (second.toRawBits().toLong() and MASK)
    )

    public val first: Float get() = Float.fromBits((data ushr 32).toInt())
    /**
     * Masking keeps only the low 32 bits, which toInt then turns back into the float's bit
     * pattern.
     */
    public val second: Float get() = Float.fromBits((data and MASK).toInt())

    public operator fun component1(): Float = first
    public operator fun component2(): Float = second

    public operator fun plus(other: FloatPair): FloatPair = FloatPair(first + other.first, second + other.second)
    /**
     * Int and Long operands are converted to Float by the arithmetic, so a large Long can lose
     * precision. The Double overloads narrow the operand to Float first.
     */
    public operator fun plus(other: Int): FloatPair = FloatPair(first + other, second + other)
    public operator fun plus(other: Long): FloatPair = FloatPair(first + other, second + other)
    public operator fun plus(other: Float): FloatPair = FloatPair(first + other, second + other)
    public operator fun plus(other: Double): FloatPair = FloatPair(first + other.toFloat(), second + other.toFloat())

    public operator fun minus(other: FloatPair): FloatPair = FloatPair(first - other.first, second - other.second)
    public operator fun minus(other: Int): FloatPair = FloatPair(first - other, second - other)
    public operator fun minus(other: Long): FloatPair = FloatPair(first - other, second - other)
    public operator fun minus(other: Float): FloatPair = FloatPair(first - other, second - other)
    public operator fun minus(other: Double): FloatPair = FloatPair(first - other.toFloat(), second - other.toFloat())

    public operator fun times(other: FloatPair): FloatPair = FloatPair(first * other.first, second * other.second)
    public operator fun times(other: Int): FloatPair = FloatPair(first * other, second * other)
    public operator fun times(other: Long): FloatPair = FloatPair(first * other, second * other)
    public operator fun times(other: Float): FloatPair = FloatPair(first * other, second * other)
    public operator fun times(other: Double): FloatPair = FloatPair(first * other.toFloat(), second * other.toFloat())

    /**
     * Float division by zero does not throw: FloatPair(1f, 0f) / 0 gives Infinity and NaN.
     */
    public operator fun div(other: FloatPair): FloatPair = FloatPair(first / other.first, second / other.second)
    public operator fun div(other: Int): FloatPair = FloatPair(first / other, second / other)
    public operator fun div(other: Long): FloatPair = FloatPair(first / other, second / other)
    public operator fun div(other: Float): FloatPair = FloatPair(first / other, second / other)
    public operator fun div(other: Double): FloatPair = FloatPair(first / other.toFloat(), second / other.toFloat())

    public operator fun rem(other: FloatPair): FloatPair = FloatPair(first % other.first, second % other.second)
    public operator fun rem(other: Int): FloatPair = FloatPair(first % other, second % other)
    public operator fun rem(other: Long): FloatPair = FloatPair(first % other, second % other)
    public operator fun rem(other: Float): FloatPair = FloatPair(first % other, second % other)
    public operator fun rem(other: Double): FloatPair = FloatPair(first % other.toFloat(), second % other.toFloat())

    public fun copy(
        first: Float = this.first,
        second: Float = this.second
    ) = FloatPair(first, second)

    public override fun toString(): String = "FloatPair[first=$first, second=$second]"

    public override fun hashCode(): Int = data.hashCode()
    /**
     * Comparing raw bits makes FloatPair(0f, 0f) differ from FloatPair(-0f, 0f), while two NaN
     * components with the same bits are equal.
     */
    public override fun equals(other: Any?): Boolean {
        if (other !is FloatPair) return false
        if (data != other.data) return false
        return true
    }

    public companion object {
        public val ZERO: FloatPair = FloatPair(0F, 0F)
    }
}

/**
 * Without this mask, a negative raw bit pattern for second would sign-extend to ones in the high
 * 32 bits and wipe out first. For example, -1f has bits 0xBF800000, which widens to
 * 0xFFFFFFFFBF800000.
 */
const val MASK = 0xFFFFFFFFL
