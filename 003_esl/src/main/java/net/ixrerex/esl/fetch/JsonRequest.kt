/*
 * Base for requests whose response body is parsed as Json into a T, unlimited by default.
 */
package net.ixrerex.esl.fetch

import net.ixrerex.esl.fetch.handlers.Response
import net.ixrerex.esl.json.Json

abstract class JsonRequest<T : Any?> internal constructor(args: Array<out Any?>, rateLimit: RateLimit = NoLimit) :
    Request<Json, T>(args, Response.json(), rateLimit)
