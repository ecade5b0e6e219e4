/*
 * Handles the image viewer's cancel button: shows a short "Cancelled" toast, dismisses the dialog,
 * then hides the confirmation row that a long press revealed.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.Toast;

class CancelImageClickListener implements View.OnClickListener {
    final ImageViewDialogFragment owner;

    CancelImageClickListener(ImageViewDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(owner.getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
        owner.dismiss();
        owner.confirmationLayout.setVisibility(View.GONE);
    }
}
