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
     * Steps run in order: hide the spinner, disconnect, then close the dialog.
     */
    @Override
    public void onFirstAction() {
        owner.fragment.hideLoadingIndicator();
        owner.fragment.chatConnection.disconnect();
        // This is allowed even after the activity's state has been saved.
        owner.fragment.dismissAllowingStateLoss();
        // The connection is static and shared, so resetting it here affects every dialog. The
        // notify call must follow the state change so observers read NotStarted.
        TextChatDialogFragment.connection.state = ConnectionState.NotStarted;
        TextChatDialogFragment.connection.notifyStateChanged();
    }

    @Override
    public void onSecondAction() {
        owner.fragment.hideLoadingIndicator();
        owner.fragment.chatConnection.disconnect();
        owner.fragment.dismissAllowingStateLoss();
        TextChatDialogFragment.connection.state = ConnectionState.NotStarted;
        TextChatDialogFragment.connection.notifyStateChanged();
    }
}
