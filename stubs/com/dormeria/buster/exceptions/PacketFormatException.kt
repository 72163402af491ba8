/*
 * Stand-in for the buster protocol library, which can't be had here: the exception that a
 * packet's JSON fails with when it is malformed or names no packet.
 */
package com.dormeria.buster.exceptions

class PacketFormatException(message: String, cause: Throwable? = null) : Exception(message, cause)
