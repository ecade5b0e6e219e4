/*
 * Refreshes the registration screen's options menu on each text change by calling
 * onPrepareOptionsMenu directly with the stored optionsMenu. The before and after callbacks stay
 * empty.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class RegistrationTextWatcher implements TextWatcher {

    final RegistrationActivity activity;

    RegistrationTextWatcher(RegistrationActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        activity.onPrepareOptionsMenu(activity.optionsMenu);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Do nothing
    }

}
