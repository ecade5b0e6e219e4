/*
 * Saves the viewed bitmap to the device gallery, after showing a toast and writing a debug log
 * entry, then hides the confirmation row. The dialog stays open.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.Toast;

import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.utils.CapturePhotoUtils;

class SaveImageClickListener implements View.OnClickListener {
    final ImageViewDialogFragment owner;

    SaveImageClickListener(ImageViewDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // The toast is shown before the save call runs, so it appears whatever the save's outcome.
        Toast.makeText(owner.getActivity(), "Saved to Gallery", Toast.LENGTH_SHORT).show();
        Logger2.getInstance().log("ImageViewFragment Long Touch", 'd', null, false);
        CapturePhotoUtils.saveImageToGallery(owner.getActivity().getContentResolver(), owner.bitmap,
                "WEYI Image Capture", "WEYI Image Capture");
        owner.confirmationLayout.setVisibility(View.GONE);
    }
}
