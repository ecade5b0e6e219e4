/*
 * Forwards a click on the text button to CallConnectedFragment.onTextButtonClick and passes the
 * clicked view along.
 */
package com.galtevex.weyiandroid;

import android.view.View;

    class TextButtonClickListener implements View.OnClickListener {
        final CallConnectedFragment callConnectedFragment;


        TextButtonClickListener(CallConnectedFragment callConnectedFragment) {

            this.callConnectedFragment = callConnectedFragment;
        }

        @Override
        public void onClick(View view) {

            callConnectedFragment.onTextButtonClick(view);
        }
    }
