/*
 * Consumes the Back key for the chat dialog by returning true for KEYCODE_BACK, so Back cannot
 * dismiss it; any other key returns false and is handled normally.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ChatBackKeyListener implements DialogInterface.OnKeyListener
{
    final TextChatFragment owner;

    ChatBackKeyListener(TextChatFragment chatFrag)
    {
        this.owner = chatFrag;
    }

    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2)
    {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }
}
