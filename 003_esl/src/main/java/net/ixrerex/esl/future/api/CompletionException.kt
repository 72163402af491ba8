/*
 * Builds a runtime exception carrying the given future's stack trace instead of the throwing
 * site's trace.
 */
package net.ixrerex.esl.future.api

/**
 * A null message gives "Created By"; "late" gives "late | Created By".
 */
internal class CompletionException(future: Future<*>, message: String? = null, cause: Throwable?) :
    RuntimeException(
        (if (message == null) "" else "$message | ") + "Created By",
        cause,
        false,
        true
    ) {

    init {
        // This replacement works only because the constructor passes true for a writable stack
        // trace.
        stackTrace = future.stacktrace
    }

}
