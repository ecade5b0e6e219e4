/*
 * Hides the chat fragment's option panel, reaching the fragment through the owner field of the
 * ShowProgressClickListener that created it.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class HideLoadingRunnable implements Runnable {
    final ShowProgressClickListener owner;

    HideLoadingRunnable(ShowProgressClickListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        owner.owner.optionView.setVisibility(View.GONE);
    }
}
