/*
 * Encodes a Kotlin property through its backing Java field in FieldEncoder's format, and decodes
 * by finding that field and asking kotlin-reflect for the property it backs.
 */
package net.ixrerex.esl.encoding.builtin.reflection.kotlin

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.kotlinProperty

import net.ixrerex.esl.encoding.StringBasedEncoder
import net.ixrerex.esl.encoding.builtin.reflection.java.FieldEncoder

public object KPropertyEncoder : StringBasedEncoder<KProperty<*>>(){
    /**
     * A property without a backing field has a null javaField, so encode returns null.
     */
    override fun encode(
        obj: KProperty<*>,
        flags: Set<*>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): String? = obj.javaField?.let { FieldEncoder.encode(it, flags, type, element, *typeArgs) }

    override fun decode(
        obj: String,
        flags: Set<*>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): KProperty<*>? =
        FieldEncoder.decode(obj, flags, type, element, *typeArgs)?.kotlinProperty
}
