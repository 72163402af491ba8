/*
 * Builds predicates that test class membership: a KClass or Class argument passes when it extends
 * the given class, and any other value passes when it is an instance of it.
 */
package net.ixrerex.esl.predicates

import java.util.function.Predicate

import kotlin.reflect.KClass

import net.ixrerex.esl.reflections.extensions.extends
import net.ixrerex.esl.reflections.extensions.instanceof

object Predicates {
    fun <T> instanceOf(cls: Class<*>): Predicate<T> =
        Predicate<T> {
            when (it){
                is KClass<*> -> it.extends(cls)
                is Class<*> -> it.extends(cls)
                else -> it.instanceof(cls)
            }
        }

    fun <T> instanceOf(cls: KClass<*>): Predicate<T> =
        instanceOf(cls.java)
}
