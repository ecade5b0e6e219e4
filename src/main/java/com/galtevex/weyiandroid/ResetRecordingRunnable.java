/*
 * Restores the microphone button to full opacity and hides the status bar, unless the provider
 * status or internet issue button is still visible.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ResetRecordingRunnable implements Runnable {

    final TextChatFragment owner;

    ResetRecordingRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.providerStatusButton.getVisibility() != View.VISIBLE && owner.internetIssueButton.getVisibility() != View.VISIBLE) {
            owner.applicationStatusView.setVisibility(View.GONE);
        }

        if (owner.microphoneButton != null) {
            owner.microphoneButton.setAlpha(1.0f);
        }
    }
}
