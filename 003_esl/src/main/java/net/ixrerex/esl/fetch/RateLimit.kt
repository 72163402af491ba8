/*
 * Rate limiting hooks: whether a request may go, plus notices of each send and response.
 */
package net.ixrerex.esl.fetch

import java.net.http.HttpResponse

interface RateLimit {
    fun ready(request: Request<*, *>): Boolean

    fun request(request: Request<*, *>)

    fun response(response: HttpResponse<*>)
}
