/*
 * A Runnable that, when run, logs and calls disableWiFi on the given list activity.
 */
package jp.telvotix.imxs.wifiticker;

import jp.telvotix.imxs.util.DebugLog;

class RefreshTask implements Runnable {

    final AccessPointListActivity activity;

    RefreshTask(AccessPointListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DebugLog.logInfo("RefreshTask.run()");
        activity.disableWiFi();
    }
}
