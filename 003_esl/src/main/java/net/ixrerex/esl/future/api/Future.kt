package net.ixrerex.esl.future.api

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeoutException
import java.util.function.Consumer
import java.util.function.Supplier
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.KClass
import kotlinx.coroutines.delay
import net.ixrerex.esl.Result
import net.ixrerex.esl.coroutines.launch
import net.ixrerex.esl.future.AbstractCompletable
import net.ixrerex.esl.get
import net.ixrerex.esl.time.TimeUnit
import net.ixrerex.esl.time.duration.Duration

/**
 * A value that is settled later with a [Result]; it is read by [exec] or [await] rather than by
 * blocking a thread.
 */
interface Future<T> {
    /**
     * The settled [Result], or null while pending.
     */
    val result: Result<T>?

    /**
     * Where this future was made.
     */
    val stacktrace: Array<StackTraceElement>

    val pending: Boolean
        get() = result == null

    /**
     * Runs [block] with the [Result] once this future is settled, at once if it already is.
     */
    fun exec(block: (Result<T>) -> Unit)

    /**
     * Suspends until settled, then gives the value or throws the cause.
     */
    suspend fun await(): T = suspendCoroutine { continuation ->
        exec { result ->
            continuation.resumeWith(kotlin.runCatching { result.get() }.onFailure { e ->
                if (e.suppressed.none { it is CompletionException })
                    e.addSuppressed(CompletionException(this, null, null))
            })
        }
    }

    /**
     * Hands every [U] this future fails with to [handler].
     */
    fun <U : Throwable> except(handler: Consumer<U>, cls: Class<U>): Future<T> = apply {
        exec { if (it is Result.Fail && cls.isInstance(it.cause)) handler.accept(cls.cast(it.cause)) }
    }

    fun <U : Throwable> except(handler: Consumer<U>, cls: KClass<U>): Future<T> = except(handler, cls.java)

    /**
     * A future that mirrors this one, except that a failure with [cls] takes the [Result] of
     * [supplier].
     */
    fun revive(cls: Class<out Throwable>, supplier: Supplier<Result<T>>): Future<T> =
        derive { if (it is Result.Fail && cls.isInstance(it.cause)) supplier.get() else it }

    fun revive(value: T, cls: Class<out Throwable>): Future<T> = revive(cls) { Result.of(value) }

    fun revive(value: T, cls: KClass<out Throwable>): Future<T> = revive(value, cls.java)

    /**
     * A future that completes with [Unit] when this one completes, and fails as it fails.
     */
    fun finish(): Future<Unit> =
        derive { if (it is Result.Value) Result.of(Unit) else if (it is Result.Fail) Result.fail(it.cause) else Result.empty() }

    /**
     * A future that mirrors this one, or raises [TimeoutException] if it is still pending after
     * [length] units of [unit].
     */
    fun timeout(length: Double, unit: TimeUnit): Future<T> {
        val future = derive { it }
        val job = launch {
            delay(Duration(length, unit).toKotlin())
            future.raise(TimeoutException("Timed out after $length ${unit.name.lowercase()}"))
        }
        exec { job.cancel() }

        return future
    }

    /**
     * A [CompletableFuture] that is settled as this future is.
     */
    fun toCompletable(): CompletableFuture<T> = CompletableFuture<T>().also { future ->
        exec { result -> kotlin.runCatching { result.get() }.fold(future::complete, future::completeExceptionally) }
    }

    private fun <R> derive(map: (Result<T>) -> Result<R>): AbstractCompletable<R> =
        object : AbstractCompletable<R>() {}.also { future -> exec { future.settle(map(it)) } }
}
