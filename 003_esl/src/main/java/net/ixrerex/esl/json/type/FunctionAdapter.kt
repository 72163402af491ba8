/*
 * Wraps a Kotlin function so Java callers can use it as a Function.
 */
package net.ixrerex.esl.json.type

import java.util.function.Function

class FunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return function(t)
    }
}
