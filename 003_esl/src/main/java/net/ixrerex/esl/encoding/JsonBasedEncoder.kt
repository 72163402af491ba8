/*
 * Adapts encoders whose encoded form is a JSON value to plain text: valueOf parses the string into
 * Json and hands it to decode, while toString wraps the result of encode in Json and serializes it
 * with asString.
 */
package net.ixrerex.esl.encoding

import net.ixrerex.esl.json.Json
import net.ixrerex.esl.json.type.JsonType
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

abstract class JsonBasedEncoder<T : Any> : AbstractEncoder<T, JsonType<*, *, *>> {
    constructor() : super()
    constructor(cls: Class<T>) : super(
        cls,
        JsonType::class.java
    )

    override fun valueOf(
        string: String,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): T {
        // The !! turns a null result from decode into a NullPointerException, because valueOf must
        // return a non-null T.
        return decode(Json(string), flags, type, element, *typeArgs)!!
    }

    override fun toString(
        obj: T,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): String {
        return Json(encode(obj, flags, type, element, *typeArgs)!!)
            .asString()
    }
}
