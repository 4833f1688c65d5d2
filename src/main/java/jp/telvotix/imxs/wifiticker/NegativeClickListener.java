/*
 * Sends false to the owning dialog's current result listener when the negative button is pressed,
 * the same answer a cancelled dialog gives.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.DialogInterface;

import jp.telvotix.imxs.util.DebugLog;

class NegativeClickListener implements DialogInterface.OnClickListener {
	final WifiEnableDialog owner;
	
	NegativeClickListener(WifiEnableDialog owner){
		this.owner = owner;
    }
   	
    @Override
	public void onClick(DialogInterface dialog, int which) {
    	DebugLog.logInfo("NegativeClickListener.onClick()");
    	owner.listener.onEnableResult(false);
    }
}
