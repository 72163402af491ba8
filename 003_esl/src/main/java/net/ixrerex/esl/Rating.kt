package net.ixrerex.esl

import java.util.NoSuchElementException

enum class Rating {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    CRITICAL;

    /**
     * Returns the rating one step below this one; [LOWEST] has none.
     */
    fun next() : Rating {
        if (this == LOWEST)
            throw NoSuchElementException()

        // Relies on declaration order: HIGH (ordinal 3) gives entries[2], which is NORMAL.
        return entries[ordinal - 1]
    }
}
