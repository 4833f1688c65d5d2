package jp.telvotix.imxs.billing;

/**
 * The state of a purchase. This tells us if the purchase was successful or if
 * the user got a refund.
 */

public enum PurchaseState {
    /**
     * The ordinals 0, 1 and 2 are the decoded state values, so reordering changes decoding. An
     * unknown value such as 7 becomes CANCELED.
     */
    PURCHASED,
    CANCELED,
    REFUNDED;

    public static PurchaseState fromOrdinal(int value) {
        for (PurchaseState state : PurchaseState.values()) {
            if (state.ordinal() == value) {
                return state;
            }
        }
        return CANCELED;
    }
}
