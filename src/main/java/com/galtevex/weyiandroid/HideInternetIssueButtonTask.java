/*
 * UI-thread task that hides the internet-issue button. It also collapses the whole status area,
 * but only when the provider-status button is not visible either.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideInternetIssueButtonTask implements Runnable {
	final WaitingConfirmationDialog dialog;
	
	HideInternetIssueButtonTask(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}

	@Override
	public void run() {
		dialog.internetIssueButton.setVisibility(View.GONE);
		if(dialog.providerStatusButton.getVisibility() != View.VISIBLE){
			dialog.applicationStatusView.setVisibility(View.GONE);
		}
	}

}
