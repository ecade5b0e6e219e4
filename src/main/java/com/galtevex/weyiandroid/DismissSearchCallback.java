package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.libs.ConnectionState;

/**
 * Closes the chat dialog and resets the shared connection, whichever button is pressed.
 */

class DismissSearchCallback implements AlertActionListener {
    final TextChatEventListener owner;

    DismissSearchCallback(TextChatEventListener eventListener) {
        owner = eventListener;
    }

    /**
     * Steps run in order: hide the spinner, stop the block poll timer, then close the dialog.
     */
    @Override
    public void onFirstAction() {
        owner.fragment.hideLoadingIndicator();
        owner.fragment.chatConnection.stopTimer();
        // This is allowed even after the activity's state has been saved.
        owner.fragment.dismissAllowingStateLoss();
        // The connection is static and shared, so resetting it here affects every dialog.
        // startSearching must follow the state change, since it only starts from NotStarted.
        TextChatDialogFragment.connection.state = ConnectionState.NotStarted;
        TextChatDialogFragment.connection.startSearching();
    }

    @Override
    public void onSecondAction() {
        owner.fragment.hideLoadingIndicator();
        owner.fragment.chatConnection.stopTimer();
        owner.fragment.dismissAllowingStateLoss();
        TextChatDialogFragment.connection.state = ConnectionState.NotStarted;
        TextChatDialogFragment.connection.startSearching();
    }
}
