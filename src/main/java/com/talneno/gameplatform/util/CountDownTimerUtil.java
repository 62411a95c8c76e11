/*
 * Runs a countdown on a TextView used as a button. While running, the view is unclickable and
 * shows the whole seconds left; at the end it shows the verification code label and is clickable
 * again.
 */
package com.talneno.gameplatform.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.talneno.keyboardsetter.R;

public class CountDownTimerUtil extends CountDownTimer {

    private TextView mTextView;

    public CountDownTimerUtil(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        // Disabled immediately, so the view cannot be clicked before the first tick arrives.
        textView.setClickable(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates: 59500 ms left shows "59s".
        mTextView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText(R.string.verification_code);
        mTextView.setClickable(true);
    }
}
