package net.ixrerex.esl.collections.maps

/**
 * A map whose lookup tries each key that [trace] yields for the key asked for, in order, and gives
 * the first value found; every other operation goes to [map] as is.
 */
abstract class Registry<K, V>(private val map: MutableMap<K, V>) : MutableMap<K, V> by map {
    /**
     * The keys to try for [key], most specific first.
     */
    abstract fun trace(key: K): Sequence<K>

    override fun get(key: K): V? = trace(key).firstNotNullOfOrNull { map[it] }
}
