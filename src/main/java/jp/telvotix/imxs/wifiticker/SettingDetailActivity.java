/*
 * Secondary settings screen loaded from R.xml.preference_detail, with an optional ad banner. Five
 * preferences report changes to onPreferenceChange, which hands each key and new value to
 * TickerManager before the value is saved. The banner follows the activity through pause, resume
 * and destroy.
 */
package jp.telvotix.imxs.wifiticker;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.telvotix.imxs.util.AdUtil;
import jp.telvotix.imxs.util.DebugLog;

public class SettingDetailActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    private AdView adView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String TAG = "SettingDetailActivity";
        DebugLog.logDebug(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        try {
            // 単に一応、コンテキストを設定しておく
            setContentView(R.layout.setting_main);

            // XMLから設定Viewを作成
            addPreferencesFromResource(R.xml.preference_detail);

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }

        // Each key must exist in the detail XML. findPreference returns null for a missing key,
        // and registering the listener then throws.
        findPreference("show_ip_address").setOnPreferenceChangeListener(this);
        findPreference("use_non_secure_icon_wep")
                .setOnPreferenceChangeListener(this);
        findPreference("rssi_update").setOnPreferenceChangeListener(this);
        findPreference("hide_notification").setOnPreferenceChangeListener(this);
        findPreference("hide_notification_timing").setOnPreferenceChangeListener(this);

        if (AdUtil.isAdEnabled(this)) {
            // Uses the fixed BANNER size, unlike the SMART_BANNER in SettingActivity.
            adView = AdUtil.createAdView(this, AdSize.BANNER);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.topLinearLayout);
            linearLayout.addView(adView);
            AdRequest adRequest = AdUtil.buildAdRequest(this);
            try {
                adView.loadAd(adRequest);
            } catch (Exception e) {
                DebugLog.logError(e.getMessage());
                // Setting adView to null makes onPause, onResume and onDestroy skip the failed
                // banner.
                adView = null;
            }
        }

    }

    @Override
    public void onDestroy() {
        final String TAG = "SettingDetailActivity";

        DebugLog.logDebug(TAG, "onDestroy()");

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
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
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

    }
}
