/*
 * Keeps the chat list scrolled to its newest entry by selecting past the last row each time the
 * adapter's data changes.
 */
package com.galtevex.weyiandroid;

import android.database.DataSetObserver;

class AdapterSelectionObserver extends DataSetObserver {
    final TextChatDialogFragment owner;

    AdapterSelectionObserver(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        owner.chatListView.setSelection(owner.chatAdapter.getCount());
    }
}
