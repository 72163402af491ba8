package net.ixrerex.esl.model

import java.lang.reflect.Modifier
import kotlin.reflect.KAnnotatedElement
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.hasAnnotation
import kotlin.reflect.jvm.javaField
import net.ixrerex.esl.json.type.JsonType
import net.ixrerex.esl.model.annotations.Alias
import net.ixrerex.esl.model.annotations.Ignored
import net.ixrerex.esl.model.annotations.Override
import net.ixrerex.esl.model.annotations.ReadOnly
import net.ixrerex.esl.model.annotations.Root
import net.ixrerex.esl.model.field.Parameter
import net.ixrerex.esl.model.field.Property

/**
 * The extension the scan registers for Model itself, so every model finds it: each element is
 * read under its name or @Override, then each @Alias, or is the whole object with @Root. @Ignored
 * and @Transient elements are left to other extensions.
 */
object DefaultExtension : Extension<Model<*>> {
    override fun invoke(param: KParameter): Parameter<*, *, *>? =
        if (skip(param)) null else Parameter<Any?, Any?, JsonType<*, *, *>>(param, keys(param, param.name!!))

    override fun invoke(property: KProperty<*>): Property? =
        if (skip(property) || Modifier.isTransient(property.javaField?.modifiers ?: 0)) null
        else Property(property, keys(property, property.name), property.hasAnnotation<ReadOnly>())

    private fun skip(element: KAnnotatedElement) = element.hasAnnotation<Ignored>()

    private fun keys(element: KAnnotatedElement, name: String): List<String> =
        if (element.hasAnnotation<Root>()) emptyList()
        else listOf(element.findAnnotation<Override>()?.value ?: name) + element.findAnnotation<Alias>()?.value.orEmpty()
}
