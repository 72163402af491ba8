/*
 * Converts objects to and from an encoded form through per-type encoders supplied by a lazily
 * built registry. The registry is filled by reflection with every Provider and Encoder singleton
 * that has an instance, each keyed by the class it declares; bare encoders are wrapped so that
 * both kinds answer the same lookup. Encoder(cls) wraps primitive classes, asks the matching
 * provider for an encoder, and swaps an AnyEncoder result for a pass-through encoder unless the
 * element carries Unsafe. The encode extension walks arrays, iterables and maps recursively into
 * lists and Json, and both extensions hand leaf values to the encoder looked up for a class.
 */
package net.ixrerex.esl.encoding

import com.google.gson.internal.Primitives

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import java.util.LinkedList

import net.ixrerex.esl.collections.maps.Registry
import net.ixrerex.esl.encoding.builtin.AnyEncoder
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.reflections.Annotations
import net.ixrerex.esl.reflections.Reflections
import net.ixrerex.esl.reflections.Types.Companion.objects
import net.ixrerex.esl.reflections.extensions.annotatedWith
import net.ixrerex.esl.reflections.extensions.instance
import net.ixrerex.esl.reflections.extensions.simpleString

@Suppress("UNCHECKED_CAST")
interface Encoder<T, OUT> {
    /**
     * The class this encoder converts, which also serves as its registry key once it is wrapped in
     * EncoderProvider.
     */
    val type: Class<T>

    val out: Class<OUT>

    fun encode(obj: T, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): OUT?

    fun decode(obj: OUT, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): T?

    fun valueOf(string: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): T

    /**
     * The encode extension calls this to turn map keys into Json field names.
     */
    fun toString(obj: T, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): String

    companion object {
        /**
         * Built on first use; the lookup in invoke reads it while holding a lock on the companion.
         */
        private val providers by lazy {
            val providers = object : Registry<Class<*>, Provider<*, *>>(LinkedHashMap()) {
                // Visits the superclass chain before interfaces and yields Any last
                override fun trace(key: Class<*>): Sequence<Class<*>> = sequence {
                    // Used as a deque: offerFirst puts work ahead of everything queued, while
                    // offer appends it at the end.
                    val queue = LinkedList<Class<*>>().apply { add(key) }
                    while (queue.isNotEmpty()) {
                        val cls = queue.pop()
                        // Superclasses equal to Any are never queued, so Any reaches this line
                        // only as the key itself and is still yielded just once, at the end.
                        if (cls == Any::class.java)
                            continue

                        yield(cls)

                        // Placing the superclass at the front makes the walk climb the whole class
                        // chain before it reaches any queued interface.
                        cls.superclass?.let { if (it != Any::class.java) queue.offerFirst(it) }

                        val interfaces = cls.interfaces
                        // Superinterfaces go to the front in declared order, because the loop runs
                        // in reverse with offerFirst, so interface I : A, B next visits A, then
                        // A's parents, then B.
                        if (cls.isInterface) {
                            for (i in interfaces.indices.reversed())
                                queue.offerFirst(interfaces[i])
                        } else {
                            // A class's own interfaces wait behind the chain, so ArrayList yields
                            // ArrayList, AbstractList and AbstractCollection and only then List.
                            for (c in interfaces)
                                queue.offer(c)
                        }
                    }
                    yield(Any::class.java)
                }
            }
            // Providers are registered first, and objects without an instance are dropped.
            Reflections.types.subtypesOf(Provider::class).objects()
                .map { it.instance }
                .filterNotNull()
                .forEach { providers[it.type] = it }

            // Encoder objects are registered after all providers, each wrapped and keyed by its
            // own type.
            Reflections.types.subtypesOf(Encoder::class).objects()
                .map { it.instance }
                .filterNotNull()
                .forEach { providers[it.type] = EncoderProvider(it) }

            providers
        }
        /**
         * Looks up the provider registered for the wrapped type of [cls] and asks it for an encoder
         */
        @Suppress("UNCHECKED_CAST")
        operator fun <T> invoke(
            cls: Class<in T>,
            element: AnnotatedElement = Annotations.empty(),
            vararg typeArgs: Type
        ): Encoder<T, *> = synchronized(this) { providers[Primitives.wrap(cls)] }?.invoke(cls as Class<Any>, element, *typeArgs)
            .let { if (it is AnyEncoder && !element.annotatedWith(Unsafe::class)) DEFAULT_ENCODER as Encoder<T, *> else it }
            .let { requireNotNull(it) { "No encoder exists for ${cls.simpleString()}!" } } as Encoder<T, *>

        /**
         * Encoder substituted for AnyEncoder results: encode and decode return obj unchanged, and
         * valueOf returns the string as is.
         */
        private val DEFAULT_ENCODER = object : Encoder<Any, Any> {
            override val type: Class<Any>
                get() = Any::class.java
            override val out: Class<Any>
                get() = Any::class.java

            override fun encode(
                obj: Any,
                flags: Set<*>,
                type: Class<*>,
                element: AnnotatedElement,
                vararg typeArgs: Type
            ): Any = obj

            override fun decode(
                obj: Any,
                flags: Set<*>,
                type: Class<*>,
                element: AnnotatedElement,
                vararg typeArgs: Type
            ): Any = obj

            override fun valueOf(
                string: String,
                flags: Set<*>,
                type: Class<*>,
                element: AnnotatedElement,
                vararg typeArgs: Type
            ): Any = string

            // Only a value that is already a String has a string form here, so a map key resolved
            // to this encoder must be a String.
            override fun toString(
                obj: Any,
                flags: Set<*>,
                type: Class<*>,
                element: AnnotatedElement,
                vararg typeArgs: Type
            ): String = when (obj) {
                is String -> obj
                else -> throw UnsupportedOperationException()
            }
        }
    }
}

