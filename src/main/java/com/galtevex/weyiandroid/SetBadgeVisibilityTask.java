/*
 * UI-thread task that shows or hides the dialog's menu badge, as set by the boolean given at
 * construction. Hiding uses INVISIBLE, so the badge keeps its layout space.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SetBadgeVisibilityTask implements Runnable {
	final WaitingConfirmationDialog dialog;
	final boolean visible;

	SetBadgeVisibilityTask(WaitingConfirmationDialog waitingConfirmationDialog,
			boolean visible) {
		dialog = waitingConfirmationDialog;
		this.visible = visible;
	}

	@Override
	public void run() {
		if(visible){
			dialog.badgeView.setVisibility(View.VISIBLE);
		}else{
			dialog.badgeView.setVisibility(View.INVISIBLE);
		}
	}

}
