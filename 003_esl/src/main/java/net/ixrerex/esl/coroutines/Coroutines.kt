package net.ixrerex.esl.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.launch as launchIn

/**
 * Runs [block] in the background on the default dispatcher.
 */
fun launch(block: suspend CoroutineScope.() -> Unit): Job = CoroutineScope(Dispatchers.Default).launchIn(block = block)

/**
 * Runs [block] and blocks the calling thread until it returns.
 */
fun <T> blocking(block: suspend CoroutineScope.() -> T): T = runBlocking(block = block)
