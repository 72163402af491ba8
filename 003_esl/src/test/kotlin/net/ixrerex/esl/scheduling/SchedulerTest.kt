/*
 * Tests the scheduler through annotated objects: `Scheduler.schedule` turns an object's `@Every`
 * methods into a group of tasks that start suspended, and `resume`, `suspend` and `close` on the
 * group or on a single task start and stop the runs. `@Workers` caps how many runs overlap, and
 * `@Lifetime` gets a run cancelled and warned about once it is too old. The `init` block collects
 * every message logged by the scheduler into `warnings`, and the tests check the failure and age
 * warnings there. The tests wait on the wall clock, so their run counts are given as loose bounds.
 */
package net.ixrerex.esl.scheduling

import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay
import net.ixrerex.esl.scheduling.annotations.Every
import net.ixrerex.esl.scheduling.annotations.Lifetime
import net.ixrerex.esl.scheduling.annotations.Workers
import net.ixrerex.esl.scheduling.group.AbstractGroup
import net.ixrerex.esl.time.TimeUnit.MILLISECONDS
import net.ixrerex.esl.time.duration.seconds
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SchedulerTest {
    /**
     * Runs `tick` every 20 ms. The count is atomic because the scheduler calls `tick` off the test
     * thread.
     */
    class Counter {
        val runs = AtomicInteger()

        @Every(20, MILLISECONDS)
        fun tick() {
            runs.incrementAndGet()
        }
    }

    /**
     * `running` holds how many `work` calls are in flight, `most` holds the peak of that, and
     * `cancelled` counts the `hang` calls that were cancelled.
     */
    class Slow {
        val running = AtomicInteger()
        val most = AtomicInteger()
        val cancelled = AtomicInteger()

        @Every(1, MILLISECONDS)
        @Workers(2)
        suspend fun work() {
            // Keeps the highest concurrency seen: when a second call overlaps the first, `running`
            // becomes 2 and `most` is raised to 2.
            most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
            try {
                delay(100)
            } finally {
                // This runs in `finally` so that a cancelled worker still lowers `running`; the
                // checks that it returns to 0 depend on it.
                running.decrementAndGet()
            }
        }

        /**
         * `hang` waits far longer than its 100 ms lifetime, so only cancellation ends it. The
         * exception is rethrown so that the cancellation still goes through.
         */
        @Every(1, MILLISECONDS)
        @Lifetime(100, MILLISECONDS)
        suspend fun hang() {
            try {
                delay(10_000)
            } catch (e: CancellationException) {
                cancelled.incrementAndGet()
                throw e
            }
        }
    }

    @Test
    fun runsOncePerRateWhileResumed() {
        val counter = Counter()
        val group = Scheduler.schedule(counter)
        val task = group[Counter::tick]!!
        Thread.sleep(60)
        // No run may happen before `resume`, because a scheduled group starts suspended.
        assertEquals(0, counter.runs.get())
        group.resume()
        Thread.sleep(300)
        // At 20 ms, 300 ms allows about 15 runs; the range 5..16 leaves room for timing jitter.
        assertTrue(counter.runs.get() in 5..16, "${counter.runs}")
        group.suspend(false)
        // This wait lets any run that is already in flight finish before the baseline count is
        // taken.
        Thread.sleep(30)
        val runs = counter.runs.get()
        Thread.sleep(80)
        assertEquals(runs, counter.runs.get())
        // Resuming just the task restarts its runs even though its group stays suspended.
        task.resume()
        Thread.sleep(80)
        assertTrue(counter.runs.get() > runs)
        task.close(false)
        // Closing removes the task from its group, and the group is then empty because `Counter`
        // has only one task.
        assertTrue(group.isEmpty() && task !in group)
        Thread.sleep(30)
        val closed = counter.runs.get()
        Thread.sleep(80)
        assertEquals(closed, counter.runs.get())
    }

    @Test
    fun capsWorkersAndCancels() {
        val slow = Slow()
        val group = Scheduler.schedule(slow)
        val task = group[Slow::work]!!
        task.resume()
        Thread.sleep(250)
        // With a 1 ms rate and a 100 ms body, workers pile up until `@Workers(2)` stops them, so
        // the peak is exactly 2.
        assertEquals(2, slow.most.get())
        assertTrue((task as AbstractGroup.Task).size <= 2)
        task.suspend(true)
        // `suspend(true)` drops the task's workers at once. `running` reaches 0 only after their
        // `finally` blocks have run, hence the sleep.
        assertTrue(task.isEmpty())
        Thread.sleep(30)
        assertEquals(0, slow.running.get())
        task.resume()
        Thread.sleep(30)
        task.close(true)
        // `close(true)` removes only `work`, and `hang` stays in the group.
        assertTrue(task.isEmpty() && Slow::work !in group && Slow::hang in group)
        Thread.sleep(30)
        assertEquals(0, slow.running.get())
    }

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own list and
     * adds its own handler to the shared logger. Access is synchronized because `publish` is
     * called from scheduler threads.
     */
    private val warnings = mutableListOf<String>()

    init {
        Logger.getLogger(Scheduler::class.java.name).addHandler(object : Handler() {
            override fun publish(record: LogRecord) {
                synchronized(warnings) { warnings += record.message }
            }

            override fun flush() {}
            override fun close() {}
        })
    }

    @Test
    fun goesOnWhileTasksChangeAndReportsAFailedPass() {
        val counter = Counter()
        Scheduler.schedule(counter).resume()
        // The group scheduled for a plain object has no tasks. The cast gives access to the inner
        // `Task` constructor.
        val other = Scheduler.schedule(Any()) as AbstractGroup
        with(other) {
            // This task closes itself and then throws from `cull`, so exactly one scheduler pass
            // fails.
            object : AbstractGroup.Task("fails", 1.seconds, 1.seconds, 1, {}) {
                override fun cull() {
                    close(false)
                    throw IllegalStateException("cull fails")
                }
            }
        }
        val end = System.currentTimeMillis() + 300
        var n = 0
        // For 300 ms, tasks with unique ids are created and closed without pause, so the group
        // changes under the running passes.
        while (System.currentTimeMillis() < end) other.Task("live.${n++}", 1.seconds, 1.seconds, 1, {}).close(false)
        val runs = counter.runs.get()
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for two more `Counter` runs, which shows that the scheduler goes on
        // after the failed pass.
        while (counter.runs.get() < runs + 2 && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertTrue(counter.runs.get() >= runs + 2)
        // The failing task closed itself before it threw, so the failure warning appears exactly
        // once.
        assertEquals(1, synchronized(warnings) { warnings.count { it == "A pass of the scheduler failed!" } })
    }

    @Test
    fun cullsWorkersPastTheirLifetime() {
        val slow = Slow()
        val group = Scheduler.schedule(slow)
        // On the JVM a suspend function is a method with an extra `Continuation` parameter, so
        // `hang` is looked up with that signature.
        val task = group[Slow::class.java.getMethod("hang", kotlin.coroutines.Continuation::class.java)]!!
        assertEquals(
            "Task(id=${task.id}, rate=${task.rate}, capacity=1, lifetime=${task.lifetime}, suspended=true, workers=0)",
            task.toString()
        )
        task.resume()
        // Waits until the first worker exists.
        while ((task as AbstractGroup.Task).isEmpty()) Thread.sleep(1)
        val worker = task.first()
        assertEquals("Slow[Task(id=${task.id}).Worker(id=0, created=${worker.createdAt})]", worker.toString())
        assertFalse(worker.marked())
        Thread.sleep(200)
        // After 200 ms, longer than the 100 ms lifetime, the worker is marked and complete, and
        // `hang` has counted its cancellation.
        assertTrue(worker.marked() && worker.isComplete)
        assertTrue(slow.cancelled.get() >= 1)
        assertTrue(synchronized(warnings) { warnings.any { it.startsWith("$worker has exceeded its max age!") } })
        // Creating a task with an id that is already taken throws `IllegalArgumentException`.
        assertThrows<IllegalArgumentException> { (group as AbstractGroup).Task("${task.id}", task.rate, task.lifetime, 1, {}) }
        task.close(true)
    }
}
