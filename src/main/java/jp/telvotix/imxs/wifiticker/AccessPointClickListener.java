/*
 * Opens the alias dialog (id 1) for the tapped network on both a tap and a long tap, packing the
 * entry's values into the dialog arguments.
 */
package jp.telvotix.imxs.wifiticker;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import jp.telvotix.imxs.util.DebugLog;

class AccessPointClickListener
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    final AccessPointListActivity activity;

    AccessPointClickListener(AccessPointListActivity activity) {
        this.activity = activity;
    }

    private void showAliasDialog(int position) {
        WifiEntry entry;
        // Any failure to fetch the entry, such as a position outside activity.accessPoints, is
        // logged and no dialog opens.
        try {
            entry = (WifiEntry) activity.accessPoints.get(position);
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
            return;
        }
        // Keys read back by prepareAliasDialog.
        Bundle args = new Bundle();
        args.putString("essid", entry.essid);
        args.putString("alias", entry.aliasName);
        args.putInt("id", entry.rowId);
        args.putBoolean("filtered", entry.filtered);
        activity.showDialog(1, args);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        DebugLog.logInfo("onItemClick()");
        showAliasDialog(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        DebugLog.logInfo("onItemLongClick()");
        showAliasDialog(position);
        // Returning true consumes the long tap, so it does not also count as a plain click.
        return true;
    }
}
