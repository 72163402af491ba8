/*
 * Checks the integer and float pairs: destructuring, and arithmetic applied to both components
 * with an Int, Long, Float, Double or another pair, each giving the same result.
 */
package net.ixrerex.esl.tuples.numbers

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class PairTest {
    @Test
    fun intPair() {
        val (a, b) = IntPair(Int.MIN_VALUE, -1)
        assertEquals(Int.MIN_VALUE to -1, a to b)
        val p = IntPair(-7, 9)
        // Every operand type yields the same pair, which is why each set holds a single element.
        assertEquals(setOf(IntPair(-5, 11)), setOf(p + 2, p + 2L, p + 2f, p + 2.0, p + IntPair(2, 2)))
        assertEquals(setOf(IntPair(-9, 7)), setOf(p - 2, p - 2L, p - 2f, p - 2.0, p - IntPair(2, 2)))
        assertEquals(setOf(IntPair(-14, 18)), setOf(p * 2, p * 2L, p * 2f, p * 2.0, p * IntPair(2, 2)))
        // Integer division truncates toward zero: −7/2 = −3 and 9/2 = 4.
        assertEquals(setOf(IntPair(-3, 4)), setOf(p / 2, p / 2L, p / 2f, p / 2.0, p / IntPair(2, 2)))
        // The remainder takes the sign of the dividend: −7 % 2 = −1.
        assertEquals(setOf(IntPair(-1, 1)), setOf(p % 2, p % 2L, p % 2f, p % 2.0, p % IntPair(2, 2)))
        assertNotEquals(IntPair(1, 2), IntPair(2, 1))
    }

    @Test
    fun floatPair() {
        val (a, b) = FloatPair(-1f, -2.5f)
        assertEquals(-1f to -2.5f, a to b)
        val p = FloatPair(-1.5f, 2f)
        assertEquals(setOf(FloatPair(0.5f, 4f)), setOf(p + 2, p + 2L, p + 2f, p + 2.0, p + FloatPair(2f, 2f)))
        assertEquals(setOf(FloatPair(-3.5f, 0f)), setOf(p - 2, p - 2L, p - 2f, p - 2.0, p - FloatPair(2f, 2f)))
        assertEquals(setOf(FloatPair(-3f, 4f)), setOf(p * 2, p * 2L, p * 2f, p * 2.0, p * FloatPair(2f, 2f)))
        assertEquals(setOf(FloatPair(-0.75f, 1f)), setOf(p / 2, p / 2L, p / 2f, p / 2.0, p / FloatPair(2f, 2f)))
        // −1.5 % 2 = −1.5 and 2 % 2 = 0.
        assertEquals(setOf(FloatPair(-1.5f, 0f)), setOf(p % 2, p % 2L, p % 2f, p % 2.0, p % FloatPair(2f, 2f)))
        // Equality tells 0f from −0f, as `Float.equals` does.
        assertNotEquals(FloatPair(0f, 1f), FloatPair(-0f, 1f))
    }
}
