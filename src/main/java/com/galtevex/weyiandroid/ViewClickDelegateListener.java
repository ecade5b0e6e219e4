package com.galtevex.weyiandroid;

import android.view.View;

class ViewClickDelegateListener implements View.OnClickListener {
    final TextChatDialogFragment owner;

    ViewClickDelegateListener(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    /**
     * Forwards the click to the fragment's enter handler.
     */
    @Override
    public void onClick(View v) {
        owner.handleEnterClick(v);
    }
}
