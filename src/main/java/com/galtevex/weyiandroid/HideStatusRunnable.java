/*
 * Removes the audio recording status view from layout by setting it GONE, the same effect as
 * ClearStatusRunnable.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideStatusRunnable implements Runnable {

    final TextChatFragment owner;

    HideStatusRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.audioRecordView.setVisibility(View.GONE);
    }
}
