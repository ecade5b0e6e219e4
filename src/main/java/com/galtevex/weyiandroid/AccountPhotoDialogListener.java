/*
 * Handles the choice made in the account photo dialog by starting either a camera capture or a
 * gallery pick from AccountActivity. Each branch passes its item index as the request code to
 * startActivityForResult, so the activity's result handler can tell which source answered.
 */
package com.galtevex.weyiandroid;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.galtevex.weyiandroid.support.CameraOutputHolder;

class AccountPhotoDialogListener implements DialogInterface.OnClickListener {

    final AccountActivity activity;

    AccountPhotoDialogListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 is the camera and item 1 is the picker; any other index does nothing.
        switch (which) {
            case 0:
                // An empty MediaStore row is inserted first so the camera has a content URI to
                // write into. The URI is kept on the activity and in CameraOutputHolder until the
                // result comes back.
                activity.imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                CameraOutputHolder.getInstance().setOutputUri(activity.imageUri);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The extra is read back from the holder, so setOutputUri on the line above must
                // run first.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraOutputHolder.getInstance().outputUri);
                activity.startActivityForResult(intent, 0);
                break;
            case 1:
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                activity.startActivityForResult(photoPickerIntent, 1);
                break;
        }
    }

}
