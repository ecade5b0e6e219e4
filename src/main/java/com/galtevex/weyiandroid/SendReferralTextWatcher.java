/*
 * Keeps SendReferralActivity's options menu in step with its text input by calling
 * onPrepareOptionsMenu with the stored optionsMenu on every change. The before and after callbacks
 * are empty.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class SendReferralTextWatcher implements TextWatcher {
    final SendReferralActivity activity;

    SendReferralTextWatcher(SendReferralActivity activity) {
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
