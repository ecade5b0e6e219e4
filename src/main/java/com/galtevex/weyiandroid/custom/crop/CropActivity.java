package com.galtevex.weyiandroid.custom.crop;

import android.app.Activity;

/**
 * The screen that hosts a CropImageView. While it is busy (saving the crop), the view refuses
 * touches.
 */
public class CropActivity extends Activity {

    boolean busy;

    public boolean isBusy() {
        return busy;
    }
}
