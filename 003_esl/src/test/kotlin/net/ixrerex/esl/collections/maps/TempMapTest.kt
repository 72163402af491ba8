/*
 * Checks that entries added through putAll expire on the same timer as those set one by one.
 */
package net.ixrerex.esl.collections.maps

import net.ixrerex.esl.collections.synchronized
import net.ixrerex.esl.time.TimeUnit.MILLISECONDS
import net.ixrerex.esl.time.duration.Duration
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TempMapTest {
    @Test
    fun `entries that putAll adds expire as those that put adds`() {
        // The lambda returns a fixed 20 ms, so entries differ only in when they went in.
        val map = mutableMapOf<String, Int>().synchronized().expireAfter { Duration(20.0, MILLISECONDS) }
        map.putAll(mapOf("a" to 1))
        map["b"] = 2
        // "a" went in first, so it has expired once "b" has.
        while (map["b"] != null) Thread.sleep(5)
        assertNull(map["a"])
    }
}
