/*
 * Opens LegalActivity on click, building the intent from the application context and starting it
 * through the about activity, which stays on the back stack.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class OpenLegalClickListener implements View.OnClickListener {
    final AboutActivity owner;

    OpenLegalClickListener(AboutActivity aboutActivity) {
        owner = aboutActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getApplicationContext(), LegalActivity.class);
        owner.startActivity(intent);
    }
}
