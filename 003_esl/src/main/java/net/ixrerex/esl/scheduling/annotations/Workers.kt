package net.ixrerex.esl.scheduling.annotations

/**
 * Lets at most [value] runs of the method work at once.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Workers(val value: Int)
