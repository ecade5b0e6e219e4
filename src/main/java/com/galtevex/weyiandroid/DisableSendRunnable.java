/*
 * Disables the send button and dims it to half opacity; EnableSendRunnable reverses both changes.
 */
package com.galtevex.weyiandroid;

class DisableSendRunnable implements Runnable {

    final TextChatFragment owner;

    DisableSendRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.enterButton.setAlpha(0.5f);
        owner.enterButton.setEnabled(false);
    }
}
