/*
 * Creates a model instance from its JSON value and flags.
 */
package net.ixrerex.esl.model

import net.ixrerex.esl.json.type.JsonType

interface Factory<T : Model<JSON>, JSON : JsonType<*, *, *>> {
    operator fun invoke(json: JSON, flags: Set<*>): T
}
