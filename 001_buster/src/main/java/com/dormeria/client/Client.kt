/*
 * Sends the client's log lines to one java.util.logging logger; errors go at SEVERE with their
 * throwable.
 */
package com.dormeria.client

import java.util.logging.Level
import java.util.logging.Logger

/**
 * The client's log.
 */
object Client {
    private val logger = Logger.getLogger(Client::class.java.name)

    fun info(message: String) = logger.info(message)

    fun error(message: String, e: Throwable) = logger.log(Level.SEVERE, message, e)
}
