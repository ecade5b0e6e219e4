/*
 * Contract for holding an AudioChatFile item, testing for one, and caching a file.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.utils.AudioChatFile;

public interface ItemHolder {
	public void setItem(AudioChatFile item);
	public boolean hasItem();
	public AudioChatFile getItem();
	public void setCache(AudioChatFile file);
}
