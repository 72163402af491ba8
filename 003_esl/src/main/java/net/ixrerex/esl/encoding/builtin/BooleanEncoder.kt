/*
 * Keeps a Boolean unchanged in its encoded form, so encode and decode are identity functions. Text
 * conversion uses Kotlin's Boolean toString and String.toBoolean.
 */
package net.ixrerex.esl.encoding.builtin

import net.ixrerex.esl.encoding.AbstractEncoder
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

object BooleanEncoder :
    AbstractEncoder<Boolean, Boolean>() {
    override fun encode(
        obj: Boolean,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Boolean {
        return obj
    }

    override fun decode(
        obj: Boolean,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Boolean {
        return obj
    }

    override fun valueOf(
        string: String,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Boolean {
        // toBoolean ignores case and returns true only for "true", so input such as "yes" or "1"
        // decodes as false instead of failing.
        return string.toBoolean()
    }

    override fun toString(
        obj: Boolean,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): String {
        return obj.toString()
    }
}
