/*
 * Stand-in for the buster server, which can't be had here: a WebSocket server on this machine,
 * on the port that the `buster.port` setting names (8765 by default), that answers each message
 * packet it receives with the same text in upper case. Frames that are no packet go unanswered.
 */
package com.dormeria.buster.server

import com.dormeria.buster.protocol.Message
import com.dormeria.buster.protocol.Packet
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocketRaw
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import net.ixrerex.esl.Result
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.model.Model

/**
 * The reply to a packet's JSON text, or null when the text is no message packet.
 */
fun answer(text: String): String? {
    val packet = runCatching { Packet(Json(text)) }.getOrNull()
    if (packet !is Result.Value || packet.value !is Message) return null
    return Model.export(Message(packet.value.text.uppercase())).asString()
}

fun main() {
    embeddedServer(CIO, port = System.getProperty("buster.port", "8765").toInt(), host = "localhost") {
        install(WebSockets)
        routing {
            // Raw, so that every message is answered before the Close that follows it is echoed.
            webSocketRaw("/") {
                for (frame in incoming) when (frame) {
                    is Frame.Text -> answer(frame.readText())?.let { send(Frame.Text(it)) }
                    is Frame.Close -> return@webSocketRaw send(Frame.Close(frame.data))
                    else -> {}
                }
            }
        }
    }.start(wait = true)
}
