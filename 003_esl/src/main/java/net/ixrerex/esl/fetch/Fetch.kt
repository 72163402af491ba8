package net.ixrerex.esl.fetch

/**
 * Gives fetch blocks a shared receiver.
 */
object Fetch
