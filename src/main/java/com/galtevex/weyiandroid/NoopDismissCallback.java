/*
 * Another AlertActionListener with both actions empty; choosing either alert button runs no code
 * of its own.
 */
package com.galtevex.weyiandroid;

class NoopDismissCallback implements AlertActionListener {
    final TextChatEventListener owner;

    NoopDismissCallback(TextChatEventListener eventListener) {
        owner = eventListener;
    }

    @Override
    public void onFirstAction() {
    }

    @Override
    public void onSecondAction() {
    }
}
