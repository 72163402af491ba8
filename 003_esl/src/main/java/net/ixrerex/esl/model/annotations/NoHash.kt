package net.ixrerex.esl.model.annotations

/**
 * Leaves this field out of the model's hash and equals
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class NoHash()
