/*
 * Click handler that closes the balance screen by finishing its BalanceActivity; the clicked view
 * is ignored.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class BalanceCloseListener implements View.OnClickListener {
	final BalanceActivity activity;

	BalanceCloseListener(BalanceActivity balanceActivity) {
		activity = balanceActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.finish();
	}
}
