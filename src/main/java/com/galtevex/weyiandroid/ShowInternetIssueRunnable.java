/*
 * Reveals the fragment's status view and network issue button; TextChatEventListener posts it to
 * the UI thread when a request fails.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowInternetIssueRunnable implements Runnable {
    final TextChatEventListener owner;

    ShowInternetIssueRunnable(TextChatEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.statusView.setVisibility(View.VISIBLE);
        this.owner.fragment.internetIssueButton.setVisibility(View.VISIBLE);
    }
}
