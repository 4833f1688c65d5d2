/*
 * Runnable posted once the app list has loaded. It hides the progress layout and shows the list
 * view of SelectAppActivity.
 */
package jp.telvotix.imxs.wifiticker;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.telvotix.imxs.util.DebugLog;

class ViewUpdateTask implements Runnable {

    final SelectAppActivity activity;
    ViewUpdateTask(SelectAppActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        DebugLog.logInfo("ViewUpdater.run()");
        LinearLayout progressBar = (LinearLayout)
                activity.findViewById(R.id.progress);
        // GONE removes the progress block from the layout, so the list takes its space.
        progressBar.setVisibility(View.GONE);

        ListView lv = (ListView)
                activity.findViewById(R.id.listView);
        lv.setVisibility(View.VISIBLE);
    }
}
