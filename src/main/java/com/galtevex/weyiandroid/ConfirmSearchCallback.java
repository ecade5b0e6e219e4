/*
 * On the first alert action, shows the loading indicator and then submits on the chat connection;
 * without a connection nothing happens, and the second action does nothing.
 */
package com.galtevex.weyiandroid;

class ConfirmSearchCallback implements AlertActionListener {
    final TextChatDialogFragment owner;

    ConfirmSearchCallback(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onFirstAction() {
        if (owner.chatConnection != null) {
            owner.showLoadingIndicator();
            owner.chatConnection.submit();
        }
    }

    @Override
    public void onSecondAction() {
    }
}
