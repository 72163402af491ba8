package net.ixrerex.esl.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property that starts at [initial] and may be assigned once; a second assignment throws.
 */
fun <T> final(initial: T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
    private var value = initial
    private var set = false

    override fun getValue(thisRef: Any?, property: KProperty<*>) = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        check(!set) { "${property.name} is final and has already been set" }
        set = true
        this.value = value
    }
}
