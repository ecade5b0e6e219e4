/*
 * Resends the promo field's text as the Content of a JSON body through a new ProviderRepository
 * stored in activity.promoApi.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.libs.ProviderRepository;

class PromoSendRetryClickListener implements View.OnClickListener {

    final PromoActivity activity;

    PromoSendRetryClickListener(PromoActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View v) {

        activity.promoApi = new ProviderRepository(activity.getApplicationContext(), activity.promoActivity);
        JSONObject promoJson = new JSONObject();

        try {

            promoJson.put("Content", activity.promoField.getText());
            // There is no empty-field check, so the post goes out even when the field is blank.
            activity.promoApi.postPromoCode(promoJson);

        } catch (JSONException e) {

            activity.logError(e, null, false, false);

        }

    }

}
