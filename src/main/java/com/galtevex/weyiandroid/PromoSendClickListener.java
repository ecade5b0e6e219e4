/*
 * Posts the promo field's text as the Content of a JSON body through a new ProviderRepository,
 * which replaces activity.promoApi. Nothing is posted when the field is empty.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.libs.ProviderRepository;

class PromoSendClickListener implements View.OnClickListener {

    final PromoActivity activity;

    PromoSendClickListener(PromoActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View v) {

        activity.promoApi = new ProviderRepository(activity.getApplicationContext(), activity.promoActivity);
        JSONObject promoJson = new JSONObject();

        try {

            promoJson.put("Content", activity.promoField.getText());

            // The repository is replaced and the JSON is built even for empty text, so promoApi
            // changes on every click whether or not anything is sent.
            if(activity.promoField.getText().length() > 0) {

                activity.promoApi.postPromoCode(promoJson);

            }

        } catch (JSONException e) {

            activity.logError(e, null, false, false);

        }

    }

}
