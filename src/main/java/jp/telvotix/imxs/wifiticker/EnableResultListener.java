/*
 * Receives the Wi-Fi enable dialog's answer: true for the positive button.
 */
package jp.telvotix.imxs.wifiticker;

public interface EnableResultListener{
	public void onEnableResult(boolean enabled);
}
