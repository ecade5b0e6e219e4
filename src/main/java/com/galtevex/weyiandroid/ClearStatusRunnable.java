/*
 * Hides the fragment's audio recording status view, setting it to GONE so it takes no layout
 * space.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ClearStatusRunnable implements Runnable {

    final TextChatFragment owner;

    ClearStatusRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.audioRecordView.setVisibility(View.GONE);
    }
}
