/*
 * Receives Wi-Fi state broadcasts for AccessPointListActivity and, each time the state is enabled,
 * posts the activity's refreshTask to its handler to load the access point list.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import jp.telvotix.imxs.util.DebugLog;

class WifiStateReceiver extends BroadcastReceiver {

    final AccessPointListActivity activity;

    WifiStateReceiver(AccessPointListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as unknown and is ignored, as are the enabling,
        // disabling and disabled states.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);
        DebugLog.logInfo("WifiStateReceiver.onReceive() " + state);
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            activity.handler.post(activity.refreshTask);
        }
    }
}
