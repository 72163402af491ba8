/*
 * Runs a block with the Fetch object as receiver and returns its result.
 */
package net.ixrerex.esl.fetch

object Fetch

val NOTHING = ""

inline fun <T> fetch(block: Fetch.() -> T): T = Fetch.block()
