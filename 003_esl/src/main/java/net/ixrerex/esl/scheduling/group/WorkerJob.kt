/*
 * Runs one worker's full cycle: add it to the task, start hook, starter, action, remove it, finish
 * hook, finisher.
 */
package net.ixrerex.esl.scheduling.group

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

import net.ixrerex.esl.scheduling.Scheduler

private suspend fun CoroutineScope.workerJob(task: AbstractGroup.Task, worker: AbstractGroup.Task.Worker) {
    synchronized(task) {
        task.workers += worker
    }

    task.start(worker)

    worker.starter.run()

    try {
        task.action.invoke()
    } catch (t: Throwable) {
        // Cancellation is swallowed silently and other errors are logged; cleanup below runs
        // either way.
        if (t !is CancellationException)
            Scheduler.error(
                "Fail to execute $task! Caused by:",
                t
            )
    }

    synchronized(task) {
        task.workers -= worker
    }

    task.finish(worker)

    worker.finisher.run()
}
