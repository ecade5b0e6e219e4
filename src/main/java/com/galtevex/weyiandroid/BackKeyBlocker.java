/*
 * Consumes back-key events, both down and up, so back cannot dismiss the dialog. Any other key
 * returns false and gets default handling.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyBlocker implements DialogInterface.OnKeyListener {

    final VideoCallFragment owner;

    BackKeyBlocker(VideoCallFragment videoCallFragment) {
        this.owner = videoCallFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
