/*
 * Asks the user to confirm skipping the promo step with a dialog showing the localized
 * warning_title and profile_register_7 texts. SkipCallback handles the buttons, and its first
 * action cancels registration.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class PromoSkipClickListener implements View.OnClickListener {

    final PromoActivity activity;

    PromoSkipClickListener(PromoActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View v) {

        activity.showConfirmDialog(Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)), Localizer.getInstance().localize(activity.getResources().getString(R.string.profile_register_7)), new SkipCallback(this));

    }

}
