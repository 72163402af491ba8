/*
 * Lets plug-ins turn constructor parameters and properties into field descriptions, keyed by the
 * Model class they serve. The companion's init finds every object subtype of Extension, reads the
 * class bound to its T argument and registers it there. Returning null from invoke declines, so
 * callers try the next extension.
 */
package net.ixrerex.esl.model

import com.google.common.collect.ListMultimap
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty
import net.ixrerex.esl.collections.multimap.Multimaps
import net.ixrerex.esl.collections.multimap.arrayListValues
import net.ixrerex.esl.model.field.Parameter
import net.ixrerex.esl.model.field.Property
import net.ixrerex.esl.reflections.Reflections
import net.ixrerex.esl.reflections.Types.Companion.objects
import net.ixrerex.esl.reflections.extensions.*

interface Extension<T : Model<*>> {
    operator fun invoke(param: KParameter): Parameter<*, *, *>?

    operator fun invoke(property: KProperty<*>): Property?

    companion object {
        fun register(cls: Clazz, extension: Extension<*>) = extensions.put(cls, extension)

        fun of(cls: Clazz): Iterable<Extension<*>> = extensions.get(cls)

        // Several extensions per class keep registration order; get on an unregistered class
        // yields an empty list.
        private val extensions: ListMultimap<Class<*>, Extension<*>> = Multimaps.hashKeys().arrayListValues()

        init {
            Reflections.types.subtypesOf(Extension::class).objects().forEach {
                val instance = it.instance!!
                register(instance.typeInformationOf(Extension::class)["T"]!!, instance)
            }
        }
    }
}
