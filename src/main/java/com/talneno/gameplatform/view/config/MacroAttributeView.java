/*
 * Two slider rows that edit a macro's interval and duration, held in milliseconds and shown in
 * seconds. init builds both ProgressBarSettingViews side by side and seeds them from the
 * KeyMapping. The slider callbacks keep the interval and during fields current, and getInterval
 * and getDuring read the latest values.
 */
package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class MacroAttributeView extends AbsoluteLayout {
    private Context context;
    private KeyMapping keyMapping;
    private int width = Utils.getScreenWidth();
    private int height = Utils.getScreenHeight();
    private int order;
    /**
     * x and y are fields that init adds to, so a second init call would move the rows further
     * right and down.
     */
    private int x = 0;
    private int y = 0;

    private int interval;
    private int during;


    public MacroAttributeView(Context context) {
        super(context);
    }

    public void init(Context context, KeyMapping keyMapping, int order, int width, int height){
        this.context = context;
        this.keyMapping = keyMapping;
        this.order = order;
        AbsoluteLayout macroTypeLayout = new AbsoluteLayout(context);
        // Each slider is a third of the given width wide.
        int itemWidth = width/3;
        ProgressBarSettingView intervalSettingView = new ProgressBarSettingView(context);
        intervalSettingView.init(context, itemWidth, 100, 10, 0,6550, new ProgressBarSettingView.ProgressBarSettingViewListener() {
            @Override
            public void onProgressChanged(double progress) {
                // The cast drops any fraction, so only whole milliseconds are stored.
                interval = (int) progress;
                intervalSettingView.setContentValue(calculateSeconds(interval));
            }
        });
        intervalSettingView.setContentTitle(context.getString(R.string.interval_time));
        intervalSettingView.setContentLabel(context.getString(R.string.second));
        intervalSettingView.setIncreaseName(context.getString(R.string.slow));
        intervalSettingView.setReduceName(context.getString(R.string.fast));


        // A stored interval of 0 leaves the slider and label at their defaults. The field is still
        // set from the mapping, so getInterval returns 0 until the slider moves.
        if( keyMapping.getInterval()!= 0 ) {
            intervalSettingView.setContentValue(calculateSeconds(keyMapping.getInterval()));
            intervalSettingView.setProgress(keyMapping.getInterval());
        }
        interval = keyMapping.getInterval();

        x = x + 20;
        y = y + 20;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, intervalSettingView.getViewHeight(), x, y);
        macroTypeLayout.addView(intervalSettingView, params);

        ProgressBarSettingView duringSettingView = new ProgressBarSettingView(context);
        duringSettingView.init(context, itemWidth, 100, 10, 0,6550, new ProgressBarSettingView.ProgressBarSettingViewListener() {
            @Override
            public void onProgressChanged(double progress) {
                during = (int) progress;
                duringSettingView.setContentValue(calculateSeconds(during));
            }
        });
        duringSettingView.setContentTitle(context.getString(R.string.duration_time));
        duringSettingView.setContentLabel(context.getString(R.string.second));
        duringSettingView.setIncreaseName(context.getString(R.string.slow));
        duringSettingView.setReduceName(context.getString(R.string.fast));
        if( keyMapping.getDuring() != 0 ) {
            duringSettingView.setContentValue(calculateSeconds(keyMapping.getDuring()));
            duringSettingView.setProgress(keyMapping.getDuring());
        }
        // Seeding from the mapping means getDuring returns the stored value even if the user never
        // moves this slider.
        during = keyMapping.getDuring();

        // The second row starts at half the width, on the same y as the first.
        x = width/2;

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, duringSettingView.getViewHeight(), x, y);
        macroTypeLayout.addView(duringSettingView, params);


        addView(macroTypeLayout);
    }

    public int getInterval() {
        return interval;
    }

    public int getDuring() {
        return during;
    }

    /**
     * Converts milliseconds to seconds before formatting, so 1500 becomes 1.5.
     */
    private String calculateSeconds(double millisecond){
        return Utils.reserveThreeDecimal(millisecond / 1000);
    }


}
