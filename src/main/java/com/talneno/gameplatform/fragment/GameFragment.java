/*
 * Shows a game inside the WebView from the fragment_game layout and connects it to a
 * JavascriptInterface built once in onCreateView. onResume reuses that interface only when the
 * current fragment code is 2. onKeyDown lets a host route the back key to the WebView's history.
 */
package com.talneno.gameplatform.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.talneno.gameplatform.js.JavascriptInterface;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class GameFragment extends Fragment {

    /**
     * 加载游戏的WebView
     */
    public WebView mWebView;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private JavascriptInterface javascriptInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        mWebView = view.findViewById(R.id.wv_game);

        initWebView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lifecycle runs onCreateView before onResume, so javascriptInterface is already set
        // when this runs.
        if (Utils.getCurrentFragment() != 2) {
            return;
        }

        //游戏下载完成后刷新数据
        javascriptInterface.downloadGameCompleteCallback();

        Utils.notFullScreen(getActivity());
    }

    /**
     * Not a Fragment override, so it runs only if the host calls it; it returns true only when
     * back is pressed and the WebView has history.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mWebView == null) {
            return false;
        }
        //返回
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 初始化WebView
     */
    private void initWebView(View view) {
        // Hands the activity, context, WebView, root view and the tag "GAME" to
        // JavascriptInterface, and keeps the result for onResume.
        javascriptInterface = new JavascriptInterface(getActivity(), getContext(), mWebView, view, "GAME");
    }
}
