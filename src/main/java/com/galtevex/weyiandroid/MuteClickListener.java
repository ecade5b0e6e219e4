/*
 * Forwards a click on the mute button to CallConnectedFragment.onMuteClick and passes the clicked
 * view along.
 */
package com.galtevex.weyiandroid;

import android.view.View;

    class MuteClickListener implements View.OnClickListener {
        final CallConnectedFragment callConnectedFragment;


        MuteClickListener(CallConnectedFragment callConnectedFragment) {

            this.callConnectedFragment = callConnectedFragment;
        }

        @Override
        public void onClick(View view) {

            callConnectedFragment.onMuteClick(view);
        }
    }
