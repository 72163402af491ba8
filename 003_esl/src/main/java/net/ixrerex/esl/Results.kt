package net.ixrerex.esl

/**
 * The value of a [Result.Value]; a [Result.Fail] throws its cause and [Result.Empty] throws
 * [NoSuchElementException].
 */
fun <T> Result<out T>.get(): T = when (this) {
    is Result.Value -> value
    is Result.Fail -> throw cause
    is Result.Empty -> throw NoSuchElementException()
}
