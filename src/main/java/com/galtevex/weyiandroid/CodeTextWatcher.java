package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

    /**
     * Keeps the options menu in step with the code field by rerunning onPrepareOptionsMenu on
     * every text change. The other two callbacks do nothing.
     */
    class CodeTextWatcher implements TextWatcher {
        final CodeVerificationActivity codeVerificationActivity;

        CodeTextWatcher(CodeVerificationActivity codeVerificationActivity) {

            this.codeVerificationActivity = codeVerificationActivity;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            //nothing to change here.
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Refresh the options menu whenever the code text changes.
            codeVerificationActivity.onPrepareOptionsMenu(codeVerificationActivity.menu);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //nothing to change here.
        }
    }
