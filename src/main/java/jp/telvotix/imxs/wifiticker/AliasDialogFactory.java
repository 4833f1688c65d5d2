/*
 * Builds the alias dialog and saves what the user enters. createDialog inflates the layout and
 * makes this object the Save button's handler. applyEntry must be called with the chosen network
 * before Save is pressed, because it puts the WifiEntry on the alias field as its tag. onClick
 * reads the entry back from there, writes the edited alias and filter flag into it and hands it to
 * the listener.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.telvotix.imxs.util.DebugLog;

public class AliasDialogFactory implements DialogInterface.OnClickListener {
    private Context context;
    private AliasListener listener;

    public AliasDialogFactory(Context context) {
        this.context = context;
    }

    public Dialog createDialog(AliasListener l) {
        // The listener is kept on the factory, so each createDialog call replaces the listener
        // that earlier dialogs will also call.
        listener = l;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alias_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alias_dialog_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.alias_dialog_save, this);
        // Cancel has no handler, so it only closes the dialog and leaves the entry unchanged.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    /**
     * Fills the dialog for the chosen network; the alias field keeps the entry for the save.
     */
    public static void applyEntry(Dialog dialog, WifiEntry entry) {
        EditText alias = (EditText) dialog.findViewById(R.id.alias_name);
        CheckBox filter = (CheckBox) dialog.findViewById(R.id.alias_filter);
        dialog.setTitle(entry.essid);
        alias.setText(entry.aliasName);
        alias.setTag(entry);
        filter.setChecked(entry.filtered);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Dialog d = (Dialog) dialog;
        EditText alias = (EditText) d.findViewById(R.id.alias_name);
        CheckBox filter = (CheckBox) d.findViewById(R.id.alias_filter);
        WifiEntry entry = (WifiEntry) alias.getTag();
        DebugLog.logInfo("save alias for " + entry.essid);
        entry.aliasName = alias.getText().toString();
        entry.filtered = filter.isChecked();
        listener.onAliasSaved(entry);
    }
}
