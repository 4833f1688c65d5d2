package jp.telvotix.imxs.wifiticker;

import android.content.Context;

/**
 * The alarm executor TickerManager uses for the hide timer and the elapsed-time alarm.
 */
public class AlarmScheduler extends AbstractAlarmExecutor {

  public AlarmScheduler(Context context) {
    super(context);
  }
}
