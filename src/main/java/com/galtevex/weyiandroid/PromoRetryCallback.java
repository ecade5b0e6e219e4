/*
 * Handles the retry dialog raised by PromoFailReceiver. The first action closes the warning dialog
 * and resends the promo field's text through a new ProviderRepository, and the second only closes
 * the dialog.
 */
package com.galtevex.weyiandroid;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.libs.ProviderRepository;

class PromoRetryCallback implements AlertActionListener {

    final PromoFailReceiver outer;

    PromoRetryCallback(PromoFailReceiver outer) {

        this.outer = outer;

    }

    @Override
    public void onFirstAction() {

        // The dialog is dismissed only if it exists and is showing. dismissAllowingStateLoss
        // avoids the exception a normal dismiss throws after the activity's state has been saved.
        if(outer.activity.warningDialog != null && outer.activity.warningDialog.isVisible()) {

            outer.activity.warningDialog.dismissAllowingStateLoss();

        }

        // There is no length check here, unlike the send button, so an empty field is posted as
        // well.
        outer.activity.promoApi = new ProviderRepository(outer.activity.getApplicationContext(), outer.activity.promoActivity);
        JSONObject promoJson = new JSONObject();

        try {

            promoJson.put("Content", outer.activity.promoField.getText());
            outer.activity.promoApi.postPromoCode(promoJson);

        } catch (JSONException e) {

            outer.activity.logError(e, null, false, false);

        }

    }

    @Override
    public void onSecondAction() {

        if(outer.activity.warningDialog != null && outer.activity.warningDialog.isVisible()) {

            outer.activity.warningDialog.dismissAllowingStateLoss();

        }

    }

}
