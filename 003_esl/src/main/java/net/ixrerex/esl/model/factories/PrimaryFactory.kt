/*
 * Creates models by passing each resolved primary-constructor parameter straight to the
 * constructor. When the factory is built, each parameter resolves to a Parameter from the Field
 * cache or from the first extension that supplies one. Parameters marked Ignored, or that nothing
 * resolves, become null entries. Each call lets the Parameters write their values into a
 * positional argument array and fills null entries with Parameter.default for the Java parameter
 * type. It then invokes the constructor and has the descriptor load the remaining state.
 */
package net.ixrerex.esl.model.factories

import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.model.Descriptor
import net.ixrerex.esl.model.Extension
import net.ixrerex.esl.model.Factory
import net.ixrerex.esl.model.Model
import net.ixrerex.esl.model.annotations.Ignored
import net.ixrerex.esl.model.field.Field
import net.ixrerex.esl.model.field.Parameter
import net.ixrerex.esl.reflections.extensions.annotatedWith
import java.lang.reflect.Constructor
import kotlin.reflect.KFunction
import kotlin.reflect.jvm.javaConstructor

internal class PrimaryFactory<T: Model<JSON>, JSON: JsonType<*, *, *>>(
    val descriptor: Descriptor<T, JSON>,
    extensions: List<Extension<*>>,
    callable: KFunction<T>,
) : Factory<T, JSON> {
    /**
     * The !! throws when the callable has no Java constructor, so the failure appears when the
     * factory is built rather than on first use.
     */
    private val constructor: Constructor<T> = callable.javaConstructor!!
    private val parameters: List<Parameter<*, *, *>?> = callable.parameters
        .map {
            if (it.annotatedWith(Ignored::class)) {
                return@map null
            }

            synchronized(Field) {
                val field: Field<*, *>? = Field[it, this.constructor.declaringClass.kotlin]

                if (field != null)
                    return@map field as Parameter<*, *, *>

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

        @Suppress("UNCHECKED_CAST")
        this.parameters.indices.forEach {
            val param = this.parameters[it]

            // Unlike OptionalFactory, this discards the int returned by append, because no masks
            // are added to the arguments.
            if (param != null)
                (param as Parameter<Any?, Any?, JSON>).append(arguments, json, it, flags)
            else
                arguments[it] = Parameter.default(this.constructor.parameters[it].type)
        }

        // arguments has one slot per Java constructor parameter, so any slot past parameters.size
        // stays null.
        val instance = this.constructor.newInstance(*arguments)

        descriptor.load(instance, json, flags)

        return instance
    }
}
