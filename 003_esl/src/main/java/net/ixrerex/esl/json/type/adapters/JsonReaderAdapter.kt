/*
 * Streams tokens from a Gson JsonReader into a JsonType subtype To, whose instances come from
 * empty(). read peeks at each token and recurses. Objects go through jsonType as name-value pairs,
 * arrays become ArrayLists, numbers stay unparsed as LazilyParsedNumber, and JSON null becomes
 * null. convert then returns an object root as it is and hands an array or scalar root to jsonType
 * as an "array" or "root" pair. The inner StringAdapter wraps raw text in a reader, so strings
 * follow the same path.
 */
package net.ixrerex.esl.json.type.adapters

import com.google.gson.internal.LazilyParsedNumber
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken.BEGIN_ARRAY
import com.google.gson.stream.JsonToken.BEGIN_OBJECT
import com.google.gson.stream.JsonToken.BOOLEAN
import com.google.gson.stream.JsonToken.END_ARRAY
import com.google.gson.stream.JsonToken.END_OBJECT
import com.google.gson.stream.JsonToken.NAME
import com.google.gson.stream.JsonToken.NULL
import com.google.gson.stream.JsonToken.NUMBER
import com.google.gson.stream.JsonToken.STRING
import kotlin.reflect.KClass
import net.ixrerex.esl.json.type.Adapters
import net.ixrerex.esl.json.type.GsonTypes
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.json.type.jsonType

abstract class JsonReaderAdapter<To : JsonType<*, *, *>>(val to: Class<To>) : JsonType.Adapter<JsonReader, To> {
    constructor(to: KClass<To>) : this(to.java)

    /**
     * Each constructed adapter passes a new StringAdapter, bound to itself, to Adapters.register.
     */
    init {
        // Raw JSON strings are converted through a reader as well
        Adapters.register(StringAdapter())
    }

    override fun from(): Class<JsonReader> {
        return JsonReader::class.java
    }

    override fun to(): Class<To> {
        return to
    }

    @Suppress("UNCHECKED_CAST")
    override fun convert(obj: JsonReader): To {
        // For example, input 5 reads as a number and is passed under "root", while input [1] is
        // passed under "array".
        return when (val value = read(obj)) {
            is JsonType<*, *, *> -> value as To
            is List<*> -> jsonType(this::empty) { "array" to value }
            else -> jsonType(this::empty) { "root" to value }
        }
    }

    /**
     * Any token not handled below, such as END_DOCUMENT, raises IllegalStateException.
     */
    private fun read(reader: JsonReader): Any? = when (val root = reader.peek()) {
        BEGIN_OBJECT -> jsonType(this::empty) {
            reader.beginObject();

            while (true) {
                when (val token = reader.peek()) {
                    END_OBJECT -> {
                        reader.endObject();
                        break
                    }

                    // The name must be consumed before its value is read, because the reader
                    // yields tokens strictly in order.
                    NAME ->
                        reader.nextName() to read(reader)

                    else -> throw IllegalStateException("Expected END_OBJECT or NAME but found $token")
                }
            }
        }

        BEGIN_ARRAY -> {
            reader.beginArray()
            val array = ArrayList<Any?>()
            // Elements are read until END_ARRAY, so [] gives an empty list.
            while (reader.peek() != END_ARRAY)
                array.add(read(reader))
            reader.endArray()
            array
        }

        STRING -> reader.nextString()
        // The number's text is kept in a LazilyParsedNumber, so a value like 12345678901234567890
        // isn't narrowed or retyped until it is used.
        NUMBER -> LazilyParsedNumber(reader.nextString())
        BOOLEAN -> reader.nextBoolean()
        // The null token must still be consumed so that the reader advances.
        NULL -> {
            reader.nextNull()
            null
        }

        else -> throw IllegalStateException("Unexpected token $root")
    }

    abstract fun empty(): To

    inner class StringAdapter : JsonType.Adapter<String, To> {
        override fun from(): Class<String> {
            return String::class.java
        }

        override fun to(): Class<To> {
            return this@JsonReaderAdapter.to
        }

        /**
         * Builds a reader over the string with GsonTypes.DEFAULT and delegates to the outer
         * adapter's convert.
         */
        override fun convert(obj: String): To {
            return this@JsonReaderAdapter.convert(GsonTypes.DEFAULT.newJsonReader(obj.reader()))
        }

    }
}
