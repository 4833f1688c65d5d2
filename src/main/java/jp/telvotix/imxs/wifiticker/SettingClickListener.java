/*
 * Routes preference taps by key to the matching SettingActivity handler and returns that handler's
 * result. The result tells the preference framework whether the click was handled.
 */
package jp.telvotix.imxs.wifiticker;

import android.preference.Preference;

class SettingClickListener implements Preference.OnPreferenceClickListener {
    final SettingActivity activity;

    SettingClickListener(SettingActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if(key.equals("filter_and_alias")) {
            // Each branch matches the preference key exactly and hands the whole Preference to the
            // handler.
            return activity.onFilterAndAliasClick(preference);
        }
        else if(key.equals("show_connect_log")) {
            // show logs
            return activity.onShowLogClick(preference);
        }
        else if(key.equals("version")) {
            return activity.onShowVersionClick(preference);
        }
        else if(key.equals("help")) {
            return activity.onHelpClick(preference);
        }
        else if(key.equals("donate")) {
            return activity.onDonateClick(preference);
        }
        else if(key.equals("notification_action")) {
            // notification action
            return activity.onNotificationActionClick(preference);
        }
        else if(key.equals("detail_settings")) {
            return activity.onDetailSettingsClick(preference);
        }
        // Unknown keys end here and are reported as handled, so the preference's own default click
        // action does not run.
        return true;
    }

}
