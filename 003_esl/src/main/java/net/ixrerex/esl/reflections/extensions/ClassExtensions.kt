package net.ixrerex.esl.reflections.extensions

import com.google.common.reflect.TypeToken
import java.lang.reflect.Constructor
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import kotlin.reflect.KDeclarationContainer

typealias Clazz = Class<*>

/**
 * The class name without its package; nested classes are joined with dots.
 */
fun Clazz.simpleString(): String =
    typeName.removePrefix("$packageName.").replace('$', '.')

fun KClass<*>.simpleString(): String =
    java.simpleString()

/**
 * The class, its superclasses, then (unless [interfaces] is false) their interfaces with their
 * superinterfaces, each once, and Any last.
 */
fun Clazz.visit(interfaces: Boolean = true): Sequence<Clazz> =
    (supertypes(interfaces) + Any::class.java).distinct()

fun KClass<*>.visit(interfaces: Boolean = true): Sequence<Clazz> =
    java.visit(interfaces)

private fun Clazz.supertypes(interfaces: Boolean): Sequence<Clazz> =
    generateSequence(this) { it.superclass }.filter { it != Any::class.java } + if (interfaces)
        generateSequence(this) { it.superclass }.flatMap { it.interfaces.asSequence() }.flatMap { it.supertypes(true) }
    else emptySequence()

/**
 * Subtype test that treats a primitive class and its wrapper alike.
 */
infix fun Clazz.extends(cls: Clazz): Boolean =
    cls.kotlin.javaObjectType.isAssignableFrom(kotlin.javaObjectType)

infix fun Clazz.extends(cls: KClass<*>): Boolean = extends(cls.java)

infix fun KClass<*>.extends(cls: Clazz): Boolean = java.extends(cls)

infix fun KClass<*>.extends(cls: KClass<*>): Boolean = java.extends(cls.java)

infix fun Any?.instanceof(cls: Clazz): Boolean = this != null && javaClass extends cls

/**
 * True unless this is an instance of the class of [obj].
 */
infix fun Any?.notinstanceof(obj: Any): Boolean = !instanceof(obj.javaClass)

/**
 * The instance of an object declaration, or null for any other class.
 */
val <T : Any> KClass<T>.instance: T?
    get() = objectInstance

val KClass<*>.isObject: Boolean
    get() = objectInstance != null

/**
 * The top-level members of a file facade class, which its KClass does not list.
 */
fun KClass<*>.getPackage(): KDeclarationContainer =
    Reflection.getOrCreateKotlinPackage(java, "")

/**
 * The type arguments that this class gives the generic supertype [cls], by parameter name.
 */
fun Clazz.typeInformationOf(cls: KClass<*>): Map<String, Clazz> =
    @Suppress("UNCHECKED_CAST")
    (TypeToken.of(this) as TypeToken<Any>).getSupertype(cls.java as Class<Any>).type.typeArgs()
        .let { args -> cls.java.typeParameters.map { it.name }.zip(args.map { it.classOf() }).toMap() }

fun Any.typeInformationOf(cls: KClass<*>): Map<String, Clazz> =
    javaClass.typeInformationOf(cls)

/**
 * The synthetic constructor that Kotlin generates for default arguments: the declared parameters,
 * one Int mask per 32 of them, then a DefaultConstructorMarker.
 */
val <T> Constructor<T>.named: Constructor<T>?
    @Suppress("UNCHECKED_CAST")
    get() = declaringClass.declaredConstructors.firstOrNull {
        it.parameterTypes.asList() == parameterTypes.asList() +
            List(maxOf(1, (parameterCount + 31) / 32)) { Int::class.java } +
            Class.forName("kotlin.jvm.internal.DefaultConstructorMarker")
    } as Constructor<T>?
