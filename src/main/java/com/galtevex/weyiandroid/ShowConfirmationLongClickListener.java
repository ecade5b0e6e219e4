/*
 * Reveals the save/cancel row on a long press of the image; returning false leaves the event
 * unconsumed, so the click listener may also fire.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowConfirmationLongClickListener implements View.OnLongClickListener {
    final ImageViewDialogFragment owner;

    ShowConfirmationLongClickListener(ImageViewDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        owner.confirmationLayout.setVisibility(View.VISIBLE);
        return false;
    }
}
