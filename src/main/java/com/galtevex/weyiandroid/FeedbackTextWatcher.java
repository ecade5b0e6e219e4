/*
 * On every text change, re-runs the feedback activity's onPrepareOptionsMenu with its stored menu,
 * so the menu is re-evaluated against the current text; the before and after hooks do nothing.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class FeedbackTextWatcher implements TextWatcher {
    final FeedbackActivity owner;

    FeedbackTextWatcher(FeedbackActivity activity) {
        owner = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.onPrepareOptionsMenu(owner.menu);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
