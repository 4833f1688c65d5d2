/*
 * Robolectric tests of the Wi-Fi notification driven by TickerManager. setUp puts a WPA2 network
 * HomeNet with a /24 mask into the shadow WifiManager. network() then fakes ConnectivityManager
 * state and broadcasts a network state change. The tests read the resulting notification, its
 * custom view texts, scheduled alarms, RssiUpdateService starts and stops, and the LogDatabase
 * row, using preferences and direct handleNetworkEvent calls to drive tickers, hiding, alias and
 * filter, tap targets, security labels and logging.
 */
package jp.telvotix.imxs.wifiticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class NotificationTest {
  private Application app;
  private WifiManager wm;
  private NotificationManager nm;
  private SharedPreferences prefs;

  @Before
  public void setUp() throws Exception {
    AppTestRunner.resetSingletons();
    app = RuntimeEnvironment.getApplication();
    wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Defaults every test starts from: WPA-PSK over RSN, no WEP key, mask 0x00FFFFFF shown as /24.
    useNetwork(KeyMgmt.WPA_PSK, Protocol.RSN, null);
    dhcp(0x00FFFFFF);
  }

  /**
   * The configuration holds the quoted SSID and the connection info the bare one; the network id
   * from addNetwork ties them, so the security label follows keyMgmt, protocol and wepKey. A
   * negative protocol sets none.
   */
  private void useNetwork(int keyMgmt, int protocol, String wepKey) {
    WifiConfiguration c = new WifiConfiguration();
    c.SSID = "\"HomeNet\"";
    c.allowedKeyManagement.set(keyMgmt);
    if (protocol >= 0) c.allowedProtocols.set(protocol);
    c.wepKeys[0] = wepKey;
    WifiInfo info = ShadowWifiInfo.newInstance();
    ShadowWifiInfo s = shadowOf(info);
    s.setSSID("HomeNet");
    s.setBSSID("00:11:22:33:44:55");
    s.setRssi(-50);
    s.setLinkSpeed(65);
    s.setNetworkId(wm.addNetwork(c));
    shadowOf(wm).setConnectionInfo(info);
  }

  private void dhcp(int netmask) {
    DhcpInfo d = new DhcpInfo();
    // The tests expect this value to read as 192.168.1.5.
    d.ipAddress = 0x0501A8C0;
    d.netmask = netmask;
    shadowOf(wm).setDhcpInfo(d);
  }

  private void network(State state) {
    // Installs the given state for TYPE_WIFI and broadcasts it, idling so the broadcast's handling
    // has finished on return.
    NetworkInfo ni = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
    ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
    send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        .putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
  }

  private void send(Intent intent) {
    app.sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Notification note() {
    return shadowOf(nm).getAllNotifications().isEmpty()
        ? null : shadowOf(nm).getAllNotifications().get(0);
  }

  /**
   * Inflates the notification's custom view into a throwaway parent; null means the field is
   * hidden, not empty.
   */
  private String text(int id) {
    TextView t = note().contentView.apply(app, new FrameLayout(app)).findViewById(id);
    return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
  }

  /**
   * Takes the next scheduled alarm, checks that it targets the given receiver, and fires its
   * PendingIntent.
   */
  private void fire(Class<?> receiver) throws Exception {
    ScheduledAlarm a = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
        .getNextScheduledAlarm();
    assertEquals(receiver.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
    a.operation.send();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private boolean periodicAlarmSet() {
    for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
        .getScheduledAlarms()) {
      if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
          .equals(PeriodicAlarmReceiver.class.getName())) return true;
    }
    return false;
  }

  /**
   * Drains the started-service queue, so it also clears earlier records; some tests call it only
   * for that.
   */
  private boolean rssiStarted() {
    boolean found = false;
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
      found |= i.getComponent().getClassName().equals(RssiUpdateService.class.getName());
    }
    return found;
  }

  private boolean rssiStopped() {
    boolean found = false;
    for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
      found |= i.getComponent().getClassName().equals(RssiUpdateService.class.getName());
    }
    return found;
  }

  @Test
  public void connectingThenConnectedShowsNotificationAndLogsRow() {
    network(State.CONNECTING);
    Notification n = note();
    assertEquals("Connecting to HomeNet", n.tickerText.toString());
    assertEquals(R.drawable.stat_notify_wifi_connecting_secure, n.icon);
    assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);

    network(State.CONNECTED);
    n = note();
    assertEquals("Connected to HomeNet", n.tickerText.toString());
    assertEquals(R.drawable.stat_notify_wifi_connected_secure, n.icon);
    assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    assertEquals("HomeNet", text(R.id.title));
    assertEquals("WPA2-PSK 65Mbps -50dBm", text(R.id.text));
    assertEquals("IP: 192.168.1.5/24", text(R.id.text2));
    assertEquals("0 min", text(R.id.time));
    assertTrue(rssiStarted());
    // The connection also opens a log row with state 0, holding the BSSID and mask from setUp.
    ConnectLogEntry row = new LogDatabase(app).queryLatestEntry();
    assertEquals("HomeNet", row.essid);
    assertEquals("00:11:22:33:44:55", row.bssid);
    assertEquals(5, row.security);
    assertEquals(0x00FFFFFF, row.netMask);
    assertEquals(0, row.dbState);
  }

  @Test
  public void disconnectCancelsNotificationAlarmServiceAndClosesLogRow() {
    // Three ways down: a null entry means a DISCONNECTED network broadcast, then Wi-Fi disabling,
    // then the supplicant disconnecting. Each must cancel the notification and periodic alarm,
    // stop RssiUpdateService and close the row with state 1 and an end time.
    Intent[] downs = {
      null,
      new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
          .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING),
      new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
          .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
    };
    for (Intent down : downs) {
      network(State.CONNECTED);
      assertNotNull(note());
      assertTrue(periodicAlarmSet());
      // Drains earlier stop records so the check below sees only this round.
      rssiStopped();
      if (down == null) network(State.DISCONNECTED); else send(down);
      assertNull(note());
      assertFalse(periodicAlarmSet());
      assertTrue(rssiStopped());
      ConnectLogEntry row = new LogDatabase(app).queryLatestEntry();
      assertEquals(1, row.dbState);
      assertTrue(row.end >= row.start && row.end > 0);
    }
  }

  @Test
  @Config(instrumentedPackages = "jp.telvotix.imxs.wifiticker")
  public void periodicAlarmShowsElapsedWholeMinutes() throws Exception {
    network(State.CONNECTED);
    // 150 s is 2.5 minutes; the notification shows whole minutes, 2 min.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(150));
    fire(PeriodicAlarmReceiver.class);
    assertEquals("2 min", text(R.id.time));
  }

  @Test
  public void rssiChangeWhileServiceRunsShowsNewLevel() {
    network(State.CONNECTED);
    ServiceController<RssiUpdateService> service =
        Robolectric.buildService(RssiUpdateService.class).create().startCommand(0, 1);
    send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -71));
    assertEquals("WPA2-PSK 65Mbps -71dBm", text(R.id.text));
    service.destroy();
    send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -80));
    assertEquals("WPA2-PSK 65Mbps -71dBm", text(R.id.text));
  }

  @Test
  public void hideTimerHidesNotificationAndStopsService() throws Exception {
    // With hiding on and timing 30, the notification first shows without RssiUpdateService, and
    // the one-shot alarm then removes it and stops the service; with timing 0 nothing is shown at
    // all.
    prefs.edit().putBoolean("hide_notification", true).putString("hide_notification_timing", "30").commit();
    network(State.CONNECTED);
    assertNotNull(note());
    assertFalse(rssiStarted());
    fire(OneShotAlarmReceiver.class);
    assertNull(note());
    assertTrue(rssiStopped());

    prefs.edit().putString("hide_notification_timing", "0").commit();
    network(State.CONNECTED);
    assertNull(note());
  }

  @Test
  public void aliasReplacesSsidAndFilteredNetworkGetsNoTicker() {
    WifiDatabaseHelper db = new WifiDatabaseHelper(app);
    WifiRecord record = new WifiRecord("HomeNet");
    record.aliasName = "Home";
    db.insertWifi(record);
    network(State.CONNECTED);
    assertEquals("Connected to Home", note().tickerText.toString());
    assertEquals("Home", text(R.id.title));

    record.filtered = true;
    db.updateWifi(record);
    // A full disconnect and reconnect applies the filter to a fresh connection, which then shows
    // nothing; CafeNet has no record and keeps its normal ticker.
    network(State.DISCONNECTED);
    network(State.CONNECTING);
    network(State.CONNECTED);
    assertNull(note());

    WifiInfo cafe = wm.getConnectionInfo();
    shadowOf(cafe).setSSID("CafeNet");
    shadowOf(wm).setConnectionInfo(cafe);
    network(State.CONNECTED);
    assertEquals("Connected to CafeNet", note().tickerText.toString());
  }

  @Test
  public void settingKeysRedrawHideOrToggleService() {
    network(State.CONNECTED);
    TickerManager tm = TickerManager.getInstance(app);
    rssiStarted();
    tm.handleNetworkEvent("connected_ticker", false);
    assertNull(note());
    assertTrue(rssiStopped());
    assertFalse(rssiStarted());
    tm.handleNetworkEvent("connected_ticker", true);
    assertNotNull(note());
    assertTrue(rssiStarted());
    tm.handleNetworkEvent("show_ip_address", false);
    assertNull(text(R.id.text2));
    tm.handleNetworkEvent("hide_notification", true);
    assertNull(note());
    assertTrue(rssiStopped());
    tm.handleNetworkEvent("hide_notification", false);
    assertNotNull(note());
    assertTrue(rssiStarted());
    tm.handleNetworkEvent("rssi_update", false);
    assertTrue(rssiStopped());
    tm.handleNetworkEvent("rssi_update", true);
    assertTrue(rssiStarted());
    for (String key : new String[] {"notification_action", "filter_and_alias"}) {
      nm.cancelAll();
      tm.handleNetworkEvent(key, null);
      assertNotNull(note());
    }
    // With connecting_ticker off and the timing changed to 10, no notification is redrawn.
    nm.cancelAll();
    tm.handleNetworkEvent("connecting_ticker", false);
    tm.handleNetworkEvent("hide_notification_timing", "10");
    assertNull(note());
  }

  @Test
  public void tapOpensChosenTargetOrFallsBackToWifiSettings() throws Exception {
    network(State.CONNECTED);
    // Registers the mail activity so that case resolves; the gone package is never registered.
    shadowOf(app.getPackageManager())
        .addActivityIfNotPresent(new ComponentName("com.example.mail", "com.example.mail.Main"));
    String p = app.getPackageName();
    // Columns: stored package, stored class, expected started class or action. The settings entry
    // and the missing app both open ACTION_WIFI_SETTINGS, and since the missing app comes last,
    // the stored choice is reset to the settings component.
    String[][] cases = {
      {"com.android.settings", "com.android.settings.wifi.WifiSettings", Settings.ACTION_WIFI_SETTINGS},
      {p, ConnectLogActivity.class.getName(), ConnectLogActivity.class.getName()},
      {p, SettingActivity.class.getName(), SettingActivity.class.getName()},
      {"com.example.mail", "com.example.mail.Main", "com.example.mail.Main"},
      {"com.example.gone", "com.example.gone.Main", Settings.ACTION_WIFI_SETTINGS}
    };
    for (String[] c : cases) {
      prefs.edit().putString("select_app_package_name", c[0]).putString("select_app_class_name", c[1]).commit();
      TickerManager.getInstance(app).handleNetworkEvent("notification_action", null);
      note().contentIntent.send();
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(c[2], started.getComponent() != null
          ? started.getComponent().getClassName() : started.getAction());
    }
    assertEquals("com.android.settings", prefs.getString("select_app_package_name", null));
    assertEquals("com.android.settings.wifi.WifiSettings", prefs.getString("select_app_class_name", null));

    // The disable_wifi class name makes a tap start WifiControlService, which turns Wi-Fi off when
    // run.
    prefs.edit().putString("select_app_package_name", p).putString("select_app_class_name", "disable_wifi").commit();
    TickerManager.getInstance(app).handleNetworkEvent("notification_action", null);
    // Clears earlier starts so the next one read is the tap's.
    shadowOf(app).clearStartedServices();
    note().contentIntent.send();
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(WifiControlService.class.getName(), service.getComponent().getClassName());
    Robolectric.buildService(WifiControlService.class, service).create().startCommand(0, 1);
    assertFalse(wm.isWifiEnabled());
  }

  @Test
  public void maskPrefixAndSecurityIcon() {
    // Expected prefixes equal the set bits of each mask: 0x80FFFFFF has 25 and 0x00FEFFFF has 23.
    int[][] masks = {{0x80FFFFFF, 25}, {0x00FEFFFF, 23}};
    for (int[] m : masks) {
      dhcp(m[0]);
      network(State.CONNECTED);
      assertEquals("IP: 192.168.1.5/" + m[1], text(R.id.text2));
    }

    // Columns: key management, protocol (-1 for none), WEP key, use_non_secure_icon_wep, expected
    // label and icon. NONE with a WEP key reads WEP with the secure icon unless the preference
    // asks otherwise; without a key it is Open; WPA_PSK over WPA reads WPA-PSK, against WPA2-PSK
    // for RSN in setUp.
    Object[][] nets = {
      {KeyMgmt.NONE, -1, "\"abcde\"", false, "WEP", R.drawable.stat_notify_wifi_connected_secure},
      {KeyMgmt.NONE, -1, "\"abcde\"", true, "WEP", R.drawable.stat_notify_wifi_connected},
      {KeyMgmt.NONE, -1, null, false, "Open", R.drawable.stat_notify_wifi_connected},
      {KeyMgmt.WPA_EAP, -1, null, false, "WPA/WPA2-EAP", R.drawable.stat_notify_wifi_connected_secure},
      {KeyMgmt.WPA_PSK, Protocol.WPA, null, false, "WPA-PSK", R.drawable.stat_notify_wifi_connected_secure}
    };
    for (Object[] n : nets) {
      useNetwork((Integer) n[0], (Integer) n[1], (String) n[2]);
      prefs.edit().putBoolean("use_non_secure_icon_wep", (Boolean) n[3]).commit();
      network(State.CONNECTED);
      assertEquals(n[4] + " 65Mbps -50dBm", text(R.id.text));
      assertEquals(n[5], note().icon);
    }
  }

  @Test
  public void connectingTickerAndLogOffShowNothingAndLogNothing() {
    // Connecting shows nothing with its ticker off, the connected notification still appears, and
    // with connect_log off no row is written.
    prefs.edit().putBoolean("connecting_ticker", false).putBoolean("connect_log", false).commit();
    network(State.CONNECTING);
    assertNull(note());
    network(State.CONNECTED);
    assertNotNull(note());
    assertNull(new LogDatabase(app).queryLatestEntry());
  }
}
