@file:JvmName("ProducerKt")

package net.ixrerex.esl.rx

// State before subscribe() has run
const val READY = Long.MIN_VALUE + 1
// State after cancel, error or completion
const val CLOSED = Long.MIN_VALUE
