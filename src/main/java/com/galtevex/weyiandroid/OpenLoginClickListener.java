/*
 * Opens LoginActivity from the forgot-password screen on click, using the activity's stored
 * context for the intent; the current screen is not finished.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class OpenLoginClickListener implements View.OnClickListener {
    final ForgotPasswordActivity owner;

    OpenLoginClickListener(ForgotPasswordActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.context, LoginActivity.class);
        owner.startActivity(intent);
    }
}
