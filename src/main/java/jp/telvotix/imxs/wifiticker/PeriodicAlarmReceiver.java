/*
 * Receives a periodic alarm broadcast, works out how long ago the alarm was registered from its
 * start_time extra, and passes that elapsed time in milliseconds to TickerManager.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.telvotix.imxs.util.DebugLog;

public class PeriodicAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logDebug("AlermReceiver.onReceive() called");

        // アラーム登録時の時刻を取得して経過時間を計算する
        long startedTime = intent.getLongExtra("start_time", -1);
        // -1 is the default getLongExtra returns when the extra is absent, so in that case nothing
        // is forwarded to TickerManager.
        if (startedTime == -1) {
            DebugLog.logError("can not extra start_time");
        } else {
            long currentTime = System.currentTimeMillis();
            // The value is in milliseconds. For example, a start of 1000000 and a current time of
            // 1065000 give 65000, which is logged as 65 seconds by integer division.
            long passedTime = currentTime - startedTime;
            DebugLog.logInfo("start time:" + startedTime +
                    ", passed time:" + (passedTime / 1000));
            // TickerManagerに経過時間を通知する
            TickerManager.getInstance(context).updateElapsedTime(passedTime);
        }
    }

}
