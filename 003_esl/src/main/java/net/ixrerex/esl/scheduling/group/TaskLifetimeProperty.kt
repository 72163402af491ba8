/*
 * Mutable property reference to a Task's lifetime that reads and writes it through casts of the
 * receiver and the value.
 */
package net.ixrerex.esl.scheduling.group

import kotlin.jvm.internal.MutablePropertyReference1Impl

import net.ixrerex.esl.time.duration.Duration

private object TaskLifetimeProperty :
    MutablePropertyReference1Impl(
        AbstractGroup.Task::class.java,
        "lifetime",
        "getLifetime()Lnet/ixrerex/esl/time/duration/Duration;",
        0
    ) {
    override fun get(receiver: Any?): Any = (receiver as AbstractGroup.Task).lifetime

    /**
     * A receiver that is not a Task, or a value that is not a Duration, throws ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as AbstractGroup.Task).lifetime = value as Duration
    }
}
