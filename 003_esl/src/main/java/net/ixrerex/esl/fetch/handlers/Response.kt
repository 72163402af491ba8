package net.ixrerex.esl.fetch.handlers

import java.net.http.HttpResponse.BodyHandler
import java.net.http.HttpResponse.BodySubscribers
import net.ixrerex.esl.json.Json

/**
 * Body handlers for requests.
 */
object Response {
    /**
     * Reads the body as a UTF-8 string and parses it as [Json].
     */
    fun json(): BodyHandler<Json> = BodyHandler {
        BodySubscribers.mapping(BodySubscribers.ofString(Charsets.UTF_8)) { Json(it) }
    }
}
