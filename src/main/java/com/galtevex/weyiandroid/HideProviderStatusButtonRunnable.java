/*
 * Hides the provider status button, then hides the status bar container if neither the internet
 * issue button nor the calling button remains visible.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideProviderStatusButtonRunnable implements Runnable {

    final TextChatFragment owner;

    HideProviderStatusButtonRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.providerStatusButton.setVisibility(View.GONE);

        if (owner.internetIssueButton.getVisibility() != View.VISIBLE && owner.callingButton.getVisibility() != View.VISIBLE) {
            owner.applicationStatusView.setVisibility(View.GONE);
        }
    }
}
