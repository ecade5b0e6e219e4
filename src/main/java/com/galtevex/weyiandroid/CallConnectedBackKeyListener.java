/*
 * Keeps the back key from closing the call dialog: onKey returns true for KEYCODE_BACK on both
 * press and release, which consumes it, and false for any other key.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

    class CallConnectedBackKeyListener implements android.content.DialogInterface.OnKeyListener
    {
        final CallConnectedFragment callConnectedFragment;

        CallConnectedBackKeyListener (CallConnectedFragment callConnectedFragment)
        {

            this.callConnectedFragment = callConnectedFragment;
        }


        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }
