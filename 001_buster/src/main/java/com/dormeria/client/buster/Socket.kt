/*
 * Wraps a Ktor client WebSocket session so that it carries JSON-encoded packets, passing every
 * ClientWebSocketSession member straight to the wrapped session. start() drains incoming frames
 * and launches a separate coroutine for each text frame. That coroutine decodes the frame into a
 * Packet using the charset taken from the request headers. It then posts a BusterEvent and, unless
 * the post returns true, calls the listener registered for the packet's class. Outgoing packets
 * are exported to JSON and sent in the same charset.
 */
package com.dormeria.client.buster

import com.dormeria.buster.api.Account
import com.dormeria.buster.exceptions.PacketFormatException
import com.dormeria.buster.protocol.Packet
import com.dormeria.client.Client
import com.dormeria.client.buster.events.BusterEvent
import com.dormeria.client.framework.events.post
import com.google.gson.stream.JsonReader
import io.ktor.client.call.HttpClientCall
import io.ktor.client.plugins.websocket.ClientWebSocketSession
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.serialization.suitableCharset
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketExtension
import io.ktor.websocket.close
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import net.ixrerex.esl.Result
import net.ixrerex.esl.get
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.model.Model

class Socket internal constructor(private val session: DefaultClientWebSocketSession) : ClientWebSocketSession {
    /**
     * Computed once at construction; call already resolves through session because constructor
     * properties are assigned before this initializer runs.
     */
    private val charset: Charset = call.request.headers.suitableCharset()

    lateinit var account: Account
    /**
     * Reading account before it is assigned throws, so callers check this first.
     */
    val ready: Boolean
        get() = this::account.isInitialized

    override val call: HttpClientCall
        get() = session.call
    override val extensions: List<WebSocketExtension<*>>
        get() = session.extensions
    override val incoming: ReceiveChannel<Frame>
        get() = session.incoming

    override var masking: Boolean
        get() = session.masking
        set(value) {
            session.masking = value
        }

    override var maxFrameSize: Long
        get() = session.maxFrameSize
        set(value) {
            session.maxFrameSize = value
        }

    override val outgoing: SendChannel<Frame>
        get() = session.outgoing
    override val coroutineContext: CoroutineContext
        get() = session.coroutineContext

    override suspend fun send(frame: Frame) {
        session.send(frame)
    }

    override suspend fun flush() {
        session.flush()
    }

    @Deprecated(
        "Use cancel() instead.",
        ReplaceWith("cancel()", "kotlinx.coroutines.cancel")
    )
    override fun terminate() {
        session.terminate()
    }

    suspend fun start() {
        try {
            // Non-text frames are ignored; text frames run concurrently in the session's scope, so
            // handlers for successive frames may finish out of order.
            for (frame in incoming) when (frame) {
                is Frame.Text -> launch {
                    process(frame)
                }
                else -> {}
            }
        } catch (_: ClosedReceiveChannelException) {
            Client.info("Closed")
        } catch (_: CancellationException) {
            Client.info("Cancelled")
        } catch (e: Throwable) {
            Client.error("Uncaught exception in Socket!", e)
        }
    }

    private suspend fun process(frame: Frame.Text) {
        // Any exception thrown while decoding drops the frame silently, not only format errors.
        val result = runCatching { read(frame) }.getOrElse { return }
        if (result is Result.Fail) {
            // Malformed packets are silently dropped
            if (result.cause is PacketFormatException) return
            // Failures other than format errors are rethrown from the launched coroutine, outside
            // the try block below, so they are not logged there.
            throw result.cause
        }
        val packet = result.get()

        try {
            // A true result from post stops the packet before any listener sees it.
            if (post(BusterEvent.Packet(this, packet))) return
            // Lookup uses the exact runtime class, so a subclass without its own entry reaches no
            // listener.
            val listener = BusterService.listeners[packet::class.java] ?: return
            (listener as PacketListener<Packet>)(this, packet)
        } catch (e: Exception) {
            Client.error("Error handing $packet!", e)
        }
    }

    suspend fun send(packet: Packet) {
        // The whole packet goes out as one final text frame.
        outgoing.send(Frame.Text(true, Model.export(packet).asString().toByteArray(charset)))
    }

    private fun read(frame: Frame.Text): Result<out Packet> = Packet(Json(
        JsonReader(InputStreamReader(ByteArrayInputStream(frame.data), charset))
    ))

    /**
     * Closes with the normal closure code.
     */
    suspend inline fun close() = close(CloseReason(
        code = CloseReason.Codes.NORMAL,
        message = ""
    ))
}
