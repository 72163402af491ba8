package net.ixrerex.esl.encoding

import com.google.common.reflect.TypeToken

/**
 * Base of the encoders: holds the class it encodes and the class it encodes to.
 */
@Suppress("UNCHECKED_CAST")
abstract class AbstractEncoder<T, OUT> : Encoder<T, OUT> {
    final override val type: Class<T>
    final override val out: Class<OUT>

    constructor(type: Class<T>, out: Class<OUT>) {
        this.type = type
        this.out = out
    }

    /**
     * Reads T and OUT from the subclass's type arguments.
     */
    constructor() {
        val token = TypeToken.of(javaClass)
        type = token.resolveType(AbstractEncoder::class.java.typeParameters[0]).rawType as Class<T>
        out = token.resolveType(AbstractEncoder::class.java.typeParameters[1]).rawType as Class<OUT>
    }
}
