/*
 * Click handler that clears the main page's chat-active flag, then dismisses the chat fragment
 * even if its state was already saved.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CancelDialogListener implements View.OnClickListener {

    final TextChatFragment owner;

    CancelDialogListener(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.mainPageActivity.setChatActive(false);
        owner.dismissAllowingStateLoss();
    }
}
