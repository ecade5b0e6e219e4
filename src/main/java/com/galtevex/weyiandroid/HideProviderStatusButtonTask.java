/*
 * UI-thread task that hides the provider-status button. It also collapses the whole status area,
 * but only when the internet-issue button is not visible either.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideProviderStatusButtonTask implements Runnable {
	final WaitingConfirmationDialog dialog;

	HideProviderStatusButtonTask(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}

	@Override
	public void run() {
		dialog.providerStatusButton.setVisibility(View.GONE);
		if(dialog.internetIssueButton.getVisibility() != View.VISIBLE){
			dialog.applicationStatusView.setVisibility(View.GONE);
		}
	}

}
