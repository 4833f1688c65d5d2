/*
 * Runnable that fills activity.appList through AppLoader and stores the index AppLoader returns in
 * selectedPosition. It then queues viewUpdateTask on the activity's handler to reveal the list.
 */
package jp.telvotix.imxs.wifiticker;

import jp.telvotix.imxs.util.DebugLog;

class AppLoaderTask implements Runnable {
    final SelectAppActivity activity;

    AppLoaderTask(SelectAppActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        DebugLog.logInfo("loader.run()");
        // INSTALLED APP LOAD ///////////////
        AppLoader loader = new AppLoader(activity);
        activity.selectedPosition = loader.load(activity.appList);

        // update view
        // call ViewUpdater
        activity.handler.postDelayed(activity.viewUpdateTask, 0);
    }
}
