/*
 * Copies each edit of the input into the last chat bubble, the title of the newest adapter message
 * and the connection's blockData personName, then shows or hides the chat input.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.galtevex.weyiandroid.libs.AttachmentHolder;
import com.galtevex.weyiandroid.provider.R;

class SearchTextWatcher implements TextWatcher {
    final TextChatDialogFragment owner;

    SearchTextWatcher(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /* Update bubble view contents. */
        if (owner.getLastChatView() != null) {
            TextView bubbleView = (TextView) owner.getLastChatView().findViewById(R.id.user_bubble_text);
            bubbleView.setText(s.toString());
            // Index getCount() - 1 is the newest message, the one shown in the last chat view.
            AttachmentHolder message = owner.chatAdapter.getMessageAt(owner.chatAdapter.getCount() - 1);
            message.title = s.toString();
            owner.chatConnection.blockData.personName = s.toString();
            // Any typed text hides the input. Once the text is cleared, the input shows only if
            // the message has no firstItems: empty text with zero items shows it, empty text with
            // two items hides it.
            if (s.length() > 0) {
                owner.hideChatInput();
            } else {
                if (message.firstItems.size() <= 0) {
                    owner.showChatInput();
                } else {
                    owner.hideChatInput();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
