/*
 * Gives each delegated property a Lateinit delegate whose default() returns Scheduler.DISPATCHER,
 * cast unchecked to T.
 */
package net.ixrerex.esl.scheduling.group

import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import net.ixrerex.esl.delegates.Lateinit
import net.ixrerex.esl.scheduling.Scheduler

class AbstractGroupLateinitProvider<T, D> : PropertyDelegateProvider<Any?, ReadWriteProperty<Any?, T>> {
    override fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>
    ): ReadWriteProperty<Any?, T> {
        return object : Lateinit<Any?, T>() {
            override fun default(): T = Scheduler.DISPATCHER as T
        }
    }
}
