/*
 * Keeps the profile screen's next button in step with the name field by calling updateNextButton
 * on every text change. The before and after callbacks stay empty.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class ProfileNameTextWatcher implements TextWatcher {

    final ProfileActivity activity;

    ProfileNameTextWatcher(ProfileActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        activity.updateNextButton();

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
