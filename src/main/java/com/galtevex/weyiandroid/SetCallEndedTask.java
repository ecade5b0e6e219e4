/*
 * UI-thread task posted by showCallEnded. It sets the message to localized call_finished and the
 * title to service_vc_nav_2, the same text that SetCallFinishedTask writes.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class SetCallEndedTask implements Runnable {
	final WaitingConfirmationDialog dialog;

	SetCallEndedTask(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}

	@Override
	public void run() {
		dialog.messageLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.call_finished)));
    	dialog.titleLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.service_vc_nav_2)));
	}

}
