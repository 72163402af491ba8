/*
 * Rate limit that is always ready and ignores every request and response.
 */
package net.ixrerex.esl.fetch

import java.net.http.HttpResponse

internal object NoLimit: RateLimit {
    override fun ready(request: Request<*, *>) = true

    override fun request(request: Request<*, *>) = Unit

    override fun response(response: HttpResponse<*>) = Unit
}
