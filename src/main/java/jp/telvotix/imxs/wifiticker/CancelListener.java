/*
 * Reports a cancelled Wi-Fi enable dialog as a refusal, sending false to the owning dialog's
 * current result listener.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.DialogInterface;

import jp.telvotix.imxs.util.DebugLog;

class CancelListener implements DialogInterface.OnCancelListener {
	final WifiEnableDialog owner;
	
	CancelListener(WifiEnableDialog owner){
		this.owner = owner;
    }
   	
    @Override
	public void onCancel(DialogInterface dialog) {
    	DebugLog.logInfo("OnCancelListener.onClick()");
    	owner.listener.onEnableResult(false);
	}
}
