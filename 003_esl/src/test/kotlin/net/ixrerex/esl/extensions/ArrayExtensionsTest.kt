/*
 * Checks the array extension helpers against one two-element array. Every call leaves a unchanged
 * and returns a new array, since each assertion starts again from [1, 2].
 */
package net.ixrerex.esl.extensions

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ArrayExtensionsTest {
    @Test
    fun arrays() {
        val a = arrayOf(1, 2)
        assertArrayEquals(arrayOf(1, 2, null), a.resize(3))
        assertArrayEquals(arrayOf(1), a.resize(1))
        assertArrayEquals(arrayOf(1, 2, null, null), a.extend(2))
        assertArrayEquals(arrayOf(1, 2, 3, 4), a.append(3, 4))
        assertArrayEquals(arrayOf(1, 2, 3, 4, 5), a.appendAll(listOf(3), setOf(4, 5)))
        // Ranges are accepted as well as collections, and 3..3 adds just the 3.
        assertArrayEquals(arrayOf(1, 2, 3, 4), a.appendAll(3..3, 4..4))
        assertArrayEquals(arrayOf(0, 1, 2), a.prepend(0))
        assertArrayEquals(arrayOf(-2, -1, 0, 1, 2), a.prependAll(listOf(-2), setOf(-1, 0)))
        assertArrayEquals(arrayOf(-1, 0, 1, 2), a.prependAll(-1..-1, 0..0))
        // The result keeps Integer as its component type instead of widening to Object.
        assertEquals(Integer::class.java, a.prependAll(-1..0).javaClass.componentType)
        assertEquals(listOf(2, 4), a.stream().map { it * 2 }.toList())
        val trace = arrayOf(StackTraceElement("A", "f", "A.kt", 1), StackTraceElement("B", "g", "B.kt", 2))
        // Each frame is on its own tab-indented line. Every frame but the first is prefixed with
        // "at", and the first gets spaces in its place.
        assertEquals("\t   A.f(A.kt:1)\n\tat B.g(B.kt:2)\n", trace.build().toString())
    }
}
