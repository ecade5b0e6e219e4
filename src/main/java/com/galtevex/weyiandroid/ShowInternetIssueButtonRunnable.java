/*
 * Makes the status bar container visible if it is not already, then shows the internet issue
 * button inside it.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowInternetIssueButtonRunnable implements Runnable {

    final TextChatFragment owner;

    ShowInternetIssueButtonRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.applicationStatusView.getVisibility() != View.VISIBLE) {
            owner.applicationStatusView.setVisibility(View.VISIBLE);
        }

        owner.internetIssueButton.setVisibility(View.VISIBLE);
    }
}
