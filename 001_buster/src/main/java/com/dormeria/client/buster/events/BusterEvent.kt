package com.dormeria.client.buster.events

import com.dormeria.client.buster.Socket

sealed class BusterEvent {
    /**
     * A packet that [socket] received.
     */
    class Packet(val socket: Socket, val packet: com.dormeria.buster.protocol.Packet) : BusterEvent()
}
