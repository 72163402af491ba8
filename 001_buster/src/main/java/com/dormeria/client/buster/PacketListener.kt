package com.dormeria.client.buster

import com.dormeria.buster.protocol.Packet

/**
 * Handles the packets of one class that a socket receives.
 */
fun interface PacketListener<T : Packet> {
    suspend operator fun invoke(socket: Socket, packet: T)
}
