/*
 * Stores the billing-restore flag in the activity's own private preferences, so only that same
 * activity's getPreferences sees it.
 */
package jp.telvotix.imxs.billing;

import android.app.Activity;
import android.content.SharedPreferences;

public class BillingPreferences {

	public static void setRestoreNeeded(Activity activity, boolean flag) {
	    SharedPreferences settings = activity.getPreferences(Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean("key_need_billing_restore", flag);
        editor.commit();
	    
	}
}
