/*
 * Creates models through the constructor that named finds for the primary constructor, passing
 * arguments plus int bitmasks after them. When the factory is built, each primary-constructor
 * parameter is resolved once to a Parameter, either from the Field cache or from the first
 * extension that supplies one. Each call then lets those Parameters write into a positional
 * argument array and ORs the ints that append returns into masks of 32 parameters each. The
 * descriptor loads the remaining state into the new instance.
 */
package net.ixrerex.esl.model.factories

import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.model.Descriptor
import net.ixrerex.esl.model.Extension
import net.ixrerex.esl.model.Factory
import net.ixrerex.esl.model.Model
import net.ixrerex.esl.model.field.Field
import net.ixrerex.esl.model.field.Parameter
import net.ixrerex.esl.reflections.extensions.annotatedWith
import net.ixrerex.esl.reflections.extensions.named
import java.lang.reflect.Constructor
import kotlin.jvm.Transient
import kotlin.reflect.KFunction
import kotlin.reflect.jvm.javaConstructor

internal class OptionalFactory<T: Model<JSON>, JSON: JsonType<*, *, *>>(
    val descriptor: Descriptor<T, JSON>,
    extensions: List<Extension<*>>,
    primary: KFunction<T>,
) : Factory<T, JSON> {
    private val constructor: Constructor<T> = primary.javaConstructor?.named?:throw IllegalArgumentException("Couldn't find name constructor for $primary")
    private val parameters: List<Parameter<*, *, *>?> = primary.parameters
        .map {
            // Transient parameters get no Parameter, so invoke fills their slot with
            // Parameter.default for the declared type.
            if (it.annotatedWith(Transient::class)) {
                return@map null
            }

            // Lookup and store happen under the Field lock, which PrimaryFactory also takes, so
            // the check and the caching step are not interleaved between these factories.
            synchronized(Field) {
                val field: Field<*, *>? = Field[it, this.constructor.declaringClass.kotlin]

                if (field != null)
                    return@map field as Parameter<*, *, *>

                // Extensions are tried in list order, and the first non-null result is cached
                // under this parameter and class.
                for (extension in extensions) {
                    val parameter: Parameter<*, *, *>? = extension(it)

                    if (parameter != null) {
                        Field[it, this.constructor.declaringClass.kotlin] = parameter
                        return@map parameter
                    }
                }

                return@map null
            }
        }
        .toList()

    init {
        this.constructor.isAccessible = true
    }

    override fun invoke(json: JSON, flags: Set<*>): T {
        val arguments = arrayOfNulls<Any>(this.constructor.parameters.size)

        var mask = 0
        val masks = ArrayList<Int>(1)

        @Suppress("UNCHECKED_CAST")
        for (i in parameters.indices) {
            // A new mask starts every 32 parameters. With 40 parameters, the first mask is pushed
            // at i = 32 and the second after the loop, giving two masks.
            if (i != 0 && i % 32 == 0) {
                masks.add(mask)
                mask = 0
            }

            val param = this.parameters[i]

            if (param != null)
                mask = mask or (param as Parameter<Any?, Any?, JSON>).append(arguments, json, i, flags)
            else
                arguments[i] = Parameter.default(constructor.parameters[i].type)
        }

        masks.add(mask)

        // Add bitmasks to end
        for (i in masks.indices)
            // Masks occupy the slots right after the regular arguments. With 40 parameters they go
            // to arguments[40] and arguments[41], so the constructor needs at least that many
            // parameters. Any later slots stay null.
            arguments[parameters.size + i] = masks[i]

        val instance = constructor.newInstance(*arguments)

        descriptor.load(instance, json, flags)

        return instance
    }
}
