/*
 * Shows the stored connection log and lets the user delete it, with an optional banner ad. The
 * work runs in a ConnectLogTask that reports back through the LogTaskListener methods. Request 1
 * loads the log into the list view; request 2 comes from the delete menu item, and the screen
 * closes once it succeeds. Only one task runs at a time, because loadTask is cleared when a task
 * finishes or is cancelled and the delete item starts a task only while loadTask is null.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import jp.telvotix.imxs.util.AdUtil;
import jp.telvotix.imxs.util.DebugLog;

public class ConnectLogActivity extends Activity implements LogTaskListener {

    private AdView adView;
    /**
     * Non-null only while a task is pending; it also serves as the busy flag for the delete menu
     * item.
     */
    private ConnectLogTask loadTask;
    private LogListAdapter logAdapter;

    @Override
    public void onPreExecute(AsyncTask task) {
        DebugLog.logDebug("ConnectLogActivity.onPreExecute()");
    }

    @Override
    public void onPostExecute(AsyncTask task, Boolean result) {
        DebugLog.logDebug("ConnectLogActivity.onPostExecute()");
        // A false result leaves the screen unchanged; in both cases loadTask is cleared afterwards
        // so that a new request can start.
        if (!result) {
            DebugLog.logInfo("ConnectLogActivity.onPostExecute() result false!");
        } else {
            // The request type is read back from the finished task, since both requests share this
            // callback.
            int request = this.loadTask.getRequestType();
            switch (request) {
                case 1:
                    DebugLog.logInfo("ConnectLogActivity.onPostExecute() request:LOAD_LOG");
                    ListView lv = (ListView) findViewById(R.id.logView);
                    List logs = this.loadTask.getLogs();
                    logAdapter = new LogListAdapter(this, R.layout.log_list_row, logs);
                    lv.setAdapter(logAdapter);
                    break;
                case 2:
                    DebugLog.logInfo("ConnectLogActivity.onPostExecute() request:DELETE_ALL_LOG");
                    this.finish();
                    break;
            }
        }
        loadTask = null;
    }

    @Override
    public void onCancelled(AsyncTask task) {
        DebugLog.logDebug("ConnectLogActivity.onCancelled()");
        loadTask = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logDebug("ConnectLogActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_list_main);
        // The listener is set before execute so that every callback reaches this activity.
        loadTask = new ConnectLogTask(this);
        loadTask.setListener(this);
        // Request 1 loads the log, and the list is filled in onPostExecute.
        loadTask.execute(1);

        if (AdUtil.isAdEnabled(this)) {
            adView = AdUtil.createAdView(this, AdSize.BANNER);
            LinearLayout layout = (LinearLayout) findViewById(R.id.log_list_main);
            layout.addView(adView);
            AdRequest req = AdUtil.buildAdRequest(this);
            // A failed ad load nulls adView, so pause, resume and destroy skip it.
            try {
                adView.loadAd(req);
            } catch (Exception e) {
                DebugLog.logError(e.getMessage());
                adView = null;
            }
        }

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.layout.log_list_menu, menu);
		return true;
	}
    
    @Override
    public void onDestroy() {
        DebugLog.logDebug("ConnectLogActivity.onDestroy()");
        // Cancels a running task and detaches the listener so that no callback reaches the
        // destroyed activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.setListener(null);
        }
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.delete_log:
            // The request is ignored while another task is still running.
            if (loadTask == null) {
                loadTask = new ConnectLogTask(this);
                loadTask.setListener(this);
                loadTask.execute(2);
            }
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onPause() {
        super.onPause();
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

}
