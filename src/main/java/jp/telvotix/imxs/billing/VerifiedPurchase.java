/*
 * Holds one order taken from a PURCHASE_STATE_CHANGED, together with the notification id it
 * arrived under, as final fields set once in the constructor.
 */
package jp.telvotix.imxs.billing;

/**
 * One order from a PURCHASE_STATE_CHANGED whose signed data has been accepted.
 */
class VerifiedPurchase {

	final PurchaseState purchaseState;
	final String notificationId;
	final String productId;
	final String orderId;
	final long purchaseTime;
	final String developerPayload;

	VerifiedPurchase(PurchaseState purchaseState, String notificationId,
			String productId, String orderId, long purchaseTime,
			String developerPayload) {
		this.purchaseState = purchaseState;
		this.notificationId = notificationId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
