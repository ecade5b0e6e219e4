/*
 * Logs the right-button click on ServiceActivity and then reloads services through servicesLoader.
 * This is the same reload that the retry button and the promo-failure alert trigger.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.support.Logger2;

class ServiceRightClickListener implements View.OnClickListener {
    final ServiceActivity activity;

    ServiceRightClickListener(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger2.getInstance().log( "right  clicked", 'i', "Weyi-SeviceActivity.", false );
        activity.servicesLoader.reload();
    }
}
