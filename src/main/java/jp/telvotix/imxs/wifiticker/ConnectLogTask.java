/*
 * Runs one connection log request on a background thread, opening a LogDatabase for that call and
 * closing it in every outcome. The request type is the first execute argument. A load may first
 * rewrite old quoted SSIDs, clearing the need_fix_log_db preference only when the rewrite reports
 * success, and then keeps the rows for getLogs. The listener hears of the start, the result and a
 * cancel on the UI thread, and can read getRequestType to tell the two requests apart.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import jp.telvotix.imxs.util.DebugLog;
import jp.telvotix.imxs.util.PrefsHelper;

/**
 * Request 1 loads every log row (newest first), request 2 deletes every row.
 */
class ConnectLogTask extends AsyncTask<Integer, Void, Boolean> {

    private Context context;
    private LogTaskListener listener;
    private int requestType;
    private List logs;

    ConnectLogTask(Context context) {
        this.context = context;
    }

    void setListener(LogTaskListener listener) {
        this.listener = listener;
    }

    int getRequestType() {
        return requestType;
    }

    List getLogs() {
        return logs;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute(this);
        }
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        requestType = params[0];
        LogDatabase logDatabase = new LogDatabase(context);
        try {
            switch (requestType) {
                case 1:
                    // Rows stored by version 1204 or older keep their quotes until fixed once.
                    PrefsHelper prefs = new PrefsHelper(context);
                    if (prefs.getBooleanResource("need_fix_log_db", R.bool.need_fix_log_db_default)
                            && logDatabase.fixQuotedSsids()) {
                        prefs.putBoolean("need_fix_log_db", false);
                    }
                    logs = logDatabase.queryEntries(null, null);
                    return true;
                case 2:
                    logDatabase.deleteAllEntries();
                    return true;
                default:
                    return false;
            }
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
            return false;
        } finally {
            logDatabase.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onPostExecute(this, result);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled(this);
        }
    }
}
