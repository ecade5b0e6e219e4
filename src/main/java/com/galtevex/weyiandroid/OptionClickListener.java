/*
 * Click handler that hands the clicked view to the owning fragment's openCamera method, with no
 * checks of its own.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class OptionClickListener implements View.OnClickListener {

    final TextChatFragment owner;

    OptionClickListener(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.openCamera(view);
    }
}
