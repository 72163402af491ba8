/*
 * Describes a Model class through its reflected properties and a factory that builds instances
 * from JSON, and uses them to decode, load, export, hash, compare and print models. The init block
 * collects the Model classes of the hierarchy and gathers the Extensions registered for each. It
 * resolves every declared member property through the shared Field cache or the first extension
 * that returns a Property, orders the properties and picks a factory by constructor shape. load,
 * export, hash, equals and toString all walk this ordered list.
 */
package net.ixrerex.esl.model

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.kotlinProperty
import net.ixrerex.esl.Rating
import net.ixrerex.esl.encoding.JsonBasedEncoder
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.model.annotations.Ignored
import net.ixrerex.esl.model.annotations.NoHash
import net.ixrerex.esl.model.annotations.Sorted
import net.ixrerex.esl.model.factories.DefaultFactory
import net.ixrerex.esl.model.factories.OptionalFactory
import net.ixrerex.esl.model.factories.PrimaryFactory
import net.ixrerex.esl.model.field.Field
import net.ixrerex.esl.model.field.Property
import net.ixrerex.esl.other.Repr
import net.ixrerex.esl.reflections.extensions.*

class Descriptor<T : Model<JSON>, JSON : JsonType<*, *, *>> internal constructor(cls: Class<T>) : JsonBasedEncoder<T>(cls),
    Factory<T, JSON>, Iterable<Property> {
    // Read from the type argument named "OUT" that cls gives Model; decode and export compare
    // incoming and outgoing values against it.
    private val json: Class<JSON> = cls.typeInformationOf(Model::class)["OUT"] as Class<JSON>
    private val properties: List<Property>
    private val factory: Factory<T, JSON>

    init {
        // Model classes of the hierarchy, base class first
        val hierarchy = cls.visit().asIterable().reversed().asSequence()
            .filter { it.extends(Model::class) }
            .toList()
        // Extensions are concatenated base class first, so for any property or constructor
        // parameter the earliest extension that returns non-null wins.
        val extensions = hierarchy.flatMap { Extension.of(it) }

        properties = hierarchy.asSequence()
            .flatMap { it.kotlin.declaredMemberProperties }
            .map p@{ property ->
                try {
                    // Dropped (null, removed by filterNotNull): @Ignored properties, properties
                    // without a backing field, and delegated properties whose delegate field is
                    // not a ReadWriteProperty.
                    if (property.annotatedWith(Ignored::class)
                        || property.javaField == null
                        || property.isDelegated && !ReadWriteProperty::class.java.isAssignableFrom(property.javaField!!.type)
                    ) return@p null

                    // The read, the extension call and the write all happen under one lock on
                    // Field, so concurrent builders in this block cannot register two different
                    // Property objects for the same key.
                    synchronized(Field) {
                        // The cache key pairs the property with cls.kotlin, so a property
                        // inherited by several subclasses is resolved and cached once per
                        // subclass.
                        Field[property, cls.kotlin] as Property?
                            ?: extensions.firstNotNullOfOrNull { it.invoke(property) }
                                ?.also { Field[property, cls.kotlin] = it }
                    }
                } catch (ex: Exception) {
                    // Any failure while resolving is rethrown with the declaring class and
                    // property name attached.
                    throw IllegalStateException(
                        "Failed to load property ${property.javaField!!.declaringClass.simpleString()}#${property.name}",
                        ex
                    )
                }
            }
            .filterNotNull()
            .run {
                // Declaration order of the fields across the hierarchy
                val ordered = cls.visit(false)
                    .flatMap { it.declaredFields.asSequence() }
                    .filter { it.kotlinProperty != null }
                    .withIndex().associate { it.value.kotlinProperty!! to it.index }

                // Both sorts are stable, so the rating sort keeps declaration order within a
                // rating; e.g. a, b (NORMAL) and c rated above NORMAL become c, a, b.
                sortedBy { ordered[it.element] }
                    .sortedByDescending { it.element[Sorted::class]?.value ?: Rating.NORMAL }
                    .toList()
            }

        factory = cls.kotlin.run {
            val constructor = primaryConstructor

            // A singleton object gets a factory that always throws, so decoding into an object
            // type fails.
            if (isObject)
                return@run object : Factory<T, JSON> {
                    override fun invoke(json: JSON, flags: Set<*>): T {
                        throw UnsupportedOperationException("Cannot create new instance of object ${this@run}!")
                    }
                }
            // Checked in order: no or empty primary constructor uses DefaultFactory, any optional
            // parameter selects OptionalFactory, otherwise PrimaryFactory.
            if (constructor == null || constructor.parameters.isEmpty())
                return@run DefaultFactory<T, JSON>(this@Descriptor, cls)

            if (constructor.parameters.any { it.isOptional })
                return@run OptionalFactory<T, JSON>(this@Descriptor, extensions, constructor)

            PrimaryFactory<T, JSON>(this@Descriptor, extensions, constructor)
        }
    }

    override fun encode(
        obj: T,
        flags: Set<*>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): JsonType<*, *, *> {
        return Model.export(obj, flags)
    }

    override fun decode(
        obj: JsonType<*, *, *>,
        flags: Set<*>,
        type: Clazz,
        element: AnnotatedElement,
        vararg typeArgs: Type,
    ): T {
        // Values already of the model's JSON class are cast directly; anything else is converted
        // with JsonType.valueOf first.
        return if (obj.instanceof(json))
            this(obj as JSON, flags)
        else
            this(JsonType.valueOf(obj, json), flags)
    }

    override fun iterator(): Iterator<Property> = properties.iterator()

    override fun invoke(json: JSON, flags: Set<*>): T = factory(json, flags)

    fun load(model: T, json: JSON, flags: Set<*>) {
        // process may rewrite the input; every property and init then see the processed data.
        val data: JSON = model.process(json)

        for (prop in properties) {
            if (!prop.isMutable) continue

            prop.load(model, data, flags)

            // Checked right after each load, so the first missing non-nullable value aborts before
            // init runs.
            if (!prop.type.isNullable && prop[model] == null)
                throw NullPointerException("${prop.element} is null!")
        }

        model.init(data)
    }

    fun export(model: T, flags: Set<*>): JSON {
        model.prepare()

        // Every property writes into one fresh Json; it is converted only when the model's JSON
        // class is not Json itself, and save's result is returned.
        return model.save(properties.fold(Json()) { out, p -> out.also { p.export(model, it, flags) } }.run {
            if (json == Json::class.java) this as JSON else JsonType.valueOf(this, json)
        })
    }

    fun hash(model: T): Int {
        // @NoHash properties are skipped and null counts as 0; hashes 2 and 3 give 31*1+2 = 33,
        // then 31*33+3 = 1026.
        var result = 1
        for (prop in properties) {
            if (prop.annotatedWith(NoHash::class)) continue

            result = 31 * result + (prop[model]?.hashCode() ?: 0)
        }

        return result
    }

    fun equals(model: T, other: Any?): Boolean {
        if (model === other)
            return true

        // The same @NoHash exclusions as hash keep equal models hashing equally.
        if (other notinstanceof model) return false

        for (prop in properties) {
            if (prop.annotatedWith(NoHash::class)) continue

            if (prop[model] != prop[other as Model<*>]) return false
        }

        return true
    }

    // Unlike hash and equals, @NoHash properties are printed too.
    fun toString(model: T): String = Repr(this).apply {
        prefix(model.javaClass)
        properties.forEach {
            to(it.element.name, it[model])
        }
    }.toString()
}
