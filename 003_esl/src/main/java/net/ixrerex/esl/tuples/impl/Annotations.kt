package net.ixrerex.esl.tuples.impl

/**
 * Marks an Int as an index into a tuple.
 */
@Target(AnnotationTarget.TYPE)
annotation class idx

/**
 * Marks an Int as the number of elements of a tuple.
 */
@Target(AnnotationTarget.TYPE)
annotation class size
