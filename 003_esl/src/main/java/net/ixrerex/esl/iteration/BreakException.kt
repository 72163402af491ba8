package net.ixrerex.esl.iteration

/**
 * Thrown from inside a loop body to end the loop early; the loop catches it and stops.
 */
class BreakException : RuntimeException()
