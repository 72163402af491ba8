/*
 * Answers every key with owner.valueOf(owner.empty()), ignoring the key itself.
 */
package net.ixrerex.esl.json.type

class LookupNextFallback(private val owner: MapBasedJsonType) : (String) -> JsonType.Value {
    override fun invoke(key: String): JsonType.Value = owner.valueOf(owner.empty())
}
