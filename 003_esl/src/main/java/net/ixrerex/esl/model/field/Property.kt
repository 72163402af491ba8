package net.ixrerex.esl.model.field

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.model.Model
import net.ixrerex.esl.reflections.Annotations

/**
 * A property of a model. Plain properties are read and written through their backing field, so
 * a lateinit or non-null property may hold null until the descriptor checks it; delegated ones
 * through their accessors. A [readOnly] property is exported but never loaded.
 */
open class Property(val element: KProperty<*>, keys: List<String>, private val readOnly: Boolean = false) :
    Field<Any?, Any?>(element.returnType, keys, element.javaField ?: Annotations.empty()) {
    private val field = element.javaField!!.takeUnless { it.name.endsWith("\$delegate") }

    val isMutable: Boolean = element is KMutableProperty<*>

    init {
        element.isAccessible = true
        field?.isAccessible = true
    }

    operator fun get(model: Model<*>): Any? = if (field != null) field.get(model) else element.getter.call(model)

    fun load(model: Model<*>, json: JsonType<*, *, *>, flags: Set<*>) {
        if (readOnly) return
        val value = decode((read(json) ?: return).raw, flags)

        if (field != null) field.set(model, value) else (element as KMutableProperty<*>).setter.call(model, value)
    }

    fun export(model: Model<*>, json: JsonType<*, *, *>, flags: Set<*>) = write(json, encode(this[model], flags))

    fun annotatedWith(cls: KClass<out Annotation>): Boolean = element.annotations.any { cls.isInstance(it) }
}
