package com.galtevex.weyiandroid;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.galtevex.weyiandroid.support.CameraOutputHolder;

class AvatarSourceDialogListener implements DialogInterface.OnClickListener {

    final ProfileActivity activity;

    AvatarSourceDialogListener(ProfileActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(DialogInterface dialog, int item) {

        // Item 0 opens the camera and item 1 opens an image picker. The request codes 0 and 1
        // match the item indexes, so the result that comes back to ProfileActivity shows which
        // source was used. Any other index matches neither case and does nothing.
        switch (item) {

            case 0:

                // An empty media-store entry is created first. Its URI is kept both on the
                // activity and in the shared CameraOutputHolder, and the camera is told to write
                // into the holder's copy.
                activity.imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                CameraOutputHolder.getInstance().setOutputUri(activity.imageUri);

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraOutputHolder.getInstance().outputUri);
                activity.startActivityForResult(takePictureIntent, 0);

                break;

            case 1:

                Intent selectPictureIntent = new Intent(Intent.ACTION_PICK);
                selectPictureIntent.setType("image/*");
                activity.startActivityForResult(selectPictureIntent, 1);

                break;

        }

    }

}
