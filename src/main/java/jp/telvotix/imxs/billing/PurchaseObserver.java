package jp.telvotix.imxs.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives billing results through PurchaseDispatcher and hands them to the callbacks of the
 * screen that registered it. Purchase state changes reach the callback on the handler's thread.
 */
public abstract class PurchaseObserver {

	private final Activity activity;
	private final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String itemType);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(PurchaseRequest request,
			ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(
			RestoreTransactionsRequest request, ResponseCode responseCode);

	/**
	 * Starts the Market's purchase page.
	 */
	void handleIntent(PendingIntent pendingIntent, Intent intent) {
		try {
			activity.startIntentSender(pendingIntent.getIntentSender(), intent,
					0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e("PurchaseObserver", "error starting activity", e);
		}
	}

	/**
	 * Called from a worker thread once the purchase is recorded.
	 */
	void onPurchaseVerified(PurchaseState state, String productId, int rowid,
			long purchaseTime, String developerPayload) {
		handler.post(new PurchaseNotifier(this, state, productId, rowid,
				purchaseTime, developerPayload));
	}

	void onSetupFinished(SetupResult result, ResponseCode errorCode) {
		onBillingSupported(result.supported, result.itemType);
	}

	void onProductResult(RestoreTransactionsRequest request,
			ResponseCode responseCode) {
		onRestoreTransactionsResponse(request, responseCode);
	}

	void onResult(boolean success, String message) {
		onBillingSupported(success, message);
	}
}
