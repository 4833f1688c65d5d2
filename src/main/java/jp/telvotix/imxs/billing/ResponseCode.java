package jp.telvotix.imxs.billing;

/**
 * The set of response codes in a RESPONSE_CODE intent from Android Market. A
 * RESPONSE_CODE intent is sent by Android Market to indicate whether a product
 * can be purchased or not.
 */

public enum ResponseCode {
    /**
     * The ordinals are the codes Android Market sends: RESULT_OK is 0 and RESULT_ERROR is 6.
     * Reordering or inserting constants changes how codes decode.
     */
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    public static ResponseCode fromOrdinal(int value) {
        for (ResponseCode responseCode : ResponseCode.values()) {
            if (responseCode.ordinal() == value) {
                return responseCode;
            }
        }
        // Values outside 0 to 6, such as -1, become RESULT_ERROR.
        return RESULT_ERROR;
    }
}
