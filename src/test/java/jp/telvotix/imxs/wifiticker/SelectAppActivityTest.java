/*
 * Drives SelectAppActivity under Robolectric and checks its app list, its stored choice and its
 * help panel. Each test opens the activity through open(), which waits for the list to load, and
 * then reads rows from the adapter or from the on-screen list. The choice is kept in the default
 * SharedPreferences under select_app_package_name and select_app_class_name, and the help state
 * under select_app_help.
 */
package jp.telvotix.imxs.wifiticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class SelectAppActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppTestRunner.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Builds the activity through create, start and resume, then waits for the list view to turn
     * visible. It polls up to 500 times, sleeping 10 ms and draining the main looper each round,
     * so the wait is capped near 5 s. It returns even if the list never shows, leaving the later
     * asserts to fail.
     */
    private ActivityController<SelectAppActivity> open() throws InterruptedException {
        ActivityController<SelectAppActivity> c = Robolectric.buildActivity(SelectAppActivity.class).setup();
        View list = c.get().findViewById(R.id.listView);
        for (int i = 0; i < 500 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return c;
    }

    /**
     * Asks the adapter for a fresh view with no view to reuse, so the result shows the adapter's
     * state for that position rather than what is laid out on screen.
     */
    private View row(SelectAppActivity a, int pos) {
        ListView lv = a.findViewById(R.id.listView);
        return lv.getAdapter().getView(pos, null, lv);
    }

    private boolean checked(SelectAppActivity a, int pos) {
        return ((RadioButton) row(a, pos).findViewById(R.id.radio_button)).isChecked();
    }

    @Test
    public void loadsTargetsAndChecksStoredChoice() throws Exception {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.mail";
        ri.activityInfo.name = "com.example.mail.Main";
        ri.nonLocalizedLabel = "Mail";
        // Registers one launcher entry, so that a MAIN/LAUNCHER query returns it, and stores it as
        // the current choice.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        prefs.edit().putString("select_app_package_name", "com.example.mail")
                .putString("select_app_class_name", "com.example.mail.Main").commit();
        SelectAppActivity a = open().get();
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.listView).getVisibility());
        // Five entries are expected, with the two fixed targets first and the registered Mail app
        // at index 4, which must also be the checked row.
        assertEquals(5, a.appList.size());
        AppEntry first = (AppEntry) a.appList.get(0);
        assertEquals("com.android.settings.wifi.WifiSettings", first.getClassName());
        assertEquals("disable_wifi", ((AppEntry) a.appList.get(1)).getClassName());
        assertEquals("Mail", ((TextView) row(a, 4).findViewById(R.id.label)).getText().toString());
        assertEquals(4, a.selectedPosition);
        assertTrue(checked(a, 4));
        assertFalse(checked(a, 0));
    }

    @Test
    public void choosingRowStoresItAndTapOpensIt() throws Exception {
        AppTestRunner.connectWifi(app, "home");
        ActivityController<SelectAppActivity> c = open();
        SelectAppActivity a = c.get();
        // With no stored choice, row 0 starts checked.
        assertTrue(checked(a, 0));
        ListView lv = a.findViewById(R.id.listView);
        // Clicking row 2 must move the check both on the visible rows and in the adapter, and
        // store the app's own ConnectLogActivity as the choice.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) lv.getChildAt(2).findViewById(R.id.radio_button)).isChecked());
        assertFalse(((RadioButton) lv.getChildAt(0).findViewById(R.id.radio_button)).isChecked());
        assertFalse(checked(a, 0));
        assertEquals(app.getPackageName(), prefs.getString("select_app_package_name", null));
        assertEquals(ConnectLogActivity.class.getName(), prefs.getString("select_app_class_name", null));
        // After the activity is torn down, tapping the notification for the connected network must
        // open the chosen target.
        c.pause().stop().destroy();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConnectLogActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void helpItemTogglesPanelAndTitle() throws Exception {
        SelectAppActivity a = open().get();
        View help = a.findViewById(R.id.help_desc);
        Menu menu = shadowOf(a).getOptionsMenu();
        // The menu title is refreshed only by onPrepareOptionsMenu, so the test calls it after
        // each change; with no stored flag the panel starts visible.
        a.onPrepareOptionsMenu(menu);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals("Hide help", menu.getItem(0).getTitle().toString());
        shadowOf(a).clickMenuItem(R.id.help);
        a.onPrepareOptionsMenu(menu);
        assertEquals(View.GONE, help.getVisibility());
        assertEquals("Show help", menu.getItem(0).getTitle().toString());
        // A default of true means this passes only if false was written, and a newly opened
        // activity must start with the panel hidden.
        assertFalse(prefs.getBoolean("select_app_help", true));
        assertEquals(View.GONE, open().get().findViewById(R.id.help_desc).getVisibility());
        // A second click shows the panel again and stores true, which is read with a default of
        // false.
        shadowOf(a).clickMenuItem(R.id.help);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertTrue(prefs.getBoolean("select_app_help", false));
    }
}
