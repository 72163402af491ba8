/*
 * Encodes a value of any runtime class as a JSON object holding the value and its Base64-encoded
 * class name. Decoding loads that class again and asks the encoder registered for it to rebuild
 * the value. Both directions look up the encoder through Encoder(...), and text conversion goes
 * through Json parsing and asString.
 */
package net.ixrerex.esl.encoding.builtin

import net.ixrerex.esl.encoding.AbstractEncoder
import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.json.json
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.other.Base64
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

object AnyEncoder :
    AbstractEncoder<Any, JsonType<*, *, *>>() {
    override fun encode(
        obj: Any,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): JsonType<*, *, *> {
        // When the lookup resolves to AnyEncoder itself, the raw object is stored as is; calling
        // writer.encode in that case would recurse into this same method without end.
        @Suppress("UNCHECKED_CAST") val writer = Encoder<Any>(obj.javaClass) as Encoder<Any, Any?>

        return json {
            "value" to if (writer is AnyEncoder) obj else {
                @Suppress("UNCHECKED_CAST")
                (writer.encode(obj, flags, obj.javaClass, element, *typeArgs))
            }
            "type" to Base64.encode(obj.javaClass.name)
        }
    }

    override fun decode(
        obj: JsonType<*, *, *>,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Any? {
        // An empty object has no "type" field, so this fails with an IllegalArgumentException
        // before Class.forName is reached.
        require(obj.isNotEmpty())
        val cls = Class.forName(Base64.decode(obj.getString("type")!!))

        @Suppress("UNCHECKED_CAST") val reader = Encoder<Any>(cls as Class<Any>) as Encoder<Any, Any?>

        // This mirrors encode: when the class resolves to AnyEncoder, the stored raw value is
        // returned without further decoding.
        return if (reader is AnyEncoder) obj["value"]!!.raw
        else reader.decode(obj["value"]!!.raw!!, flags, cls, element, *typeArgs)
    }

    override fun valueOf(
        string: String,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Any {
        return decode(Json(string), flags, type, element, *typeArgs)!!
    }

    override fun toString(
        obj: Any,
        flags: Set<Any?>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): String {
        return Json(encode(obj, flags, type, element, *typeArgs)).asString()
    }
}
