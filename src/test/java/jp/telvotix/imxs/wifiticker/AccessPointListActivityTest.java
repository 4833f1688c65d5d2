/*
 * Robolectric tests of AccessPointListActivity, the screen that lists configured Wi-Fi networks
 * with their stored alias and filter flag. Networks are added to the shadow WifiManager and
 * records to WifiDatabaseHelper before open() builds the activity. Tests cover de-duplication of
 * quoted SSIDs and editing an alias through the row dialog, with its effect on the notification.
 * They also cover the enable-Wi-Fi prompt, the help toggle and recreation.
 */
package jp.telvotix.imxs.wifiticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(AppTestRunner.class)
public class AccessPointListActivityTest {
    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        AppTestRunner.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Stores the SSID exactly as given, quoted or not, so tests can mix both forms.
     */
    private void addNetwork(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = ssid;
        wifi.addNetwork(c);
    }

    private ActivityController<AccessPointListActivity> open() {
        ActivityController<AccessPointListActivity> c =
                Robolectric.buildActivity(AccessPointListActivity.class).setup();
        // Lets the refresh posted during setup run, so the list is loaded on return.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private ListView list(AccessPointListActivity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    private void assertRow(AccessPointListActivity a, int i, String name, String essid, boolean filtered) {
        // A null convertView makes the adapter build a fresh row, so checks never see a recycled
        // view.
        View row = list(a).getAdapter().getView(i, null, list(a));
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(essid, ((TextView) row.findViewById(R.id.essid)).getText().toString());
        assertEquals(filtered, ((CheckBox) row.findViewById(R.id.filtered)).isChecked());
    }

    /**
     * Clicks the first row, edits the alias dialog and confirms it; returns the alias the dialog
     * showed before editing, which lets a caller check the stored alias is prefilled.
     */
    private String saveAlias(AccessPointListActivity a, String alias, boolean filtered) {
        ListView lv = list(a);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) d.findViewById(R.id.alias_name);
        String shown = edit.getText().toString();
        edit.setText(alias);
        ((CheckBox) d.findViewById(R.id.alias_filter)).setChecked(filtered);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void listsEachConfiguredNetworkOnceWithStoredAliasAndFilter() {
        addNetwork("\"Home\"");
        addNetwork("Home");
        addNetwork("\"Cafe\"");
        WifiRecord r = new WifiRecord("Home");
        r.aliasName = "MyHome";
        r.filtered = true;
        new WifiDatabaseHelper(app).insertWifi(r);

        AccessPointListActivity a = open().get();

        // Quoted and bare Home give one row, so three configurations list as two; Home takes alias
        // MyHome and the filter from its record, while Cafe has no record and shows its essid
        // unfiltered.
        assertEquals(2, list(a).getAdapter().getCount());
        assertRow(a, 0, "MyHome", "Home", true);
        assertRow(a, 1, "Cafe", "Cafe", false);
    }

    @Test
    public void savedAliasAndFilterAreStoredShownAndUsedByNotification() throws Exception {
        // Home is the connected network, so the notification checked after the activity is gone
        // carries the saved alias; once Home is filtered no notification remains.
        AppTestRunner.connectWifi(app, "Home");
        addNetwork("\"Home\"");

        ActivityController<AccessPointListActivity> c = open();
        saveAlias(c.get(), "Mine", false);
        assertRow(c.get(), 0, "Mine", "Home", false);
        c.pause().stop().destroy();
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).tickerText.toString().contains("Mine"));

        c = open();
        assertRow(c.get(), 0, "Mine", "Home", false);
        assertEquals("Mine", saveAlias(c.get(), "Mine2", true));
        c.pause().stop().destroy();
        assertTrue(notifications().isEmpty());

        assertRow(open().get(), 0, "Mine2", "Home", true);
        // Two saves leave a single record in the wifi table.
        assertEquals(1, DatabaseUtils.queryNumEntries(
                new WifiDatabaseHelper(app).getReadableDatabase(), "wifi"));
    }

    @Test
    public void wifiOffAsksToEnableLoadsOnceEnabledAndTurnsWifiOffAgain() {
        addNetwork("\"Home\"");
        // With Wi-Fi off, opening shows the enable prompt; yes switches Wi-Fi on through
        // WifiEnableListener.
        wifi.setWifiEnabled(false);
        AccessPointListActivity a = open().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.isWifiEnabled());

        Intent state = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // An enabling state loads nothing; only the enabled state loads the list, after which
        // Wi-Fi is off again and the wifi_disable_message toast is shown.
        app.sendBroadcast(state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(a).getAdapter().getCount());
        app.sendBroadcast(state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(a).getAdapter().getCount());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(app.getString(R.string.wifi_disable_message), ShadowToast.getTextOfLatestToast());

        // Wi-Fi is off again, so the prompt returns; no finishes the activity.
        a = open().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpItemTogglesPanelTitleAndPreference() {
        AccessPointListActivity a = open().get();
        View help = a.findViewById(R.id.help_desc);
        Menu menu = shadowOf(a).getOptionsMenu();
        assertEquals(View.VISIBLE, help.getVisibility());

        // Each toggle is followed by onPrepareOptionsMenu so the item title is checked after it is
        // refreshed; the hidden state is saved as ap_list_help and a new activity opens with help
        // hidden.
        a.onOptionsItemSelected(menu.findItem(R.id.help));
        a.onPrepareOptionsMenu(menu);
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(a.getString(R.string.show_help), menu.findItem(R.id.help).getTitle().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("ap_list_help", true));
        assertEquals(View.GONE, open().get().findViewById(R.id.help_desc).getVisibility());

        a.onOptionsItemSelected(menu.findItem(R.id.help));
        a.onPrepareOptionsMenu(menu);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(a.getString(R.string.hide_help), menu.findItem(R.id.help).getTitle().toString());
    }

    @Test
    public void listSurvivesConfigurationChange() {
        addNetwork("\"Home\"");
        WifiRecord r = new WifiRecord("Home");
        r.aliasName = "MyHome";
        new WifiDatabaseHelper(app).insertWifi(r);
        ActivityController<AccessPointListActivity> c = open();
        // Wi-Fi is turned off before recreation, yet the recreated activity still shows the row
        // and no enable prompt.
        wifi.setWifiEnabled(false);

        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list(c.get()).getAdapter().getCount());
        assertRow(c.get(), 0, "MyHome", "Home", false);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
