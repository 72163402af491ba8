/*
 * Keeps a group's scheduled tasks in an insertion-ordered synchronized map keyed by id, and lets
 * each task start coroutine workers on the group's executor. A Task adds itself to that map from
 * its constructor, so creating a Task is what registers it, and close removes it. Callers check
 * ready, then call spin, which stamps lastExecuted and creates a Worker; the Worker launches the
 * action and adds itself to the task's workers. cull later cancels overdue workers and drops
 * finished ones. Group-level resume and suspend pass through to every task.
 */
package net.ixrerex.esl.scheduling.group

import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.Collections
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import kotlin.reflect.full.callSuspend
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.kotlinFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.reflect.KFunction
import kotlin.reflect.jvm.javaMethod
import net.ixrerex.esl.iteration.BreakException
import net.ixrerex.esl.other.Repr
import net.ixrerex.esl.reflections.extensions.get
import net.ixrerex.esl.reflections.extensions.tags
import net.ixrerex.esl.scheduling.Scheduler
import net.ixrerex.esl.scheduling.annotations.Every
import net.ixrerex.esl.scheduling.annotations.Lifetime
import net.ixrerex.esl.scheduling.annotations.Workers
import net.ixrerex.esl.scheduling.annotations.duration
import net.ixrerex.esl.scheduling.api.id
import net.ixrerex.esl.time.duration.Duration
import net.ixrerex.esl.time.duration.seconds
import net.ixrerex.esl.time.extensions.timeSince

// Wraps a reflected method in a suspend function; a bound call is skipped once its receiver has been collected.
internal fun Method.invoker(ref: WeakReference<Any>?): suspend () -> Unit {
    // Making the method accessible lets invoke reach private methods; the Kotlin view below is
    // made accessible too.
    isAccessible = true
    // kotlinFunction is null when the Java method has no Kotlin function view, which selects the
    // plain reflection branch.
    val func = kotlinFunction

    val function: suspend () -> Unit
    if (func != null) {
        func.isAccessible = true

        // callSuspend lets suspend methods run inside the caller's coroutine. A null ref calls
        // with no receiver; otherwise the receiver is read on each call.
        function = block@{
            if (ref == null)
                func.callSuspend()
            else
                func.callSuspend(ref.get() ?: return@block)
        }
    } else {
        // Java invoke passes null as the receiver when ref is null, which fits static methods, and
        // passes no arguments.
        function = block@{
            if (ref == null)
                this@invoker.invoke(null)
            else
                this@invoker.invoke(ref.get() ?: return@block)
        }
    }

    return function
}

abstract class AbstractGroup : net.ixrerex.esl.scheduling.api.Task.Group {
    /**
     * Workers launch their coroutines on this scope; the delegate's default() supplies
     * Scheduler.DISPATCHER.
     */
    protected var executor: CoroutineScope by AbstractGroupLateinitProvider<CoroutineScope, CoroutineScope>()

    /**
     * The LinkedHashMap keeps creation order, so iterating the group yields tasks in the order
     * they were registered.
     */
    protected val tasks: MutableMap<String, net.ixrerex.esl.scheduling.api.Task> =
        Collections.synchronizedMap(LinkedHashMap<String, net.ixrerex.esl.scheduling.api.Task>())

    override fun get(uid: String): net.ixrerex.esl.scheduling.api.Task? = tasks[uid]

    /**
     * method.id() is the same key the Method-based Task constructor stores under, so a task built
     * from a method is found again by that method.
     */
    override fun get(method: Method): net.ixrerex.esl.scheduling.api.Task? = tasks[method.id()]

    /**
     * A KFunction with no Java method gives null here, so contains answers false for it.
     */
    override fun get(func: KFunction<*>): net.ixrerex.esl.scheduling.api.Task? =
        func.javaMethod?.id()?.let { tasks[it] }

    override fun contains(uid: String): Boolean = get(uid) != null

