package com.galtevex.weyiandroid.custom.crop;

import android.app.Activity;

/**
 * The screen that hosts a CropImageView; the view refuses touches while the screen is busy.
 * Nothing in the app starts this screen or marks it busy.
 */
public class CropActivity extends Activity {

    boolean busy;

    public boolean isBusy() {
        return busy;
    }
}
