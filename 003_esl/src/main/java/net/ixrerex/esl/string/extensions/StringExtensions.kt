/*
 * String helpers for fuzzy best-match selection, number and UUID format checks, regex search,
 * truncation, repetition and case conversion of delimited words. The functions are independent of
 * each other, except that isNumber hands its scan to withDecimalsParsing. isUUID and toUUID agree
 * on hyphen positions 8, 13, 18 and 23 in the 36-character form.
 */
package net.ixrerex.esl.string.extensions

import java.util.Collections
import java.util.UUID
import java.util.regex.Pattern
import net.ixrerex.esl.extensions.ceq

/**
 * Turns the iterable into a sequence and scores it the same way; by default each item is matched
 * through its toString.
 */
fun <T> String.bestMatch(
    iterable: Iterable<T>,
    mapper: T.() -> Array<String> = { arrayOf(this.toString()) },
    caseSensitive: Boolean = false
): T? = bestMatch(iterable.asSequence(), mapper, caseSensitive)

/**
 * Only strings of the receiver's length are scored, and an exact match returns at once. Each
 * position adds 1 if equal, 0.5 if ceq holds, and subtracts 1 otherwise, so "abc" against "abd"
 * scores 1. The strict comparison keeps the earliest item among ties. When caseSensitive is set,
 * nothing but an exact match can be returned.
 */
fun <T> String.bestMatch(
    sequence: Sequence<T>,
    mapper: T.() -> Array<String> = { arrayOf(this.toString()) },
    caseSensitive: Boolean = false
): T? {
    var best: T? = null;
    var score = Double.NEGATIVE_INFINITY

    for (item in sequence) {
        for (s in item.mapper()) {
            if (s.length != this.length) {
                continue;
            }
            if (s == this) {
                return item;
            }
            if (caseSensitive) {
                continue;
            }

            var v: Double = 0.0;

            for (i in indices) {
                val a = this[i];
                val b = s[i];

                if (a == b) {
                    v++;
                } else if (a.ceq(b)) {
                    v += 0.5;
                } else {
                    v--;
                }
            }

            if (score < v) {
                best = item;
                score = v;
            }
        }
    }

    return best;
}

/**
 * Accepts "-1.5", ".5" and "-.5"; rejects "", "-", "5." and "1.2.3".
 */
fun String.isNumber(): Boolean {
    if (isEmpty()) {
        return false;
    }
    if (last() == '.') {
        return false;
    }
    if (first() == '-') {
        if (length == 1) {
            return false;
        }

        return withDecimalsParsing(1);
    }
    return withDecimalsParsing(0);
}

/**
 * Scans from beginIdx, so a leading minus is skipped, and allows at most one decimal point;
 * Char.isDigit also accepts non-ASCII Unicode digits.
 */
private fun String.withDecimalsParsing(beginIdx: Int): Boolean {
    var decimalPoints = 0

    for (i in beginIdx until length) {
        val isDecimalPoint = (this[i] == '.')

        if (isDecimalPoint) decimalPoints++

        if (decimalPoints > 1) return false

        if (!isDecimalPoint && !this[i].isDigit()) return false
    }
    return true
}

/**
 * If the substring is not found, -1 will be returned.
 */
fun String.indexOf(pattern: Pattern): Int {
    // Gives the start of the first match anywhere in the string, not only a match at its start.
    val m = pattern.matcher(this);
    return if (m.find())
        m.start();
    else
        -1;
}

/**
 * Truncate the line to [chars] length, and append '...'
 *
 * @param chars The truncate length in chars
 */
fun String.truncate(chars: Int): String {
    return if (length > chars)
        "${this.substring(0, chars)}...";
    else
        this;
}

fun String.nCopies(copies: Int): String {
    // A negative count makes Collections.nCopies throw IllegalArgumentException; zero yields "".
    return Collections.nCopies(copies, this).joinToString("");
}

private fun isHyphen(index: Int): Boolean {
    return index == 8 || index == 13 || index == 18 || index == 23;
}

/**
 * Accepts 32 hex digits with no hyphens, or 36 characters with hyphens at exactly positions 8, 13,
 * 18 and 23 and hex digits elsewhere.
 */
fun String.isUUID(): Boolean {
    if (this.length != 32 && this.length != 36) {
        return false;
    }

    for (i in this.indices) {
        val c = this[i];

        if (c == '-') {
            if (this.length != 36 || !isHyphen(i)) {
                return false;
            }
        } else if (this.length == 36 && isHyphen(i) || c !in 'a'..'f' && c !in 'A'..'F' && c !in '0'..'9') {
            return false;
        }
    }

    return true;
}

fun String.toUUID(): UUID {
    if (this.length == 36) {
        return UUID.fromString(this);
    }
    if (this.length != 32) {
        throw IllegalArgumentException("UUID string length is ${this.length} not 32!");
    }

    // Hex digits are not checked here; UUID.fromString throws IllegalArgumentException on invalid
    // input.
    val source = this.toCharArray();
    val uuid = CharArray(36);

    uuid[8] = '-';
    uuid[13] = '-';
    uuid[18] = '-';
    uuid[23] = '-';

    // Copies the 8-4-4-4-12 digit groups around the hyphens.
    source.copyInto(uuid, 0, 0, 8);
    source.copyInto(uuid, 9, 8, 12);
    source.copyInto(uuid, 14, 12, 16);
    source.copyInto(uuid, 19, 16, 20);
    source.copyInto(uuid, 24, 20, 32);

    return UUID.fromString(String(uuid));
}

/**
 * A line with space (` `), or underscore (`_`) delimited text
 *
 * @param first Whether the first letter is capitalised
 */
fun String.camelCase(first: Boolean = true, separator: String = "", vararg delimiters: Char = charArrayOf('_', ' ')): String {
    val builder = StringBuilder()
    // "hello_world" splits into ["hello", "world"] and gives "HelloWorld", or "helloWorld" when
    // first is false.
    val result = this.split(*delimiters)
    for (i in result.indices) {
        val word = result[i]

        if (first || (i != 0)) {
            // An empty word, as between two delimiters, adds nothing.
            word.firstOrNull()?.let { builder.append(it.uppercaseChar()) }
            if (word.length > 1) {
                builder.append(word.substring(1).lowercase())
            }
        } else {
            builder.append(word.lowercase())
        }
        if (i != result.lastIndex) {
            builder.append(separator)
        }
    }
    return builder.toString()
}
