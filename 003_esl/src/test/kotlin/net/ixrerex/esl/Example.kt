package net.ixrerex.esl

import net.ixrerex.esl.extensions.append
import net.ixrerex.esl.string.extensions.camelCase
import net.ixrerex.esl.tuples.Tuple
import net.ixrerex.esl.tuples.numbers.IntPair

/**
 * A short tour of the library: run it with the command in the README.
 */
fun main() {
    println(Result.of(42))
    println(Result.of(42).get())
    println(Rating.HIGH.next())
    println(Tuple.of(1, "two", 3.0))
    println(IntPair(3, -4) * 2)
    println("hello_big world".camelCase())
    println(arrayOf(1, 2).append(3).contentToString())
}
