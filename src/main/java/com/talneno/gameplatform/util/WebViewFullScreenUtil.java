/*
 * Lets a WebView's page play video full screen. A chrome client moves the page's custom view into
 * a black holder laid over the activity's decor view. Showing sets the window's full-screen flag;
 * hiding clears it, removes the holder and tells the page through its callback. The activity must
 * forward key-up events to onKeyUp so a key press can leave full screen. A non-null mCustomView
 * marks full-screen mode, and all three paths check it.
 */
package com.talneno.gameplatform.util;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebViewFullScreenUtil {

    private Activity mActivity;
    private Context mContext;
    private FrameLayout mFullScreenContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    private WebView mWebView;
    /**
     * One layout-params instance is reused for both the holder and its child; both fill their
     * parent.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public WebViewFullScreenUtil(Activity activity, Context context, WebView webView) {
        this.mActivity = activity;
        this.mContext = context;
        this.mWebView = webView;

        // Replaces any chrome client previously set on the WebView.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return videoLoadingProgressView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });

    }

    /**
     * Any key code is consumed while full screen; otherwise false lets the activity handle the key
     * normally.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mCustomView == null) {
            return false;
        } else {
            // Hide the custom view.
            hideCustomView();
            return true;
        }
    }

    /**
     * 获取缓冲进度 View控件
     */
    private FrameLayout videoLoadingProgressView() {
        // A new empty frame on each call, filling its parent, shown while the video buffers.
        FrameLayout frameLayout = new FrameLayout(mActivity);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    /**
     * 视频播放全屏
     **/
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            // Only one custom view at a time: a second request is dismissed at once through its
            // own callback.
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
        mFullScreenContainer = new FullScreenHolder(mActivity);
        mFullScreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decorView.addView(mFullScreenContainer, COVER_SCREEN_PARAMS);
        mCustomView = view;
        // Passing false sets FLAG_FULLSCREEN, hiding the status bar while the video plays.
        setFullScreen(false);
        mCustomViewCallback = callback;
    }

    /**
     * 隐藏视频全屏
     */
    private void hideCustomView() {
        if (mCustomView == null) {
            return;
        }

        setFullScreen(true);
        FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
        decorView.removeView(mFullScreenContainer);
        mFullScreenContainer = null;
        mCustomView = null;
        // The page is told only after the holder is gone and the fields are cleared, so a show
        // request made from inside this callback is accepted.
        mCustomViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE);
        mWebView.clearFocus();
    }

    private static class FullScreenHolder extends FrameLayout {

        public FullScreenHolder(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }


    /**
     * Clears the window's full-screen flag when enabled is true, sets it when false.
     */
    private void setFullScreen(boolean enabled) {
        int flag = 0;
        if (!enabled) {
            flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // The mask limits the change to FLAG_FULLSCREEN; other window flags stay as they are.
        mActivity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
