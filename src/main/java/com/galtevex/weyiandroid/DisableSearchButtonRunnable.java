/*
 * Dims the chat fragment's enter button to half opacity and disables it;
 * EnableSearchButtonRunnable reverses both.
 */
package com.galtevex.weyiandroid;

class DisableSearchButtonRunnable implements Runnable {
    final TextChatDialogFragment owner;

    DisableSearchButtonRunnable(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.enterButton.setAlpha(0.5f);
        owner.enterButton.setEnabled(false);
    }
}
