/*
 * Compares nullable chars case-insensitively; two nulls count as equal.
 */
package net.ixrerex.esl.extensions

infix fun Char?.ceq(other: Char?): Boolean = this?.lowercaseChar() == other?.lowercaseChar()
