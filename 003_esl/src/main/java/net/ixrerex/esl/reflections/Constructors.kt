/*
 * Finds, from inside a constructor, the most derived class whose construction is under way, by
 * reading the call stack.
 */
package net.ixrerex.esl.reflections

import kotlin.reflect.KClass

import net.ixrerex.esl.other.stacktrace
import net.ixrerex.esl.reflections.extensions.extends

object Constructors {
    fun trace(): KClass<*> {
        val stacktrace = stacktrace()

        // Frame 3 is taken as the caller of trace, and the check throws IllegalStateException
        // unless that frame is a constructor.
        check(stacktrace[3].methodName == "<init>") {
            "Cannot trace caller class outside constructor!"
        }

        val start = Class.forName(stacktrace[3].className)
        var previous = start

        // Walk up the chain of constructors to find the most derived subclass being built
        for (elm in stacktrace.slice(4..<stacktrace.size)) {
            if (elm.methodName != "<init>")
                break

            val cls = Class.forName(elm.className)
            // The walk stops at the first constructor frame whose class does not extend start,
            // such as an unrelated object building this one.
            if (!cls.extends(start))
                break

            previous = cls
        }

        return previous.kotlin
    }
}
