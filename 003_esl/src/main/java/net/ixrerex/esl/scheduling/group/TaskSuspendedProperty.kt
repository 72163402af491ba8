/*
 * Mutable property reference to a Task's suspended flag; writing true stops spins through ready.
 */
package net.ixrerex.esl.scheduling.group

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object TaskSuspendedProperty :
    MutablePropertyReference1Impl(AbstractGroup.Task::class.java, "suspended", "getSuspended()Z", 0) {
    override fun get(receiver: Any?): Any = (receiver as AbstractGroup.Task).suspended

    /**
     * A non-Boolean value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as AbstractGroup.Task).suspended = value as Boolean
    }
}
