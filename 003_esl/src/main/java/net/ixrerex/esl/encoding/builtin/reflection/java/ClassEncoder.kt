/*
 * Turns a Class into the Base64 form of its getName() string and back through Class.forName,
 * ignoring flags, type, element and typeArgs.
 */
package net.ixrerex.esl.encoding.builtin.reflection.java

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

import net.ixrerex.esl.encoding.StringBasedEncoder
import net.ixrerex.esl.other.Base64

public object ClassEncoder : StringBasedEncoder<Class<*>>(){
    override fun encode(
        obj: Class<*>,
        flags: Set<*>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): String = Base64.encode(obj.name)

    /**
     * Unknown names raise ClassNotFoundException; a class that is found is initialized.
     */
    override fun decode(
        obj: String,
        flags: Set<*>,
        type: Class<*>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Class<*> = Class.forName(Base64.decode(obj))
}
