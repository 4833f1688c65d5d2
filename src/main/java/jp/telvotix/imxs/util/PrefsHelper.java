/*
 * Wraps the default shared preferences. Every write commits synchronously, and reads take their
 * defaults from app resources.
 */
package jp.telvotix.imxs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class PrefsHelper {

	private Context context;
	SharedPreferences prefs;

	public PrefsHelper(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBooleanResource(String key, int resId) {
		Resources res = this.context.getResources();
		boolean default_bool;
		try {
			// A missing or invalid resource returns false at once, ignoring any stored value.
			default_bool = res.getBoolean(resId);
		} catch (Exception ex) {
			DebugLog.logError(ex.getMessage());
			return false;
		}

		return prefs.getBoolean(key, default_bool);
	}

	public int getIntegerResource(String key, int resId) {
		int default_int = -1;
		Resources res = this.context.getResources();
		try {
			default_int = res.getInteger(resId);
		} catch (Exception ex) {
			DebugLog.logError(ex.getMessage());
			// On a resource failure this returns -1 and the stored value is not read.
			return -1;
		}

		return prefs.getInt(key, default_int);
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public String getStringResource(String key, int resId) {
		// There is no catch here, so a bad resId throws from getString.
		return prefs.getString(key, this.context.getString(resId));
	}

	public int getIntegerFromStringResource(String key, int resId) {
		// A stored or default string that is not a number, such as "abc", makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(this.getStringResource(key, resId));
	}
}
