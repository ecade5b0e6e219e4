/*
 * UI-thread task that makes the status area visible if needed and then shows the internet-issue
 * button inside it; HideInternetIssueButtonTask undoes it.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowInternetIssueButtonTask implements Runnable {
	final WaitingConfirmationDialog dialog;

	ShowInternetIssueButtonTask(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}

	@Override
	public void run() {

		if(dialog.applicationStatusView.getVisibility() != View.VISIBLE){
			dialog.applicationStatusView.setVisibility(View.VISIBLE);
		}
		dialog.internetIssueButton.setVisibility(View.VISIBLE);
	}	
}
