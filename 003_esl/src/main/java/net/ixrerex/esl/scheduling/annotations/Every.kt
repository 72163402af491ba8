package net.ixrerex.esl.scheduling.annotations

import net.ixrerex.esl.time.TimeUnit
import net.ixrerex.esl.time.duration.Duration

/**
 * Runs the method once every [value] [unit]s while its task is resumed.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Every(val value: Long, val unit: TimeUnit = TimeUnit.SECONDS)

fun Every.duration(): Duration = Duration(value.toDouble(), unit)
