/*
 * Makes the chat fragment's status view and internet-issue button visible together, reversing what
 * the hide runnables do.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowProgressPanelRunnable implements Runnable {
    final TextChatEventListener owner;

    ShowProgressPanelRunnable(TextChatEventListener eventListener) {
        owner = eventListener;
    }

    @Override
    public void run() {
        owner.fragment.statusView.setVisibility(View.VISIBLE);
        owner.fragment.internetIssueButton.setVisibility(View.VISIBLE);
    }
}
