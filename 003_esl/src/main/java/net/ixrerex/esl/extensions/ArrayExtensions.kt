/*
 * Builds new arrays by growing, appending or prepending, and leaves the receiver untouched; also
 * streams arrays and formats stack traces. New arrays keep the receiver's runtime component type,
 * through copyOf or through reflective creation with componentType, so they still fit the caller's
 * array type.
 */
package net.ixrerex.esl.extensions

import net.ixrerex.esl.iteration.extensions.stream
import java.util.ArrayList
import java.util.Arrays
import java.util.stream.Stream

@Suppress("UNCHECKED_CAST")
val <T>Array<T>.componentType get() = javaClass.componentType as Class<T>

@Suppress("UNCHECKED_CAST")
fun <T>array(type: Class<T>, size: Int): Array<T> = java.lang.reflect.Array.newInstance(type, size) as Array<T>

inline fun <reified T> array(size: Int): Array<T?> = arrayOfNulls<T>(size)

fun <T> Array<T>.resize(newSize: Int): Array<T> =
    Arrays.copyOf(this, newSize)

fun <T> Array<T>.extend(extra: Int): Array<T> =
    resize(size + extra)

fun <T> Array<T>.append(vararg elements: T): Array<T> {
    // Grows the array with copyOf, which fills the new tail with nulls; for example, [a,b]
    // appended with c becomes length 3, and c is copied to index 2.
    val os = this.extend(elements.size)

    System.arraycopy(elements, 0, os,this.size, elements.size)

    return os
}

fun <T> Array<T>.appendAll(vararg elements: Collection<T>): Array<T> {
    val os = this.extend(elements.sumOf { it.size })

    // Starts after the receiver's elements, so the collections fill the tail in iteration order.
    var i = size
    for (col in elements)
        for (e in col)
            os[i++] = e

    return os
}

fun <T> Array<T>.appendAll(vararg elements: Iterable<T>): Array<T> {
    val list = this.toMutableList()

    elements.forEach(list::addAll)

    // Copy into an array of the receiver's runtime component type
    return (list as java.util.List<T>).toArray(array(componentType, list.size))
}

fun <T> Array<T>.prepend(vararg elements: T): Array<T> {
    // The new elements go first and the receiver is copied after them; the result takes its
    // runtime type from the elements array.
    val os = Arrays.copyOf(elements, size + elements.size)

    System.arraycopy(this, 0, os, elements.size, size)

    return os
}

fun <T> Array<T>.prependAll(vararg elements: Collection<T>): Array<T> {
    // The total is counted first, so the receiver can be copied to offset total once the
    // collections have filled the indices from zero.
    val total = elements.sumOf { it.size }
    val os = array(componentType, size + total)

    var i = 0
    for (col in elements)
        for (e in col)
            os[i++] = e

    System.arraycopy(this, 0, os, total, size)

    return os
}

fun <T> Array<T>.prependAll(vararg elements: Iterable<T>): Array<T> {
    val list = ArrayList<T>()

    elements.forEach(list::addAll)

    list.addAll(this)

    return list.toArray(array(componentType, list.size))
}

fun <T>Array<T>.stream(): Stream<T> = stream(iterator())

fun Array<out StackTraceElement>.build(): StringBuilder {
    val builder = StringBuilder()

    // Puts each frame on its own tab-indented line; the first frame gets spaces in place of "at ".
    repeat(size) {
        builder.append("\t").append(if (it == 0) "   " else "at ").append(this[it].toString()).append("\n")
    }

    return builder
}
