package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.libs.ProfileApi;

class BalanceReloadClickListener implements View.OnClickListener {
	final BalanceActivity activity;

	BalanceReloadClickListener(BalanceActivity balanceActivity) {
		activity = balanceActivity;
	}

	@Override
	public void onClick(View arg0) {
		// Set before fetching, so BalanceWeblinkReceiver titles the page with setting_payment_2. A new
		// ProfileApi is created on every click.
		activity.paymentRequested = true;
    	activity.profileSync = new ProfileApi(activity.getApplicationContext(), activity);
    	activity.profileSync.fetchPaymentUrl();
	}
}
