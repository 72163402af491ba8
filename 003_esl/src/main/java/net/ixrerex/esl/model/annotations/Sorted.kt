package net.ixrerex.esl.model.annotations

import net.ixrerex.esl.Rating

/**
 * Exports this field before fields of a lower rating
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class Sorted(val value: Rating)
