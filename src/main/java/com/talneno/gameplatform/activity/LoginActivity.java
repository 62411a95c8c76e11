/*
 * Handles phone-and-password sign-in and links to registration, password recovery and the user
 * agreement page. login validates both fields and sends the credentials as JSON. On a zero result
 * code it stores the returned user, notifies the community script interface if one is set, and
 * hands off to ActivityManager with MainActivity.
 */
package com.talneno.gameplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.js.JavascriptInterface;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.util.CheckUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import okhttp3.RequestBody;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditPhone;
    private EditText mEditPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEditPhone = findViewById(R.id.et_login_phone);
        mEditPassword = findViewById(R.id.et_login_password);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        findViewById(R.id.tv_login_forget).setOnClickListener(this);
        findViewById(R.id.ll_login_usage_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login_forget:
                startActivity(new Intent(this, ForgotActivity.class));
                break;
            case R.id.ll_login_usage_agreement:
                Utils.startWebViewActivity(this, "USERAGREEMENT");
                break;
        }
    }

    private void login() {
        // The keyboard is hidden first, so it is gone even when a check below fails.
        Utils.hideSoftKeyboard(this, mEditPassword);
        String phone = mEditPhone.getText().toString();
        String password = mEditPassword.getText().toString();
        // The phone is checked before the password; the first failed check ends login and no
        // request is sent.
        if (!CheckUtil.checkPhone(this, phone)) {
            return;
        }

        if (!CheckUtil.checkPassword(this, password)) {
            return;
        }
        User user = new User();
        user.setUsername(phone);
        user.setPasswd(password);
        // The User is serialised with fastjson and sent as the request body, using
        // Constants.CONTENT_TYPE as its media type.
        RequestBody body = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        // The stream uses the schedulers from Flo_io_main and is bound to this activity's
        // lifecycle so it ends on destroy. A nonzero code shows the server's message, and any
        // error in the stream shows the register_failed string.
        RetrofitClient.getInstance().getApi().login(body)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(userBaseModel -> {
                    if (userBaseModel.getCode() != 0) {
                        ToastUtil.showToast(LoginActivity.this, userBaseModel.getMsg());
                        return;
                    }

                    User login = userBaseModel.getData();
                    // The server's id is copied into userId before the user is stored.
                    login.setUserId(login.getId());
                    ApplicationContext.getInstance().getUserManager().addUser(login);
                    JavascriptInterface javascriptInterface = ApplicationContext.getInstance().getCommunityJavascriptInterface();
                    if (javascriptInterface != null) {
                        javascriptInterface.callback();
                    }
                    // The activity is not finished directly here;
                    // ActivityManager.finishOtherActivity is called with MainActivity instead.
                    ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
                }, throwable -> ToastUtil.showToast(LoginActivity.this, getString(R.string.register_failed)));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected int getTitleBar() {
        return R.string.login;
    }
}
