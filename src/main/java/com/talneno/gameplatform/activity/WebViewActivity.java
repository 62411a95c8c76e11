/*
 * Hosts a WebView whose URL and title bar come from the launching intent. A JavascriptInterface is
 * built for the page and also stored in ApplicationContext for other classes to use. onCreate
 * registers the activity with ActivityManager and as a KeyBoardService listener. onDestroy removes
 * the listener and clears the shared interface. Activity results are forwarded to the interface.
 * The back key is offered to WebViewFullScreenUtil first, before normal back handling.
 */
package com.talneno.gameplatform.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.js.JavascriptInterface;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.util.WebViewFullScreenUtil;
import com.talneno.keyboardsetter.R;

import java.net.URLDecoder;
import java.util.Map;

/**
 * WebView 浏览器
 */
public class WebViewActivity extends BaseActivity implements KeyBoardService.KeyBoardServiceListener {

    private WebView mWebView;
    /**
     * Read from the "value" extra and passed unchanged to JavascriptInterface.
     */
    private String key; // 唯一标识
    /**
     * Stays 0 when the extra is missing. On the path without JSON, 0 hides the title bar instead
     * of setting a title.
     */
    private int resId = 0;
    private String url;
    private String json;
    private JavascriptInterface javascriptInterface;

    private WebViewFullScreenUtil fullScreenUtil;

    @Override
    protected int getContentView() {
        return R.layout.activity_webview;
    }

    @Override
    protected int getTitleBar() {
        return R.string.web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        ActivityManager.getInstance().addWebActivity(this); // 添加到管理列表

        ApplicationContext.getInstance().getKeyBoardService().addListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key is intercepted. When fullScreenUtil reports it handled the key,
            // true is returned and the activity stays open. Any other key, or a back press it does
            // not handle, falls through to the default.
            if (fullScreenUtil.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities the page started reach the JavaScript bridge through this call.
        javascriptInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference shared through ApplicationContext, so other classes no longer reach
        // this activity's bridge after it is destroyed.
        ApplicationContext.getInstance().setWebJavascriptInterface(null);
        ApplicationContext.getInstance().getKeyBoardService().removeListener(this);
    }

    @Override
    public void onScreenRestore() {
        // Locks the activity back to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //////////////
    //// 以下为业务代码
    //////////////

    /**
     * 初始化
     */
    private void initView() {
        // Any exception, such as malformed JSON or a bad URL encoding, is printed, and the rest of
        // the setup in this block is skipped.
        try {
            mWebView = findViewById(R.id.web_view);

            // Missing extras keep their defaults: resId 0, and null for key, url and json.
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                resId = bundle.getInt("resId", 0);
                key = bundle.getString("value", null);
                url = bundle.getString("url", null);
                json = bundle.getString("json_key", null);
            }

            // When JSON is given, the query parameters of its "uri" override the plain extras. A
            // "url" parameter replaces url after UTF-8 decoding, so "a%2Fb" becomes "a/b". A
            // haveNav of "0" hides the title bar, an empty one shows it, and any other value
            // leaves the bar unchanged.
            if (!Utils.isEmptyString(json)) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                String uri = jsonObject.getString("uri");

                Map<String, String> maps = Utils.getUrlParams(uri);
                String haveNav = maps.get("haveNav"); // 0-不显示导航栏
                url = null != maps.get("url") ? URLDecoder.decode(maps.get("url"), "utf-8") : url;
                if ("0".equals(haveNav)) {
                    hideLayoutTitle();
                } else if ("".equals(haveNav)) {
                    showLayoutTitle();
                }
            } else {
                // Without JSON, a nonzero resId sets the title and zero hides the title bar.
                if (resId != 0) {
                    setTitle(resId);
                } else {
                    hideLayoutTitle();
                }
            }

            fullScreenUtil = new WebViewFullScreenUtil(this, this, mWebView);
            // Built only after url is settled, so the bridge receives the decoded JSON URL when
            // there is one.
            javascriptInterface = new JavascriptInterface(this, this, mWebView, this, key, url);
            /**
             * 提供给其他类使用
             */
            ApplicationContext.getInstance().setWebJavascriptInterface(javascriptInterface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////
    /// KEYBOARD SERVICE LISTENER
    //////////
    @Override
    public void onSystemConfigurationChanged(Configuration configuration) {

    }

    /**
     * The connection, edition, event, firmware, macro and test-mode callbacks do nothing here.
     * Among the KeyBoardService callbacks, only onScreenRestore acts.
     */
    @Override
    public void onKeyBoardConnecting() {

    }

    @Override
    public void onKeyBoardDisconnected() {

    }

    @Override
    public void onKeyBoardConnected() {

    }

    @Override
    public void onKeyBoardEdition(String edition) {

    }

    @Override
    public void onKeyBoardEvent(com.talneno.gameplatform.key.cmd.KeyEvent keyEvent) {

    }

    @Override
    public void onKeyBoardFirmwareVersion(String version) {

    }

    @Override
    public void onMacroReceived(byte[] bytes) {

    }

    @Override
    public void onKeyBoardTestMode(KeyEventTestMode keyEventTestMode) {

    }
}
