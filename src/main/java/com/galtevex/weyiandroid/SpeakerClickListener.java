/*
 * Forwards a click on the speaker button to CallConnectedFragment.onSpeakerClick and passes the
 * clicked view along.
 */
package com.galtevex.weyiandroid;

import android.view.View;

    class SpeakerClickListener implements View.OnClickListener {
        final CallConnectedFragment callConnectedFragment;


        SpeakerClickListener(CallConnectedFragment callConnectedFragment) {

            this.callConnectedFragment = callConnectedFragment;
        }

        @Override
        public void onClick(View view) {

            callConnectedFragment.onSpeakerClick(view);
        }
    }
