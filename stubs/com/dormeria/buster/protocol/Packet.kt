/*
 * Stand-in for the buster protocol library, which can't be had here: a packet is a model of
 * JSON whose "type" key names its class.
 */
package com.dormeria.buster.protocol

import com.dormeria.buster.exceptions.PacketFormatException
import net.ixrerex.esl.Result
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.model.Model
import net.ixrerex.esl.model.Model.Companion.wrap

abstract class Packet : Model<Json> {
    override fun save(data: Json): Json {
        data[TYPE] = javaClass.name
        return data
    }

    companion object {
        private const val TYPE = "type"

        /**
         * The packet of the class that [json] names, or a fail with [PacketFormatException] when
         * the JSON names no packet or doesn't fit it.
         */
        @Suppress("UNCHECKED_CAST")
        operator fun invoke(json: Json): Result<out Packet> = try {
            val cls = Class.forName(json.getString(TYPE))
            if (!Packet::class.java.isAssignableFrom(cls))
                Result.fail(PacketFormatException("${cls.name} is no packet"))
            else
                Result.of(json.wrap(cls as Class<Packet>))
        } catch (e: Exception) {
            Result.fail(PacketFormatException("Malformed packet $json", e))
        }
    }
}
