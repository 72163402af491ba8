/*
 * Property reference that reads a Task's id from a cast receiver.
 */
package net.ixrerex.esl.scheduling.group

import kotlin.jvm.internal.PropertyReference1Impl

private object TaskIdProperty :
    PropertyReference1Impl(AbstractGroup.Task::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any = (receiver as AbstractGroup.Task).id
}
