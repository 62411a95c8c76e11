/*
 * Shows three switches for the profile's rocker exchange options and keeps at most one of them on.
 * The constructor makes sure the profile has a MacroExchangeRocker and keeps that object, and each
 * switch change is written straight into it, with no separate save step in this view. init builds
 * the labels and switches, then exchangeRocker() loads the stored state. Each tap flips its flag
 * and calls exchangeRocker(view, exchange), which turns everything off and then switches on only
 * the tapped one.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.gameplatform.entity.MacroExchangeRocker;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class ExchangeRockerView extends AbsoluteLayout {

    private Context context;
    private int width;
    private int height;

    private AbsoluteLayout layout;

    private ImageView exchangeRockerView;
    private ImageView crossLeftRockerExchangeView;
    private ImageView crossRightRockerExchangeView;

    /**
     * These mirror the model's three flags; exchangeRocker resets them together so at most one
     * stays true.
     */
    private boolean isExchangeRocker;
    private boolean isCrossLeftRockerExchange;
    private boolean isCrossRightRockerExchange;

    private MacroExchangeRocker macroExchangeRocker;

    public ExchangeRockerView(Context context, MacroProfile profile, int width, int height) {
        super(context);

        this.context = context;
        this.width = width;
        this.height = height;

        // Creates the settings object when the profile has none, so the view always has one to
        // write into.
        if (profile.getExchangeRocker() == null) {
            profile.setExchangeRocker(new MacroExchangeRocker());
        }

        macroExchangeRocker = profile.getExchangeRocker();

        init();
    }

    private void init () {
        layout = new AbsoluteLayout(context);

        int macroTextX = Utils.dp2px(context, 20);
        int macroTextY = Utils.dp2px(context, 10);

        // Labels take half the width and switches start 66dp past it, e.g. width 800 puts each
        // switch at 400 px plus 66dp.
        int macroTextWidth = width / 2;

        TextView tView = new TextView(context);
        tView.setText(context.getString(R.string.exchange_rocker));
        tView.setTextSize(13f);
        tView.setTextColor(Color.WHITE);
        int viewWidth = macroTextWidth;
        int viewHeight = Utils.dp2px(context, 20);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, macroTextX, macroTextY);
        layout.addView(tView, layoutParams);

        exchangeRockerView = new ImageView(context);
        exchangeRockerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip, then apply: an off switch turns on and the other two off; an on switch
                // turns off, leaving all three off.
                isExchangeRocker = !isExchangeRocker;
                exchangeRocker(exchangeRockerView, isExchangeRocker);
            }
        });
        viewWidth = Utils.dp2px(context, 46);
        viewHeight = Utils.dp2px(context, 23);
        macroTextX = macroTextWidth + Utils.dp2px(context, 66);
        layoutParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, macroTextX, macroTextY);
        layout.addView(exchangeRockerView, layoutParams);

        tView = new TextView(context);
        tView.setText(context.getString(R.string.cross_key_and_left_rocker_exchange));
        tView.setTextSize(13f);
        tView.setTextColor(Color.WHITE);
        viewWidth = macroTextWidth;
        viewHeight = Utils.dp2px(context, 20);
        macroTextX = Utils.dp2px(context, 20);
        // Rows are 40dp apart, at 10, 50 and 90dp.
        macroTextY = Utils.dp2px(context, 50);
        layoutParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, macroTextX, macroTextY);
        layout.addView(tView, layoutParams);

        crossLeftRockerExchangeView = new ImageView(context);
        crossLeftRockerExchangeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCrossLeftRockerExchange = !isCrossLeftRockerExchange;
                exchangeRocker(crossLeftRockerExchangeView, isCrossLeftRockerExchange);
            }
        });
        viewWidth = Utils.dp2px(context, 46);
        viewHeight = Utils.dp2px(context, 23);
        macroTextX = macroTextWidth + Utils.dp2px(context, 66);
        layoutParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, macroTextX, macroTextY);
        layout.addView(crossLeftRockerExchangeView, layoutParams);

        tView = new TextView(context);
        tView.setText(context.getString(R.string.cross_key_and_right_rocker_exchange));
        tView.setTextSize(13f);
        tView.setTextColor(Color.WHITE);
        viewWidth = macroTextWidth;
        viewHeight = Utils.dp2px(context, 20);
        macroTextX = Utils.dp2px(context, 20);
        macroTextY = Utils.dp2px(context, 90);
        layoutParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, macroTextX, macroTextY);
        layout.addView(tView, layoutParams);

        crossRightRockerExchangeView = new ImageView(context);
        crossRightRockerExchangeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCrossRightRockerExchange = !isCrossRightRockerExchange;
                exchangeRocker(crossRightRockerExchangeView, isCrossRightRockerExchange);
            }
        });
        viewWidth = Utils.dp2px(context, 46);
        viewHeight = Utils.dp2px(context, 23);
        macroTextX = macroTextWidth + Utils.dp2px(context, 66);
        layoutParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, macroTextX, macroTextY);
        layout.addView(crossRightRockerExchangeView, layoutParams);

        // Runs after all three switches exist because the two-argument form sets the background of
        // each; it loads the stored state before the layout is attached.
        exchangeRocker();

        addView(layout);
    }

    private void exchangeRocker () {
        // If several stored flags are set, the last one checked wins, crossRight over crossLeft
        // over rocker; e.g. rocker and crossRight both true leaves only crossRight on and writes
        // false back for rocker.
        isExchangeRocker = macroExchangeRocker.isRocker();
        isCrossLeftRockerExchange = macroExchangeRocker.isCrossLeft();
        isCrossRightRockerExchange = macroExchangeRocker.isCrossRight();

        // With no flag set, view stays null and isExchange false, so all switches are shown off.
        ImageView view = null;
        boolean isExchange = false;

        if (isExchangeRocker) {
            view = exchangeRockerView;
            isExchange = true;
        }

        if (isCrossLeftRockerExchange) {
            view = crossLeftRockerExchangeView;
            isExchange = true;
        }

        if (isCrossRightRockerExchange) {
            view = crossRightRockerExchangeView;
            isExchange = true;
        }

        exchangeRocker(view, isExchange);
    }

    private void exchangeRocker (ImageView view, boolean exchange) {
        // Images, fields and model are all cleared first, so the steps below can turn on a single
        // switch.
        exchangeRockerView.setBackgroundResource(R.mipmap.m_close);
        crossLeftRockerExchangeView.setBackgroundResource(R.mipmap.m_close);
        crossRightRockerExchangeView.setBackgroundResource(R.mipmap.m_close);

        isExchangeRocker = false;
        isCrossLeftRockerExchange = false;
        isCrossRightRockerExchange = false;

        macroExchangeRocker.setRocker(false);
        macroExchangeRocker.setCrossLeft(false);
        macroExchangeRocker.setCrossRight(false);

        // With exchange false all three stay off; a null view with true would also leave them off,
        // since it matches none of the switches.
        if (!exchange) {
            return;
        }

        if (view == exchangeRockerView) {
            isExchangeRocker = true;
            macroExchangeRocker.setRocker(true);

            exchangeRockerView.setBackgroundResource(R.mipmap.m_open);
        }

        if (view == crossLeftRockerExchangeView) {
            isCrossLeftRockerExchange = true;
            macroExchangeRocker.setCrossLeft(true);

            crossLeftRockerExchangeView.setBackgroundResource(R.mipmap.m_open);
        }

        if (view == crossRightRockerExchangeView) {
            isCrossRightRockerExchange = true;
            macroExchangeRocker.setCrossRight(true);

            crossRightRockerExchangeView.setBackgroundResource(R.mipmap.m_open);
        }
    }
}
