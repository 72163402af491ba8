/*
 * Reduces reflective Java types to their type arguments or to a concrete Class, resolving
 * wildcards and type variables through their first bound and generic arrays through their
 * component's class.
 */
package net.ixrerex.esl.reflections.extensions

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * For example, List<String> yields [String], while a plain Class yields an empty array.
 */
fun Type.typeArgs(): Array<Type> =
    when (this) {
        is ParameterizedType -> this.actualTypeArguments
        else -> emptyArray()
    }

fun Type.classOf(): Class<*> =
    when (this) {
        is Class<*> -> this
        is ParameterizedType -> this.rawType.classOf()
        is WildcardType -> this.upperBounds.firstOrNull()?.classOf() ?: Any::class.java
        is TypeVariable<*> -> this.bounds.firstOrNull()?.classOf() ?: Any::class.java
        is GenericArrayType -> this.genericComponentType.classOf().arrayType()
        else -> throw IllegalStateException("Unexpected value: $this")
    }
