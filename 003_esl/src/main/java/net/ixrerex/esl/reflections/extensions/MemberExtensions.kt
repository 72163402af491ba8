package net.ixrerex.esl.reflections.extensions

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.reflect.KAnnotatedElement
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KType
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.jvmErasure

fun KAnnotatedElement.annotatedWith(cls: KClass<out Annotation>): Boolean =
    annotations.any(cls::isInstance)

fun AnnotatedElement.annotatedWith(cls: KClass<out Annotation>): Boolean =
    isAnnotationPresent(cls.java)

operator fun KAnnotatedElement.contains(cls: KClass<out Annotation>): Boolean =
    annotatedWith(cls)

/**
 * The annotation of class [cls] among these, or null.
 */
@Suppress("UNCHECKED_CAST")
operator fun <T : Annotation> Iterable<Annotation>.get(cls: KClass<T>): T? =
    firstOrNull(cls::isInstance) as T?

operator fun <T : Annotation> KAnnotatedElement.get(cls: KClass<T>): T? =
    annotations[cls]

val AnnotatedElement.tags: List<Annotation>
    get() = annotations.asList()

/**
 * The class that the type erases to on the JVM.
 */
val KType.javaClass: Clazz
    get() = jvmErasure.java

val KType.isNullable: Boolean
    get() = isMarkedNullable

val KCallable<*>.isNullable: Boolean
    get() = returnType.isNullable

/**
 * Whether the backing field of the property holds its delegate.
 */
val KProperty<*>.isDelegated: Boolean
    get() = javaField?.name == "$name\$delegate"

fun Method.isStatic(): Boolean = Modifier.isStatic(modifiers)
