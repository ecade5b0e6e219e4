/*
 * Sends a verification for the typed email, using the option the user picked in a list dialog.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;

class ResetOptionClickListener implements DialogInterface.OnClickListener {
    final ForgotPasswordActivity owner;

    ResetOptionClickListener(ForgotPasswordActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        // Item 0 sends with method 1 and item 1 with method 2; any other index matches no case and
        // sends nothing.
        switch (which) {
            case 0:
                owner.verificationSender.send(
                        owner.emailEditText.getText().toString(), 1);
                break;
            case 1:
                owner.verificationSender.send(
                        owner.emailEditText.getText().toString(), 2);
                break;

        }
    }
}
