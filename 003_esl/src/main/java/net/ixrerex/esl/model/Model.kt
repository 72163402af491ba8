/*
 * Maps JSON values onto model classes and back, with one cached Descriptor per model class doing
 * the work. The interface hooks default to pass-through or no-op, so a model overrides only the
 * steps it needs. Every companion entry point (wrap, invoke, load, export and the Provider lookup)
 * first resolves the class's Descriptor through descriptor(Class), then calls it. Each vararg
 * overload turns its flags into a set and delegates to the matching set-based form.
 */
package net.ixrerex.esl.model

import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.encoding.Provider
import net.ixrerex.esl.json.type.JsonType
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * A class that can be used for abstracting JSON data.
 *
 * Allows for the creation of dynamic class-based DTO structures.
 */

interface Model<OUT : JsonType<*, *, *>> {
    /**
     * Default returns the input unchanged, so a model that does not override this passes the JSON
     * through as-is.
     */
    fun process(data: OUT): OUT {
        return data
    }

    /**
     * Default no-op hooks, so models that need no setup can leave these out.
     */
    fun init(data: OUT) {}
    fun prepare() {}

    fun save(data: OUT): OUT {
        return data
    }

    companion object : Provider<Model<*>, JsonType<*, *, *>> {
        // A concurrent map, so the lock-free read below is safe while another class is inserted.
        private val descriptors: MutableMap<Class<*>, Descriptor<*, *>> =
            ConcurrentHashMap<Class<*>, Descriptor<*, *>>()

        @Suppress("UNCHECKED_CAST")
        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> descriptor(
            cls: Class<T>
        ): Descriptor<T, JSON> {
            // Fast path: a class already cached is returned without taking the lock.
            descriptors[cls]?.let {
                return it as Descriptor<T, JSON>
            }

            // The lock covers a miss. If two threads miss at once, the second finds the first's
            // entry in getOrPut, so each class gets one Descriptor.
            return synchronized(descriptors) {
                descriptors.getOrPut(cls) {
                    Descriptor(cls)
                } as Descriptor<T, JSON>
            }
        }

        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> descriptor(
            cls: KClass<T>
        ): Descriptor<T, JSON> {
            return descriptor(cls.java)

        }

        /**
         * The reified T supplies the model class at the call site, so callers name the type rather
         * than pass a Class.
         */
        inline operator fun <reified T : Model<JSON>, JSON : JsonType<*, *, *>> invoke(
            json: JSON,
            flags: Set<Any>
        ): T {
            return descriptor<T, JSON>(T::class.java).invoke(json, flags)
        }

        inline operator fun <reified T : Model<JSON>, JSON : JsonType<*, *, *>> invoke(
            json: JSON,
            vararg flags: Any
        ): T {
            return descriptor<T, JSON>(T::class.java).invoke(json, flags.toSet())
        }

        @Suppress("UNCHECKED_CAST")
        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> T.load(json: JSON, flags: Set<Any>) {
            descriptor(javaClass).load(this, json, flags)
        }

        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> T.load(json: JSON, vararg flags: Any) {
            load(json, flags.toSet())
        }

        @Suppress("UNCHECKED_CAST")
        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> T.export(flags: Set<Any>): JSON {
            return descriptor(javaClass).export(this, flags)
        }

        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> T.export(vararg flags: Any): JSON {
            return export(flags.toSet())
        }

        /**
         * Without this name, the JVM signature would clash with the extension export(flags:
         * Set<Any>), because both erase to (Model, Set).
         */
        @JvmName("exportModel")
        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> export(model: T, flags: Set<*> = emptySet<Any>()): JSON =
            descriptor(model.javaClass).export(model, flags)

        override val type: Class<Model<*>>
            get() {
                return Model::class.java
            }

        /**
         * Returns the same cached Descriptor the other entry points use, viewed as an Encoder, so
         * encoders and direct wraps share one instance per class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun invoke(
            cls: Class<in Model<*>>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): Encoder<Model<*>, JsonType<*, *, *>> =
            descriptor(cls as Class<Model<JsonType<*, *, *>>>) as Encoder<Model<*>, JsonType<*, *, *>>

        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> JSON.wrap(descriptor: Descriptor<T, JSON>, flags: Set<Any>): T {
            return descriptor.invoke(this, flags)
        }

        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> JSON.wrap(descriptor: Descriptor<T, JSON>, vararg flags: Any): T =
            descriptor.invoke(this, flags.toSet())

        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> JSON.wrap(cls: Class<T>, flags: Set<Any>): T {
            return wrap(descriptor(cls), flags)
        }

        /**
         * Spreads the flags into the vararg Descriptor overload, which converts them to a set.
         */
        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> JSON.wrap(cls: Class<T>, vararg flags: Any): T {
            return wrap(descriptor(cls), *flags)
        }

        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> JSON.wrap(cls: KClass<T>, flags: Set<Any>): T {
            return wrap(descriptor(cls), flags)
        }

        fun <T : Model<JSON>, JSON : JsonType<*, *, *>> JSON.wrap(cls: KClass<T>, vararg flags: Any): T {
            return wrap(descriptor(cls), *flags)
        }

        inline infix fun <reified T : Model<JSON>, JSON : JsonType<*, *, *>> JSON.wrap(flags: Set<Any>): T =
            wrap(descriptor<T, JSON>(T::class.java), flags)

        inline fun <reified T : Model<JSON>, JSON : JsonType<*, *, *>> JSON.wrap(vararg flags: Any): T =
            wrap<T, JSON>(descriptor<T, JSON>(T::class.java), flags.toSet())

    }
}
