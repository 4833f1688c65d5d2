/*
 * Builds banner ad views and requests, and switches ads on or off. That on/off state is stored as
 * the inverse preference "thanks_for_donation" in default shared preferences. setAdEnabled writes
 * the preference and then shows or hides the view. isAdEnabled reads it back, using a boolean
 * resource as the default.
 */
package jp.telvotix.imxs.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import jp.telvotix.imxs.wifiticker.R;

public class AdUtil {

	/**
	 * 広告リクエストの生成
	 */
	public static AdRequest buildAdRequest(Context activity) {
		return new AdRequest.Builder().build();
	}

	/**
	 * 広告用Viewの生成
	 */
	public static AdView createAdView(Activity activity,
			AdSize size) {
		AdView ad = new AdView(
				activity);
		ad.setAdSize(size);
		ad.setAdUnitId("YOUR_AD_UNIT_ID");
		return ad;
	}

	/**
	 * 広告View表示
	 */
	private static void showAd(Activity activity,
			AdView ad) {
		DebugLog.logDebug("AdUtil#showAd()");
		// A null view is skipped, so the preference can still be changed before the view exists.
		if (ad != null) {
			ad.setVisibility(AdView.VISIBLE);
		}
	}

	/**
	 * 広告View非表示
	 */
	private static void hideAd(Activity activity,
			AdView ad) {
		DebugLog.logDebug("AdUtil#hideAd()");
		if (ad != null) {
			ad.setVisibility(AdView.GONE);
		}
	}

	/**
	 * 広告表示切り替え
	 */
	public static void setAdEnabled(Activity activity,
			AdView ad, boolean enable) {
		DebugLog.logDebug("AdUtil#setAdEnable()");
		PrefsHelper helper = new PrefsHelper(activity);
		// True means ads are off, so the flag is the negation of enable.
		helper.putBoolean("thanks_for_donation", !enable);
		if (enable) {
			showAd(activity, ad);
		} else {
			hideAd(activity, ad);
		}
	}

	public static boolean isAdEnabled(Context activity
			) {
		DebugLog.logDebug("AdUtil#isAdEnable()");

		PrefsHelper helper = new PrefsHelper(activity
				);
		// If the default resource cannot be read, getBooleanResource returns false, which makes
		// ads enabled.
		return !helper.getBooleanResource("thanks_for_donation",
				R.bool.thanks_for_donation_default);
	}
}
