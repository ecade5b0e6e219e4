/*
 * Closes the service settings screen when its view is clicked, after logging the click; the screen
 * to close is fixed when the listener is built.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.support.Logger2;

class LeftClickListener implements View.OnClickListener
{
    final ServiceSettingActivity activity;
    
    LeftClickListener(final ServiceSettingActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onClick(View view)
    {
        
        Logger2.getInstance().log("left  clicked", 'i', "Weyi-ServiceSettingA", false);

        activity.finish();


    }
}
