/*
 * Exposes the chat fragment's audio recorder through the ItemHolder interface by reading and
 * writing the fragment's audioRecorder and recorderActive fields directly.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.libs.ItemHolder;
import com.galtevex.weyiandroid.utils.AudioChatFile;

class ChatCallbackHandler implements ItemHolder {

    final TextChatFragment owner;

    ChatCallbackHandler(TextChatFragment owner) {

        this.owner = owner;
    }

    @Override
    public boolean hasItem() {

        return owner.recorderActive;
    }

    @Override
    public AudioChatFile getItem() {

        return owner.audioRecorder;
    }

    @Override
    public void setItem(AudioChatFile item) {
        //Cache recorder

        owner.audioRecorder = item;
        owner.recorderActive = true;
    }

    @Override
    public void setCache(AudioChatFile item) {

        owner.audioRecorder = item;
        // Stores the same recorder as setItem but clears the active flag, so hasItem reports false
        // afterwards.
        owner.recorderActive = false;
    }
}
