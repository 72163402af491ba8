package com.dormeria.client.framework.events

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The event handlers, in registration order; a handler that returns true consumes the event.
 */
val handlers = CopyOnWriteArrayList<(Any) -> Boolean>()

/**
 * Hands [event] to each handler until one consumes it; true when one did.
 */
fun post(event: Any): Boolean = handlers.any { it(event) }
