/*
 * Starts code submission on click by calling the verification activity's onSubmitClick. It passes
 * the activity's root content view (android.R.id.content), not the view that was clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

    class SubmitClickListener implements View.OnClickListener {
        final CodeVerificationActivity codeVerificationActivity;

        /**
         * Instantiate the Submit Click Listener
         *
         * @param codeVerificationActivity instance of Code Verification Activity
         */

        SubmitClickListener(CodeVerificationActivity codeVerificationActivity) {

            this.codeVerificationActivity = codeVerificationActivity;
        }

        @Override
        public void onClick(View view) {
            codeVerificationActivity.onSubmitClick(codeVerificationActivity.findViewById(android.R.id.content));

        }
    }
