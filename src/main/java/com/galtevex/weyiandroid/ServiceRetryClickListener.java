/*
 * Calls servicesLoader.reload on ServiceActivity when the retry view is clicked, so servicesLoader
 * must already be set.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ServiceRetryClickListener implements View.OnClickListener {
    final ServiceActivity activity;

    ServiceRetryClickListener(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.servicesLoader.reload();
    }
}
