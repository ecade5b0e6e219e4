/*
 * Consumes back-key events for the dialog it is attached to, so back never closes it; any other
 * key returns false and passes through.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final TextChatDialogFragment owner;

    BackKeyListener(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
