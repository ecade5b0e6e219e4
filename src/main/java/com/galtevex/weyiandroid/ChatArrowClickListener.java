/*
 * Click handler that forwards every click to the owning chat fragment's onArrowClick, passing the
 * clicked view through unchanged.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ChatArrowClickListener implements View.OnClickListener {

    final TextChatFragment owner;

    ChatArrowClickListener(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.onArrowClick(view);
    }
}
