package net.ixrerex.esl.rx

import kotlin.Result
import kotlin.coroutines.Continuation
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * cont is resumed once, through yield or error, which both cancel the subscription first; signals
 * after that are ignored. By default Int.MAX_VALUE items are requested.
 */
abstract class ContinuationSubscriber<IN : Any, OUT>(
    private val cont: Continuation<OUT>,
    private val n: Long = Int.MAX_VALUE.toLong()
) : Subscriber<IN> {

    private var subscription: Subscription? = null
    var open = false
        private set

    final override fun onSubscribe(s: Subscription) {
        this.subscription = s
        this.open = true
        s.request(n)
    }

    @Synchronized
    fun `yield`(value: OUT) {
        // open is cleared before resuming, so code run by the continuation already sees this
        // subscriber closed.
        if (!open) return
        this.open = false
        this.subscription?.cancel()
        cont.resumeWith(Result.success(value))
    }

    @Synchronized
    fun error(ex: Throwable) {
        if (!open) return
        this.open = false
        this.subscription?.cancel()

        cont.resumeWith(Result.failure(ex))
    }

    override fun onError(ex: Throwable) {
        error(ex)
    }
}
