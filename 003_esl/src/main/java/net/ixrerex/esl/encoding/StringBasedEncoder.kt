/*
 * Serves as a base for encoders whose encoded form is already a String, so text conversion is just
 * the encode and decode pair: valueOf passes the text straight to decode, and toString returns
 * what encode produced.
 */
package net.ixrerex.esl.encoding

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

abstract class StringBasedEncoder<T : Any> : AbstractEncoder<T, String> {
    constructor() : super()
    constructor(cls: Class<T>) : super(
        cls,
        String::class.java
    )

    override fun valueOf(
        string: String,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): T {
        // A null from decode fails here with a NullPointerException instead of leaking out as a T.
        return decode(string, flags, type, element, *typeArgs)!!
    }

    override fun toString(
        obj: T,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): String {
        return encode(obj, flags, type, element, *typeArgs)!!
    }
}
