/*
 * Click handler that passes the clicked view to the owning fragment's openGallery method and does
 * nothing else.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {

    final TextChatFragment owner;

    SecondaryClickListener(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        owner.openGallery(view);
    }
}
