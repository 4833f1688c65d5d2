/*
 * Screen listing the configured Wi-Fi networks, with alias editing, a toggleable help panel and an
 * optional banner ad. The list is filled once per instance, tracked by listLoaded. onResume loads
 * it directly if Wi-Fi is on and otherwise shows dialog 2, while onRestoreInstanceState can
 * instead rebuild it from a saved bundle. Helper objects constructed with this activity handle
 * item clicks, dialog results, broadcasts and refreshes. The ap_list_help preference decides
 * whether the help panel is shown and which title the help menu item gets.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import jp.telvotix.imxs.util.AdUtil;
import jp.telvotix.imxs.util.DebugLog;
import jp.telvotix.imxs.util.PrefsHelper;

public class AccessPointListActivity extends Activity {

    /**
     * Backing list shared with the adapter; it is filled in place so the adapter keeps the same
     * reference, and notifyDataSetChanged must follow every change.
     */
    ArrayList accessPoints;
    AccessPointAdapter adapter;

    private AdView adView;
    /**
     * onDestroy removes any pending refreshTask from this handler.
     */
    Handler handler = new Handler();

    WifiManager wifiManager;

    /**
     * True once accessPoints has been filled for this instance; it keeps onResume and
     * onRestoreInstanceState from loading twice.
     */
    private boolean listLoaded;

    private AliasListener aliasListener = new AliasSaveListener(this);
    private EnableResultListener wifiDialogListener = new WifiEnableListener(this);

    /**
     * Must be registered before disableWiFi runs, since unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);

    Runnable refreshTask = new RefreshTask(this);

    /**
     * Fills the list before switching Wi-Fi off, stops listening for Wi-Fi broadcasts, and shows
     * the toast only when setWifiEnabled(false) reports success.
     */
    final void disableWiFi() {
        new WifiNetworkList(this).loadConfiguredNetworks(this.accessPoints);
        this.listLoaded = true;
        adapter.notifyDataSetChanged();
        unregisterReceiver(wifiReceiver);
        if (wifiManager == null) {
            DebugLog.logError("Can not get WifiManager.");
        } else {
            if (wifiManager.setWifiEnabled(false)) {
                Toast.makeText(this, R.string.wifi_disable_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Flips the ap_list_help preference and the panel visibility together, so onPrepareOptionsMenu
     * shows the matching title the next time the menu opens.
     */
    private void toggleHelp() {
        LinearLayout helpDesc = (LinearLayout) findViewById(R.id.help_desc);
        PrefsHelper preferences = new PrefsHelper(this);
        boolean isHelpShown = preferences.getBooleanResource("ap_list_help",
                R.bool.ap_list_help_default);
        if (isHelpShown) {
            helpDesc.setVisibility(View.GONE);
            preferences.putBoolean("ap_list_help", false);
        } else {
            helpDesc.setVisibility(View.VISIBLE);
            preferences.putBoolean("ap_list_help", true);
        }
    }


    /**
     * Returns null when args is null; the managed dialog built here is reused, and its contents
     * for each entry are set in prepareAliasDialog.
     */
    protected Dialog createAliasDialog(Bundle args) {
        DebugLog.logInfo("onCreateAliasNameDialog()");
        Dialog dialog = null;
        if (args == null) {
            DebugLog.logError("onCreateAliasNameDialog args is null.");
            return dialog;
        }
        dialog = new AliasDialogFactory(this).createDialog(this.aliasListener);
        return dialog;
    }

    /**
     * Rebuilds a WifiEntry from the bundle keys essid, alias, id and filtered and applies it to
     * the dialog; a missing essid aborts, while absent keys give a null alias, id 0 and filtered
     * false.
     */
    protected void prepareAliasDialog(Dialog dialog, Bundle args) {
        DebugLog.logInfo("onPrepareAliasNameDialog()");
        if (dialog == null) {
            DebugLog.logError("onCreateAliasNameDialog dialog is null.");
            return;
        }
        if (args == null) {
            DebugLog.logError("onCreateAliasNameDialog args is null.");
            return;
        }
        String essid = args.getString("essid");
        if (essid == null) {
            DebugLog.logError("essid is null.");
            return;
        }
        WifiEntry entry = new WifiEntry(essid);
        entry.aliasName = args.getString("alias");
        entry.rowId = args.getInt("id");
        entry.filtered = args.getBoolean("filtered");
        AliasDialogFactory.applyEntry(dialog, entry);
    }

    protected Dialog createWifiEnableDialog(Bundle args) {
        DebugLog.logInfo("onCreateWifiEnableDialog()");
        return new WifiEnableDialog(this).createDialog(this.wifiDialogListener);
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logInfo("onCreate()");
        super.onCreate(savedInstanceState);
        // On failure the error text is shown and finish is requested.
        try {
            setContentView(R.layout.ap_list_main);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }

        this.accessPoints = new ArrayList();
        listLoaded = false;

        ListView lv = (ListView) findViewById(R.id.listView);
        this.adapter = new AccessPointAdapter(this, R.layout.ap_list_row, this.accessPoints);
        lv.setAdapter(this.adapter);

        // One listener object serves both short and long item clicks.
        AccessPointClickListener listener = new AccessPointClickListener(this);
        lv.setOnItemClickListener(listener);
        lv.setOnItemLongClickListener(listener);

        // The panel starts visible or hidden according to the stored ap_list_help flag, falling
        // back to the boolean resource default.
        LinearLayout helpDesc = (LinearLayout) findViewById(R.id.help_desc);
        PrefsHelper preferences = new PrefsHelper(this);
        boolean isHelpShown = preferences.getBooleanResource("ap_list_help",
                R.bool.ap_list_help_default);
        if (isHelpShown) {
            helpDesc.setVisibility(View.VISIBLE);
        } else {
            helpDesc.setVisibility(View.GONE);
        }

        if (AdUtil.isAdEnabled(this)) {
            this.adView = AdUtil.createAdView(this, AdSize.BANNER);
            LinearLayout layout = (LinearLayout) findViewById(R.id.topLinearLayout);
            layout.addView(this.adView);
            AdRequest req = AdUtil.buildAdRequest(this);
            // A failed ad load nulls adView, so the later pause, resume and destroy calls skip it.
            try {
                this.adView.loadAd(req);
            } catch (Exception e) {
                DebugLog.logError(e.getMessage());
                this.adView = null;
            }
        }

        // Without a WifiManager the screen closes, since onResume reads the Wi-Fi state through
        // it.
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wifiManager == null) {
            DebugLog.logError("Can not get WifiManager.");
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        DebugLog.logInfo("onCreateDialog()");
        Dialog dialog = null;
        // Dialog ids: 1 is the alias editor and 2 is the prompt to enable Wi-Fi; any other id
        // yields null.
        switch (id) {
            case 1:
                dialog = createAliasDialog(args);
                break;
            case 2:
                dialog = createWifiEnableDialog(args);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.layout.ap_list_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        DebugLog.logInfo("onDestroy()");

        // Notifies TickerManager with a filter_and_alias event as the screen closes.
        TickerManager.getInstance(this).handleNetworkEvent("filter_and_alias", null);

        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help:
                toggleHelp();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        DebugLog.logInfo("onPrepareDialog()");
        switch (id) {
            case 1:
                prepareAliasDialog(dialog, args);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = null;
        try {
            // getItem throws when the inflated menu is empty; the title update is then skipped.
            item = menu.getItem(0);
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
            return true;
        }
        PrefsHelper preferences = new PrefsHelper(this);
        boolean isHelpShown = preferences.getBooleanResource("ap_list_help",
                R.bool.ap_list_help_default);
        if (isHelpShown) {
            item.setTitle(R.string.hide_help);
        } else {
            item.setTitle(R.string.show_help);
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        DebugLog.logInfo("onRestoreInstanceState()");

        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs before onResume, so a restored list sets listLoaded and
        // spares onResume both a fresh load and the enable-Wi-Fi dialog.
        if (!this.listLoaded && savedInstanceState.getBoolean("is_saved")) {
            new WifiNetworkList(this).restoreFromBundle(this.accessPoints, savedInstanceState);
            listLoaded = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        DebugLog.logInfo("onResume()");
        super.onResume();

        if (this.adView != null) {
            this.adView.resume();
        }

        if (!listLoaded) {
            // Any state other than enabled, including enabling, shows dialog 2 instead of loading.
            int state = wifiManager.getWifiState();
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                new WifiNetworkList(this).loadConfiguredNetworks(accessPoints);
                listLoaded = true;
                adapter.notifyDataSetChanged();
            } else {
                this.showDialog(2, null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DebugLog.logInfo("onSaveInstanceState()");
        // Does not call super.onSaveInstanceState().
        if (!outState.getBoolean("is_saved")) {
            new WifiNetworkList(this).saveToBundle(accessPoints, outState);
            outState.putBoolean("is_saved", true);
        }
    }
}
