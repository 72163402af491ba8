/*
 * Creates models through a public no-argument constructor; each call makes an empty instance and
 * then has the descriptor fill it from the JSON and flags.
 */
package net.ixrerex.esl.model.factories

import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.model.Descriptor
import net.ixrerex.esl.model.Factory
import net.ixrerex.esl.model.Model
import java.lang.reflect.Constructor

internal class DefaultFactory<T: Model<JSON>, JSON: JsonType<*, *, *>>(
    val descriptor: Descriptor<T, JSON>,
    cls: Class<T>,
): Factory<T, JSON> {
    /**
     * getConstructor throws NoSuchMethodException here, when the factory is built, if the class
     * has no public no-argument constructor.
     */
    private val constructor: Constructor<T> = cls.getConstructor()

    init {
        constructor.isAccessible = true
    }

    override fun invoke(json: JSON, flags: Set<*>): T {
        val instance = constructor.newInstance()

        descriptor.load(instance, json, flags)

        return instance
    }
}
