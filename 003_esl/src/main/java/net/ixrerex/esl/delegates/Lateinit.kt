package net.ixrerex.esl.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property that reads as [default] until it is first assigned.
 */
abstract class Lateinit<R, T> : ReadWriteProperty<R, T> {
    private var value: Any? = Unset

    /**
     * What the property reads as while nothing was set; fails like a lateinit property.
     */
    open fun default(): T = throw UninitializedPropertyAccessException("The property has not been initialized")

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T = if (value === Unset) default() else value as T

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        this.value = value
    }

    private object Unset
}
