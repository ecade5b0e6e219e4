/*
 * Logs the left-button click on ServiceActivity and asks for confirmation through a localized
 * warning alert showing profile_register_7. ServiceCancelDialogCallback carries out the confirmed
 * action and reaches the activity through this listener.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.provider.R;

class ServiceCancelClickListener implements View.OnClickListener {
    final ServiceActivity activity;

    ServiceCancelClickListener(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger2.getInstance().log( "left  clicked", 'i', "Weyi-SeviceActivity.", false );
        activity.showAlert( Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)),
                Localizer.getInstance().localize(activity.getResources().getString(R.string.profile_register_7)),
                new ServiceCancelDialogCallback(this) );
    }

}
