/*
 * Keeps an unbound, started service alive to hold a receiver for Wi-Fi signal-strength change
 * broadcasts. The receiver is registered in onCreate and unregistered in onDestroy, so it listens
 * only while the service exists.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import jp.telvotix.imxs.util.DebugLog;

public class RssiUpdateService extends Service {

    /**
     * One receiver per service, built with this service as its argument. The same object must
     * reach both registerReceiver and unregisterReceiver.
     */
    private BroadcastReceiver rssiReceiver = new RssiReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.logInfo("RssiUpdateService.onCreate()");
        super.onCreate();

        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(rssiReceiver, filter);
    }

    @Override
    public void onDestroy() {
        DebugLog.logInfo("RssiUpdateService.onDestroy()");
        super.onDestroy();

        unregisterReceiver(rssiReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logInfo("RssiUpdateService.onStartCommand()");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // registers the receiver again through onCreate.
        return Service.START_STICKY;
    }
}
