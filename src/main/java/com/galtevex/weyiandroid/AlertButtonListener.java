/*
 * Handles clicks on the alert dialog's two buttons. Each click reports that button's buttonResults
 * entry to the dialog's listener, fires a callback action, then dismisses the dialog.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.provider.R;

class AlertButtonListener implements View.OnClickListener {
	final AlertDialogFragment alertDialog;
	
	AlertButtonListener(AlertDialogFragment dialog) {
		alertDialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from any other view id match no case, so nothing is reported and the dialog stays
		// open.
		switch (v.getId()) {
		case R.id.alert_first_button:
			if(alertDialog.listener != null) alertDialog.listener.onToggle(alertDialog.buttonResults[0]);
			// The first button maps to onSecondAction, and the second button to onFirstAction.
			if(alertDialog.callback != null) alertDialog.callback.onSecondAction();
			alertDialog.dismiss();
			break;
		case R.id.alert_second_button:
			if(alertDialog.listener != null) alertDialog.listener.onToggle(alertDialog.buttonResults[1]);
			if(alertDialog.callback != null) alertDialog.callback.onFirstAction();
			alertDialog.dismiss();
			break;
		}
	}

}
