/*
 * Holds JsonType adapters in a two-level registry, keyed first by target class and then by source
 * class. It is filled at load time from the JsonType.Adapter subtypes that Reflections finds and
 * objects() keeps. valueOf converts a value to the requested JsonType and returns it unchanged
 * when it already is one.
 */
package net.ixrerex.esl.json.type

import net.ixrerex.esl.collections.maps.Registry
import net.ixrerex.esl.reflections.Reflections
import net.ixrerex.esl.reflections.Types.Companion.objects
import net.ixrerex.esl.reflections.extensions.instance
import net.ixrerex.esl.reflections.extensions.instanceof
import net.ixrerex.esl.reflections.extensions.simpleString
import net.ixrerex.esl.reflections.extensions.visit

internal object Adapters {
    private val adapters = object : Registry<Class<*>, Registry<Class<*>, JsonType.Adapter<*, *>>>(LinkedHashMap()) {
        override fun trace(key: Class<*>): Sequence<Class<*>> = key.visit()
    }

    init {
        for (adapter in Reflections.types.subtypesOf(JsonType.Adapter::class).objects()) {
            // Subtypes whose instance is null are skipped rather than registered.
            val instance = adapter.instance ?: continue

            register(instance)
        }
    }

    private fun adapterFor(from: Class<*>, to: Class<*>): JsonType.Adapter<*, *>?
        = adapters[to]?.get(from)

    internal fun register(adapter: JsonType.Adapter<*, *>) {
        // Creates the inner registry for a target class on first use, then stores the adapter
        // under its source class.
        adapters.getOrPut(adapter.to()) {
            object : Registry<Class<*>, JsonType.Adapter<*, *>>(LinkedHashMap()) {
                override fun trace(key: Class<*>): Sequence<Class<*>> = key.visit()
            }
        }[adapter.from()] = adapter
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <T : JsonType<*, *, *>> valueOf(obj: Any, cls: Class<T>): T = if (obj.instanceof(cls))
        obj as T
    else
        adapterFor(obj::class.java, cls)?.let { (it as JsonType.Adapter<Any, *>).convert(obj) as T }
            ?: throw UnsupportedOperationException("Cannot convert ${obj::class.simpleString()} to ${cls.simpleString()}!")
}
