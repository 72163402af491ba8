package net.ixrerex.esl.tuples.numbers

/**
 * Low 32 bits of a Long; FloatPair uses it to strip sign extension.
 */
const val MASK = 0xFFFFFFFFL