    override fun contains(method: Method): Boolean = get(method) != null

    override fun contains(func: KFunction<*>): Boolean = get(func) != null

    /**
     * Only the id is compared, so a different Task object that shares an id counts as contained.
     */
    override fun contains(element: net.ixrerex.esl.scheduling.api.Task): Boolean = contains(element.id)

    override val size: Int
        get() = tasks.size

    /**
     * Stops at the first missing task; an empty collection gives true.
     */
    override fun containsAll(elements: Collection<net.ixrerex.esl.scheduling.api.Task>): Boolean {
        for (task in elements) {
            if (!contains(task))
                return false
        }

        return true
    }

    override fun isEmpty(): Boolean = tasks.isEmpty()

    override fun iterator(): Iterator<net.ixrerex.esl.scheduling.api.Task> {
        return tasks.values.iterator()
    }

    /**
     * Resumes every task in registration order.
     */
    override fun resume() {
        forEach { it.resume() }
    }

    override fun suspend(cancel: Boolean) {
        // With cancel set, each task also cancels and drops its running workers.
        forEach { it.suspend(cancel) }
    }

    /**
     * Bound to its group through the inner reference, and also a collection of its live workers.
     */
    open inner class Task : net.ixrerex.esl.scheduling.api.Task,
        Collection<net.ixrerex.esl.scheduling.api.Task.Worker> {
        final override val id: String
        final override val rate: Duration
        final override val capacity: Int
        internal val action: suspend () -> Unit
        /**
         * Guarded by synchronized(this) in cull, cancel and Worker setup.
         */
        internal val workers: MutableCollection<net.ixrerex.esl.scheduling.api.Task.Worker>
        final override var lifetime: Duration
            internal set

        /**
         * Starts out true, so a new task never spins until resume is called.
         */
        final override var suspended: Boolean
            internal set
        /**
         * Left uninitialized until the first spin; ready treats that state as due.
         */
        protected lateinit var lastExecuted: Date

        constructor(
            id: String, rate: Duration,
            lifetime: Duration,
            capacity: Int,
            action: suspend () -> Unit,
            workers: MutableCollection<net.ixrerex.esl.scheduling.api.Task.Worker> = LinkedHashSet(),
        ) {
            this.id = id
            this.rate = rate
            this.capacity = capacity
            this.action = action
            this.workers = workers
            this.lifetime = lifetime
            this.suspended = true

            // A duplicate id throws IllegalArgumentException here, before the map is written, so
            // the existing task stays in place.
            require(!this@AbstractGroup.contains(this.id)) {
                "${this.id} is already in ${this@AbstractGroup}!"
            }

            this@AbstractGroup.tasks[this.id] = this
        }

        /**
         * Every is required, and `!!` throws if it is absent. Lifetime defaults to 10 seconds and
         * Workers to 1, so a method tagged only with Every gets a 10-second lifetime and a
         * capacity of 1.
         */
        constructor(method: Method, ref: WeakReference<Any>?) : this(
            method.id(),
            method.tags[Every::class]!!.duration(),
            method.tags[Lifetime::class]?.duration() ?: 10.seconds,
            method.tags[Workers::class]?.value ?: 1,
            action = method.invoker(ref)
        )

        override val size: Int
            get() = workers.size

        override fun contains(element: net.ixrerex.esl.scheduling.api.Task.Worker): Boolean =
            workers.contains(element)

        override fun containsAll(elements: Collection<net.ixrerex.esl.scheduling.api.Task.Worker>): Boolean =
            workers.containsAll(elements)

        override fun isEmpty(): Boolean = workers.isEmpty()

        override fun iterator(): Iterator<net.ixrerex.esl.scheduling.api.Task.Worker> = workers.iterator()

        // Cancels workers past their lifetime and drops finished ones
        override fun cull() = synchronized(this) {
            // Removing through the iterator lets the collection shrink while it is walked, and the
            // lock keeps Worker setup from adding at the same time.
            val iter = workers.iterator()

            try {
                while (iter.hasNext()) {
                    val worker = iter.next()

                    // A worker older than the lifetime is cancelled and then removed; a completed
                    // one is only removed; a running one within its lifetime stays.
                    if (worker.marked()) {
                        Scheduler.warn("$worker has exceeded its max age! (${worker.age.print()})")

                        worker.cancel()
                        iter.remove()
                    } else if (worker.isComplete)
                        iter.remove()
                }
            } catch (ex: BreakException) {
            }
        }

        override fun ready(): Boolean {
            // For example, with rate 5s, capacity 2 and one worker, a last spin 3s ago gives
            // false, and at 5s gives true. Completed workers still count toward size until cull
            // removes them.
            return !suspended && size < capacity && (!::lastExecuted.isInitialized || lastExecuted.timeSince() >= rate)
        }

        /**
         * Hook run on the worker's coroutine right after the starter runs.
         */
        internal open fun start(worker: Worker) {
        }

        /**
         * Hook run in the worker's finally block, before the finisher, even when the action throws
         * or is cancelled.
         */
        internal open fun finish(worker: Worker) {
        }

        /**
         * check throws IllegalStateException when not ready. The timestamp is set before the
         * Worker is created, so the rate is measured from spin start.
         */
        override fun spin(starter: Runnable, finisher: Runnable) {
            check(ready())

            lastExecuted = Date()

            // The worker id is the current worker count, so ids can repeat after culling.
            Worker(
                starter, finisher,
                size
            )
        }

        /**
         * Cancels every worker and empties the collection under the task lock.
         */
        private fun cancel() {
            synchronized(this) {
                val iter = workers.iterator()

                try {
                    while (iter.hasNext()) {
                        val worker = iter.next()
                        worker.cancel()
                        iter.remove()
                    }
                } catch (ex: BreakException) {
                }
            }
        }

        override fun suspend(cancel: Boolean) {
            // Blocks new spins through ready; running workers go on unless cancel is set.
            this.suspended = true

            if (cancel)
                cancel()
        }

        override fun resume() {
            suspended = false
        }

        override fun close(cancel: Boolean) {
            // Afterwards get and iteration no longer find this task, though the object itself
            // stays usable.
            this@AbstractGroup.tasks.remove(id)

            if (cancel)
                cancel()
        }

        override fun toString(): String = Repr(this).apply {
            prefix(Task::class)

            +Task::id
            +Task::rate
            +Task::capacity
            +Task::lifetime
            +Task::suspended

            // Reports the worker count, not the workers themselves.
            to("workers", size)
        }.toString()

        inner class Worker(
            val starter: Runnable,
            val finisher: Runnable,
            override val id: Int
        ) : net.ixrerex.esl.scheduling.api.Task.Worker {
            override val createdAt: Date = Date()

            // Inside the coroutine the order is starter, start hook, then the action; finally
            // still runs finish and the finisher on failure or cancellation. let adds this Worker
            // to workers under the task lock before job is assigned.
            val job: Job = executor.launch {
                starter.run()
                start(this@Worker)

                try {
                    action()
                } finally {
                    finish(this@Worker)
                    finisher.run()
                }
            }.let {
                synchronized(this@Task) {
                    workers.add(this)
                }

                it
            }

            override val age: Duration
                get() = createdAt.timeSince()

            override val isComplete: Boolean
                get() = job.isCompleted

            override fun marked(): Boolean {
                // Reads the task's current lifetime, so a changed lifetime also applies to workers
                // already running; with a 10s lifetime, an age of 11s is marked.
                return age > lifetime
            }

            override fun cancel() {
                job.cancel()
            }

            override fun toString(): String {
                return "${this@AbstractGroup.name}[Task(id=${this@Task.id}).Worker(id=$id, created=$createdAt)]"
            }
        }
    }
}
