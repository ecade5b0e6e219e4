/*
 * Events a TextSession reports: the session is ready, a block is ready by id or has failed, and a
 * block's item is ready, updated or selected.
 */
package com.galtevex.weyiandroid.libs;

public interface TextSessionCallback {
	
	public void onSessionReady(TextSession session);
	public void onBlockReady(TextSession session,int blockId);
	public void onItemReady(TextSession session,TextBlock block);
	public void onBlockFailed();
	public void onItemUpdated(TextSession session,TextBlock block);
	public void onItemSelected(TextSession session,TextBlock block);

}
