package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.libs.ProfileApi;

class TopUpClickListener implements View.OnClickListener {
	final BalanceActivity activity;

	TopUpClickListener(BalanceActivity balanceActivity) {
		activity = balanceActivity;
	}

	@Override
	public void onClick(View arg0) {
		// Cleared before fetching, so BalanceWeblinkReceiver titles the page with setting_payment_1. A
		// new ProfileApi is created on every click.
		activity.paymentRequested = false;
    	activity.profileSync = new ProfileApi(activity.getApplicationContext(), activity);
    	activity.profileSync.fetchTransactionHistoryUrl();
	}
}
