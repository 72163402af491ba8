package net.ixrerex.esl.json.type

/**
 * A JSON object of kind [T], whose values read as [V] and whose entries read as [E].
 */
abstract class JsonType<T : JsonType<T, V, E>, V : JsonType.Value, E : JsonType.Entry> {
    /**
     * The value under [key], or null when there is none.
     */
    abstract operator fun get(key: String): V?

    /**
     * Stores [value] under [key] and gives the value it replaced.
     */
    abstract operator fun set(key: String, value: Any?): V?

    abstract fun remove(key: String): V?

    /**
     * Moves the value under [from] to every key of [to].
     */
    abstract fun cut(from: String, vararg to: String)

    /**
     * Copies the value under [from] to every key of [to].
     */
    abstract fun copy(from: String, vararg to: String)

    abstract val entries: Set<E>

    abstract fun isNotEmpty(): Boolean

    abstract fun empty(): T

    abstract fun valueOf(value: Any?): V

    fun getString(key: String): String? = get(key)?.raw as String?

    open class Value(val raw: Any?)

    open class Entry(val key: String, raw: Any?) : Value(raw) {
        fun `is`(cls: Class<*>): Boolean = cls.isInstance(raw)

        inline fun <reified T> `is`(): Boolean = raw is T

        inline fun <reified T> `as`(): T? = raw as T?
    }

    /**
     * Converts [From] objects to the JSON kind [To].
     */
    interface Adapter<From, To> {
        fun from(): Class<From>

        fun to(): Class<To>

        fun convert(obj: From): To
    }

    companion object {
        /**
         * [obj] as [cls], converted by the adapter registered for the two classes unless it
         * already is one.
         */
        fun <T : JsonType<*, *, *>> valueOf(obj: Any, cls: Class<T>): T = Adapters.valueOf(obj, cls)
    }
}

/**
 * Builds a [T] from [empty] with the builder [init].
 */
fun <T : JsonType<*, *, *>> jsonType(empty: () -> T, init: AbstractBuilder<T, JsonType.Value, JsonType.Entry>.() -> Unit): T =
    AbstractBuilder.create(empty).apply(init).jsonType
