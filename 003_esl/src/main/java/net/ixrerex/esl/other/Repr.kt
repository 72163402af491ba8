package net.ixrerex.esl.other

import kotlin.reflect.KClass
import kotlin.reflect.KProperty0
import kotlin.reflect.KProperty1

/**
 * Builds the text form of [obj] as `Name(a=1, b=2)`; the name is the object's simple class name
 * unless a [prefix] replaces it.
 */
class Repr(private val obj: Any) {
    private var name: String = obj.javaClass.simpleName
    private val fields = mutableListOf<Pair<String, Any?>>()

    fun prefix(cls: KClass<*>) = prefix(cls.java)

    fun prefix(cls: Class<*>) {
        name = cls.simpleName
    }

    fun to(name: String, value: Any?) {
        fields += name to value
    }

    operator fun KProperty0<*>.unaryPlus() = to(name, get())

    @Suppress("UNCHECKED_CAST")
    operator fun <T> KProperty1<T, *>.unaryPlus() = to(name, get(obj as T))

    override fun toString(): String = fields.joinToString(", ", "$name(", ")") { "${it.first}=${it.second}" }
}
