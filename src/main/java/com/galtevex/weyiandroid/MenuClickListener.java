/*
 * Menu-button click handler for the waiting dialog. It hides the badge with INVISIBLE, which keeps
 * its layout space, then has the main page handle the text request.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
	final WaitingConfirmationDialog dialog;
	
	MenuClickListener(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.badgeView.setVisibility(View.INVISIBLE);
		dialog.mainPage.handleTextRequest();
	}

}
