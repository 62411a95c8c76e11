/*
 * Shows the about-us screen and opens one of three documents in a web view when its row is tapped.
 * Layout and title come from the BaseActivity hooks, and click wiring is done after super.onCreate
 * has inflated the layout.
 */
package com.talneno.gameplatform.activity;

import android.os.Bundle;
import android.view.View;

import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        findViewById(R.id.ll_disclaimer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row maps to a fixed key passed to Utils.startWebViewActivity. A click on any other
        // view with this listener is ignored.
        if (id == R.id.ll_user_agreement) {
            Utils.startWebViewActivity(this, "USERAGREEMENT");
        } else if (id == R.id.ll_privacy_policy) {
            Utils.startWebViewActivity(this, "PRIVACY");
        } else if (id == R.id.ll_disclaimer) {
            Utils.startWebViewActivity(this, "DISCLAIMER");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_about_us;
    }

    @Override
    protected int getTitleBar() {
        return R.string.about_us;
    }
}
