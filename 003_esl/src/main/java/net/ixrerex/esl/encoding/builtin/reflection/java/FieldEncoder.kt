/*
 * Stores a field as its Base64 name plus its declaring class in ClassEncoder's form. Restores it
 * by loading that class and calling getDeclaredField, which finds fields of any visibility
 * declared there but not inherited ones.
 */
package net.ixrerex.esl.encoding.builtin.reflection.java

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Field
import java.lang.reflect.Type

import net.ixrerex.esl.encoding.StringBasedEncoder
import net.ixrerex.esl.other.Base64

public object FieldEncoder : StringBasedEncoder<Field>() {
    // Encoded as "<field name>#<declaring class>", both parts Base64-encoded
    override fun encode(
        obj: Field,
        flags: Set<*>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): String =
        Base64.encode(obj.name) + '#' + ClassEncoder.encode(obj.declaringClass, flags, type, element, *typeArgs)

    override fun decode(
        obj: String,
        flags: Set<*>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Field? =
        obj.split('#', limit = 2).run {
            // Without a '#', this[1] throws IndexOutOfBoundsException; a name the class does not
            // declare throws NoSuchFieldException.
            ClassEncoder.decode(this[1], flags, type, element, *typeArgs).getDeclaredField(Base64.decode(this[0]))
        }
}
