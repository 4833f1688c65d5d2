package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for the Market app's in-app billing service (version 2), answering as the Market
 * does for a user who never pays: billing is supported, every purchase is canceled on the
 * purchase page and a restore finds no orders. No order is ever reported as PURCHASED.
 */
public class MarketBillingService extends IMarketBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context context;
	private long nextRequestId = 1;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) throws RemoteException {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
		} else if ("REQUEST_PURCHASE".equals(method)) {
			Intent page = new Intent("com.android.vending.billing.PURCHASE")
					.putExtra("ITEM_ID", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) nextRequestId,
					page, PendingIntent.FLAG_IMMUTABLE));
			answer(response, packageName, RESULT_USER_CANCELED);
		} else if ("RESTORE_TRANSACTIONS".equals(method)
				|| "CONFIRM_NOTIFICATIONS".equals(method)
				|| "GET_PURCHASE_INFORMATION".equals(method)) {
			answer(response, packageName, RESULT_OK);
		} else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	/** Gives the request an id and broadcasts its RESPONSE_CODE to the requesting package. */
	private void answer(Bundle response, String packageName, int responseCode) {
		long requestId = nextRequestId++;
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
		intent.setPackage(packageName);
		intent.putExtra("request_id", requestId);
		intent.putExtra("response_code", responseCode);
		context.sendBroadcast(intent);
	}
}
