/*
 * Main settings screen built from R.xml.preference. Seven keyed preferences share one
 * SettingClickListener, and three toggles report changes through onPreferenceChange to
 * TickerManager. The package-private on...Click methods open other screens, a web help page or
 * managed dialogs, with dialogs created by id through showDialog and onCreateDialog. onDonateClick
 * lazily creates a BillingService and registers a SettingBillingObserver with PurchaseDispatcher.
 * refreshPurchaseState turns ads off when the local purchase database holds one of three donation
 * product ids, and turns them on otherwise.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.telvotix.imxs.billing.BillingService;
import jp.telvotix.imxs.billing.PurchaseDatabase;
import jp.telvotix.imxs.billing.PurchaseDispatcher;
import jp.telvotix.imxs.billing.PurchaseObserver;
import jp.telvotix.imxs.util.AdUtil;
import jp.telvotix.imxs.util.DebugLog;
import jp.telvotix.imxs.util.PrefsHelper;

public class SettingActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; each value
     * must stay distinct.
     */
    static final int DIALOG_ID_VERSION = 0;
    static final int DIALOG_ID_DONATE = 1;
    static final int DIALOG_ID_THANKS = 2;
    static final int DIALOG_ID_BILLING_NOT_SUPPORTED = 3;
    static final int DIALOG_ID_BILLING_CANNOT_CONNECT = 4;

    /**
     * Set together with billingService and handler on the first donate click and null before that.
     * onDestroy passes it to clearListener in either case.
     */
    private PurchaseObserver purchaseObserver;
    BillingService billingService;
    private Handler handler;

    private AdView adView = null;

    /**
     * Called from onPrepareDialog each time the donate dialog is about to show; it only logs.
     */
    private void prepareDonateDialog(Dialog dialog, Bundle args) {
        DebugLog.logDebug(TAG, "prepareDonateDialog()");

        // NOP

    }

    /**
     * 寄付済みかどうかを判定する
     * Determine whether the user make donations or not
     * @return true:寄付済み, false:未寄付
     */
    private boolean checkPurchasedState2() {
        final String TAG = "SettingActivity";

        DebugLog.logDebug(TAG, "checkPurchasedState()");

        boolean isPurchased = false;

        // Locks the PurchaseDatabase class object, so any other block that locks the same class
        // waits while this one opens, reads and closes the database.
        synchronized (PurchaseDatabase.class) {
            PurchaseDatabase mPurchaseDatabase = null;
            Cursor cursor = null;
            mPurchaseDatabase = new PurchaseDatabase(this);
            cursor = mPurchaseDatabase.query();
            // No cursor is treated as "no purchases": the database is closed and false is
            // returned.
            if (cursor == null) {
                mPurchaseDatabase.close();
                return isPurchased;
            }

            try {
                // Throws if the query has no _id column; the finally block still closes both the
                // cursor and the database.
                final int productIdCol = cursor.getColumnIndexOrThrow("_id");
                String[] donationProductIds = DonationProducts.donationProductIds;
                // Stops at the first row whose _id equals any of the first three donation ids. For
                // example, rows "x" then donationProductIds[1] give true on the second row. The
                // array needs at least three entries.
                while (cursor.moveToNext()) {
                    final String productId = cursor.getString(productIdCol);
                    DebugLog.logInfo(TAG, "  productId:" + productId);
                    if (donationProductIds[0].equals(productId)) {
                        isPurchased = true;
                        break;
                    }
                    if (donationProductIds[1].equals(productId)) {
                        isPurchased = true;
                        break;
                    }
                    if (donationProductIds[2].equals(productId)) {
                        isPurchased = true;
                        break;
                    }
                }
            } finally {
                cursor.close();
                mPurchaseDatabase.close();
            }
        }

        DebugLog.logInfo(TAG, "purchasedState = " + isPurchased);
        return isPurchased;

    }

    /**
     * Opens the access point list screen; returning true marks the click as handled.
     */
    final boolean onFilterAndAliasClick(Preference preference) {
        Intent intent = new Intent(this, AccessPointListActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * 寄付項目のリストを表示する
     * Display lists for donation items
     */
    private Dialog createDonateDialog(Bundle args) {
        DebugLog.logDebug(TAG, "createDonateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] strDonateArray = getResources().getStringArray(R.array
                .donate_items);

        builder.setTitle(R.string.donate);
        // Each array entry becomes one row, and a tap reports its row index to donateItemListener.
        builder.setItems(strDonateArray, donateItemListener);

        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Built by a field initializer during construction, before onCreate runs, with this activity
     * as its argument.
     */
    private DialogInterface.OnClickListener donateItemListener =
            new SettingDialogClickListener(this);

    /**
     * Enable or disable ads according to the purchase database.
     */
    final void refreshPurchaseState() {
        // Handles four cases. Purchased with ads on: ads are turned off and a thanks toast is
        // shown. Purchased with ads off: nothing changes. Not purchased with ads on: nothing
        // changes. Not purchased with ads off: ads are turned back on. adView is passed as it
        // stands, which is null when no banner was built in onCreate.
        DebugLog.logDebug(TAG, "doReflectPurchasedDatabase()");
        boolean enabled = AdUtil.isAdEnabled(this);
        if (checkPurchasedState2()) {
            DebugLog.logInfo("disabling Ads...");
            if (enabled) {
                AdUtil.setAdEnabled(this, adView, false);
                Toast.makeText(this, R.string.thanks_for_donation,
                        Toast.LENGTH_LONG).show();
            } else {
                DebugLog.logInfo("already disabled.");
            }
        } else {
            DebugLog.logInfo("enabling Ads...");
            if (enabled) {
                DebugLog.logInfo("already enabled.");
            } else {
                AdUtil.setAdEnabled(this, adView, true);
            }
        }
    }

    // 詳細設定画面をオープンする
    final boolean onDetailSettingsClick(Preference preference) {
        Intent intent = new Intent(this, SettingDetailActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * The dialog has no title or buttons; its whole content comes from the thanks layout.
     */
    private Dialog createThanksDialog(Bundle args) {
        LayoutInflater factory = getLayoutInflater();
        final View inputView = factory.inflate(R.layout.thanks_dialog,
                (ViewGroup) findViewById(R.id.thanks_dialog));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inputView);
        return builder.create();
    }

    final boolean onShowLogClick(Preference preference) {
        Intent intent = new Intent(this, ConnectLogActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * ACTION_VIEW with a web address lets the system choose a handler. startActivity throws
     * ActivityNotFoundException if none exists.
     */
    final boolean onHelpClick(Preference preference) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.app-home.example/wifiticker/"));
        startActivity(intent);
        return true;
    }

    /**
     * 課金サービスがサポートされていないデバイスのために
     * 警告ダイアログを表示する
     * Display warnings for device not supported
     */
    private Dialog createBillingNotSupportedDialog(Bundle args) {
        DebugLog.logDebug(TAG, "createBillingNotSupportDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, with a single OK button whose null listener only dismisses the dialog.
        builder.setTitle(R.string.billing_not_supported_title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(R.string.billing_not_supported_message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    /**
     * 課金サービスに接続できなかった場合の
     * 警告ダイアログを表示する
     * Display warning for cannot connect to billing service
     */
    private Dialog createBillingCannotConnectDialog(Bundle args) {
        DebugLog.logDebug(TAG, "createBillingCanNotConnectDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Same form as the not-supported warning, with its own title and message.
        builder.setTitle(R.string.cannot_connect_title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(R.string.cannot_connect_message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    /**
     * Class-level tag; checkPurchasedState2 shadows it with a local holding the same text.
     */
    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * バージョンダイアログを表示する
     * Display version dialog
     */
    private Dialog createVersionDialog(Bundle args) {

        LayoutInflater factory = getLayoutInflater();
        final View inputView = factory.inflate(R.layout.version_dialog,
                (ViewGroup) findViewById(R.id.version_dialog));

        TextView vw = (TextView) inputView.findViewById(R.id.version);
        // If the package lookup fails, the error is only logged and the empty string is shown.
        String versionName = "";
        try {
            String packageName = getPackageName();
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = pi.versionName;
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        vw.setText(versionName);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inputView);
        return builder.create();

    }

    /**
     * Managed dialogs are created once by onCreateDialog and then reused, so the version text is
     * read only on the first show.
     */
    final boolean onShowVersionClick(Preference preference) {
        showDialog(DIALOG_ID_VERSION);
        return true;
    }

    final boolean onDonateClick(Preference preference) {
        // BillingServiceを作成
        if (billingService == null) {
            billingService = new BillingService();
            billingService.setContext(this);

            // Created here on the UI thread and handed to the observer.
            handler = new Handler();

            purchaseObserver = new SettingBillingObserver(this, handler);
            // The matching clearListener call is in onDestroy.
            PurchaseDispatcher.setListener(purchaseObserver);
        }

        DebugLog.logInfo(TAG, "call BillingServier.checkBillingSupported()");
        // Only the unsupported case is handled here; when billing is supported, this method does
        // nothing more.
        if (!billingService.checkBillingSupported()) {
            // 課金サービス未サポート
            showDialog(DIALOG_ID_BILLING_NOT_SUPPORTED);
        }

        return true;
    }

    private Preference.OnPreferenceClickListener preferenceClickListener =
            new SettingClickListener(this);

    final boolean onNotificationActionClick(Preference preference) {
        Intent intent = new Intent(this, SelectAppActivity.class);
        startActivity(intent);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logDebug(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        try {
            // 一応、コンテキスト設定
            setContentView(R.layout.setting_main);

            // XMLから設定Viewを作成
            addPreferencesFromResource(R.xml.preference);

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            // Returning early skips the preference lookups below, because with no preferences
            // loaded findPreference would return null.
            return;
        }

        PreferenceScreen pref;

        // Every key must exist in R.xml.preference. A missing key makes findPreference return
        // null, and the next call throws.
        pref = (PreferenceScreen) findPreference("notification_action");
        pref.setOnPreferenceClickListener(preferenceClickListener);
        pref = (PreferenceScreen) findPreference("filter_and_alias");
        pref.setOnPreferenceClickListener(preferenceClickListener);
        pref = (PreferenceScreen) findPreference("detail_settings");
        pref.setOnPreferenceClickListener(preferenceClickListener);
        pref = (PreferenceScreen) findPreference("show_connect_log");
        pref.setOnPreferenceClickListener(preferenceClickListener);
        pref = (PreferenceScreen) findPreference("version");
        pref.setOnPreferenceClickListener(preferenceClickListener);
        pref = (PreferenceScreen) findPreference("donate");
        pref.setOnPreferenceClickListener(preferenceClickListener);
        pref = (PreferenceScreen) findPreference("help");
        pref.setOnPreferenceClickListener(preferenceClickListener);

        // Changes to these three preferences go to onPreferenceChange and on to TickerManager.
        findPreference("connecting_ticker").setOnPreferenceChangeListener(
                this);
        findPreference("connected_ticker").setOnPreferenceChangeListener(this);
        findPreference("connect_log").setOnPreferenceChangeListener(this);

        // Saves the installed versionCode when it differs from the stored one, with
        // R.integer.version_code_default as the default. For example, stored 5 and installed 6
        // writes 6. Failures are only logged.
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            int versionCode = info.versionCode;
            PrefsHelper prefs = new PrefsHelper(this);
            int prevCode =
                    prefs.getIntegerResource("version_code", R.integer
                            .version_code_default);
            if (versionCode != prevCode) {
                // バージョンを更新する
                prefs.putInt("version_code", versionCode);
                DebugLog.logInfo("Save Version Code: " + versionCode);
            }
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }

        // SMART_BANNER adapts to the screen width. On a loadAd failure, adView is set to null so
        // that the later lifecycle calls skip it.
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

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        DebugLog.logDebug(TAG, "onCreateDialog()");

        Dialog dialog = null;
        // An unknown id leaves dialog null, so showDialog with that id shows nothing.
        switch (id) {
            case DIALOG_ID_VERSION:
                dialog = createVersionDialog(args);
                break;
            case DIALOG_ID_DONATE:
                dialog = createDonateDialog(args);
                break;
            case DIALOG_ID_THANKS:
                dialog = createThanksDialog(args);
                break;
            case DIALOG_ID_BILLING_NOT_SUPPORTED:
                dialog = createBillingNotSupportedDialog(args);
                break;
            case DIALOG_ID_BILLING_CANNOT_CONNECT:
                dialog = createBillingCannotConnectDialog(args);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug(TAG, "onDestroy()");

        // Runs even if donate was never clicked, in which case purchaseObserver is still null.
        PurchaseDispatcher.clearListener(purchaseObserver);

        // Billing is unbound only if a donate click created the service.
        if (billingService != null) {
            DebugLog.logInfo(TAG, "call BillingService.unbind()");
            billingService.unbind();
        }

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets no special handling; every key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        DebugLog.logInfo("onPreferenceChange()");

        String key = preference.getKey();
        TickerManager.getInstance(this).handleNetworkEvent(key, newValue);

        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        DebugLog.logDebug(TAG, "onPrepareDialog");
        // Only the donate dialog gets preparation; other ids are shown as they were created.
        switch (id) {
            case DIALOG_ID_DONATE:
                prepareDonateDialog(dialog, args);
                break;
            default:
                // NOP
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

    }
}
