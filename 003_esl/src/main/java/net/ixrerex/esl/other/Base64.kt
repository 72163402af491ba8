package net.ixrerex.esl.other

/**
 * Base64 of a String's UTF-8 bytes, as the encoders write class and field names.
 */
object Base64 {
    fun encode(string: String): String = java.util.Base64.getEncoder().encodeToString(string.toByteArray())

    fun decode(string: String): String = String(java.util.Base64.getDecoder().decode(string))
}
