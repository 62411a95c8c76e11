/*
 * Builds the community page view and stores a new JavascriptInterface for it in
 * ApplicationContext, so other screens can reach the page. Each onCreateView replaces the stored
 * interface with one bound to the new WebView. Back-key handling walks the page's history.
 */
package com.talneno.gameplatform.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.js.JavascriptInterface;
import com.talneno.keyboardsetter.R;

/**
 * Hosts the community WebView and publishes its JavascriptInterface, through which login and
 * nickname changes reach the page.
 */
public class CommunityFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is why onKeyDown checks it.
     */
    public WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        mWebView = view.findViewById(R.id.wv_community);
        // The last argument is the config key "COMMUNITY", also listed in ApplicationContext's
        // config keys.
        JavascriptInterface javascriptInterface = new JavascriptInterface(getActivity(), getContext(), mWebView, view, "COMMUNITY");
        ApplicationContext.getInstance().setCommunityJavascriptInterface(javascriptInterface);
        return view;
    }

    /**
     * Back walks the page history; false when there is none.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mWebView == null) {
            return false;
        }
        // Fragment has no onKeyDown of its own, so this runs only when other code calls it; a
        // false result lets that caller handle the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
