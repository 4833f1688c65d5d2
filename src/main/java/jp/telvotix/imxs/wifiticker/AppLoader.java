/*
 * Builds the list of targets the notification tap can open and marks the one stored in
 * preferences. The list always begins with the Wi-Fi settings default and three entries for this
 * app, followed by the launcher activities of other installed packages in the order the package
 * manager returns them.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import jp.telvotix.imxs.util.DebugLog;
import jp.telvotix.imxs.util.PrefsHelper;

/**
 * Lists the targets NotificationController.createContentIntent can open. Runs off the main thread.
 */
class AppLoader {

    private final Context context;

    AppLoader(Context context) {
        this.context = context;
    }

    /**
     * Adds the Wi-Fi settings default, this app's own targets, then every launcher activity of
     * other packages. Checks the stored choice and returns its position, or -1 when it is not
     * listed.
     */
    int load(List list) {
        String ownPackage = context.getPackageName();
        list.add(new AppEntry(context.getString(R.string.default_app_package_name),
                context.getString(R.string.default_app_class_name),
                context.getString(R.string.select_app_wifi_settings)));
        // Uses the literal disable_wifi in place of a class name, so this entry is told apart by
        // that string rather than by an activity.
        list.add(new AppEntry(ownPackage, "disable_wifi",
                context.getString(R.string.select_app_disable_wifi)));
        list.add(new AppEntry(ownPackage, ConnectLogActivity.class.getName(),
                context.getString(R.string.select_app_connect_log)));
        list.add(new AppEntry(ownPackage, SettingActivity.class.getName(),
                context.getString(R.string.select_app_settings)));

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            // This app's launcher is SettingActivity, already listed above.
            if (info.activityInfo.packageName.equals(ownPackage)) {
                continue;
            }
            list.add(new AppEntry(info.activityInfo.packageName, info.activityInfo.name,
                    info.loadLabel(pm).toString()));
        }

        PrefsHelper prefs = new PrefsHelper(context);
        // The fallbacks are the same string resources the first entry is built from.
        String packageName = prefs.getStringResource("select_app_package_name",
                R.string.default_app_package_name);
        String className = prefs.getStringResource("select_app_class_name",
                R.string.default_app_class_name);
        // The first entry that matches both package and class wins, so at most one entry is
        // checked. If the stored target is no longer listed, for example after its package is
        // removed, nothing matches and -1 is returned.
        for (int i = 0; i < list.size(); i++) {
            AppEntry entry = (AppEntry) list.get(i);
            if (entry.getPackageName().equals(packageName)
                    && entry.getClassName().equals(className)) {
                entry.setChecked(true);
                DebugLog.logInfo("AppLoader.load() selected:" + i);
                return i;
            }
        }
        return -1;
    }
}
