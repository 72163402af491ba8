package net.ixrerex.esl.collections.maps

import java.util.Date
import net.ixrerex.esl.time.duration.Duration
import net.ixrerex.esl.time.extensions.plus

/**
 * A map whose entries expire once the duration that [expiry] gives for them at insertion has
 * passed; expired entries read as absent, and [cleanse] drops them all.
 */
class TempMap<K, V>(private val backing: MutableMap<K, V>, private val expiry: (Pair<K, V>) -> Duration) :
    MutableMap<K, V> by backing {
    private val expires = mutableMapOf<K, Date>()

    private fun expired(key: K) = expires[key]?.let { it.time < System.currentTimeMillis() } ?: false

    override fun put(key: K, value: V): V? {
        expires[key] = Date() + expiry(key to value)
        return backing.put(key, value)
    }

    override fun putAll(from: Map<out K, V>) = from.forEach { (key, value) -> put(key, value) }

    override fun get(key: K): V? {
        if (expired(key))
            remove(key)
        return backing[key]
    }

    override fun remove(key: K): V? {
        expires.remove(key)
        return backing.remove(key)
    }

    fun cleanse() = backing.keys.filter(::expired).forEach(::remove)
}

/**
 * Wraps this map in a [TempMap] whose entries each expire after the duration [expiry] gives.
 */
fun <K, V> MutableMap<K, V>.expireAfter(expiry: (Pair<K, V>) -> Duration) = TempMap(this, expiry)
