package net.ixrerex.esl.json

import com.google.gson.stream.JsonReader
import net.ixrerex.esl.json.type.AbstractBuilder
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.json.type.MapBasedJsonType
import net.ixrerex.esl.json.type.adapters.GsonAdapter
import net.ixrerex.esl.json.type.adapters.JsonReaderAdapter
import net.ixrerex.esl.json.type.adapters.JsonTypeAdapter
import net.ixrerex.esl.json.type.jsonType

/**
 * The JSON object of this library.
 */
class Json private constructor(map: MutableMap<String, Any?>) : MapBasedJsonType(map) {
    constructor() : this(LinkedHashMap())

    /**
     * Parses [json]; an array is kept under "array", and a scalar or null under "root".
     */
    constructor(json: String) : this(JsonType.valueOf(json, Json::class.java).map)

    constructor(reader: JsonReader) : this(JsonType.valueOf(reader, Json::class.java).map)

    constructor(json: JsonType<*, *, *>) : this(JsonType.valueOf(json, Json::class.java).map)

    override fun empty(): Json = Json()

    object FromGson : GsonAdapter<Json>(Json::class) {
        override fun empty(): Json = Json()
    }

    object FromReader : JsonReaderAdapter<Json>(Json::class) {
        override fun empty(): Json = Json()
    }

    object FromJsonType : JsonTypeAdapter<Json>(Json::class) {
        override fun empty(): Json = Json()
    }
}

/**
 * Builds a [Json] with the builder [init].
 */
fun json(init: AbstractBuilder<Json, JsonType.Value, JsonType.Entry>.() -> Unit): Json = jsonType({ Json() }, init)
