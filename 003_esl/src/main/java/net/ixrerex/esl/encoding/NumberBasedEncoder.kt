/*
 * Serves as a base for numeric encoders whose encoded form is the number itself, so encode returns
 * its input unchanged and toString uses the number's own text, turning 3.5 into "3.5".
 */
package net.ixrerex.esl.encoding

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

abstract class NumberBasedEncoder<T : Number> : AbstractEncoder<T, Number> {
    constructor() : super()
    constructor(cls: Class<T>) : super(
        cls,
        Number::class.java
    )

    override fun encode(obj: T, flags: Set<Any?>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): Number? {
        return obj
    }

    override fun toString(obj: T, flags: Set<Any?>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): String {
        return obj.toString();
    }
}
