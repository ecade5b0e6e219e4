/*
 * Re-enables the send button and restores full opacity, undoing DisableSendRunnable's dimming.
 */
package com.galtevex.weyiandroid;

class EnableSendRunnable implements Runnable {

    final TextChatFragment owner;

    EnableSendRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.enterButton.setAlpha(1.0f);
        owner.enterButton.setEnabled(true);
    }
}
