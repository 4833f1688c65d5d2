package jp.telvotix.imxs.billing;

/**
 * Default request ID used when no request ID is available.
 */

public class BillingConstants {
	
    /**
     * The field is not final, so an assignment anywhere changes the fallback ID for every request.
     */
    public static long defaultRequestId = -1L;
}
