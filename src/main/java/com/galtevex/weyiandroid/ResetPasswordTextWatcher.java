/*
 * Calls ResetPasswordActivity's onPrepareOptionsMenu with its stored menu after every text change,
 * so the menu can track the field contents. beforeTextChanged and afterTextChanged are left empty.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class ResetPasswordTextWatcher implements TextWatcher {

    final ResetPasswordActivity activity;

    ResetPasswordTextWatcher(ResetPasswordActivity activity) {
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
