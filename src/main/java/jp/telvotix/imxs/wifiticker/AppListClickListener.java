/*
 * Handles taps on the app selection list. A tap moves the one checked AppEntry from the activity's
 * selectedPosition to the tapped row, redraws the list, saves the chosen package and class names
 * to preferences, and turns on the tapped row's radio button. It shares selectedPosition and
 * appList with SelectAppActivity and AppLoaderTask. Long presses are consumed without any other
 * effect.
 */
package jp.telvotix.imxs.wifiticker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import jp.telvotix.imxs.util.DebugLog;
import jp.telvotix.imxs.util.PrefsHelper;

class AppListClickListener
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    final SelectAppActivity activity;

    AppListClickListener(SelectAppActivity activity){
        this.activity = activity;
    }

    // LISTENERS //////////////////////////////////////////
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // when list item clicked

        DebugLog.logInfo("onItemClick()");

        // selectedPosition moves to the tapped row before any row changes, so it names the new row
        // even if unchecking the old one fails.
        int prevPosition = activity.selectedPosition;
        activity.selectedPosition = position;

        DebugLog.logInfo("  prevPosition   :" + prevPosition);
        DebugLog.logInfo("  clickedPosition:" + position);
        AppEntry prevAppEntry;
        AppEntry selectedAppEntry;

        // unselect previous row
        try{
            // The lookup throws when prevPosition is outside appList; the error is only logged and
            // the new selection still goes ahead.
            prevAppEntry = (AppEntry) activity.appList.get(prevPosition);
            prevAppEntry.setChecked(false);
        }catch (Exception e){
            DebugLog.logError(e.getMessage());
        }

        // select clicked item
        try{
            // A failure here returns before preferences are written, so the stored choice stays as
            // it was even though selectedPosition has already moved.
            selectedAppEntry = (AppEntry) activity.appList.get(position);
            selectedAppEntry.setChecked(true);
        }catch (Exception e){
            DebugLog.logError(e.getMessage());
            return;
        }

        ListView listView = (ListView) parent;
        // Redraws the rows from their AppEntry, since the previous row may still be drawn with its
        // radio on.
        listView.invalidateViews();

        // store selected item to PrefsHelper
        PrefsHelper prefsHelper = new PrefsHelper(activity);
        // Package and class name are written together under fixed keys, so a reader of these keys
        // gets both halves of one choice.
        prefsHelper.putString("select_app_package_name", selectedAppEntry.getPackageName());
        prefsHelper.putString("select_app_class_name", selectedAppEntry.getClassName());

        // Checking the tapped row's radio directly makes the mark show at once; the null check
        // covers a row layout without a radio_button view.
        View radioLayout = view.findViewById(R.id.radio_button);
        if(radioLayout != null){
            RadioButton radioButton = (RadioButton) radioLayout;
            radioButton.setChecked(true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        DebugLog.logInfo("onItemLongClick()");
        AppEntry appEntry = null;
        try{
            appEntry = (AppEntry) activity.appList.get(position);
        }catch (Exception e){
            DebugLog.logError(e.getMessage());
            return true;
        }
        // Returning true consumes the long press, so the normal item click does not also fire for
        // it.
        return true;
    }

}
