/*
 * Tells the chat adapter its data changed, so the list view rebinds its rows.
 */
package com.galtevex.weyiandroid;

class ListRefreshRunnable implements Runnable {

    final TextChatFragment owner;

    ListRefreshRunnable(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.chatAdapter.notifyDataSetChanged();
    }
}
