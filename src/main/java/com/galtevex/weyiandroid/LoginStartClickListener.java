/*
 * On a click from the login screen, opens StartActivity without finishing the LoginActivity, which
 * stays beneath it on the back stack.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class LoginStartClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginStartClickListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        Intent startDeleteIntent = new Intent(activity.context,StartActivity.class);
        activity.startActivity(startDeleteIntent);

    }
}
