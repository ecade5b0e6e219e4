/*
 * Closes the legal screen by finishing its LegalActivity when the bound view is clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class LegalCloseClickListener implements View.OnClickListener {
	
	final LegalActivity activity;

	LegalCloseClickListener(LegalActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		
		activity.finish();
	}
}
