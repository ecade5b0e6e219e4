/*
 * Focus listener for the chat fragment that ignores every gain and loss of focus.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class NoopFocusListener implements View.OnFocusChangeListener {
    final TextChatDialogFragment owner;

    NoopFocusListener(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
