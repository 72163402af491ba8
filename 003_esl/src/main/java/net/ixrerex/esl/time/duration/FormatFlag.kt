package net.ixrerex.esl.time.duration

/**
 * A flag for [Duration.print]; [COMPACT] prints unit symbols, and a
 * [net.ixrerex.esl.time.TimeUnit] sets the smallest unit printed.
 */
interface FormatFlag {
    object COMPACT : FormatFlag
}
