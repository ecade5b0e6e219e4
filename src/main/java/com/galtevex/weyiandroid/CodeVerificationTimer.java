/*
 * Drives the countdown on a CodeVerificationActivity. Each tick writes the remaining seconds
 * between two localized strings into the activity's timer text. When time runs out, it sets the
 * activity's resendEnabled flag and turns the resend text light blue.
 */
package com.galtevex.weyiandroid;

import android.os.CountDownTimer;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

import java.util.concurrent.TimeUnit;

class CodeVerificationTimer extends CountDownTimer {
    final CodeVerificationActivity activity;
    CodeVerificationTimer(CodeVerificationActivity parent, long millisInFuture, long countdownInterval) {
        super(millisInFuture, countdownInterval);
        this.activity = parent;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // Shows only the seconds within the current minute: 75,000 ms gives 75 − 60 = 15, so a
        // countdown longer than a minute drops the minute part.
        this.activity.timerTextView.setText(Localizer.getInstance().localize(this.activity.getResources().getString(R.string.code_verification_2)) + "  " + String.format("%d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + "  " +
                Localizer.getInstance().localize(this.activity.getResources().getString(R.string.code_verification_6)));
    }

    @Override
    public void onFinish() {
        this.activity.resendEnabled = true;
        this.activity.resendTextView.setTextColor(this.activity.getResources().getColor(R.color.lightblue));
    }
}
