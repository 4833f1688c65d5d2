/*
 * Robolectric tests of ConnectLogActivity and LogDatabase. Rows are inserted directly, the
 * activity is built with the main looper idled, and each row's date, duration, name and BSSID
 * texts are read from the list adapter. Further tests cover deleting the log, the quote fix run
 * after a package update from an older stored version, and the 256-row cap.
 */
package jp.telvotix.imxs.wifiticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(AppTestRunner.class)
public class ConnectLogActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestRunner.resetSingletons();
        // AsyncTasks run on the calling thread, so loading finishes before open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A zero start or end stands for a missing time in the expected texts below.
     */
    private void add(String essid, String alias, long start, long end) {
        ConnectLogEntry e = new ConnectLogEntry();
        e.essid = essid;
        e.aliasName = alias;
        e.bssid = "00:11:22:33:44:55";
        e.start = start;
        e.end = end;
        new LogDatabase(app).insertEntry(e);
    }

    private ConnectLogActivity open() {
        ConnectLogActivity a = Robolectric.buildActivity(ConnectLogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private String[] row(ConnectLogActivity a, int pos) {
        ListAdapter ad = ((ListView) a.findViewById(R.id.logView)).getAdapter();
        View v = ad.getView(pos, null, null);
        String[] s = new String[4];
        int[] ids = {R.id.date, R.id.time, R.id.name, R.id.bssid};
        for (int i = 0; i < 4; i++) {
            s[i] = ((TextView) v.findViewById(ids[i])).getText().toString();
        }
        return s;
    }

    @Test
    public void listsLogNewestFirst() {
        // Worked rows: Home lasts 3723000 ms, which is 1 h 2 min 3 s and shows as 1:02:03; Work
        // has end 0 and shows -:--:--; Cafe has start 0 and shows No date. An alias that differs
        // from the essid is shown as alias (essid).
        long t = 1700000000000L;
        add("Cafe", "Cafe", 0, 0);
        add("Home", "My home", t, t + 3723000);
        add("Work", "Work", t, 0);
        ConnectLogActivity a = open();
        // Work and Home share start t, and Work, inserted later, comes first; Cafe, inserted
        // first, comes last.
        assertEquals(3, ((ListView) a.findViewById(R.id.logView)).getAdapter().getCount());
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(t));
        assertArrayEquals(new String[]{date, "-:--:--", "Work", "BSSID: 00:11:22:33:44:55"}, row(a, 0));
        assertArrayEquals(new String[]{date, "1:02:03", "My home (Home)", "BSSID: 00:11:22:33:44:55"}, row(a, 1));
        assertArrayEquals(new String[]{"No date", "-:--:--", "Cafe", "BSSID: 00:11:22:33:44:55"}, row(a, 2));
    }

    @Test
    public void deleteLogEmptiesLogAndCloses() {
        add("Home", "Home", 1, 2);
        ConnectLogActivity a = open();
        shadowOf(a).clickMenuItem(R.id.delete_log);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertTrue(new LogDatabase(app).queryEntries(null, null).isEmpty());
    }

    @Test
    public void packageReplacedFromOldVersionFixesQuotesOnce() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Stored version 1204 makes the replaced-package broadcast set need_fix_log_db; opening
        // the activity strips the quotes from essid and alias, clears the flag and stores version
        // 1300.
        prefs.edit().putInt("version_code", 1204).commit();
        // The fix runs over a row with null essid as well, without failing the open.
        add(null, "", 1, 2);
        add("\"Home\"", "\"My home\"", 1, 2);
        add("\"Cafe\"", "\"Cafe\"", 1, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("need_fix_log_db", false));
        ConnectLogActivity a = open();
        assertEquals("Cafe", row(a, 0)[2]);
        assertEquals("My home (Home)", row(a, 1)[2]);
        assertFalse(prefs.getBoolean("need_fix_log_db", true));
        assertEquals(1300, prefs.getInt("version_code", 0));
    }

    @Test
    public void packageReplacedFromNewVersionLeavesLogAlone() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With 1205 stored, the broadcast leaves the quoted names as they are.
        prefs.edit().putInt("version_code", 1205).commit();
        add("\"Home\"", "\"Home\"", 1, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"Home\"", row(open(), 0)[2]);
    }

    @Test
    public void logKeepsNewest256() {
        // 260 rows go in; the newest 256 stay, so ap1 to ap4 are gone and ap5 is the oldest left.
        for (int i = 1; i <= 260; i++) {
            add("ap" + i, "ap" + i, i, i);
        }
        List logs = new LogDatabase(app).queryEntries(null, null);
        assertEquals(256, logs.size());
        assertEquals("ap260", ((ConnectLogEntry) logs.get(0)).essid);
        assertEquals("ap5", ((ConnectLogEntry) logs.get(255)).essid);
    }
}
