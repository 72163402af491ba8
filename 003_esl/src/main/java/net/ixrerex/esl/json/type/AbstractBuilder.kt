/*
 * Offers a Kotlin DSL over a wrapped JsonType, where keys are set, removed, cut or copied through
 * jsonType. Nested blocks run on a fresh child builder, and create builds a builder from a
 * Supplier.
 */
package net.ixrerex.esl.json.type

import java.util.function.Supplier

abstract class AbstractBuilder<T : JsonType<*, *, *>, V : JsonType.Value, E : JsonType.Entry> internal constructor(internal val jsonType: T) {
    abstract fun empty(): T

    abstract fun builder(): AbstractBuilder<T, V, E>

    /**
     * Runs init on a new child builder and returns the key paired with the child's jsonType;
     * nothing is set on this builder.
     */
    operator fun String.invoke(init: AbstractBuilder<T, V, E>.() -> Unit) = builder()
        .apply(init)
        .let { this to it.jsonType }

    infix fun String.to(obj: Any?) = jsonType.set(this, obj)

    @Suppress("UNCHECKED_CAST")
    operator fun String.unaryMinus(): V? = jsonType.remove(this) as V?

    fun cut(init: Moving.() -> Unit) = Moving().apply(init).let {
        // The destinations are spread into varargs after init has run; if init never assigns from,
        // reading it throws UninitializedPropertyAccessException.
        jsonType.cut(it.from, *it.to.toTypedArray())
    }

    fun copy(init: Moving.() -> Unit) = Moving().apply(init).let {
        jsonType.copy(it.from, *it.to.toTypedArray())
    }

    class Moving internal constructor() {
        lateinit var from: String

        @JvmInline
        value class To internal constructor(private val out: MutableList<String> = mutableListOf()) {
            operator fun String.unaryPlus() = out.add(this)
        }

        val to = mutableListOf<String>()

        inline fun from(from: () -> String) {
            this.from = from()
        }

        /**
         * To wraps this same list, so each +"key" inside the block appends directly to Moving.to.
         */
        fun to(init: To.() -> Unit) = To(to).init()
    }


    companion object {
        fun <T : JsonType<*, *, *>> create(
            empty: Supplier<T>,
            type: T? = null
        ): AbstractBuilder<T, JsonType.Value, JsonType.Entry> = object : AbstractBuilder<T, JsonType.Value, JsonType.Entry>(type ?: empty.get()) {
            override fun empty(): T = empty.get()

            // Only empty is passed, so every child builder starts from a new empty value rather
            // than from type.
            override fun builder(): AbstractBuilder<T, JsonType.Value, JsonType.Entry> = create(empty)
        }
    }
}
