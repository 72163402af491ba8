package net.ixrerex.esl.other

/**
 * The current thread's stack: frame 0 is Thread.getStackTrace, 1 this function, 2 its caller.
 */
fun stacktrace(): Array<StackTraceElement> = Thread.currentThread().stackTrace
