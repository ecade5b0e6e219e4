/*
 * Implements AlertActionListener with empty first and second actions, so choosing either option
 * triggers no further work here.
 */
package com.galtevex.weyiandroid;

class NoopConfirmCallback implements AlertActionListener {
    final TextChatEventListener owner;

    NoopConfirmCallback(TextChatEventListener eventListener) {
        owner = eventListener;
    }

    @Override
    public void onFirstAction() {
    }

    @Override
    public void onSecondAction() {
    }
}
