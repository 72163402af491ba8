/*
 * Checks the string extensions: `bestMatch` picks a candidate, ignoring case unless told otherwise
 * and going through a mapper for values that aren't strings. The test also covers number and UUID
 * checks, regex `indexOf`, truncation, repetition, camel casing, and `ceq`, which compares
 * characters ignoring case and accepts null.
 */
package net.ixrerex.esl.string.extensions

import net.ixrerex.esl.extensions.ceq
import java.util.UUID
import java.util.regex.Pattern
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class StringExtensionsTest {
    @Test
    fun strings() {
        assertEquals("abc", "abc".bestMatch(listOf("abd", "abc")))
        assertEquals("aBd", "ABD".bestMatch(listOf("xyz", "abd", "aBd", "Abd")))
        assertNull("ABC".bestMatch(listOf("abc"), caseSensitive = true))
        // Returns null because neither the longer nor the shorter candidate counts as a match.
        assertNull("ab".bestMatch(listOf("abc", "a")))
        // The mapper gives each candidate its names, so 2 matches through "two".
        assertEquals(2, "two".bestMatch(listOf(1, 2), { arrayOf(if (this == 1) "one" else "two") }))
        // A leading minus or dot is accepted, but a trailing dot, a lone minus, a second dot or a
        // letter is rejected.
        assertEquals(listOf(true, true, true, false, false, false, false),
            listOf("12", "-.5", "3.25", "5.", "-", "1.2.3", "1a").map { it.isNumber() })
        assertEquals(3 to -1, "abc123".indexOf(Pattern.compile("\\d")) to "abc".indexOf(Pattern.compile("\\d")))
        assertEquals("he..." to "hi", "hello".truncate(2) to "hi".truncate(2))
        assertEquals("ababab", "ab".nCopies(3))
        val uuid = UUID.randomUUID()
        val short = uuid.toString().replace("-", "")
        assertTrue(uuid.toString().isUUID() && short.isUUID())
        assertFalse("-${short.substring(1)}".isUUID() || "abc".isUUID())
        // Both the 32-character and the 36-character forms must be hex digits in the right layout.
        assertFalse("g".repeat(32).isUUID() || short.padEnd(36, 'a').isUUID())
        assertEquals(uuid to uuid, short.toUUID() to uuid.toString().toUUID())
        assertThrows<IllegalArgumentException> { "abc".toUUID() }
        assertEquals("HelloBigWorld", "hello_BIG world".camelCase())
        assertEquals("hello-Big-World", "hello_BIG world".camelCase(false, "-"))
        // Separators at the ends and doubled ones are kept, and each letter after a separator is
        // upper-cased.
        assertEquals("_A__B_", "_a__b_".camelCase(separator = "_"))
        assertTrue('a' ceq 'A' && null ceq null && !('a' ceq null) && !('a' ceq 'b'))
    }
}
