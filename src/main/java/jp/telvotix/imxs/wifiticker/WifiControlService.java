/*
 * Started service that turns Wi-Fi off on request. A start intent whose req extra is disable_wifi
 * disables Wi-Fi through WifiManager and then stops the service. Any other or missing req leaves
 * the service running without doing anything. Binding is not supported.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import jp.telvotix.imxs.util.DebugLog;

public class WifiControlService extends Service {

    /**
     * Does nothing if the Wi-Fi system service is unavailable; the boolean result of
     * setWifiEnabled is ignored.
     */
    private void setWifi(boolean enable) {
        WifiManager manager =
                (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            manager.setWifiEnabled(enable);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.logInfo("WifiControlService.onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DebugLog.logInfo("WifiControlService.onDestroy()");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logInfo("WifiControlService.onStartCommand()");

        String req = intent.getStringExtra("req");
        if (req != null) {
            if (req.equals("disable_wifi")) {
                setWifi(false);
                stopSelf();
            }
        }

        // START_NOT_STICKY: a killed instance is not recreated unless a new start request arrives.
        return Service.START_NOT_STICKY;
    }

}
