package com.dormeria.client

import com.dormeria.buster.protocol.Message
import com.dormeria.client.buster.BusterService
import com.dormeria.client.buster.PacketListener
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking

/**
 * Connects to the buster server, sends each line of input as a message and logs the messages
 * that come back.
 */
fun main() = runBlocking {
    BusterService.listeners[Message::class.java] = PacketListener<Message> { _, packet ->
        Client.info("Received ${packet.text}")
    }
    val socket = BusterService.connect()
    generateSequence(::readLine).forEach { socket.send(Message(it)) }
    socket.close()
    // The server answers every message before the Close, so the session ends once all replies are read.
    socket.coroutineContext.job.join()
}
