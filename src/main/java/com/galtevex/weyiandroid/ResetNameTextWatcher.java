/*
 * Refreshes ResetNameActivity's options menu on every change to the watched text by calling
 * onPrepareOptionsMenu with the activity's stored menu. The other two TextWatcher hooks do
 * nothing.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class ResetNameTextWatcher implements TextWatcher {
	
	final ResetNameActivity activity;
	
	ResetNameTextWatcher(ResetNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		activity.onPrepareOptionsMenu(activity.optionsMenu);
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}
}
