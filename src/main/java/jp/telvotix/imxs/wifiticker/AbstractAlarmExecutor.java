/*
 * Schedules and cancels AlarmManager broadcasts for the app's receivers, using the context given
 * at construction. A one-shot alarm targets OneShotAlarmReceiver and a repeating alarm targets the
 * receiver class the caller passes. Each cancel method rebuilds a PendingIntent for one fixed
 * receiver class and hands it to the private cancel helper. Cancelling works because
 * PendingIntents are matched by component and request code, not by extras, so the request code 0
 * used in every method must stay the same. cancelPeriodicRun reaches only an alarm that was
 * started with PeriodicAlarmReceiver as its receiver.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import jp.telvotix.imxs.util.DebugLog;

public abstract class AbstractAlarmExecutor {

  /**
   * Kept from construction and used for every system-service lookup and every PendingIntent built
   * here.
   */
  protected Context context;
  
  protected AbstractAlarmExecutor(Context context) {
    this.context = context;
  }

  /**
   * アラーム予約をキャンセル
   * 
   * @param pendingIntent
   */
  private void cancelAlarm(PendingIntent pendingIntent) {
    DebugLog.logInfo("AbstractAlarmExecutor.cancel() called");

    AlarmManager am = (AlarmManager) context
        .getSystemService(Context.ALARM_SERVICE);

    // Removes any alarm whose PendingIntent matches this one; if none is scheduled, nothing
    // happens.
    am.cancel(pendingIntent);
  }
  
  /**
   * 定期実行をキャンセル
   */
  public void cancelPeriodicRun() {
    DebugLog.logInfo("AbstractAlarmExecutor.cancelPeriodicRun() called");
    
    Intent intent = new Intent(
        context, PeriodicAlarmReceiver.class);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
        context, 0, intent, 0);

    cancelAlarm(pendingIntent);
    DebugLog.logInfo("call AlarmManager.cancel(PeriodicAlarmReceiver)");
  }
  
  /**
   * ワンショット実行のアラーム予約を行う
   * 
   * @param delay
   */
  public void scheduleOneShotKill(long delay) {
    DebugLog.logInfo("AbstractAlarmExecutor.setOneShotKill() called");

    Intent intent = new Intent(context, OneShotAlarmReceiver.class);
    // Flags 0 reuse an existing matching PendingIntent, so setting an alarm with it replaces any
    // one-shot alarm still pending instead of adding a second one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
        intent, 0);

    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // delay is in milliseconds and is added to wall-clock time, and RTC_WAKEUP wakes the device
    // when the alarm fires; for example, delay 30000 fires about 30 s from now and logs "30 sec.".
    alarmMgr
        .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);

    DebugLog.logInfo("call AlarmManager.set() with delay "
        + Long.toString(delay / 1000) + " sec.");
  }

  /**
   * 定期実行の設定を行う
   * 
   * @param delay
   * @param receiver 受信するレシーバークラス
   */
  public void startPeriodicKill(long delay, Class receiver) {
    DebugLog.logInfo("AbstractAlarmExecutor.startPeriodicKill() called");

    Intent intent = new Intent(context, receiver);
    intent.putExtra("one_shot", false);
    intent.putExtra("start_time", System.currentTimeMillis());

    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so start_time
    // becomes the time of this call.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
        intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // delay is both the first-trigger offset and the repeat interval, and RTC does not wake a
    // sleeping device; for example, delay 600000 logs "600 sec." and "interval 10 min.".
    alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay,
        delay, pendingIntent);
    
    DebugLog.logInfo("call AlarmManager.setInexactRepeating() with delay "
        + Long.toString(delay / 1000) + " sec." + " ,interval "
        + Long.toString(((delay / 1000) / 60)) + " min.");
  }

  /**
   * ワンショットの実行をキャンセルする
   */
  public void cancelOneShotRun() {
    DebugLog.logInfo("AbstractAlarmExecutor.cancelOneShotRun() called");
    
    Intent intent = new Intent(
        context, OneShotAlarmReceiver.class);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
        context, 0, intent, 0);

    cancelAlarm(pendingIntent);
    DebugLog.logInfo("call AlarmManager.cancel(OneShotAlarmReceiver)");
  }
}
