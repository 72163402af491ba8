/*
 * Property reference to a Task's capacity that reads it from a cast receiver.
 */
package net.ixrerex.esl.scheduling.group

import kotlin.jvm.internal.PropertyReference1Impl

private object TaskCapacityProperty : PropertyReference1Impl(
    AbstractGroup.Task::class.java,
    "capacity",
    "getCapacity()I",
    0
) {
    override fun get(receiver: Any?): Any = (receiver as AbstractGroup.Task).capacity
}
