package net.ixrerex.esl.model.field

import java.lang.reflect.AnnotatedElement
import kotlin.reflect.KAnnotatedElement
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.jvm.javaType
import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.reflections.extensions.classOf
import net.ixrerex.esl.reflections.extensions.typeArgs

/**
 * A value of a model, of declared [type], stored in JSON under the first of [keys] that is present
 * and written under the first key; with no keys it is the whole JSON object. Values of type [T]
 * turn into [OUT] and back through the [Encoder] of the declared type.
 */
abstract class Field<T, OUT>(val type: KType, private val keys: List<String>, private val annotated: AnnotatedElement) {
    private val cls = type.javaType.classOf()
    private val args = type.javaType.typeArgs()

    @Suppress("UNCHECKED_CAST")
    private val encoder by lazy { Encoder<Any>(cls as Class<Any>, annotated, *args) as Encoder<T, OUT> }

    /**
     * The value of this field in [json], or null when no key of it is present.
     */
    protected fun read(json: JsonType<*, *, *>): JsonType.Value? =
        if (keys.isEmpty()) json.valueOf(json) else keys.firstNotNullOfOrNull { json[it] }

    protected fun write(json: JsonType<*, *, *>, value: Any?) {
        if (keys.isNotEmpty()) json[keys[0]] = value
        else (value as JsonType<*, *, *>?)?.entries?.forEach { json[it.key] = it.raw }
    }

    @Suppress("UNCHECKED_CAST")
    protected fun decode(raw: Any?, flags: Set<*>): T? = raw?.let { encoder.decode(it as OUT, flags, cls, annotated, *args) }

    protected fun encode(value: T?, flags: Set<*>): OUT? = value?.let { encoder.encode(it, flags, cls, annotated, *args) }

    companion object {
        private val fields = HashMap<Pair<KAnnotatedElement, KClass<*>>, Field<*, *>>()

        /**
         * The field cached for a property or parameter of a model class. Callers lock on Field.
         */
        operator fun get(element: KAnnotatedElement, cls: KClass<*>): Field<*, *>? = fields[element to cls]

        operator fun set(element: KAnnotatedElement, cls: KClass<*>, field: Field<*, *>) {
            fields[element to cls] = field
        }
    }
}
