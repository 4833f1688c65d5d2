package jp.telvotix.imxs.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.LinkedList;

import jp.telvotix.imxs.util.DebugLog;

/**
 * This class sends purchase requests to Android Market via the MarketBillingService. It
 * also receives responses from Android Market and forwards purchase state changes to the
 * {@link RemoteVerifier}.
 *
 * {@link #requestPurchase(String, String, String)} - 購入リクエストを送信する
 * {@link #restoreTransactions()} - 新規アプリインストール時などに、既存のトランザクションを復元する
 * {@link #checkBillingSupported()} - Marketの課金システムを利用可能かどうかをチェックする
 */
public class BillingService extends Service implements ServiceConnection {

	/**
	 * The actual mechanism that sends requests to Android Market. This will be
	 * null if we are not connected to Android Market.
	 */
	static IMarketBillingService billingService;

	/**
	 * A list of pending requests. This list is traversed in
	 * {@link #runPendingRequests()} and completed requests are removed.
	 */
	static LinkedList pendingRequests;
	static {
		pendingRequests = new LinkedList();
	}

	/**
	 * Requests for which we are waiting for a response from Android Market,
	 * keyed by request ID. The mapping is removed from this HashMap when we
	 * receive an acknowledgement in
	 * {@link #completeRequest(long, ResponseCode)}.
	 */
	static HashMap requestsById;
	static {
		requestsById = new HashMap();
	}

	/**
	 * Created on the first PURCHASE_STATE_CHANGED command and released in onDestroy.
	 */
	private RemoteVerifier purchaseObserver;
	private VerifyResultHandler2 resultHandler = new VerifyResultHandler(
			this);

	/**
	 * Creates a new request to restore transactions from the server.
	 */
	public boolean restoreTransactions() {
		RestoreTransactionsRequest request = new RestoreTransactionsRequest(
				this);
		return request.execute();
	}

	/**
	 * Passes the signed data and signature to the verifier, creating it on
	 * first use.
	 */
	private void purchaseStateChanged2(int startId, String signedData, String signature) {
		DebugLog.logDebug("BillingService", "purchaseStateChanged()");
		if (purchaseObserver == null) {
			purchaseObserver = new RemoteVerifier();
			purchaseObserver.setResultHandler(resultHandler);
		}
		purchaseObserver.verifyPurchase(startId, signedData, signature);
	}

	/**
	 * Confirms receipt of the transactions in the given String array.
	 *
	 * マーケットアプリにトランザクションSyncが完了した旨を伝える
	 *
	 * @return true if the response to CONFIRM_NOTIFICATIONS was successful
	 */
	boolean confirmNotifications(int startId, String[] notifyIds) {
		ConfirmNotificationsRequest request = new ConfirmNotificationsRequest(
				this, startId, notifyIds);
		return request.execute();
	}

	/**
	 * GetPurchaseInformationリクエストを生成する。
	 *
	 * @return true if the response to GET_PURCHASE_INFORMATION was successful
	 */
	private boolean getPurchaseInformation(int startId, String[] notifyIds) {
		GetPurchaseInformationRequest request = new GetPurchaseInformationRequest(
				this, startId, notifyIds);
		return request.execute();
	}

	/**
	 * Completes the specified request.
	 *
	 * @param requestId
	 *            the ID of the request that completed
	 * @param responseCode
	 *            the response code from Android Market for the request
	 */
	private void completeRequest(long requestId, ResponseCode responseCode) {
		// The long is autoboxed to Long, so entries must be stored under Long keys to be found.
		// For an unknown ID no callback runs, and the remove does nothing.
		BillingRequest request = (BillingRequest) requestsById.get(requestId);
		if (request != null) {
			request.onResponse(responseCode);
		}
		requestsById.remove(requestId);
	}

