/*
 * UI-thread task posted by showCallFinished. It sets the message to localized call_finished and
 * the title to service_vc_nav_2, the same text that SetCallEndedTask writes.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class SetCallFinishedTask implements Runnable {
	final WaitingConfirmationDialog dialog;

	SetCallFinishedTask(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}

	@Override
	public void run() {
		dialog.messageLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.call_finished)));
	    dialog.titleLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.service_vc_nav_2)));
	}

}
