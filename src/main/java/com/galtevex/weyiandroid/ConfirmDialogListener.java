/*
 * Handles the two answers of the alert shown when a text block comes back empty. The first shows
 * the loading indicator and requests the current task's block data again. The second stops the
 * timer, closes the chat dialog and restarts searching from NotStarted.
 */
package com.galtevex.weyiandroid;

class ConfirmDialogListener implements AlertActionListener {
    final TextChatEventListener owner;

    ConfirmDialogListener(TextChatEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFirstAction() {
        this.owner.fragment.showLoadingIndicator();
        this.owner.fragment.chatConnection.loadBlockData(TextChatDialogFragment.connection.currentTask.id);
    }

    @Override
    public void onSecondAction() {
        this.owner.fragment.chatConnection.stopTimer();
        this.owner.fragment.dismissAllowingStateLoss();
        TextChatDialogFragment.connection.state = com.galtevex.weyiandroid.libs.ConnectionState.NotStarted;
        TextChatDialogFragment.connection.startSearching();
    }
}