	/**
	 * Binds to the MarketBillingService and returns true if the bind succeeded.
	 *
	 * @return true if the bind succeeded; false otherwise
	 */
	final boolean bindToMarketBillingService() {
		DebugLog.logDebug("BillingService#bindToMarketBillingService()");
		try {
			DebugLog.logInfo("bindService:Intent(com.android.vending.billing.MarketBillingService.BIND)");
			boolean bindResult = bindService(new Intent(
					"com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this,
					Context.BIND_AUTO_CREATE);

			DebugLog.logInfo("bindResult=" + bindResult);

			if (bindResult) {
				return true;
			} else {
				Log.e("BillingService", "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Log.e("BillingService", "Security exception: " + e);
		}
		return false;
	}

	/**
	 * Checks if in-app billing is supported.
	 *
	 * @return true if in-app billing is supported.
	 */
	@Deprecated
	public boolean checkBillingSupported() {
		CheckBillingSupportedRequest request = new CheckBillingSupportedRequest(
				this);
		return request.execute();
	}

	/**
	 * Requests the purchase of a subscription.
	 *
	 * @param productId
	 *            the identifier of the product to be purchased. This must
	 *            match the item name in the publisher console exactly.
	 * @param developerPayload
	 *            optional data.
     * @param itemType
     *            item type.
	 * @return true if the request was successfully sent to Android Market
	 */
	public boolean requestPurchase(String productId, String developerPayload, String itemType) {
		PurchaseRequest request = new PurchaseRequest(this, productId,
				developerPayload, itemType);
		return request.execute();
	}

	/**
	 * Unbinds from the MarketBillingService. This method should only be called
	 * when the application is being destroyed.
	 */
	public void unbind() {
		try {
			// unbindService throws IllegalArgumentException when not bound. Swallowing it lets
			// this run when no binding exists.
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// This might happen if the service was disconnected
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind here. Work arrives only through start intents.
		return null;
	}

	/**
	 * Called when this service is started.
	 *
	 * @param intent
	 *            the intent with the command to execute
	 * @param startId
	 *            the ID of the start request
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent, startId);
	}

	/**
	 * Attaches the given context as the base context of this service.
	 *
	 * @param context
	 */
	public void setContext(Context context) {
		// ContextWrapper accepts a base context only once per instance. A second call throws
		// IllegalStateException.
		attachBaseContext(context);
	}

	/**
	 * Processes commands that we have received in
	 * {@link #onStart(Intent, int)}.
	 *
	 * @param intent
	 *            the intent to process
	 * @param startId
	 *            an identifier for the invocation instance of this service
	 */
	public void handleCommand(Intent intent, int startId) {
		// A null intent is ignored, and its startId is never passed to stopSelf.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("jp.telvotix.imxs.billing.CONFIRM_NOTIFICATION".equals(action)) {
			String[] notifyIds = intent
					.getStringArrayExtra("notification_id");
			// Commands whose extras are missing are dropped without a reply.
			if (notifyIds != null) {
				confirmNotifications(startId, notifyIds);
			}
		} else if ("jp.telvotix.imxs.billing.GET_PURCHASE_INFORMATION"
				.equals(action)) {
			String notifyId = intent
					.getStringExtra("notification_id");
			if (notifyId != null) {
				getPurchaseInformation(startId, new String[] { notifyId });
			}
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED"
				.equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			if (signedData != null && signature != null) {
				purchaseStateChanged2(startId, signedData, signature);
			}
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// -1 matches BillingConstants.defaultRequestId, so an intent without request_id only
			// finds a request stored under -1.
			long requestId = intent.getLongExtra("request_id",
					-1L);
			// A missing or out-of-range code becomes RESULT_ERROR through fromOrdinal.
			int responseCodeIndex = intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());
			ResponseCode responseCode = ResponseCode
					.fromOrdinal(responseCodeIndex);
			DebugLog.logInfo("requestId=" + requestId + ", responseCode="
					+ responseCode.toString());

			completeRequest(requestId, responseCode);
		}
	}

	@Override
	public void onDestroy() {
		// stop and release share one try block. If either throws, the error is logged and the
		// field stays non-null.
		if (purchaseObserver != null) {
			try {
				purchaseObserver.clearResultHandler();
				purchaseObserver.close();
				purchaseObserver = null;
			} catch (Exception e) {
				DebugLog.logError("BillingService", e.getMessage());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.content.ServiceConnection#onServiceConnected(android.content.
	 * ComponentName, android.os.IBinder)
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is held in a static field, so every instance and request shares this one
		// connection.
		billingService = IMarketBillingService.Stub.asInterface(service);
		runPendingRequests();
	}

	/**
	 * Called when the service is disconnected. We set our billing service to
	 * null here.
	 *
	 * @param name
	 *            the component name of the service that disconnected
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w("BillingService", "Billing service disconnected");
		// Only the shared reference is cleared. Queued and awaited requests are kept.
		billingService = null;
	}

	/**
	 * Runs any pending requests that are waiting for a connection to the
	 * service to be established.
	 *
	 * 未実行のリクエストを実行する。未実行のリクエストが残っている場合はBillingServiceとのバインディングを行う
	 */
	private void runPendingRequests() {
		// startIds are collected so the service stops once, with the highest one. For example, run
		// requests with ids 3, -1 and 5 give stopSelf(5). Requests built with -1 never raise it,
		// so a queue holding only those does not stop the service.
		int maxStartId = -1;
		for (;;) {
			BillingRequest request = (BillingRequest) pendingRequests
					.peek();
			if (request == null) {
				break;
			}
			// The head is peeked and removed only after it has run. A request that cannot run yet
			// stays first in the queue.
			if (request.runIfConnected()) {
				// The request has been run or has had an error, so we can
				// remove
				// it
				// from the queue.
				pendingRequests.remove();

				if (maxStartId < request.getStartId()) {
					maxStartId = request.getStartId();
				}
			} else {
				// Once we bind to the service, onServiceConnected will
				// call
				// this
				// method again.
				bindToMarketBillingService();
				return;
			}
		}

		if (maxStartId >= 0) {
			// Call stopSelf with the startId that corresponds to this call
			// which
			// will stop the service as soon as it is idle. That way, if the
			// service receives a new request after this point, it will not
			// be
			// prematurely stopped before the request can be sent.
			stopSelf(maxStartId);
			return;
		}

	}

}
