/*
 * Supplies encoders for six number kinds, each given a conversion for decoded numbers and a strict
 * parser for text.
 */
package net.ixrerex.esl.encoding.builtin

import net.ixrerex.esl.encoding.NumberBasedEncoder
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

/**
 * A number encoder that decodes any number with [convert] and reads text with [parse].
 */
abstract class ConvertingNumberEncoder<T : Number>(
    private val convert: (Number) -> T,
    private val parse: (String) -> T
) : NumberBasedEncoder<T>() {
    /**
     * Flags, type and element are ignored; Kotlin's conversions apply, so 300 decoded as a Byte
     * gives 44.
     */
    override fun decode(obj: Number, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = convert(obj)

    /**
     * Parsing throws NumberFormatException on text such as "2.5" for IntEncoder.
     */
    override fun valueOf(string: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type) = parse(string)
}

object IntEncoder : ConvertingNumberEncoder<Int>(Number::toInt, String::toInt)

object LongEncoder : ConvertingNumberEncoder<Long>(Number::toLong, String::toLong)

object DoubleEncoder : ConvertingNumberEncoder<Double>(Number::toDouble, String::toDouble)

object FloatEncoder : ConvertingNumberEncoder<Float>(Number::toFloat, String::toFloat)

object ShortEncoder : ConvertingNumberEncoder<Short>(Number::toShort, String::toShort)

object ByteEncoder : ConvertingNumberEncoder<Byte>(Number::toByte, String::toByte)
