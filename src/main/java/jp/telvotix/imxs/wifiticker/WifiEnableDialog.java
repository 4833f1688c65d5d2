/*
 * Builds an AlertDialog asking the user to enable Wi-Fi and routes the answer to an
 * EnableResultListener: the positive button reports true, while the negative button and cancelling
 * report false.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

public class WifiEnableDialog {
	private Context context;
	/**
	 * Package-visible so the three dialog listeners read it at event time; createDialog replaces
	 * it, so the latest listener receives every answer, including answers from dialogs built
	 * earlier.
	 */
	EnableResultListener listener;
	
	public WifiEnableDialog(Context context){
		this.context = context;
	}
	
	public Dialog createDialog(EnableResultListener l){
		listener = l;
		Resources r = context.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(r.getString(R.string.wifi_enable_dialog_title));
		builder.setMessage(r.getString(R.string.wifi_enable_dialog_message));
		DialogInterface.OnClickListener poc = new PositiveClickListener(this);
		DialogInterface.OnClickListener noc = new NegativeClickListener(this);
		DialogInterface.OnCancelListener cc = new CancelListener(this);
		final String positiveBtnText = r.getString(R.string.wifi_enable_dialog_positive_button);
		final String negativeBtnText = r.getString(R.string.wifi_enable_dialog_negative_button);
		builder.setPositiveButton(positiveBtnText, poc);
		builder.setNegativeButton(negativeBtnText, noc);
		builder.setOnCancelListener(cc);
		return builder.create();
	}
}
