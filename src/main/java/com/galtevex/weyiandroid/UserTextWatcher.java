/*
 * Mirrors the input field into the last chat message as the user types, updating its bubble text,
 * its title and the bound block's text.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.galtevex.weyiandroid.libs.AttachmentHolder;
import com.galtevex.weyiandroid.provider.R;

class UserTextWatcher implements TextWatcher {

    final TextChatFragment owner;

    UserTextWatcher(TextChatFragment owner) {

        this.owner = owner;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Nothing happens while the last row view is missing.
        if (owner.getLastItemView() != null) {
            TextView itemText = owner.getLastItemView().findViewById(R.id.user_bubble_text);
            itemText.setText(s.toString());

            AttachmentHolder item = owner.chatAdapter.getMessageAt(owner.chatAdapter.getCount() - 1);
            item.title = s.toString();
            item.owner.text = s.toString();

            // Non-empty text refreshes the adapter. Empty text refreshes only when the message has
            // first-kind attachments such as recordings; otherwise the recording view is shown
            // again.
            if (s.length() > 0) {

                owner.notifyAdapterChanged();

            } else {
                //Text is blank
                if (item.firstItems.size() > 0) {
                    owner.notifyAdapterChanged();
                } else {
                    owner.showRecordingView();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        //Unused method
    }

    @Override
    public void afterTextChanged(Editable s) {

        //Unused method
    }
}
