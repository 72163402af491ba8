/*
 * Property reference to a Task's rate; get casts the receiver to Task and returns rate.
 */
package net.ixrerex.esl.scheduling.group

import kotlin.jvm.internal.PropertyReference1Impl

private object TaskRateProperty : PropertyReference1Impl(
    AbstractGroup.Task::class.java,
    "rate",
    "getRate()Lnet/ixrerex/esl/time/duration/Duration;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as AbstractGroup.Task).rate
}
