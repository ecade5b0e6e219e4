/*
 * Closes the image dialog on a plain tap of the image; long presses are handled by
 * ShowConfirmationLongClickListener.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ImageViewDialogFragment owner;

    DismissClickListener(ImageViewDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
