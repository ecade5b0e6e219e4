/*
 * Makes the forgot-password next button clickable only while the email field holds text, colouring
 * it dark blue when clickable and light grey when not.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

import com.galtevex.weyiandroid.provider.R;

class PasswordTextWatcher implements TextWatcher {
    final ForgotPasswordActivity owner;

    PasswordTextWatcher(ForgotPasswordActivity activity) {
        owner = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The email field is read instead of s, so the check always follows the email field. Any
        // single character, even a space, counts as non-empty.
        if (!owner.emailEditText.getText().toString().isEmpty()) {
            owner.nextButton.setClickable(true);
            owner.setButtonColor(owner.nextButton,
                    owner.getResources().getColor(R.color.theme_darkblue));
        } else {
            owner.nextButton.setClickable(false);
            owner.setButtonColor(owner.nextButton,
                    owner.getResources().getColor(R.color.lightgray));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
