package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's banner sizes.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();
}
