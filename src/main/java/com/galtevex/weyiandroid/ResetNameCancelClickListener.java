/*
 * Closes ResetNameActivity without touching the profile when its cancel view is clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ResetNameCancelClickListener implements View.OnClickListener {
    final ResetNameActivity activity;

    ResetNameCancelClickListener(ResetNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
