package net.ixrerex.esl.encoding.builtin

import net.ixrerex.esl.encoding.NumberBasedEncoder
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

object IntEncoder : NumberBasedEncoder<Int>() {
    override fun decode(obj: Number, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = obj.toInt()
    override fun valueOf(string: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = string.toInt()
}

object LongEncoder : NumberBasedEncoder<Long>() {
    override fun decode(obj: Number, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = obj.toLong()
    override fun valueOf(string: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = string.toLong()
}

object DoubleEncoder : NumberBasedEncoder<Double>() {
    override fun decode(obj: Number, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = obj.toDouble()
    override fun valueOf(string: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = string.toDouble()
}

object FloatEncoder : NumberBasedEncoder<Float>() {
    override fun decode(obj: Number, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = obj.toFloat()
    override fun valueOf(string: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = string.toFloat()
}

object ShortEncoder : NumberBasedEncoder<Short>() {
    override fun decode(obj: Number, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = obj.toShort()
    override fun valueOf(string: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = string.toShort()
}

object ByteEncoder : NumberBasedEncoder<Byte>() {
    override fun decode(obj: Number, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = obj.toByte()
    override fun valueOf(string: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = string.toByte()
}
