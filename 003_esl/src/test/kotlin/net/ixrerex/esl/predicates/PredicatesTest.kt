/*
 * Checks that instanceOf matches values and class objects, Kotlin or Java, against a type, and
 * rejects null.
 */
package net.ixrerex.esl.predicates

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class PredicatesTest {
    @Test
    fun testsValuesAndClasses() {
        val number = Predicates.instanceOf<Any?>(Number::class)
        assertTrue(number.test(5))
        // A class object matches when the class is a subtype, so Int::class and Long::class.java
        // count as Number.
        assertTrue(number.test(Int::class))
        assertTrue(number.test(Long::class.java))
        assertFalse(number.test("5"))
        assertFalse(number.test(String::class))
        assertFalse(number.test(null))
        assertTrue(Predicates.instanceOf<Any>(Int::class.java).test(5))
    }
}
