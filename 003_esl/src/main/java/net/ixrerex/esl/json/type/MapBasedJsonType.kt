package net.ixrerex.esl.json.type

import com.google.gson.Gson
import net.ixrerex.esl.reflections.extensions.simpleString

/**
 * A JSON object held in a map. Keys are paths whose parts are split by dots, so "a.b" is the key
 * "b" of the object under "a".
 */
abstract class MapBasedJsonType(internal val map: MutableMap<String, Any?> = LinkedHashMap()) :
    JsonType<MapBasedJsonType, JsonType.Value, JsonType.Entry>() {
    /**
     * Runs [block] on the map that holds the last part of [key] and that part. A missing part gives
     * null, or an empty object when [write]; a part that is no object throws.
     */
    private fun <R> at(key: String, write: Boolean = false, block: (MutableMap<String, Any?>, String) -> R): R? {
        val parts = key.split('.')
        var node: MapBasedJsonType = this
        for (part in parts.dropLast(1)) {
            val owner = node
            val next = (if (write) owner.map.computeIfAbsent(part, FunctionAdapter { LookupNextFallback(owner)(part).raw })
                else owner.map[part]) ?: return null
            node = next as? MapBasedJsonType
                ?: throw IllegalStateException(KeyErrorMessage(part, next)(owner.javaClass.simpleString()))
        }
        return block(node.map, parts.last())
    }

    override fun get(key: String): Value? = at(key) { map, last -> if (last in map) valueOf(map[last]) else null }

    override fun set(key: String, value: Any?): Value? = at(key, true) { map, last -> map.put(last, value)?.let(::valueOf) }

    override fun remove(key: String): Value? = at(key) { map, last -> if (last in map) valueOf(map.remove(last)) else null }

    override fun cut(from: String, vararg to: String) {
        remove(from)?.let { value -> to.forEach { set(it, value.raw) } }
    }

    override fun copy(from: String, vararg to: String) {
        get(from)?.let { value -> to.forEach { set(it, value.raw) } }
    }

    override val entries: Set<Entry>
        get() = map.entries.mapTo(LinkedHashSet()) { Entry(it.key, it.value) }

    override fun isNotEmpty(): Boolean = map.isNotEmpty()

    override fun valueOf(value: Any?): Value = Value(value)

    /**
     * This object as JSON text written by [gson].
     */
    fun asString(gson: Gson = GsonTypes.DEFAULT): String = gson.toJson(plain(this))

    private fun plain(value: Any?): Any? = when (value) {
        is MapBasedJsonType -> value.map.mapValues { plain(it.value) }
        is Iterable<*> -> value.map(::plain)
        else -> value
    }

    override fun equals(other: Any?): Boolean = other?.javaClass == javaClass && (other as MapBasedJsonType).map == map

    override fun hashCode(): Int = map.hashCode()

    override fun toString(): String = asString()
}
