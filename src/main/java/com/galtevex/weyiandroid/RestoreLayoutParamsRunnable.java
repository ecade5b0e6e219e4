/*
 * Puts the message's saved thumbnailParams back on the provider avatar in the row at index.
 * Messages without saved params keep the avatar's current params.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.libs.AttachmentHolder;
import com.galtevex.weyiandroid.provider.R;

import de.hdodenhof.circleimageview.CircleImageView;

class RestoreLayoutParamsRunnable implements Runnable {

    final TextChatFragment owner;
    /**
     * Adapter position used both to read the message and to find its row view.
     */
    final int index;

    RestoreLayoutParamsRunnable(TextChatFragment owner, int index) {

        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {

        AttachmentHolder post = owner.chatAdapter.getMessageAt(index);

        CircleImageView provider = owner.getItemView(index, owner.chatListView)
                .findViewById(R.id.provider_img);

        if (post.thumbnailParams != null) {
            provider.setLayoutParams(post.thumbnailParams);
        }
    }
}
