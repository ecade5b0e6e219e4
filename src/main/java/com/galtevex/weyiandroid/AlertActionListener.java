/*
 * Two-action callback; AlertButtonListener calls onSecondAction for the first button and
 * onFirstAction for the second.
 */
package com.galtevex.weyiandroid;

public interface AlertActionListener {
	void onFirstAction();
	void onSecondAction();
}
