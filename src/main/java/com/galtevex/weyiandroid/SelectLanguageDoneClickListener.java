/*
 * Treats a done click exactly like back by calling navigateBack on SelectLanguageActivity.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SelectLanguageDoneClickListener implements View.OnClickListener {
    final SelectLanguageActivity activity;

    SelectLanguageDoneClickListener(SelectLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.navigateBack();
    }
}
