/*
 * Resets a password by phone number in two steps. sendCode checks the phone, starts a countdown on
 * the code button and asks the server to send a verification code. forgot checks phone, code,
 * password and the repeated password in that order, then posts a User holding phone, password and
 * code to the forgot endpoint. After a successful reset and a one-second pause, toLogin removes
 * the stored current user, calls ActivityManager.finishOtherActivity with MainActivity and opens
 * LoginActivity.
 */
package com.talneno.gameplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.util.CheckUtil;
import com.talneno.gameplatform.util.CountDownTimerUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

/**
 * 功能：重置密码
 */

public class ForgotActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditPhone;
    private EditText mEditVerificationCode;
    private EditText mEditPassword;
    private EditText mEditConfirmPassword;
    private TextView mTextVerificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgot_verification_code:
                sendCode();
                break;
            case R.id.tv_forgot_confirm:
                forgot();
                break;
        }
    }

    private void initView() {
        mEditPhone = findViewById(R.id.et_forgot_phone);
        mEditVerificationCode = findViewById(R.id.et_forgot_verification_code);
        mEditPassword = findViewById(R.id.et_forgot_password);
        mEditConfirmPassword = findViewById(R.id.et_forgot_confirm_password);
        mTextVerificationCode = findViewById(R.id.tv_forgot_verification_code);
        mTextVerificationCode.setOnClickListener(this);
        findViewById(R.id.tv_forgot_confirm).setOnClickListener(this);
    }

    private void sendCode() {
        String phone = mEditPhone.getText().toString();
        if (!CheckUtil.checkPhone(this, phone)) {
            return;
        }
        // The countdown starts before the request is sent: 60000 ms in 1000 ms steps, or 60 ticks
        // on the button.
        CountDownTimerUtil countDownTimerUtils = new CountDownTimerUtil(mTextVerificationCode, 60000L, 1000L);
        countDownTimerUtils.start();
        RetrofitClient.getInstance().getApi().code(phone).compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    // Server-side refusals and network errors are shown, while the countdown keeps
                    // running.
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(this, bean.getMsg());
                    }
                }, error -> ToastUtil.showToast(this, getString(R.string.failed)));
    }

    private void forgot() {
        // The keyboard is hidden first, so it closes even when a check below fails.
        Utils.hideSoftKeyboard(this, mEditPassword, mEditConfirmPassword);
        String phone = mEditPhone.getText().toString();
        String password = mEditPassword.getText().toString();
        String confirmPassword = mEditConfirmPassword.getText().toString();
        String vCode = mEditVerificationCode.getText().toString();
        // Each check stops at the first failure, so later fields are not checked until earlier
        // ones pass.
        if (!CheckUtil.checkPhone(this, phone)) {
            return;
        }
        if (!CheckUtil.checkCode(this, vCode)) {
            return;
        }
        if (!CheckUtil.checkPassword(this, password)) {
            return;
        }
        if (!CheckUtil.checkPasswordSame(this, password, confirmPassword)) {
            return;
        }
        User user = new User();
        user.setPhone(phone);
        user.setPasswd(password);
        user.setCode(vCode);
        // The body is the User serialized to JSON and sent with Constants.CONTENT_TYPE.
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi().forgot(requestBody).compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(this, bean.getMsg());
                        return;
                    }
                    ToastUtil.showToast(this, getString(R.string.reset_password_successful));
                    // toLogin runs on both the timer's value and its error, so the move to login
                    // happens either way.
                    Observable.timer(1, TimeUnit.SECONDS).compose(RxScheduler.Obs_io_main())
                            .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                            .subscribe(timer -> toLogin(), error -> toLogin());
                }, error -> ToastUtil.showToast(this, getString(R.string.reset_password_failed)));
    }
    
    private void toLogin() {
        // A null user means none is stored, and the delete is skipped.
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        if (user != null) {
            ApplicationContext.getInstance().getUserManager().deleteUser(user);
        }
        ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_forgot;
    }

    @Override
    protected int getTitleBar() {
        return R.string.reset_password;
    }

}
