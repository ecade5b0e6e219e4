/*
 * Forwards clicks on a bound photo button to that item's onPhotoClicked.
 */
package com.galtevex.weyiandroid.utils;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {

	final ChatPhotoItem item;
	
	PhotoClickListener(ChatPhotoItem item) {
		this.item = item;
	}
	
	@Override
	public void onClick(View view) {
		item.onPhotoClicked();
	}
	
}
