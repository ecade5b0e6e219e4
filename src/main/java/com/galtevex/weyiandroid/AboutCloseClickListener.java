/*
 * Closes the about screen: a click on the bound view finishes the AboutActivity this listener was
 * built with.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class AboutCloseClickListener implements android.view.View.OnClickListener {

	final AboutActivity activity;
	
	AboutCloseClickListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view)
	{
		activity.finish();
		
	}
}
