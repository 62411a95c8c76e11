/*
 * Shows a battery bar as one colored child view whose width is a share of a fixed track, taken
 * from getElectricity() on the Device held by ApplicationContext. setElectricity rebuilds that
 * child on every run: it drops the old one, picks a normal, green or red color from the charging
 * and low flags, and adds a new view with fixed margins. The constructor runs it once, and callers
 * run it again to refresh the display.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class ElectricityView extends RelativeLayout {
    private Context mContext;
    private View mElectricityView;
    /**
     * These are color resource IDs, passed to setBackgroundResource, not color values.
     */
    private static final int normal = R.color.textColorPrimary;
    private static final int green = R.color.color_00E100;
    private static final int red = R.color.color_FF0000;

    public ElectricityView(Context context) {
        this(context, null);
    }

    public ElectricityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectricityView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ElectricityView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setElectricity() {
        // The old bar is removed first, so repeated calls keep only one bar child.
        if (mElectricityView != null){
            this.removeView(mElectricityView);
        }

        //大小有变化  手写 dp转px
        int dpTpPx4 = Utils.dp2px(mContext, 4);
        int dpTpPx6 = Utils.dp2px(mContext, 6);
        int widthSpace = dpTpPx4 + dpTpPx6;
        // If dp2px returns 8, 12 and 60 px for 4, 6 and 30 dp, widthTotal is 40, and a value of 50
        // gives a 20 px bar.
        int widthTotal = Utils.dp2px(mContext, 30) - widthSpace;
        Device device = ApplicationContext.getInstance().getDevice();
        int width = (int) ((device.getElectricity() / 100f) * widthTotal);
        int colorId = normal;
        if (device.getCharging() == 1 && device.getChargingShowElectricity() != 1) { //充电且不显示电量时，显示满格绿色
            colorId = green;
            // -1 is MATCH_PARENT, so the bar fills the space between its margins.
            width = -1;
        }
        // Checked after the charging case, so the low flag turns the bar red even while charging
        // and keeps whichever width was chosen.
        if (device.getLowElectricity() == 1) {
            colorId = red;
        }

        mElectricityView = new View(mContext);
        mElectricityView.setBackgroundResource(colorId);

        //动态设置VIEW margin
        LayoutParams pb_power_layoutParams = new LayoutParams(width, -2);
        pb_power_layoutParams.setMargins(dpTpPx4, dpTpPx4, dpTpPx6, dpTpPx4);  //dp转px

        addView(mElectricityView, pb_power_layoutParams);
    }

    private void init(Context context) {
        this.mContext = context;
        setElectricity();
    }

}
