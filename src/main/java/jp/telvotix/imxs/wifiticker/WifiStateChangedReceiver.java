/*
 * Receives Wi-Fi broadcasts and forwards connection changes to the TickerManager obtained for the
 * context. onReceive routes by action. Network-state changes of Wi-Fi type map CONNECTING,
 * CONNECTED, DISCONNECTING and DISCONNECTED to four different TickerManager calls. A Wi-Fi state
 * of DISABLING and a supplicant state of DISCONNECTED both call onReset, and other states are only
 * logged.
 */
package jp.telvotix.imxs.wifiticker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import jp.telvotix.imxs.util.DebugLog;

public class WifiStateChangedReceiver extends BroadcastReceiver {

  @SuppressLint("NewApi")
  private void handleNetworkStateChange(Context context, Intent intent) {
    DebugLog.logDebug("WifiStateChangedReceiver.onNetworkStateReceive()");
    if (intent == null)
      return;

    NetworkInfo networkInfo = intent
        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

    if (networkInfo == null) {
      DebugLog.logError("EXTRA_NETWORK_INFO is null.");
      return;
    }

    // Only the type name "WIFI" is processed further; a null type name is logged as an error, and
    // any other type is logged and skipped.
    String type = networkInfo.getTypeName();

    if (type == null)
      DebugLog.logError("  type:" + type);
    else if (!type.equals("WIFI")) {
      DebugLog.logInfo("  type:" + type);
    } else {
      // EXTRA_WIFI_INFO may be absent, and the possibly null WifiInfo is still passed to
      // WifiConnectionInfo.create.
      WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

      if (wifiInfo != null) {
        DebugLog.logInfo("onNetworkStateChanged() essid=" + wifiInfo.getSSID());
      }

      TickerManager ticker = TickerManager.getInstance(context);
      WifiConnectionInfo connectionInfo =
        WifiConnectionInfo.create(networkInfo, wifiInfo, ticker.getWifiManager());

      NetworkInfo.State state = networkInfo.getState();
      // States outside the four handled ones, such as SUSPENDED or UNKNOWN, reach the default
      // branch and trigger no ticker call.
      switch (state) {
      case CONNECTING:
        DebugLog.logInfo("CONNECTING");

        ticker.connectWifi(connectionInfo);

        break;
      case CONNECTED:
        DebugLog.logInfo("CONNECTED");

        ticker.onConnected(connectionInfo);

        break;
      case DISCONNECTING:
        DebugLog.logInfo("DISCONNECTING");

        ticker.disconnectWifi();

        break;
      case DISCONNECTED:
        DebugLog.logInfo("DISCONNECTED");

        ticker.onReset();

        break;
      default:
        DebugLog.logError("getState() returned unknown value.");
        break;
      }
    }
  }

  private void handleWifiStateChange(Context context, Intent intent) {
    DebugLog.logDebug("WifiStateChangedReceiver.onWifiStateReceive()");

    if (intent == null)
      return;

    // A missing extra defaults to WIFI_STATE_UNKNOWN, which is logged and otherwise ignored.
    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
        WifiManager.WIFI_STATE_UNKNOWN);

    switch (state) {
    case WifiManager.WIFI_STATE_DISABLED:
      DebugLog.logInfo("WIFI_STATE_DISABLED");

      break;
    case WifiManager.WIFI_STATE_DISABLING:
      DebugLog.logInfo("WIFI_STATE_DISABLING");

      TickerManager ticker = TickerManager.getInstance(context);
      // DISABLING is the only Wi-Fi state here that resets the ticker; the other states are only
      // logged.
      ticker.onReset();

      break;
    case WifiManager.WIFI_STATE_ENABLED:
      DebugLog.logInfo("WIFI_STATE_ENABLED");

      break;
    case WifiManager.WIFI_STATE_ENABLING:
      DebugLog.logInfo("WIFI_STATE_ENABLING");

      break;
    case WifiManager.WIFI_STATE_UNKNOWN:
      DebugLog.logInfo("WIFI_STATE_UNKNOWN");

      break;
    default:
      DebugLog.logError("EXTRA_WIFI_STATE is unknown value.");
      break;
    }
  }

  private void handleSupplicantStateChange(Context context, Intent intent) {
    DebugLog.logDebug("WifiStateChangedReceiver.onSupplicantStateReceive()");

    if (intent == null)
      return;

    SupplicantState supState = intent
        .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
    // Invalid states are logged, and among valid ones only DISCONNECTED resets the ticker.
    if (!SupplicantState.isValidState(supState)) {
      DebugLog.logError("invalid supplicant state");
    } else {
      if (supState == SupplicantState.DISCONNECTED) {
        DebugLog.logInfo("SupplicantState:" + supState.toString());

        TickerManager ticker = TickerManager.getInstance(context);
        ticker.onReset();
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    DebugLog.logDebug("WifiStateChangedReceiver.onReceive()");

    if (intent == null)
      return;

    DebugLog.logInfo(intent.getAction());
    String action = intent.getAction();

    if (action == null)
      return;

    // Actions other than these three are ignored.
    if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
      // WIFIの状態が変わったときの処理
      handleWifiStateChange(context, intent);
    } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
      handleNetworkStateChange(context, intent);
    } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
      handleSupplicantStateChange(context, intent);
    }

  }

}
