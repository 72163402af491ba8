package net.ixrerex.esl.fetch

import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.HttpResponse.BodyHandler
import java.util.Date
import net.ixrerex.esl.Rating
import net.ixrerex.esl.future.AbstractCompletable
import net.ixrerex.esl.time.duration.Duration

/**
 * An HTTP request for [uri], the args joined by "/", that completes with its result. On creation
 * it joins an equal request that is in flight, cached or queued, or else is queued itself. The
 * open members are read during construction, so subclasses override them with getters.
 */
abstract class Request<BODY, OUT>(
    args: Array<out Any?>,
    val body: BodyHandler<BODY>,
    val rateLimit: RateLimit = NoLimit
) : AbstractCompletable<OUT>() {
    val uri: URI = URI(args.joinToString("/"))

    open val priority: Rating get() = Rating.NORMAL

    /**
     * How long a fulfilled request is served from the cache; null caches nothing.
     */
    open val cache: Duration? get() = null

    lateinit var start: Date

    init {
        HttpScheduler.find(this)?.let { from(it) } ?: HttpScheduler.enqueue(this)
    }

    open fun ready() = rateLimit.ready(this)

    open fun make(): HttpRequest.Builder = HttpRequest.newBuilder(uri)

    /**
     * Completes this request from [response] and returns true, or returns false when it is not
     * accepted.
     */
    abstract fun fulfill(response: HttpResponse<BODY>): Boolean

    fun error(t: Throwable) = raise(t)
}
