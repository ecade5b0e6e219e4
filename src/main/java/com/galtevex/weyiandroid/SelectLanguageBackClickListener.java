/*
 * Forwards a back click to SelectLanguageActivity.navigateBack, the same method the done listener
 * calls.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SelectLanguageBackClickListener implements View.OnClickListener {
    final SelectLanguageActivity activity;

    SelectLanguageBackClickListener(SelectLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.navigateBack();
    }
}
