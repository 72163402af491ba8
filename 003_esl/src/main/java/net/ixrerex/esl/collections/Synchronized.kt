package net.ixrerex.esl.collections

import java.util.Collections

/**
 * A map backed by this one whose every call holds the returned map's lock.
 */
fun <K, V> MutableMap<K, V>.synchronized(): MutableMap<K, V> = Collections.synchronizedMap(this)
