package com.galtevex.weyiandroid;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {
    final TextChatDialogFragment owner;

    BackButtonClickListener(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    /**
     * Forwards the click to the fragment, which shows the code list.
     */
    @Override
    public void onClick(View v) {
        owner.showCodeList(v);
    }
}
