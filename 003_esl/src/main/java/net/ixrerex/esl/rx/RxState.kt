package net.ixrerex.esl.rx

/**
 * Constants are declared in lifecycle order, so ordinals follow the flow.
 */
enum class RxState {
    /**
     * Initial state. Waiting for a subscriber to initiate flow.
     */
    READY,

    /**
     * Actively emitting items downstream.
     */
    OPEN,

    /**
     * Flow terminated. No further signals allowed.
     */
    CLOSED;
}
