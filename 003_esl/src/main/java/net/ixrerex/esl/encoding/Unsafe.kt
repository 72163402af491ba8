/*
 * Declares a marker annotation with no members that is kept at runtime, so it can be found by
 * reflection.
 */
package net.ixrerex.esl.encoding

@Retention
annotation class Unsafe
