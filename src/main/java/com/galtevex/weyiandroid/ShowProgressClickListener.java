/*
 * On click, posts HideLoadingRunnable to the UI thread, which hides the chat fragment's option
 * panel.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowProgressClickListener implements View.OnClickListener {
    final TextChatDialogFragment owner;

    ShowProgressClickListener(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().runOnUiThread(new HideLoadingRunnable(this));
    }
}
