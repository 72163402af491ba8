/*
 * Checks that a Lateinit delegate throws when read before it is set unless it overrides default,
 * and that it returns the written value afterwards.
 */
package net.ixrerex.esl.delegates

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LateinitTest {
    @Test
    fun readsDefaultUntilSet() {
        val plain: String by object : Lateinit<Any?, String>() {}
        assertThrows<UninitializedPropertyAccessException> { plain }
        var value: String by object : Lateinit<Any?, String>() {
            override fun default() = "default"
        }
        assertEquals("default", value)
        value = "set"
        assertEquals("set", value)
    }
}
