/*
 * Reveals the status bar container when it is hidden and shows the provider status button in it,
 * mirroring the internet issue variant.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowProviderStatusButtonRunnable implements Runnable {

    final TextChatFragment owner;

    ShowProviderStatusButtonRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.applicationStatusView.getVisibility() != View.VISIBLE) {
            owner.applicationStatusView.setVisibility(View.VISIBLE);
        }

        owner.providerStatusButton.setVisibility(View.VISIBLE);
    }
}
