package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Forwards arrow clicks to the owning fragment's onArrowClick.
 */
class ArrowClickListener2 implements View.OnClickListener {

    final TextChatFragment owner;

    ArrowClickListener2(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.onArrowClick(view);
    }
}
