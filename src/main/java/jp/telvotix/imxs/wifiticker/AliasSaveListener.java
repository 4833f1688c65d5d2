/*
 * Writes a saved alias to the Wi-Fi database, inserting a row when none exists for the SSID and
 * updating it otherwise. It then reads the row back, copies its alias, filter flag and row id into
 * every list entry with the same SSID, and refreshes the adapter.
 */
package jp.telvotix.imxs.wifiticker;

import jp.telvotix.imxs.util.DebugLog;

class AliasSaveListener implements AliasListener {

    final AccessPointListActivity activity;

    AliasSaveListener(AccessPointListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAliasSaved(WifiEntry entry) {
        DebugLog.logInfo("onAliasSaved() " + entry.essid);
        WifiDatabaseHelper dbh = new WifiDatabaseHelper(activity);
        if (dbh.queryByEssid(entry.essid) == null) {
            dbh.insertWifi(entry);
        } else {
            dbh.updateWifi(entry);
        }
        WifiRecord saved = dbh.queryByEssid(entry.essid);
        for (Object o : activity.accessPoints) {
            WifiEntry item = (WifiEntry) o;
            if (item.essid.equals(entry.essid)) {
                item.aliasName = saved.aliasName;
                item.filtered = saved.filtered;
                item.rowId = saved.rowId;
            }
        }
        activity.adapter.notifyDataSetChanged();
    }
}
