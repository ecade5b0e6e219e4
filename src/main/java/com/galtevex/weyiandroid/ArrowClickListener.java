/*
 * Forwards clicks on a view to the owning chat fragment's onArrowClick, passing the clicked view
 * along.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ArrowClickListener implements View.OnClickListener {
    final TextChatDialogFragment owner;

    ArrowClickListener(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.onArrowClick(v);
    }
}
