/*
 * Reacts to the promoget broadcast by reading the promo JSON from the activity's servicesLoader
 * and choosing how to present it. A null "Required" asks a yes/no question with the optional
 * callback. A true "Required" with a non-empty "PromoCode" opens PromoActivity directly with that
 * code. Any other value asks the same question with the required callback.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

class PromoGetReceiver extends BroadcastReceiver {

    final ServiceActivity activity;

    PromoGetReceiver(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("com.galtevex.weyiandroid.provider.promoget")) {
            return;
        }
        // With no loader or no loaded promo there is nothing to show, so the broadcast is dropped
        // silently.
        if (activity.servicesLoader == null || activity.servicesLoader.getPromo() == null) {
            return;
        }
        JSONObject promo = activity.servicesLoader.getPromo();
        // isNull is true both when the key is missing and when it holds JSON null, so either case
        // takes the optional path.
        if (promo.isNull("Required")) {
            activity.showYesNoAlert( Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)),
                    Localizer.getInstance().localize(activity.getResources().getString(R.string.promo_question)), new PromoOptionalDialogCallback(this) );
        } else {
            try {
                // For example, {"Required":true,"PromoCode":""} fails the length test and falls
                // through to the alert. getBoolean throws when "Required" is neither a boolean nor
                // a "true"/"false" string, which lands in the catch.
                if (promo.getBoolean("Required") && promo.optString("PromoCode").length() > 0) {
                    Intent intent2 = new Intent( activity.getApplicationContext(), PromoActivity.class );
                    intent2.putExtra("Promo", promo.getString("PromoCode"));
                    activity.startActivity(intent2);
                } else {
                    activity.showYesNoAlert( Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)),
                            Localizer.getInstance().localize(activity.getResources().getString(R.string.promo_question)), new PromoRequiredDialogCallback(this) );
                }
            } catch (JSONException e) {
                // The error is only logged, and no dialog or navigation follows.
                activity.logError(e, null, false, false);
            }
        }
    }
}
