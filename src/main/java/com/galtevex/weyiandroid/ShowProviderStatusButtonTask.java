/*
 * UI-thread task that makes the status area visible if needed and then shows the provider-status
 * button inside it; HideProviderStatusButtonTask undoes it.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowProviderStatusButtonTask implements Runnable {
	final WaitingConfirmationDialog dialog;

	ShowProviderStatusButtonTask(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}

	@Override
	public void run() {
		if(dialog.applicationStatusView.getVisibility() != View.VISIBLE){
			dialog.applicationStatusView.setVisibility(View.VISIBLE);
		}
		dialog.providerStatusButton.setVisibility(View.VISIBLE);
	}

}
