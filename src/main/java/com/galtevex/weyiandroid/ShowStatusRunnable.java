/*
 * Shows the audio status view with the given text in black, the same result as
 * ShowColoredStatusRunnable with isError false.
 */
package com.galtevex.weyiandroid;

import android.graphics.Color;
import android.view.View;

class ShowStatusRunnable implements Runnable {

    final TextChatFragment owner;
    final String text;

    ShowStatusRunnable(TextChatFragment owner, String text) {

        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {

        owner.audioRecordView.setVisibility(View.VISIBLE);
        owner.audioRecordText.setText(text);
        owner.audioRecordText.setTextColor(Color.BLACK);
    }
}
