/*
 * Restores the chat fragment's enter button to full opacity and enables it, undoing
 * DisableSearchButtonRunnable.
 */
package com.galtevex.weyiandroid;

class EnableSearchButtonRunnable implements Runnable {
    final TextChatDialogFragment owner;

    EnableSearchButtonRunnable(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.enterButton.setAlpha(1.0f);
        owner.enterButton.setEnabled(true);
    }
}
