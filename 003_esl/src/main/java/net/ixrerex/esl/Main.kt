/*
 * Declares an empty program entry point that does nothing when run.
 */
package net.ixrerex.esl

fun main() {

}
