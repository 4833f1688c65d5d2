package jp.telvotix.imxs.billing;

import android.content.Context;

/**
 * Hands the Market's answers to the listener that PurchaseDispatcher holds.
 */
class ResponseHandler {

	static void checkBillingSupportedResponse(boolean supported, String itemType) {
		PurchaseDispatcher.notifySetupResult(null, new SetupResult(supported,
				itemType), supported ? ResponseCode.RESULT_OK
				: ResponseCode.RESULT_BILLING_UNAVAILABLE);
	}

	static void responseCodeReceived(Context context, PurchaseRequest request,
			ResponseCode responseCode) {
		if (PurchaseDispatcher.listener != null) {
			PurchaseDispatcher.listener.onRequestPurchaseResponse(request,
					responseCode);
		}
	}

	static void responseCodeReceived(Context context,
			RestoreTransactionsRequest request, ResponseCode responseCode) {
		PurchaseDispatcher.notifyProductResult(context, request, responseCode);
	}

	/**
	 * Records the order in the purchase database on a worker thread; the listener then hears
	 * of it.
	 */
	static void purchaseResponse(Context context, PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime,
			String developerPayload) {
		PurchaseDispatcher.startVerifyPurchase(context, purchaseState, productId,
				orderId, purchaseTime, developerPayload);
	}
}
