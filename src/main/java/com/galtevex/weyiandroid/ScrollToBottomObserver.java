/*
 * On every change in the chat adapter, calls setSelection on the fragment's list with the
 * adapter's count, which is one past the last row index.
 */
package com.galtevex.weyiandroid;

import android.database.DataSetObserver;

class ScrollToBottomObserver extends DataSetObserver
{
    final TextChatFragment owner;

    ScrollToBottomObserver(TextChatFragment chatFrag)
    {
        this.owner = chatFrag;
    }

    public void onChanged()
    {
        super.onChanged();
        this.owner.chatListView.setSelection(this.owner.chatAdapter.getCount());
    }
}
