/*
 * Key listener on the waiting dialog that returns true for back-key events, both down and up, and
 * false for every other key so those get default handling.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WaitingDialogBackKeyListener implements DialogInterface.OnKeyListener {
	final WaitingConfirmationDialog dialog;
	
	WaitingDialogBackKeyListener(WaitingConfirmationDialog waitingConfirmationDialog) {
		dialog = waitingConfirmationDialog;
	}
	
	//Consumes the back key so the dialog stays open
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return false;
	}
}
