package net.ixrerex.esl.model.field

import com.google.common.base.Defaults
import kotlin.reflect.KParameter
import kotlin.reflect.jvm.javaType
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.reflections.Annotations
import net.ixrerex.esl.reflections.extensions.classOf

/**
 * A constructor parameter of a model, filled from JSON of kind [JSON].
 */
open class Parameter<T, OUT, JSON : JsonType<*, *, *>>(val element: KParameter, keys: List<String>) :
    Field<T, OUT>(element.type, keys, Annotations.empty()) {
    /**
     * Fills arguments[index] from [json]. When the JSON lacks the value it puts the JVM default of
     * the type there and gives the bit of index in its default mask, else 0.
     */
    fun append(arguments: Array<Any?>, json: JSON, index: Int, flags: Set<*>): Int {
        val value = read(json) ?: return 1.shl(index).also { arguments[index] = default(type.javaType.classOf()) }
        arguments[index] = decode(value.raw, flags)
        return 0
    }

    companion object {
        /**
         * The JVM default of [cls]: zero or false for primitives, null otherwise.
         */
        fun default(cls: Class<*>): Any? = Defaults.defaultValue(cls)
    }
}
