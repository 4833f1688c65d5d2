/*
 * Turns Wi-Fi connection events and preference changes into NotificationFlags that tell a caller
 * which ticker and signal-update actions to take. It also builds the PendingIntent a notification
 * opens and keeps a connection log in LogDatabase. Each decision reads preferences afresh through
 * a new PrefsHelper, except the IP-address choice, which is cached at construction and changed
 * only through onSettingChanged. updateSettings loads the per-ESSID WifiRecord for the current
 * network. That record's filtered flag turns the ticker checks off, and its alias replaces the
 * ESSID in getFilteredEssid.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.provider.Settings;
import jp.telvotix.imxs.util.DebugLog;
import jp.telvotix.imxs.util.PrefsHelper;

public class NotificationController {

  private Context context;
  
  /**
   * Record for the current ESSID, or null when there is no network or no record; set by
   * updateSettings and re-read on a filter_and_alias change.
   */
  private WifiRecord settings;
  
  /**
   * Cached show_ip_address preference, returned by isShowIpAddress.
   */
  private boolean showIpAddress;
  
  public NotificationController(Context context) {
    this.context = context;
    
    this.settings = null;
    
    PrefsHelper prefs = new PrefsHelper(this.context);
    this.showIpAddress = prefs.getBooleanResource("show_ip_address", R.bool.show_ip_address_default);
  }

  private boolean hasSettingOverride() {
    // A null record means no override, so the ticker checks then depend on the preferences alone.
    return this.settings != null ? this.settings.filtered : false;
  }
  
  public String getFilteredEssid(WifiConnectionInfo wifiInfo) {
    // Returns an empty string, not null, when wifiInfo or its ESSID is null.
    String filteredEssid = "";
    if (wifiInfo == null) {
      DebugLog.logError("wifiInfo is null");
    } else {
      String essid = wifiInfo.getEssid();
      if (essid == null) {
        DebugLog.logError("essid is null");
      } else {
        /*
         * SSIDのフィルターを行う
         */
        filteredEssid = essid;
        if (this.settings != null) {
          // An empty alias keeps the raw ESSID; for example, ESSID "home" with alias "" gives
          // "home", and with alias "Home AP" gives "Home AP".
          if (this.settings.aliasName.length() != 0) {
            filteredEssid = this.settings.aliasName;
          }
        }
      }
    }
    
    return filteredEssid;
  }

  public NotificationFlags buildNotificationFlags(int event) {
    NotificationFlags flags = new NotificationFlags(this);
    
    // Event codes other than 0 to 3 return flags that are all false.
    switch(event) {
    case 0:
      if (isConnectingTickerEnabled())
        flags.connectingTicker = true;
      
      break;
    case 1:
      if (isConnectedTickerEnabled())
          flags.connectedTicker = true;
      
      // rssiUpdate and connectedHidden never both come out true: hiding takes precedence, and with
      // signal updates off and the notification shown, neither flag is set.
      if (isRssiUpdateEnabled() && !isHideNotification()) {
        flags.rssiUpdate = true;
      } else if (isHideNotification()) {
        flags.connectedHidden = true;
      }
      
      break;
    // Events 2 and 3 give the same result whatever the preferences are.
    case 2:
      flags.disconnectedState = true;
      flags.stopRssiUpdate = true;
      break;
    case 3:
      flags.disconnectedState = true;
      flags.stopRssiUpdate = true;
      break;
    }
    
    return flags;
  }

  public NotificationFlags onSettingChanged(String key, Object value) {
    NotificationFlags flags = new NotificationFlags(this);

    // key must not be null. connecting_ticker and hide_notification_timing match a branch but set
    // nothing, so the caller gets all-false flags.
    if (key.equals("connecting_ticker")) {
      
    } else if (key.equals("connected_ticker")) {
      // value is expected to be a Boolean; a null value returns all-false flags, and a value of
      // any other type throws ClassCastException at the cast.
      if (value == null) return flags;
      boolean enabled = (Boolean)value;
      
      if (enabled) {
        flags.connectedTicker = true;
        if (isHideNotification()) {
          flags.connectedHidden = true;
        } else if (isRssiUpdateEnabled()) {
          flags.rssiUpdate = true;
        }
      } else {
        flags.disconnectedState = true;
        // Turning the ticker off stops signal updates only when they would be running, or cancels
        // the hide timer when notifications are hidden.
        if (isRssiUpdateEnabled() && !isHideNotification()) {
          flags.stopRssiUpdate = true;
        } else if (isHideNotification()) {
          flags.cancelHideTimer = true;
        }
      }
    } else if (key.equals("hide_notification")) {
      if (value == null) return flags;
      boolean enabled = (Boolean)value;
      
      if (enabled) {
        // 通知を隠す
        flags.disconnectedState = true;
        flags.stopRssiUpdate = true;
      } else {
        // 通知を表示する
        if (isConnectedTickerEnabled()) {
          // The connected ticker and the cancelled hide timer come back only when the ticker is
          // enabled; signal updates restart on their own check below.
          flags.connectedTicker = true;
          flags.cancelHideTimer = true;
        }
        
        if (isRssiUpdateEnabled()) {
          flags.rssiUpdate = true;
        }
      }
    } else if (key.equals("hide_notification_timing")) {
    } else if (key.equals("show_ip_address")) {
      if (value == null) return flags;
      boolean show = (Boolean)value;

      // This is the only place the cached value changes after construction, and the ticker is
      // redrawn so the new choice shows.
      this.showIpAddress = show;
      if (isConnectedTickerEnabled()) {
        flags.connectedTicker = true;
      }
    } else if (key.equals("rssi_update")) {
      if (value == null) return flags;
      boolean enabled = (Boolean)value;

      // Enabling starts updates only when the ticker is on and notifications are not hidden;
      // disabling always requests a stop.
      if (enabled) {
        if (isConnectedTickerEnabled()){
          if (!isHideNotification()){
            flags.rssiUpdate = true;
          }
        }
      } else {
        flags.stopRssiUpdate = true;
      }
    } else if (key.equals("notification_action")) {
      if (isConnectedTickerEnabled()) {
        /*
         * 通知を隠す設定ではなければ、通知を表示する
         */
        if (!isHideNotification()){
          flags.connectedTicker = true;
        }
      }
    } else if (key.equals("filter_and_alias")) {
      /*
       *  現在の設定を再取得しておく
       */
      if (this.settings != null) {
        // The record is re-read for the same ESSID; if the query returns null, the old record
        // stays.
        WifiDatabaseHelper dbHelper = new WifiDatabaseHelper(this.context);
        WifiRecord entry = dbHelper.queryByEssid(this.settings.essid);
        if (entry != null) {
          this.settings = entry;
        }
      }
      
      // isConnectedTickerEnabled now sees the re-read filtered flag, so a network that has just
      // been filtered falls to the disconnected branch and loses its ticker.
      if (isConnectedTickerEnabled()){
        flags.connectedTicker = true;
        if (isHideNotification()) {
          flags.connectedHidden = true;
        } else if (isRssiUpdateEnabled()) {
          flags.rssiUpdate = true;
        }
      } else if (!isConnectedTickerEnabled()) {
        flags.disconnectedState = true;
        if (isRssiUpdateEnabled()) {
          flags.stopRssiUpdate = true;
        }
      }
      
      
    }
    
    return flags;
  }
  
  public boolean isConnectingTickerEnabled() {
    PrefsHelper prefs = new PrefsHelper(this.context);
    boolean enabled = prefs.getBooleanResource("connecting_ticker", R.bool.connecting_ticker_default);
    
    // True only when the preference is on and the current record is not filtered.
    return enabled && !hasSettingOverride();
  }

  public boolean isConnectedTickerEnabled() {
    PrefsHelper prefs = new PrefsHelper(context);
    boolean enabled = prefs.getBooleanResource("connected_ticker", R.bool.connected_ticker_default);
    
    return enabled && !hasSettingOverride();
  }

  public boolean isHideNotification() {
    PrefsHelper prefs = new PrefsHelper(this.context);
    boolean enabled = prefs.getBooleanResource("hide_notification",
        R.bool.hide_notification_default);
    return enabled;
  }
  
  public int getHideNotificationTiming() {
    // Returns -1 when hiding is off, so callers can tell "no hiding" apart from any stored timing,
    // including 0.
    int hideNotificationTiming = -1;
    PrefsHelper prefs = new PrefsHelper(this.context);
    boolean enabled = prefs.getBooleanResource("hide_notification",
        R.bool.hide_notification_default);
    
    if (!enabled) return -1;
    
    hideNotificationTiming = prefs.getIntegerFromStringResource(
        "hide_notification_timing",
        R.string.hide_notification_timing_default);
    
    DebugLog.logInfo("hideNotificationTiming is " + hideNotificationTiming);
    
    return hideNotificationTiming;
  }
  
  public boolean isRssiUpdateEnabled() {
    PrefsHelper prefs = new PrefsHelper(this.context);
    boolean enabled = prefs.getBooleanResource("rssi_update", R.bool.rssi_update_default);
    int hideNotificationTiming = getHideNotificationTiming();
    
    // A hide timing of 0 turns signal updates off whatever rssi_update says; for example, hiding
    // on with timing 0 gives false, while hiding off gives -1 and keeps the preference value.
    if (hideNotificationTiming == 0) {
      enabled = false;
    }
    
    return enabled;
  }
  
  public boolean isSecureNetwork(WifiConnectionInfo wifiInfo) {
    // wifiInfo must not be null.
    int type = wifiInfo.getSecurityType();
    boolean secure = false;
    
    switch(type) {
    // Type 1 counts as secure unless use_non_secure_icon_wep is on; types 2 to 7 are always
    // secure, and every other type is not.
    case 1:
      PrefsHelper prefs = new PrefsHelper(this.context);
      secure = !prefs.getBooleanResource("use_non_secure_icon_wep",
          R.bool.use_non_secure_icon_wep_default);
      break;
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
      secure = true;
      break;
    default:
      secure = false;
      break;
    }
    
    return secure;
  }

  public boolean isConnectLogEnabled() {
    PrefsHelper prefs = new PrefsHelper(this.context);
    boolean enabled = prefs.getBooleanResource("connect_log",
        R.bool.connect_log_default);
    
    return enabled;
  }

  /*
   * コンテントインテントを作成して返す
   */
  public PendingIntent createContentIntent() {
    Intent intent = null;
    PendingIntent contentIntent = null;

    PrefsHelper prefs = new PrefsHelper(this.context);
    String selectAppPackageName = prefs.getStringResource("select_app_package_name", R.string.default_app_package_name);
    String selectAppClassName = prefs.getStringResource("select_app_class_name", R.string.default_app_class_name);

    // The default package and class pair from resources opens the system Wi-Fi settings screen.
    if (selectAppPackageName.equals(context.getText(R.string.default_app_package_name)) &&
        selectAppClassName.equals(context.getText(R.string.default_app_class_name))) {
      intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
      contentIntent = PendingIntent.getActivity(context, 0, intent,
          Intent.FLAG_ACTIVITY_NEW_TASK);
    } else {
      if (selectAppPackageName.equals(context.getPackageName())) {
        // Choices inside this app map to a service request or to one of two activities; any other
        // class name leaves intent null and reaches the fallback below.
        if (selectAppClassName.equals("disable_wifi")) {
          intent = new Intent(context, WifiControlService.class);
          intent.putExtra("req", "disable_wifi");
          contentIntent = PendingIntent.getService(context, 0, intent,
              Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (selectAppClassName.equals(ConnectLogActivity.class.getName())) {
          intent = new Intent(context, ConnectLogActivity.class);
          contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (selectAppClassName.equals(SettingActivity.class.getName())) {
          intent = new Intent(context, SettingActivity.class);
          contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
      } else if ((!selectAppPackageName.equals(context.getText(R.string.default_app_package_name))) ||
          (!selectAppClassName.equals(context.getText(R.string.default_app_class_name)))) {
        ComponentName componentName = new ComponentName(selectAppPackageName, selectAppClassName);
        PackageManager packageManager = context.getPackageManager();
        // getActivityInfo throws when the chosen activity is not installed; the exception is
        // logged and intent stays null.
        try {
          packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
          intent = new Intent(Intent.ACTION_MAIN);
          intent.addCategory(Intent.CATEGORY_LAUNCHER);
          intent.setComponent(componentName);
          contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch(Exception e) {
          DebugLog.logError(e.getMessage());
        }
      }
    }
    // Fallback for an unknown or missing choice: the stored choice is reset to the defaults, so
    // later calls open Wi-Fi settings directly.
    if (intent==null) {
      intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
      prefs.putString("select_app_package_name", context.getText(R.string.default_app_package_name).toString());
      prefs.putString("select_app_class_name", context.getString(R.string.default_app_class_name).toString());
      contentIntent = PendingIntent.getActivity(context, 0, intent,
        Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return contentIntent;
  }

  /**
   * 接続を記録する
   */
  public void recordConnection(WifiConnectionInfo wifiInfo, DhcpInfo dhcpInfo) {
    // 最新の接続ログのステータスを更新する
    LogDatabase logDatabase = new LogDatabase(this.context);
    
    try {
      // Closes the latest entry with dbState 1 whether or not logging is enabled. Its end is
      // not set here.
      ConnectLogEntry latestLog = logDatabase.queryLatestEntry();
      
      if (latestLog != null) {
        latestLog.dbState = 1;
        logDatabase.updateEntry(latestLog);
      }
    } catch(Exception e) {
      DebugLog.logError(e.getMessage());
    }
    // Each database phase catches Exception before closing, so a failure in this phase does not
    // prevent the new entry from being written.
    logDatabase.close();

    // 接続ログが有効なら記録する
    if (isConnectLogEnabled()) {
      
      // wifiInfo must not be null once logging is enabled, because its ESSID, BSSID and security
      // type are read from it directly.
      logDatabase = new LogDatabase(this.context);
      
      ConnectLogEntry entry = new ConnectLogEntry();

      entry.aliasName = getFilteredEssid(wifiInfo);
      entry.essid = wifiInfo.getEssid();
      entry.bssid = wifiInfo.getBssid();
      entry.security = wifiInfo.getSecurityType();
      if (dhcpInfo != null) {
        entry.ipAddr = dhcpInfo.ipAddress;
        entry.netMask = dhcpInfo.netmask;
      } else {
        // Without DHCP data, the address and netmask are stored as 0.
        entry.ipAddr = 0;
        entry.netMask = 0;
      }
      // A new entry is open, with dbState 0 and end 0, until a later disconnection or
      // connection closes it.
      entry.start = System.currentTimeMillis();
      entry.end = 0;
      entry.dbState = 0;

      try {
        logDatabase.insertEntry(entry);
      } catch(Exception e) {
        DebugLog.logError(e.getMessage());
      }
      logDatabase.close();
    }
  }

  /**
   * Sets the end time and closes the latest entry only when logging is on; with logging off, an
   * open entry stays open until the next recordConnection closes it.
   */
  public void recordDisconnection(WifiConnectionInfo wifiInfo, DhcpInfo dhcpInfo) {
    // 接続ログが有効なら記録する
    if (isConnectLogEnabled()) {
      LogDatabase logDatabase = new LogDatabase(context);
      
      try {
        ConnectLogEntry latestLog = logDatabase.queryLatestEntry();
        
        // Only an open entry gets an end time, so an entry already closed keeps its values.
        if (latestLog != null && latestLog.dbState == 0) {
          latestLog.end = System.currentTimeMillis();
          latestLog.dbState = 1;

          logDatabase.updateEntry(latestLog);
        }
      } catch (Exception e) {
        DebugLog.logError(e.getMessage());
      }
      
      logDatabase.close();
    }
  }

  public NotificationFlags buildConnectedFlags(WifiConnectionInfo wifiInfo, long connectTime) {
    NotificationFlags flags = new NotificationFlags(this);
    
    // wifiInfo is read only when the ticker is enabled, because && stops at a false first operand.
    if (isConnectedTickerEnabled() && 
      ((wifiInfo.getState() == ConnectionState.CONNECTED) ||
        (wifiInfo.getState() == ConnectionState.CONNECTING))) {
      if (!isHideNotification()) {
        flags.connectedTicker = true;
      }
    }
    
    return flags;
  }

  /*
   * 設定を参照しておく
   */
  public void updateSettings(Context context, WifiConnectionInfo wifiInfo) {
    // The context is replaced, so later preference and database reads use the one passed here.
    this.context = context;
    
    if (wifiInfo == null) {
      // No connection clears the record, which ends any filter override.
      this.settings = null;
    } else {
      String essid = wifiInfo.getEssid();
      
      if (essid != null) {
        // The record is reloaded only when the ESSID changes. A null ESSID keeps the previous
        // record, and a new ESSID with no record clears it.
        if (this.settings == null || !essid.equals(this.settings.essid)) {
          WifiDatabaseHelper dbHelper = new WifiDatabaseHelper(this.context);
          WifiRecord entry = dbHelper.queryByEssid(essid);
          
          this.settings = entry;
        }
      }
    }
  }

  public boolean isShowIpAddress() {
    return this.showIpAddress;
  }

  public NotificationFlags buildSignalLevelFlags() {
    NotificationFlags flags = new NotificationFlags(this);
    
    // connectedTicker is set only when signal updates are on, the connected ticker is on and the
    // notification is visible; any other combination returns all-false flags.
    if (isRssiUpdateEnabled()) {
      if (isConnectedTickerEnabled()) {
        if (!isHideNotification()) {
          flags.connectedTicker = true;
        }
      }
    }
    
    return flags;
  }

}
