/*
 * When its alarm broadcast arrives, removes the ticker notification and stops the RSSI update
 * service through the shared TickerManager; the intent's contents are not read.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.telvotix.imxs.util.DebugLog;

public class OneShotAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.logInfo("OneShotAlermReceiver.onReceive() called");
		TickerManager tickerMgr = TickerManager.getInstance(context);
		tickerMgr.hideNotification();
		tickerMgr.stopRssiUpdateService();
	}
}
