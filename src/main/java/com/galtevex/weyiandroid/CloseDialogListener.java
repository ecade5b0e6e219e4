/*
 * Click handler that clears the main page's chat-active flag and dismisses the chat fragment, even
 * if its state was already saved.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CloseDialogListener implements View.OnClickListener {

    final TextChatFragment owner;

    CloseDialogListener(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.mainPageActivity.setChatActive(false);
        owner.dismissAllowingStateLoss();
    }
}
