/*
 * Re-runs RequestResetPasswordActivity's options-menu preparation on each text change, so menu
 * items can follow the current field contents. Only onTextChanged does anything; the before and
 * after hooks are empty.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class RequestResetPasswordTextWatcher implements TextWatcher {
    final RequestResetPasswordActivity activity;

    RequestResetPasswordTextWatcher(RequestResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The watcher has no menu of its own, so it passes the menu stored on the activity.
        activity.onPrepareOptionsMenu(activity.optionsMenu);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
