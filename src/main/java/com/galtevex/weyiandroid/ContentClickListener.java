/*
 * Click handler that sends the current chat message through the owning fragment's sendMessage,
 * whichever view was clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ContentClickListener implements View.OnClickListener {

    final TextChatFragment owner;

    ContentClickListener(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.sendMessage();
    }
}
