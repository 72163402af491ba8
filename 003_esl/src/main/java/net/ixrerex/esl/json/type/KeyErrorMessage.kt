/*
 * Builds a type-mismatch message from a key part, its value's class and the expected type name
 * passed at call time.
 */
package net.ixrerex.esl.json.type

import net.ixrerex.esl.reflections.extensions.simpleString

class KeyErrorMessage(private val part: String, private val value: Any) : (String) -> String {
    override fun invoke(expected: String): String {
        return "Key $part is ${value.javaClass.simpleString()} not $expected!"
    }
}
