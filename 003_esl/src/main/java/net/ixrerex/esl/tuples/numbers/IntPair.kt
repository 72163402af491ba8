/*
 * Packs two Ints into one Long inside an inline value class, so a pair travels as a single
 * primitive wherever it isn't boxed. The getters unpack the halves by shifting. Every arithmetic
 * operator applies the operation to each half separately and repacks the result. Equality and
 * hashing work on the packed Long.
 */
package net.ixrerex.esl.tuples.numbers

@JvmInline
@Suppress("unused", "NOTHING_TO_INLINE")
value class IntPair private constructor(private val data: Long) {
    // first occupies the high 32 bits, second the low 32 bits
    constructor(first: Int, second: Int) : this(
        (first.toLong() shl 32) or (second.toLong() and MASK)
    )

    /**
     * ushr moves the high half down and toInt keeps only those 32 bits, so the sign comes back:
     * first = -1 packs as all-ones high bits and reads back as -1.
     */
    val first: Int
        get() = (data ushr 32).toInt()

    /**
     * toInt reinterprets the kept low 32 bits as a signed Int, so a negative second survives the
     * round trip.
     */
    val second: Int
        get() = (data and MASK).toInt()

    inline operator fun component1() = first

    inline operator fun component2() = second

    inline fun copy(first: Int = this.first, second: Int = this.second) =
        IntPair(first, second)

    override fun toString(): String = "IntPair[first=$first, second=$second]"

    /**
     * Stays consistent with equals because both use only the packed Long.
     */
    override fun hashCode(): Int = data.hashCode()

    /**
     * Matching Longs mean both halves match, so this is componentwise equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is IntPair) return false

        if (data != other.data)
            return false
        return true
    }

    inline operator fun plus(other: IntPair) = IntPair(first + other.first, second + other.second)
    inline operator fun plus(other: Int) = IntPair(first + other, second + other)
    /**
     * The operand is truncated by toInt before adding, so IntPair(1, 2) + 2.9 gives (3, 4).
     */
    inline operator fun plus(other: Long) = IntPair(first + other.toInt(), second + other.toInt())
    inline operator fun plus(other: Float) = IntPair(first + other.toInt(), second + other.toInt())
    inline operator fun plus(other: Double) = IntPair(first + other.toInt(), second + other.toInt())

    inline operator fun minus(other: IntPair) = IntPair(first - other.first, second - other.second)
    inline operator fun minus(other: Int) = IntPair(first - other, second - other)
    inline operator fun minus(other: Long) = IntPair(first - other.toInt(), second - other.toInt())
    inline operator fun minus(other: Float) = IntPair(first - other.toInt(), second - other.toInt())
    inline operator fun minus(other: Double) = IntPair(first - other.toInt(), second - other.toInt())

    /**
     * Each half overflows on its own as an Int before repacking, so one half never carries into
     * the other.
     */
    inline operator fun times(other: IntPair) = IntPair(first * other.first, second * other.second)
    inline operator fun times(other: Int) = IntPair(first * other, second * other)
    inline operator fun times(other: Long) = IntPair(first * other.toInt(), second * other.toInt())
    inline operator fun times(other: Float) = IntPair(first * other.toInt(), second * other.toInt())
    inline operator fun times(other: Double) = IntPair(first * other.toInt(), second * other.toInt())

    /**
     * Integer division truncates toward zero, so (7, -7) / 2 gives (3, -3). A zero divisor throws
     * ArithmeticException.
     */
    inline operator fun div(other: IntPair) = IntPair(first / other.first, second / other.second)
    inline operator fun div(other: Int) = IntPair(first / other, second / other)
    inline operator fun div(other: Long) = IntPair(first / other.toInt(), second / other.toInt())
    /**
     * A Float below 1, such as 0.5f, truncates to 0 and throws.
     */
    inline operator fun div(other: Float) = IntPair(first / other.toInt(), second / other.toInt())
    inline operator fun div(other: Double) = IntPair(first / other.toInt(), second / other.toInt())

    inline operator fun rem(other: IntPair) = IntPair(first % other.first, second % other.second)
    inline operator fun rem(other: Int) = IntPair(first % other, second % other)
    inline operator fun rem(other: Long) = IntPair(first % other.toInt(), second % other.toInt())
    inline operator fun rem(other: Float) = IntPair(first % other.toInt(), second % other.toInt())
    inline operator fun rem(other: Double) = IntPair(first % other.toInt(), second % other.toInt())

    companion object {
        val ZERO = IntPair(0, 0)
    }
}
