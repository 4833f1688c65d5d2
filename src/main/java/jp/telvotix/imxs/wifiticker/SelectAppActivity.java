/*
 * Shows a single-choice list filled by a loader task that runs on a background thread, with a
 * collapsible help panel and an optional ad banner. onCreate binds an empty list to
 * AppListAdapter, hides the ListView and starts loaderThread. handler, appList, selectedPosition
 * and viewUpdateTask are package-visible and shared with the helper objects built with this
 * activity. The help panel's visibility is stored in preferences and drives both the panel and the
 * menu title. When the screen is destroyed, TickerManager is told that the notification_action
 * setting may have changed.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import jp.telvotix.imxs.util.AdUtil;
import jp.telvotix.imxs.util.DebugLog;
import jp.telvotix.imxs.util.PrefsHelper;

public class SelectAppActivity extends Activity {

    private AppListAdapter adapter;
    private Thread loaderThread;
    /**
     * One loader task per activity instance, run on loaderThread at the end of onCreate.
     */
    private Runnable loaderTask = new AppLoaderTask(this);
    /**
     * Package-visible, unlike the private fields, so classes in this package that are built with
     * this activity can reach it.
     */
    int selectedPosition;
    /**
     * Raw-typed list, created empty in onCreate and handed to the adapter as its backing data.
     */
    List appList;
    /**
     * Created in onCreate on the UI thread, so it is bound to the main looper, and work posted to
     * it runs there.
     */
    Handler handler;
    Runnable viewUpdateTask = new ViewUpdateTask(this);
    private AdView adView;

    /**
     * Flips the persisted help flag and applies the new state to the panel. If no value has been
     * saved yet, the default is R.bool.select_app_help_default. For example, a stored true hides
     * the panel and stores false.
     */
    private void toggleHelp() {
        LinearLayout help_desc = (LinearLayout) findViewById(R.id.help_desc);
        PrefsHelper prefs = new PrefsHelper(this);
        boolean visible = prefs.getBooleanResource("select_app_help",
                R.bool.select_app_help_default);
        if (visible) {
            help_desc.setVisibility(View.GONE);
            prefs.putBoolean("select_app_help", !visible);
        } else {
            help_desc.setVisibility(View.VISIBLE);
            prefs.putBoolean("select_app_help", !visible);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.select_app_main);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }

        ListView lv = (ListView) findViewById(R.id.listView);
        appList = new ArrayList<>();
        adapter = new AppListAdapter(this, R.layout.app_list_row, appList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AppListClickListener(this));
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The list starts hidden while the loader thread runs.
        lv.setVisibility(View.GONE);

        // ヘルプが最小化・最大化されていたら、それを復元する
        // Restore help description view from minimized/maximized status
        LinearLayout help_desc = (LinearLayout) findViewById(R.id.help_desc);
        PrefsHelper prefs = new PrefsHelper(this);
        boolean visible = prefs.getBooleanResource("select_app_help",
                R.bool.select_app_help_default);
        if (visible) {
            help_desc.setVisibility(View.VISIBLE);
        } else {
            help_desc.setVisibility(View.GONE);
        }

        // The banner is added only when ads are enabled. If loadAd throws, adView is set to null
        // so that onPause, onResume and onDestroy skip it.
        if (AdUtil.isAdEnabled(this)) {
            adView = AdUtil.createAdView(this, AdSize.SMART_BANNER);
            LinearLayout layout =
                    (LinearLayout) findViewById(R.id.topLinearLayout);
            layout.addView(adView);
            AdRequest adRequest = AdUtil.buildAdRequest(this);
            try {
                adView.loadAd(adRequest);
            } catch (Exception e) {
                DebugLog.logError(e.getMessage());
                adView = null;
            }
        }

        // アプリ列挙は別スレッドで実行する
        // Perform application listing on another thread
        handler = new Handler();
        // handler is assigned before this thread starts, so anything the loader posts finds it
        // already set.
        loaderThread = new Thread(loaderTask);
        loaderThread.start();

    }

    /**
     * リソースやメモリを解放する
     * Release resources and memory.
     */
    @Override
    public void onDestroy() {
        DebugLog.logInfo("onDestroy()");
        try {
            // Waits up to 5 seconds for the loader to finish. After a timeout, destruction carries
            // on while the thread may still be running.
            loaderThread.join(5000);
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        // Drops any queued viewUpdateTask so it cannot run after the activity is destroyed.
        handler.removeCallbacks(viewUpdateTask);

        // 通知アクションの設定変更をTickerManagerに通知する
        TickerManager.getInstance(this).handleNetworkEvent(
                "notification_action", null);

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * オプションメニュー設定のため、プラットフォームから呼び出された際に呼び出される
     * Called when invoked from platform to set option menu options.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.select_app_menu, menu);
        return true;
    }

    /**
     * オプションメニューが選択された際に呼び出される
     * Called when an option menu is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item is handled here; every item still falls through to the superclass
        // result.
        switch (item.getItemId()) {
            case R.id.help:
                toggleHelp();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

    }

    /**
     * オプションメニューを再作成するため、プラットフォームより呼び出される
     * Called from platform for recreating option menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The help toggle is expected as the first menu entry. If the menu has no items, the
        // exception is logged and true is returned, so the menu still shows.
        MenuItem item = null;
        try {
            item = menu.getItem(0);
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
            return true;
        }

        PrefsHelper prefs = new PrefsHelper(this);
        boolean visible = prefs.getBooleanResource("select_app_help",
                R.bool.select_app_help_default);
        // The title offers the opposite of the current state: "hide" while the panel is visible,
        // "show" while it is hidden.
        if (visible) {
            item.setTitle(R.string.hide_help);
        } else {
            item.setTitle(R.string.show_help);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

}
