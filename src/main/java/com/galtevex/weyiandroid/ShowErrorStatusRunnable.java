/*
 * Sets the status text and turns it red without changing the status view's visibility, so a hidden
 * view stays hidden.
 */
package com.galtevex.weyiandroid;

import android.graphics.Color;

class ShowErrorStatusRunnable implements Runnable {

    final TextChatFragment owner;
    final String text;

    ShowErrorStatusRunnable(TextChatFragment owner, String text) {

        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {

        owner.audioRecordText.setText(text);
        owner.audioRecordText.setTextColor(Color.RED);
    }
}
