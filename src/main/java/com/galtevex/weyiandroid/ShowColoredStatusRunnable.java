/*
 * Shows the audio status view with the given text, coloured red when isError is set and black
 * otherwise.
 */
package com.galtevex.weyiandroid;

import android.graphics.Color;
import android.view.View;

class ShowColoredStatusRunnable implements Runnable {

    final TextChatFragment owner;
    final String text;
    final boolean isError;

    ShowColoredStatusRunnable(TextChatFragment owner, String text, boolean error) {

        this.owner = owner;
        this.text = text;
        this.isError = error;
    }


    @Override
    public void run() {

        owner.audioRecordView.setVisibility(View.VISIBLE);
        owner.audioRecordText.setText(text);

        // The colour is set on every run, so an earlier red error never carries over to a later
        // normal message.
        if (isError) {
            owner.audioRecordText.setTextColor(Color.RED);
        } else {
            owner.audioRecordText.setTextColor(Color.BLACK);
        }
    }
}
