/*
 * UI-thread task posted by showListening. It sets the message to localized listening_label and the
 * title to service_vc_nav_2, the title that the call-state tasks share.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class SetListeningTask implements Runnable {
	final WaitingConfirmationDialog dialog;

	SetListeningTask(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}

	@Override
	public void run() {
		dialog.messageLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.listening_label)));
	    dialog.titleLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.service_vc_nav_2)));
	}

}
