/*
 * Stand-in for the buster protocol library, which can't be had here: a packet carrying a text,
 * the one packet type that the client's start and the stand-in server exchange.
 */
package com.dormeria.buster.protocol

class Message(val text: String) : Packet()
