/*
 * Models the outcome of an operation as a held value, a failure that carries its throwable, or one
 * shared empty case, each made through the companion factories.
 */
package net.ixrerex.esl

import net.ixrerex.esl.other.Repr

sealed interface Result<T> {
    companion object {
        fun <T> of(obj: T) : Result<T> {
            return Value(obj)
        }

        fun <T> fail(cause: Throwable) : Result<T>{
            return Fail(cause)
        }

        @Suppress("UNCHECKED_CAST")
        fun <T> empty() : Result<T> {
            // Empty is declared as Result<Any>, so this one instance is cast to serve every T.
            return Empty as Result<T>
        }
    }

    class Value<T>(val value: T): Result<T> {
        override fun toString(): String {
            return Repr(this).apply { +::value }.toString()
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            // Equality also matches a bare object, so Value(3) equals 3, though 3 does not equal
            // Value(3).
            return if (other is Value<*>) other.value == value else other == value
        }
    }
    class Fail<T>(val cause: Throwable): Result<T>

    object Empty: Result<Any>
}
