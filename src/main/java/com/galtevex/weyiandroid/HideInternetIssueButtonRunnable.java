/*
 * Hides the internet issue button. The whole status bar is hidden too, but only when the provider
 * status and calling buttons are not visible either.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideInternetIssueButtonRunnable implements Runnable {

    final TextChatFragment owner;

    HideInternetIssueButtonRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.internetIssueButton.setVisibility(View.GONE);

        if (owner.providerStatusButton.getVisibility() != View.VISIBLE && owner.callingButton.getVisibility() != View.VISIBLE) {
            owner.applicationStatusView.setVisibility(View.GONE);
        }
    }
}
