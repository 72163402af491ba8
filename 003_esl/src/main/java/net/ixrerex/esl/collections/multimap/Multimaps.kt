package net.ixrerex.esl.collections.multimap

import com.google.common.collect.ListMultimap
import com.google.common.collect.MultimapBuilder
import com.google.common.collect.SetMultimap

/**
 * The keys of a multimap being built; [hashSetValues] or [arrayListValues] picks its values.
 */
class Keys internal constructor(internal val builder: MultimapBuilder.MultimapBuilderWithKeys<Any?>)

object Multimaps {
    fun hashKeys(): Keys = Keys(MultimapBuilder.hashKeys())
}

fun <K, V> Keys.hashSetValues(): SetMultimap<K, V> = builder.hashSetValues().build()

fun <K, V> Keys.arrayListValues(): ListMultimap<K, V> = builder.arrayListValues().build()