/**
 * Null stays null, and the same element, flags and typeArgs are passed down to every nested value.
 */
@Suppress("UNCHECKED_CAST")
fun Any?.encode(element: AnnotatedElement = Annotations.empty(), flags: Set<*> = emptySet<Any>(), vararg typeArgs: Type): Any? {
    // Map keys become strings through the toString of the encoder for the key's runtime class,
    // while values are encoded recursively and collected into a Json object.
    return when(this) {
        is Array<*> -> map { it.encode(element, flags, *typeArgs) }
        is Iterable<*> -> map { it.encode(element, flags, *typeArgs) }
        is Map<*, *> -> entries.asSequence().map {
            (it.key?.javaClass?.let { cls -> Encoder(cls) }?.toString(
                it.key!!,
                flags,
                it.key!!::class.java,
                element,
                *typeArgs
            )
                    to
                    it.value.encode(element, flags, *typeArgs)
                    ) }
            .run {
                val json = Json()
                forEach { json[it.first!!] = it.second }
                json
            }
        is Json -> this
        else -> this?.let { Encoder(it.javaClass).encode(it, flags, it.javaClass, element, *typeArgs) }
    }
}

/**
 * Because T is reified, the cast is checked, so a null result fails unless T is nullable.
 */
inline fun <reified T> Any?.decode(flags: Set<*> = emptySet<Any>(), element: AnnotatedElement = Annotations.empty(), vararg typeArgs: Type): T = this.decode(flags, T::class.java, element, *typeArgs) as T

/**
 * The encoder is chosen by the target type rather than by the receiver's class.
 */
@Suppress("UNCHECKED_CAST")
fun Any?.decode(flags: Set<*> = emptySet<Any>(), type: Class<*>, element: AnnotatedElement = Annotations.empty(), vararg typeArgs: Type): Any? {
    // A null receiver returns null before any lookup.
    return (Encoder(type as Class<Any>) as Encoder<Any, Any>).decode(this ?: return null, flags, type, element, *typeArgs)
}
