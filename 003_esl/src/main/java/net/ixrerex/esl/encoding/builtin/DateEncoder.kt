/*
 * Stores a Date as its epoch milliseconds, both in the encoded form and as decimal text. Because
 * the encoded type is Any, decode accepts several input shapes.
 */
package net.ixrerex.esl.encoding.builtin

import net.ixrerex.esl.encoding.AbstractEncoder
import net.ixrerex.esl.reflections.extensions.simpleString
import net.ixrerex.esl.time.extensions.toDate
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import java.util.Date

object DateEncoder :
    AbstractEncoder<Date, Any>() {
    override fun encode(
        obj: Date,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Number {
        return obj.time
    }

    override fun decode(
        obj: Any,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Date {
        // Numbers are truncated to whole milliseconds, so 1500.9 becomes Date(1500). Strings go
        // through the toDate extension, and any other input throws an IllegalArgumentException
        // that names its class.
        return when (obj) {
            is Number -> Date(obj.toLong())
            is Date -> obj
            is String -> obj.toDate()

            else -> throw IllegalArgumentException("${obj::class.simpleString()} cannot be cast to Date!")
        }
    }

    override fun valueOf(
        string: String,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Date {
        // The text must be a plain long, such as "0" for the epoch; anything else throws a
        // NumberFormatException, whereas decode also accepts date strings through toDate.
        return Date(string.toLong())
    }

    override fun toString(
        obj: Date,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): String {
        return obj.time.toString()
    }
}
