/*
 * Sends true to the owning dialog's result listener when the positive button is pressed; the
 * listener is read from the owner at click time.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.DialogInterface;

import jp.telvotix.imxs.util.DebugLog;

class PositiveClickListener implements DialogInterface.OnClickListener {
	final WifiEnableDialog owner;
	PositiveClickListener(WifiEnableDialog owner){
		this.owner = owner;
    }
   	
    @Override
	public void onClick(DialogInterface dialog, int which) {
    	DebugLog.logInfo("PositiveClickListener.onClick()");
    	owner.listener.onEnableResult(true);
	}
}
