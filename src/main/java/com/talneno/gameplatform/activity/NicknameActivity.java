/*
 * Lets the signed-in user change their nickname and also offers a link to the password-reset
 * screen. The field is prefilled from the current user. Saving validates the name and sends a JSON
 * user body to the server. Only after the server accepts it are the locally stored user updated,
 * the community web page reloaded and the screen closed one second later.
 */
package com.talneno.gameplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.js.JavascriptInterface;
import com.talneno.gameplatform.util.CheckUtil;
import com.talneno.gameplatform.util.DrawableUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.keyboardsetter.R;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

public class NicknameActivity extends BaseActivity implements View.OnClickListener{
    private EditText mEditNickname;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The edit-password row opens ForgotActivity.
            case R.id.ll_edit_password:
                startActivity(new Intent(this, ForgotActivity.class));
                break;
            case R.id.tv_save:
                editNickname();
                break;
            default:
                break;
        }
    }

    private void initView(){
        mEditNickname = findViewById(R.id.et_nickname);
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        // With no current user, the field starts empty.
        if(user != null){
            mEditNickname.setText(user.getNickname());
        }
        new DrawableUtil(mEditNickname).setListener(new DrawableUtil.OnTextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    private void editNickname(){
        String nickname = mEditNickname.getText().toString();
        if(!CheckUtil.checkNickName(this, nickname)){
            return;
        }

        // Only the nickname is set on a fresh User. Fastjson omits null fields by default, so the
        // body carries the nickname and any non-null defaults User has.
        User user = new User();
        user.setNickname(nickname);
        RequestBody requestBody = RequestBody.create( JSON.toJSONString(user), Constants.CONTENT_TYPE);

        RetrofitClient.getInstance().getApi().update(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(messageDataBean -> {
                    // A non-zero code shows the server's message and leaves the screen open for
                    // another attempt.
                    if (messageDataBean.getCode() != 0) {
                        ToastUtil.showToast(this, messageDataBean.getMsg());
                    } else {
                        // The cached user is updated only after the server accepts the change, so
                        // the local and remote nickname stay in step.
                        User user1 = ApplicationContext.getInstance().getUserManager().getCurrentUser();
                        user1.setNickname(nickname);
                        ApplicationContext.getInstance().getUserManager().updateUser(user1);

                        JavascriptInterface communityJavascriptInterface = ApplicationContext.getInstance().getCommunityJavascriptInterface();
                        if (communityJavascriptInterface != null) {
                            communityJavascriptInterface.reload();
                        }
                        // The screen closes after one second whether the timer completes or
                        // errors. Binding to the lifecycle drops the timer if the activity is
                        // destroyed first.
                        Observable.timer(1, TimeUnit.SECONDS)
                                .compose(RxScheduler.Obs_io_main())
                                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                                .subscribe(aLong -> {
                                    finish();
                                }, throwable -> {
                                    finish();
                                });
                    }
                }, throwable -> {
                    // A request failure shows the register_failed string, and the local user is
                    // left unchanged.
                    ToastUtil.showToast(this, getString(R.string.register_failed));
                });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_nickname;
    }

    @Override
    protected int getTitleBar() {
        return R.string.nickname;
    }
}
