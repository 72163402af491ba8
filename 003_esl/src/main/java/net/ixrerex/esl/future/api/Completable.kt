package net.ixrerex.esl.future.api

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer
import java.util.function.Supplier
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.reflect.KClass
import net.ixrerex.esl.Result
import net.ixrerex.esl.future.AbstractCompletable
import net.ixrerex.esl.time.TimeUnit

/**
 * Represents a future value or mutable state
 * Unlike [CompletableFuture] it is not Java thread blocking but rather a suspending coroutine
 *
 * Therefore [Future] indicates an object that can be used to access an [Success]
 * that will be provided at some later moment
 */
interface Completable<T> :
    Future<T> {
    /**
     * Complete this [Completable] with [T]
     *
     * previous [Result] stored by this [Completable] remains unchanged if not [Pending]
     */
    fun complete(value: T)

    /**
     * Complete this [Completable] with [T]
     *
     * previous [Result] stored by this [Completable] remains unchanged if not [Pending]
     */
    fun complete(supplier: Supplier<T>) =
        complete(supplier.get())

    /**
     * Raise an exception on this [Completable]
     *
     * previous [Result] stored by this [Completable] remains unchanged if not [Pending]
     */
    fun raise(t: Throwable)

    /**
     * Raise an exception on this [Completable]
     *
     * previous [Result] stored by this [Completable] remains unchanged if not [Pending]
     */
    fun raise(supplier: Supplier<Throwable>) =
        raise(supplier.get())

    /**
     * Equivalent to calling [raise] with [CancellationException]
     */
    fun cancel() =
        raise(CancellationException())

    /**
     * Cast this [Completable] from [other]
     *
     *  Any [Result]s by [other] will be replicated by this [Completable]
     */
    fun from(other: Future<T>): Completable<T>

    /**
     * State value indicating that this [Completable] is waiting for completion
     */
    override val pending: Boolean
        get() = super.pending

    /**
     * Except specific [U] of exception
     */
    override fun <U : Throwable> except(handler: Consumer<U>, cls: Class<U>): Future<T> =
        super.except(handler, cls)

    /**
     * Except specific [U] of exception
     */
    override fun <U : Throwable> except(handler: Consumer<U>, cls: KClass<U>): Future<T> =
        super.except(handler, cls)

    /**
     * Take a [Result] by [supplier] for every exception [cls] by this [Completable]
     */
    override fun revive(cls: Class<out Throwable>, supplier: Supplier<Result<T>>): Future<T> =
        super.revive(cls, supplier)

    /**
     * Value returned if [cls] is thrown
     */
    override fun revive(value: T, cls: Class<out Throwable>): Future<T> =
        super.revive(value, cls)


    /**
     * Value returned if [cls] is thrown
     */
    override fun revive(value: T, cls: KClass<out Throwable>): Future<T> =
        super.revive(value, cls)

    override fun finish(): Future<Unit> =
        super.finish()

    /**
     * [TimeoutException] after [length] units of [unit]
     */
    override fun timeout(length: Double, unit: TimeUnit): Future<T> =
        super.timeout(length, unit)

    override fun toCompletable(): CompletableFuture<T> =
        super.toCompletable()


    companion object {
        // Has no overrides; it is settled only through complete, raise or from.
        operator fun <T> invoke(): Completable<T> =
            object : AbstractCompletable<T>() {

            }

        // This object is also the coroutine's completion continuation, so block's outcome settles
        // this future.
        inline operator fun <T> invoke(crossinline block: suspend () -> T): Completable<T> =
            object : AbstractCompletable<T>(), Continuation<T> {

                // Superclass construction has already run, so block executes here on the calling
                // thread until it first suspends; it may complete before invoke returns.
                init {
                    ::start.startCoroutine(this)
                }

                // Member wrapper lets ::start bind this as receiver, giving the suspend () -> T
                // that startCoroutine needs.
                suspend fun start(): T = block()

                // No dispatcher, so after a suspension the block resumes on whatever thread
                // resumes it.
                override val context: CoroutineContext
                    get() = EmptyCoroutineContext

                override fun resumeWith(result: kotlin.Result<T>) {
                    // Success maps to complete and failure to raise, so a thrown
                    // CancellationException reaches this future as a raised exception.
                    result.fold(
                        { complete(it) },
                        { raise(it) })
                }

            }

        // Returns a future already completed with value; later complete or raise calls leave it
        // unchanged.
        operator fun <T> invoke(value: T): Completable<T> {
            val future = invoke<T>()
            future.complete(value)

            return future
        }

    }

}
