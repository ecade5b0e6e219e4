/*
 * Exposes the fragment's activeDownload and downloadActive fields as an ItemHolder for audio
 * files. setItem stores the file and marks it active, while setCache stores it but marks it
 * inactive. hasItem reports only the flag, so a cached file is held but reported as absent.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.libs.ItemHolder;
import com.galtevex.weyiandroid.utils.AudioChatFile;

class TextChatConnectionListener implements ItemHolder {
    final TextChatDialogFragment fragment;

    TextChatConnectionListener(TextChatDialogFragment parent){
        this.fragment = parent;
    }

    @Override
    public boolean hasItem() {
        return this.fragment.downloadActive;
    }

    @Override
    public AudioChatFile getItem() {
        return this.fragment.activeDownload;
    }

    @Override
    public void setItem(AudioChatFile item) {
        this.fragment.activeDownload = item;
        this.fragment.downloadActive = true;
    }

    @Override
    public void setCache(AudioChatFile item) {
        this.fragment.activeDownload = item;
        this.fragment.downloadActive = false;
    }
}
