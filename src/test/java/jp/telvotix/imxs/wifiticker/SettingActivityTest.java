/*
 * Checks that SettingActivity and SettingDetailActivity route each preference to its screen,
 * dialog or ticker behaviour, and that every screen shows an ad banner until a donation is
 * recorded. click() performs a preference click and drains the main looper. reaches() calls a
 * preference's change listener directly and reports whether TickerManager's instance got set.
 * Notifications are read from the shadow NotificationManager.
 */
package jp.telvotix.imxs.wifiticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(AppTestRunner.class)
public class SettingActivityTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        AppTestRunner.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void click(PreferenceActivity a, String key) {
        a.findPreference(key).performClick(a.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resets singletons, runs the key's change listener with the given value (which it must
     * accept), and then reads TickerManager's private static instance field by reflection; a
     * non-null value after the reset shows that the listener reached TickerManager.
     */
    private boolean reaches(PreferenceActivity a, String key, Object value) throws Exception {
        AppTestRunner.resetSingletons();
        Preference p = a.findPreference(key);
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
        Field f = TickerManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        return f.get(null) != null;
    }

    private List<Notification> notifications() {
        return shadowOf(nm).getAllNotifications();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void launcherOpensEachScreenAndDialog() throws Exception {
        // The activity class is taken from the package's launch intent, so the cast also checks
        // that SettingActivity is the launcher screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        SettingActivity a = (SettingActivity) Robolectric.buildActivity(cls, launch).setup().get();
        // The top screen holds ten preferences, and each of the four keys below must start its
        // paired activity.
        assertEquals(10, a.getPreferenceScreen().getPreferenceCount());
        Object[][] screens = {{"filter_and_alias", AccessPointListActivity.class},
                {"show_connect_log", ConnectLogActivity.class}, {"notification_action", SelectAppActivity.class},
                {"detail_settings", SettingDetailActivity.class}};
        for (Object[] s : screens) {
            click(a, (String) s[0]);
            assertEquals(((Class<?>) s[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // Help must open the web page with ACTION_VIEW, and version must show a dialog whose text
        // reads 1.3.0.
        click(a, "help");
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.app-home.example/wifiticker/", help.getDataString());
        click(a, "version");
        assertEquals("1.3.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version)).getText().toString());
        // Making the billing service action unbindable leaves donate unable to reach billing, so
        // it must show the not-supported dialog.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
        click(a, "donate");
        assertEquals(a.getString(R.string.billing_not_supported_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void tickerKeysReachTickerManager() throws Exception {
        AppTestRunner.connectWifi(app, "home");
        // connected_ticker is stored as false, so the first click turns it on and posts one
        // notification, and the second click turns it off and clears it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("connected_ticker", false).commit();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(a, "connected_ticker");
        assertEquals(1, notifications().size());
        click(a, "connected_ticker");
        assertTrue(notifications().isEmpty());
        assertTrue(reaches(a, "connecting_ticker", false));
        assertTrue(reaches(a, "connect_log", false));
    }

    @Test
    public void detailKeysReachTickerManager() throws Exception {
        AppTestRunner.connectWifi(app, "home");
        SettingDetailActivity d = Robolectric.buildActivity(SettingDetailActivity.class).setup().get();
        click(d, "show_ip_address");
        // The notification's RemoteViews are inflated to check that the second text line is hidden
        // once show_ip_address is clicked.
        View v = notifications().get(0).contentView.apply(app, null);
        assertEquals(View.GONE, v.findViewById(R.id.text2).getVisibility());
        // Clicking rssi_update must stop RssiUpdateService, and clicking hide_notification must
        // remove the notification.
        click(d, "rssi_update");
        assertEquals(RssiUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(d, "hide_notification");
        assertTrue(notifications().isEmpty());
        assertTrue(reaches(d, "use_non_secure_icon_wep", true));
        assertTrue(reaches(d, "hide_notification_timing", "10"));
    }

    @Test
    public void everyScreenShowsAdsUntilDonated() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so lists filled in the background are
        // ready once the looper is drained.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A configured network and one log entry give AccessPointListActivity and
        // ConnectLogActivity at least one row each; the SSID is written in quotes, as
        // WifiConfiguration stores it.
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"Home\"";
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(conf);
        ConnectLogEntry entry = new ConnectLogEntry();
        entry.essid = "Home";
        new LogDatabase(app).insertEntry(entry);
        Class<?>[] screens = {SettingActivity.class, SettingDetailActivity.class, AccessPointListActivity.class,
                ConnectLogActivity.class, SelectAppActivity.class};
        // Each screen is opened once without and once with thanks_for_donation set.
        for (boolean thanks : new boolean[] {false, true}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("thanks_for_donation", thanks).commit();
            for (Class<?> c : screens) {
                Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup().get();
                // ConnectLogActivity uses a different root layout id. Among the root's direct
                // children, the last AdView and the last ListView found are kept.
                ViewGroup top = a.findViewById(c == ConnectLogActivity.class ? R.id.log_list_main : R.id.topLinearLayout);
                View ad = null;
                ListView list = null;
                for (int i = 0; i < top.getChildCount(); i++) {
                    View v = top.getChildAt(i);
                    ad = v instanceof AdView ? v : ad;
                    list = v instanceof ListView ? (ListView) v : list;
                }
                // Polls up to 500 times at 10 ms each, draining the main looper, until the list
                // has rows.
                for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // The banner must be present exactly when no donation is recorded.
                assertEquals(c.getSimpleName(), !thanks, ad != null);
                assertTrue(c.getSimpleName(), list.getChildCount() > 0);
                if (ad != null) {
                    // The banner height must equal 50 dp in pixels; for example, density 1.5 gives
                    // 75.
                    assertEquals(Math.round(50 * a.getResources().getDisplayMetrics().density), ad.getHeight());
                }
            }
        }
    }
}
