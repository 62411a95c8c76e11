/*
 * Shows a personal-center screen that switches between a logged-in layout (nickname and avatar)
 * and a logged-out layout (login and register buttons), and routes each tapped row to an activity,
 * a web page, a cache clear or an app update check. onCreateView binds the views and registers the
 * fragment as a UserManager listener, and onDestroyView removes it again. The login, update and
 * logout callbacks and onResume all end in initUser, which re-reads the current user and the
 * message-reminder flag from ApplicationContext. The update check posts the installed version code
 * to the lastVersion endpoint and compares it with the version the server returns.
 */
package com.talneno.gameplatform.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.activity.AboutUsActivity;
import com.talneno.gameplatform.activity.LanguageActivity;
import com.talneno.gameplatform.activity.LoginActivity;
import com.talneno.gameplatform.activity.PersonalInformationActivity;
import com.talneno.gameplatform.activity.RegisterActivity;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.manager.UserManager;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener, UserManager.UserManagerListener {

    /**
     * Captured in onCreateView and reused by initUser and by the asynchronous update-check
     * callbacks, so it is set only once the view has been created.
     */
    private Context mContext;
    private LinearLayout mLayoutHaveLogin;
    private LinearLayout mLayoutNotLogin;
    private ImageView mImageHeadPortrait;
    private ImageView mImageMessageRemind;
    private TextView mTextNickName;
    private TextView mTextTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
        mLayoutHaveLogin = view.findViewById(R.id.ll_have_login);
        mLayoutNotLogin = view.findViewById(R.id.ll_not_login);
        mImageHeadPortrait = view.findViewById(R.id.im_head_portrait);
        mTextNickName = view.findViewById(R.id.tv_personal_center_nickname);
        mImageMessageRemind = view.findViewById(R.id.message_remind);
        mTextTitle = view.findViewById(R.id.tv_title);
        mTextTitle.setText(getString(R.string.title_personal_center));
        mImageHeadPortrait.setOnClickListener(this);
        view.findViewById(R.id.btn_personal_center_login).setOnClickListener(this);
        view.findViewById(R.id.btn_personal_center_register).setOnClickListener(this);
        view.findViewById(R.id.tv_personal_center_nickname).setOnClickListener(this);
        view.findViewById(R.id.ll_personal_center_message).setOnClickListener(this);
        view.findViewById(R.id.ll_personal_center_configuration).setOnClickListener(this);
        view.findViewById(R.id.ll_personal_center_collection).setOnClickListener(this);
        view.findViewById(R.id.ll_personal_center_update).setOnClickListener(this);
        view.findViewById(R.id.ll_personal_center_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_personal_center_about_us).setOnClickListener(this);
        view.findViewById(R.id.ll_personal_center_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.ll_personal_center_language).setOnClickListener(this);
        // The shared title bar's back, customer-service and save controls are hidden because this
        // screen does not use them.
        view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        view.findViewById(R.id.iv_customer_service).setVisibility(View.GONE);
        view.findViewById(R.id.tv_save).setVisibility(View.GONE);
        //监听登陆，退出
        ApplicationContext.getInstance().getUserManager().addListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is refreshed on resume only when Utils.getCurrentFragment() reports 4;
        // otherwise it keeps its last state until a UserManager callback refreshes it.
        if (Utils.getCurrentFragment() != 4) {
            return;
        }
        initUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with addListener in onCreateView, so the manager stops calling initUser once
        // the views it writes to are destroyed.
        ApplicationContext.getInstance().getUserManager().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views whose ids are not listed fall through without action, and the avatar and nickname
        // share one case that opens the profile page.
        switch (v.getId()) {
            case R.id.im_head_portrait:
            case R.id.tv_personal_center_nickname:
                startActivity(new Intent(getActivity(), PersonalInformationActivity.class));
                break;
            case R.id.btn_personal_center_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.btn_personal_center_register:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            case R.id.ll_personal_center_message:
                // The string key passed to Utils.startWebViewActivity selects which web page
                // opens; the message, posts, collection and feedback rows differ only in this key.
                Utils.startWebViewActivity(getContext(), "MESSAGE");
                break;
            case R.id.ll_personal_center_configuration:
                Utils.startWebViewActivity(getContext(), "POSTS");
                break;
            case R.id.ll_personal_center_collection:
                Utils.startWebViewActivity(getContext(), "COLLECTION");
                break;
            case R.id.ll_personal_center_update:
                checkAvailableAppUpdate();
                break;
            case R.id.ll_personal_center_feedback:
                Utils.startWebViewActivity(getContext(), "FEEDBACK");
                break;
            case R.id.ll_personal_center_about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.ll_personal_center_clear_cache:
                // The success toast is shown right after cleanFragment returns, with no result
                // checked.
                ApplicationContext.getInstance().getNavigator().cleanFragment();
                ToastUtil.showToast(getContext(), getString(R.string.clear_cache_successful));
                break;
            case R.id.ll_personal_center_language:
                startActivity(new Intent(getActivity(), LanguageActivity.class));
                break;
        }
    }

    /**
     * 登陆回调
     *
     * @param user
     */
    @Override
    public void onUserAdded(User user) {
        // Every user callback ignores its argument and rebuilds the screen from
        // UserManager.getCurrentUser(), so the layout always matches the manager's state rather
        // than the event's payload.
        updateUser();
    }

    /**
     * 更新用户信息回调
     * @param user
     */
    @Override
    public void onUserUpdated(User user) {
        updateUser();
    }

    /**
     * 退出登录回调
     * @param user
     */
    @Override
    public void onUserDeleted(User user) {
        updateUser();
    }


    /**
     * 更新用户信息
     */
    private void updateUser() {
        // This only delegates, so login, profile update and logout events share the same refresh
        // as onResume.
        initUser();
    }

    /**
     * 初始化登陆用户信息
     */
    private void initUser() {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        // A null current user means logged out, and then the nickname and avatar are left as they
        // were, only hidden.
        if (user == null) {
            mLayoutHaveLogin.setVisibility(View.GONE);
            mLayoutNotLogin.setVisibility(View.VISIBLE);
        } else {
            mLayoutHaveLogin.setVisibility(View.VISIBLE);
            mLayoutNotLogin.setVisibility(View.GONE);
            mTextNickName.setText(user.getNickname());
            Utils.showAvatar(mContext, mImageHeadPortrait, user);
        }
        // The reminder badge follows the ApplicationContext flag regardless of whether anyone is
        // logged in.
        if (ApplicationContext.getInstance().isMessageRemind()) {
            mImageMessageRemind.setVisibility(View.VISIBLE);
        } else {
            mImageMessageRemind.setVisibility(View.GONE);
        }
    }

    /**
     * 检测app更新
     */
    private void checkAvailableAppUpdate() {
        // A negative version code ends the check silently, with no request and no toast.
        double currentVersionCode = Utils.getVersionCode(mContext);
        if (currentVersionCode < 0) {
            return;
        }

        Map<String, Object> paramsMap = new HashMap<>();
        // The body is a JSON object with a fixed terminal value of 1 and the installed version
        // code under "version".
        paramsMap.put("terminal", 1);
        paramsMap.put("version", currentVersionCode);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(paramsMap),
                Constants.CONTENT_TYPE);

        // The call is composed with RxScheduler.Flo_io_main and bound through bindLifecycleDestroy
        // to this fragment's lifecycle before subscribing.
        RetrofitClient.getInstance().getApi().lastVersion(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy((getLifecycle())))
                .subscribe(bean -> {
                    // A non-zero code is a server-side error, and its message is shown as-is.
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(mContext, bean.getMsg());
                        return;
                    }
                    JSONObject jsonObject = bean.getData();
                    double latestVersionCode = jsonObject.getDouble("version");
                    // For example, with an installed version of 12 and a server value of 13 the
                    // browser opens BASE_URL + "app_qr/index.html"; if the server returns 12 or
                    // 11, the latest-version toast is shown instead.
                    if (latestVersionCode > currentVersionCode) {
                        Utils.openBrowser(mContext, Constants.BASE_URL + "app_qr/index.html");
                    } else {
                        ToastUtil.showToast(mContext, getString(R.string.latest_version));
                    }
                }, throwable -> {
                    // Failures surfacing on this error path all show the same update-failed toast,
                    // with no detail.
                    ToastUtil.showToast(mContext, getString(R.string.update_failed));
                });
    }
}
