/*
 * Keeps one TextChatDialogFragment and forwards every click to it, whichever view was clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class EnterClickListener implements View.OnClickListener {
    /**
     * Set only by the constructor; onClick uses it without a null check.
     */
    final TextChatDialogFragment owner;

    EnterClickListener(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    /**
     * A click here opens the finish dialog.
     */
    @Override
    public void onClick(View v) {
        owner.showFinishDialog();
    }
}
