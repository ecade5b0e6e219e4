/*
 * Hides the chat fragment's status view and internet-issue button together;
 * ShowProgressPanelRunnable makes both visible again.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideOverlayRunnable implements Runnable {
    final TextChatEventListener owner;

    HideOverlayRunnable(TextChatEventListener eventListener) {
        owner = eventListener;
    }

    @Override
    public void run() {
        owner.fragment.statusView.setVisibility(View.GONE);
        owner.fragment.internetIssueButton.setVisibility(View.GONE);
    }
}
