package net.ixrerex.esl.scheduling.annotations

import net.ixrerex.esl.time.TimeUnit
import net.ixrerex.esl.time.duration.Duration

/**
 * Cancels a run of the method once it is older than [value] [unit]s.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Lifetime(val value: Long, val unit: TimeUnit = TimeUnit.SECONDS)

fun Lifetime.duration(): Duration = Duration(value.toDouble(), unit)
