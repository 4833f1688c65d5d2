package jp.telvotix.imxs.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the Market's billing broadcasts to BillingService. IN_APP_NOTIFY becomes a
 * GET_PURCHASE_INFORMATION command; RESPONSE_CODE and PURCHASE_STATE_CHANGED keep their action.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent command = new Intent(action);
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			command.setAction("jp.telvotix.imxs.billing.GET_PURCHASE_INFORMATION");
			command.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else {
			command.putExtras(intent);
		}
		command.setClass(context, BillingService.class);
		context.startService(command);
	}
}
