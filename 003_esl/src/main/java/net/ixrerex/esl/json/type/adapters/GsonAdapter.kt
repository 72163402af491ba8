/*
 * Converts a Gson element tree into a JsonType subtype To, whose instances subclasses supply
 * through empty(). convert accepts only an object or an array at the root. The private get
 * overloads dispatch on element kind and recurse: objects become To values filled key by key,
 * arrays become lists, and primitives become Boolean, Number or String.
 */
package net.ixrerex.esl.json.type.adapters

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlin.reflect.KClass
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.json.type.jsonType
import net.ixrerex.esl.reflections.extensions.simpleString

abstract class GsonAdapter<To : JsonType<*, *, *>>(val to: Class<To>) : JsonType.Adapter<JsonElement, To> {
    constructor(to: KClass<To>) : this(to.java)

    override fun from(): Class<JsonElement> {
        return JsonElement::class.java
    }

    override fun to(): Class<To> {
        return to
    }

    override fun convert(obj: JsonElement): To {
        // A root object converts directly, while a root array has no keys and is passed to
        // jsonType as an "array" pair. A bare primitive or JsonNull root throws.
        return when (obj) {
            is JsonObject -> get(obj)
            is JsonArray -> jsonType(this::empty) { "array" to get(obj) }
            else -> throw UnsupportedOperationException("Cannot convert ${obj.javaClass.simpleString()} to ${to().simpleString()}!")
        }
    }

    /**
     * Any other element, such as JsonNull, maps to null.
     */
    private fun get(element: JsonElement): Any? {
        return when (element) {
            is JsonObject -> get(element)
            is JsonPrimitive -> get(element)
            is JsonArray -> get(element)
            else -> null
        }

    }

    private fun get(obj: JsonObject): To {
        return empty().apply {
            for ((key, value) in obj.entrySet())
                this[key] = get(value)
        }
    }

    private fun get(array: JsonArray): List<*> {
        return array.map { get(it) }
    }

    /**
     * A primitive matching none of the three checks yields null.
     */
    private fun get(primitive: JsonPrimitive): Any? {
        return when {
            primitive.isBoolean -> primitive.asBoolean
            primitive.isNumber -> primitive.asNumber
            primitive.isString -> primitive.asString
            else -> null
        }
    }

    abstract fun empty(): To
}
