package jp.telvotix.imxs.billing;

import java.util.ArrayList;

import jp.telvotix.imxs.util.DebugLog;

class VerifyResultHandler extends VerifyResultHandler2 {

	final BillingService service;

	VerifyResultHandler(BillingService billingService) {
		service = billingService;
	}

	@Override
	public void onVerifyResult(int startId,
			ArrayList purchases) {
	    DebugLog.logDebug("BillingService", "VerifyResultHandler.onResult()");
		if (purchases != null) {
			ArrayList notifyList = new ArrayList();
			// The cast is unchecked, so an element that is not a VerifiedPurchase throws
			// ClassCastException.
			for (VerifiedPurchase purchase : (ArrayList<VerifiedPurchase>) purchases) {
				// Get the notification ID from the transaction, if there is one.
				if (purchase.notificationId != null) {
					notifyList.add(purchase.notificationId);
				}
				// Pass each verified purchase on to the response handler.
				ResponseHandler.purchaseResponse(service, purchase.purchaseState,purchase.productId,purchase.orderId,purchase.purchaseTime,purchase.developerPayload);
			}
			// Confirm the notification IDs with Android Market.
			if (!notifyList.isEmpty()) {
				String[] notifyIds = (String[]) notifyList
						.toArray(new String[notifyList.size()]);
				service.confirmNotifications(startId, notifyIds);
			}

		}
	}

}
