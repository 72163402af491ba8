/*
 * Copies any JsonType into a new To from empty(), entry by entry. Entries that are already To, and
 * non-JsonType values, are stored raw. Other nested JsonType values are converted recursively, so
 * the whole tree below them becomes To.
 */
package net.ixrerex.esl.json.type.adapters

import kotlin.reflect.KClass
import net.ixrerex.esl.json.type.JsonType

abstract class JsonTypeAdapter<To: JsonType<*, *, *>>(val to: Class<To>) : JsonType.Adapter<JsonType<*, *, *>, To> {
    constructor(to: KClass<To>) : this(to.java)

    override fun from(): Class<JsonType<*, *, *>> {
        return JsonType::class.java
    }

    override fun to(): Class<To> {
        return to
    }

    override fun convert(obj: JsonType<*, *, *>): To {
        return empty().also { to ->
            for (entry in obj.entries)
                when {
                    // A value that is already To is stored as the same object, not copied or
                    // converted.
                    entry.`is`(this.to) -> {
                        to[entry.key] = entry.raw
                    }

                    entry.`is`<JsonType<*, *, *>>() ->
                        to[entry.key] = convert(entry.`as`<JsonType<*, *, *>>()!!)

                    else -> to[entry.key] = entry.raw
                }
        }
    }

    abstract fun empty(): To
}
