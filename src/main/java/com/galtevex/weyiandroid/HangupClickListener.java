/*
 * Forwards a click on the hang-up button to CallConnectedFragment.onHangupClick and passes the
 * clicked view along.
 */
package com.galtevex.weyiandroid;

import android.view.View;

    class HangupClickListener implements View.OnClickListener {
        final CallConnectedFragment callConnectedFragment;


        HangupClickListener(CallConnectedFragment callConnectedFragment) {

            this.callConnectedFragment = callConnectedFragment;
        }

        @Override
        public void onClick(View view) {

            callConnectedFragment.onHangupClick(view);
        }
    }
