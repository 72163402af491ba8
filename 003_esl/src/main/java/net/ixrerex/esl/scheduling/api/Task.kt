package net.ixrerex.esl.scheduling.api

import java.lang.reflect.Method
import java.util.Date

import kotlin.reflect.KFunction

import net.ixrerex.esl.time.duration.Duration

/**
 * An action that is run by workers at most once per [rate], with at most [capacity] workers at
 * once, each cancelled once it is older than [lifetime].
 */
interface Task {
    val id: String
    val rate: Duration
    val capacity: Int
    val lifetime: Duration
    val suspended: Boolean

    /**
     * Cancels the workers past their lifetime and drops the finished ones.
     */
    fun cull()

    /**
     * Whether a new worker may be spun now.
     */
    fun ready(): Boolean

    /**
     * Starts a worker, which runs [starter] before the action and [finisher] after it.
     */
    fun spin(starter: Runnable, finisher: Runnable)

    /**
     * Stops new workers from being spun; running ones are cancelled too if [cancel] is true.
     */
    fun suspend(cancel: Boolean)

    fun resume()

    /**
     * Takes the task out of its group; running workers are cancelled too if [cancel] is true.
     */
    fun close(cancel: Boolean)

    /**
     * A named collection of tasks, looked up by their ids.
     */
    interface Group : Collection<Task> {
        val name: String

        operator fun get(uid: String): Task?

        operator fun get(method: Method): Task?

        operator fun get(func: KFunction<*>): Task?

        operator fun contains(uid: String): Boolean

        operator fun contains(method: Method): Boolean

        operator fun contains(func: KFunction<*>): Boolean

        fun resume()

        fun suspend(cancel: Boolean)
    }

    /**
     * One run of a task's action.
     */
    interface Worker {
        val id: Int
        val createdAt: Date
        val age: Duration
        val isComplete: Boolean

        /**
         * Whether the worker has outlived its task's lifetime.
         */
        fun marked(): Boolean

        fun cancel()
    }
}

/**
 * The id of the task that runs this method: its declaring class and name.
 */
fun Method.id(): String = "${declaringClass.name}.$name"
