/*
 * After an update of this app, records the new version code in preferences. When the version
 * stored before the update is at or below a fixed threshold, it also sets the need_fix_log_db flag
 * for later handling.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.telvotix.imxs.util.DebugLog;
import jp.telvotix.imxs.util.PrefsHelper;

public class MyPackageReplacedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        DebugLog.logDebug("MyPackageReplacedReceiver.onReceive()");
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null || !action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        // If the package lookup fails, 0 is stored as the version code.
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }

        PrefsHelper prefs = new PrefsHelper(context);
        // Falls back to the version_code_default resource when no version code has been stored
        // yet.
        int oldVersionCode = prefs.getIntegerResource("version_code", R.integer.version_code_default);
        prefs.putInt("version_code", versionCode);

        if (oldVersionCode <= 1204) {
            prefs.putBoolean("need_fix_log_db", true);
            DebugLog.logInfo("KEY_NEED_FIX_LOG_DB flag is set");
        }

	}
}
