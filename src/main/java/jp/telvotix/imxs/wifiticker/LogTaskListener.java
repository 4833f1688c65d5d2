/*
 * Callbacks for a log task's start, result and cancellation, each passed the task itself.
 */
package jp.telvotix.imxs.wifiticker;

import android.os.AsyncTask;

public interface LogTaskListener {
    public void onPreExecute(AsyncTask task);

    public void onPostExecute(AsyncTask task, Boolean result);

    public void onCancelled(AsyncTask task);
}
