/*
 * UI-thread task posted by showCallReceived. It sets the message to localized call_received and
 * the title to service_vc_nav_2, replacing the service_vc_nav_1 text set when serviceInfo is
 * bound.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;

class SetCallReceivedTask implements Runnable {
	final WaitingConfirmationDialog dialog;

	SetCallReceivedTask(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}

	@Override
	public void run() {
		dialog.messageLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.call_received)));
	    dialog.titleLabel.setText(Localizer.getInstance().localize(dialog.getResources().getString(R.string.service_vc_nav_2)));
	}

}
