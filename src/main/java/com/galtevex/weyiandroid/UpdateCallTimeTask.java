/*
 * UI-thread task created by WaitingConfirmationDialog.updateCallTime with strings already in mm:ss
 * form. It reveals the call-time row, then writes the current time after the call_time label and
 * the total after total_call_time_label with " : " between them, for example "01:05" and "… :
 * 04:25".
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class UpdateCallTimeTask implements Runnable {
	final WaitingConfirmationDialog dialog;
	final String callTimeText;
	final String totalCallTimeText;

	UpdateCallTimeTask(WaitingConfirmationDialog waitingConfirmationDialog, String currTm, String totalCallTm) {
		dialog = waitingConfirmationDialog;
		callTimeText = currTm;
		totalCallTimeText = totalCallTm;
	}

	@Override
	public void run() {
		dialog.callTimeLayout.setVisibility(View.VISIBLE);
		dialog.currentCallTimeLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.call_time)) + " " + callTimeText);
		dialog.totalCallTimeLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.total_call_time_label)) + " : " + totalCallTimeText);
	}

}
