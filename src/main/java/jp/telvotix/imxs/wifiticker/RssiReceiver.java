/*
 * Receives signal strength broadcasts. On the android.net.wifi.RSSI_CHANGED action it reads the
 * newRssi extra and passes it to updateSignalLevel on the TickerManager obtained with the owning
 * RssiUpdateService.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.telvotix.imxs.util.DebugLog;

// auto update signal level on RSSI change

class RssiReceiver extends BroadcastReceiver {
    final RssiUpdateService service;

    RssiReceiver(RssiUpdateService svc){
        this.service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        DebugLog.logInfo("RssiUpdateService.onReceive()");
        // This string is the platform's RSSI_CHANGED_ACTION, and other actions are ignored.
        if(intent.getAction().equals("android.net.wifi.RSSI_CHANGED")){
            DebugLog.logInfo("RSSI_CHANGED_ACTION");
            int rssi = intent.getIntExtra("newRssi", 0);
            DebugLog.logInfo("rssi=" + rssi);
            // A missing extra defaults to 0, and 0 is skipped, so such a broadcast updates
            // nothing.
            if(rssi != 0){
                TickerManager manager = TickerManager.getInstance(service);
                manager.updateSignalLevel(rssi);
            }
        }
    }
}
// RssiReceiver //////////////////
