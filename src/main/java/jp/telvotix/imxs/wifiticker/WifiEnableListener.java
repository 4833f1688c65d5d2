/*
 * Handles the answer to AccessPointListActivity's prompt to turn Wi-Fi on: yes registers the
 * activity's wifiReceiver for Wi-Fi state changes and switches Wi-Fi on, no finishes the activity.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import jp.telvotix.imxs.util.DebugLog;

class WifiEnableListener implements EnableResultListener {

    final AccessPointListActivity activity;

    WifiEnableListener(AccessPointListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEnableResult(boolean enabled) {
        DebugLog.logInfo("onEnableResult() " + enabled);
        if (enabled) {
            // The list is loaded by refreshTask once Wi-Fi reports enabled.
            activity.registerReceiver(activity.wifiReceiver,
                    new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            // Comes after registering, so the enabled broadcast this call leads to reaches the
            // receiver.
            activity.wifiManager.setWifiEnabled(true);
        } else {
            activity.finish();
        }
    }
}
