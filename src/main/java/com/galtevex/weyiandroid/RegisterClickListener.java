/*
 * Opens the registration screen on click. It builds an explicit Intent for RegistrationActivity
 * from the verification activity's context field and starts it from that activity, without
 * finishing the activity.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

    class RegisterClickListener implements View.OnClickListener {
        final CodeVerificationActivity codeVerificationActivity;

        /**
         * Constructor
         *
         * @param codeVerificationActivity instance of Code Verification Activity
         */

        RegisterClickListener(CodeVerificationActivity codeVerificationActivity) {

            this.codeVerificationActivity = codeVerificationActivity;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(codeVerificationActivity.context, RegistrationActivity.class);
            codeVerificationActivity.startActivity(intent);

        }
    }
