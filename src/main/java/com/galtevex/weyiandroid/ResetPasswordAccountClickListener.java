/*
 * Opens AccountActivity from the reset-password screen on click, using the activity's appContext.
 * The reset screen is not finished.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class ResetPasswordAccountClickListener implements View.OnClickListener {

    final ResetPasswordActivity activity;

    ResetPasswordAccountClickListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent( activity.appContext, AccountActivity.class );
        activity.startActivity( intent );
    }
}
