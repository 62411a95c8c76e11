/*
 * Collects a phone number, SMS code and password for a new account. It submits them only after
 * local checks pass and the agreement toggle is on. The agreement line is one styled span, and its
 * agreement phrase is clickable and opens the agreement page. Sending a code checks the phone
 * number, starts a 60-second countdown on the code button, and then requests the code. Registering
 * checks the fields in a fixed order and posts a JSON User. On success it waits one second, then
 * opens login and finishes. isAgreed is flipped by the checkbox image and read only in register.
 */
package com.talneno.gameplatform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.util.CheckUtil;
import com.talneno.gameplatform.util.CountDownTimerUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.PressImageView;
import com.talneno.keyboardsetter.R;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditPhone;
    private EditText mEditVerificationCode;
    private EditText mEditPassword;
    private EditText mEditConfirmPassword;
    private TextView mTextVerificationCode;
    private PressImageView mImageAgreed;
    private TextView mTextAgree;

    /**
     * Starts false, so the user must tap the agreement image at least once before register goes
     * ahead.
     */
    private boolean isAgreed = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected int getTitleBar() {
        return R.string.register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEditPhone = findViewById(R.id.et_register_phone);
        mEditVerificationCode = findViewById(R.id.et_register_verification_code);
        mEditPassword = findViewById(R.id.et_register_password);
        mEditConfirmPassword = findViewById(R.id.et_register_confirm_password);
        mTextVerificationCode = findViewById(R.id.tv_register_verification_code);
        mImageAgreed = findViewById(R.id.iv_register_agree);
        mTextAgree = findViewById(R.id.tv_register_agree);

        showAgree();

        mTextVerificationCode.setOnClickListener(this);
        mImageAgreed.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_verification_code:
                sendCode();
                break;
            case R.id.iv_register_agree:
                isAgreed = !isAgreed;
                // The open and close images mirror the new value of isAgreed.
                Utils.setImageResource(this, mImageAgreed, isAgreed ? R.mipmap.open : R.mipmap.close, 0);
                break;
            case R.id.tv_register:
                register();
                break;
        }
    }

    /**
     * 显示用户协议
     */
    private void showAgree() {
        String registerAgree = getString(R.string.register_agree);
        String userAgreement = getString(R.string.user_agreement);

        String string = registerAgree + " " + userAgreement;
        SpannableString spannableString = new SpannableString(string);

        int fColor = getColor(R.color.color_666666);
        ForegroundColorSpan span1 = new ForegroundColorSpan(fColor);
        // The grey colour spans the whole string. The clickable span added below overrides it for
        // the phrase through updateDrawState.
        spannableString.setSpan(span1, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The phrase is compiled as a regular expression, so any regex metacharacters in the
        // resource change what matches. Each match gets its own ClickableSpan.
        Pattern p = Pattern.compile(userAgreement);
        Matcher m = p.matcher(string);
        while (m.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getColor(R.color.colorPrimary));
                    // The link is drawn in the primary colour and without an underline.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    userAgreement();
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Setting the text, highlight and movement method happens inside the loop. If the
            // phrase never matches, the TextView keeps its layout text and has no link.
            mTextAgree.setText(spannableString);
            // A transparent highlight stops a background colour from flashing over the link when
            // it is tapped.
            mTextAgree.setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod is what passes taps on to the ClickableSpan.
            mTextAgree.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 用户协议
     */
    private void userAgreement() {
        Utils.startWebViewActivity(this, "USERAGREEMENT");
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        String phone = mEditPhone.getText().toString();
        if (!CheckUtil.checkPhone(this, phone)) {
            return;
        }

        // The countdown (60000 ms total, 1000 ms ticks) starts before the request. It keeps
        // running even when the server rejects the number or the call fails.
        new CountDownTimerUtil(mTextVerificationCode, 60000, 1000).start();

        RetrofitClient.getInstance().getApi()
                .code(phone)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(dataBean -> {
                    // A nonzero code shows the server's message. Success adds no toast, and the
                    // running countdown is the only feedback.
                    if (dataBean.getCode() != 0) {
                        ToastUtil.showToast(RegisterActivity.this, dataBean.getMsg());
                    }
                    System.out.println(dataBean.getData());
                }, e -> {
                    ToastUtil.showToast(RegisterActivity.this, getString(R.string.failed));
                });
    }

    /**
     * 注册
     */
    private void register() {
        Utils.hideSoftKeyboard(this, mEditPassword, mEditConfirmPassword);

        String phone = mEditPhone.getText().toString();
        String password = mEditPassword.getText().toString();
        String confirmPassword = mEditConfirmPassword.getText().toString();
        String code = mEditVerificationCode.getText().toString();

        // Checks run in order: phone, code, password, then password match. The first failing check
        // ends the method before any request is built.
        if (!CheckUtil.checkPhone(this, phone)) {
            return;
        }
        if (!CheckUtil.checkCode(this, code)) {
            return;
        }
        if (!CheckUtil.checkPassword(this, password)) {
            return;
        }
        if (!CheckUtil.checkPasswordSame(this, password, confirmPassword)) {
            return;
        }
        if (!isAgreed) {
            ToastUtil.showToast(this, getString(R.string.error_not_agreed_user_agreement));
            return;
        }

        User user = new User();
        // Every registration sends the fixed values type 5, terminal 1 and identity flag 2, along
        // with the entered fields.
        user.setType(5);
        user.setTerminal(1);
        user.setIdentityFlag(2);
        user.setPhone(phone);
        user.setPasswd(password);
        user.setCode(code);

        RequestBody body = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi()
                .register(body)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(dataBean -> {
                    if (dataBean.getCode() != 0) {
                        ToastUtil.showToast(RegisterActivity.this, dataBean.getMsg());
                        return;
                    }
                    ToastUtil.showToast(RegisterActivity.this, getString(R.string.register_successful));
                    // The one-second timer gives the success toast time to show before the screen
                    // changes. toLogin is passed as both the tick and the error handler, so
                    // navigation happens either way.
                    Observable.timer(1, TimeUnit.SECONDS)
                            .compose(RxScheduler.Obs_io_main())
                            .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                            .subscribe(aLong -> toLogin(), e -> toLogin());
                }, e -> {
                    ToastUtil.showToast(RegisterActivity.this, getString(R.string.register_failed));
                });
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes the register screen, so pressing back from login does not return here.
        finish();
    }
}
