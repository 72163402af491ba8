package net.ixrerex.esl.scheduling

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.ixrerex.esl.reflections.extensions.get
import net.ixrerex.esl.reflections.extensions.tags
import net.ixrerex.esl.scheduling.annotations.Every
import net.ixrerex.esl.scheduling.api.Task
import net.ixrerex.esl.scheduling.group.AbstractGroup

/**
 * Runs the tasks of the scheduled groups: every few milliseconds each task is culled and, when
 * ready, spun.
 */
object Scheduler {
    /**
     * The scope of the scheduler's loop and of the workers of every group.
     */
    val DISPATCHER = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val logger = Logger.getLogger(Scheduler::class.java.name)
    private val groups = CopyOnWriteArrayList<Task.Group>()

    fun warn(message: String) = logger.warning(message)

    fun error(message: String, cause: Throwable) = logger.log(Level.SEVERE, message, cause)

    /**
     * Schedules a group of the tasks of [obj]'s methods tagged with Every; its tasks start
     * suspended. The object is held weakly.
     */
    fun schedule(obj: Any): Task.Group = ObjectGroup(obj).also { groups += it }

    private class ObjectGroup(obj: Any) : AbstractGroup() {
        override val name: String = obj.javaClass.simpleName

        init {
            obj.javaClass.declaredMethods.filter { it.tags[Every::class] != null }.forEach { Task(it, WeakReference(obj)) }
        }

        // A copy taken under the map's lock, so that tasks may be added or closed while the loop walks it.
        override fun iterator() = synchronized(tasks) { tasks.values.toList() }.iterator()
    }

    init {
        DISPATCHER.launch {
            while (true) {
                // A failed pass is reported and the loop goes on with the next one.
                try {
                    for (task in groups.flatMap { it }) {
                        task.cull()

                        if (task.ready())
                            task.spin({}, {})
                    }
                } catch (e: Exception) {
                    error("A pass of the scheduler failed!", e)
                }

                delay(5)
            }
        }
    }
}
