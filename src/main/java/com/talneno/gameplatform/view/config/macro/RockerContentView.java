/*
 * Builds the right-hand editing panel for a linear rocker profile: two 0–100 range sliders, one
 * per stick, then four on/off rows that swap the left and right X and Y axes. init, which the
 * constructor runs once, lays out every widget in an inner AbsoluteLayout by advancing the x and y
 * cursor fields. Slider drags and toggle taps write straight into the MacroRockerLinear passed in,
 * so the caller sees the changes on that same object. The final y becomes the inner layout's
 * height and is exposed through getLayoutHeight, so a parent can place widgets below the panel.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.gameplatform.entity.MacroRockerLinear;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.DoubleSlideSeekBar;
import com.talneno.keyboardsetter.R;

public class RockerContentView extends AbsoluteLayout {
    /**
     * Running placement cursor for init. x starts at 0 and returns to 0 at the start of each
     * toggle row, while y only grows and ends as the panel height.
     */
    private int x;
    private int y;
    private final int width;
    private final int height;
    private Context context;
    private MacroRockerLinear rockerLinear;

    private AbsoluteLayout layout;

    /**
     * Current state of each axis-swap toggle. It is read from rockerLinear when the row is built,
     * flipped on each tap, and decides which image the next tap shows.
     */
    private boolean isExchangeLx;

    private boolean isExchangeLy;

    private boolean isExchangeRx;

    private boolean isExchangeRy;

    public RockerContentView(Context context, int width, int height, MacroRockerLinear rockerLinear) {
        super(context);
        this.context = context;
        this.rockerLinear = rockerLinear;
        this.width = width;
        this.height = height;
        init();
    }

    /**
     * Returns the total height in pixels built up by init, which has always run by the time this
     * can be called. Counting in dp, the rows sit at 0, 26, 106, 132, 212, 245, 278 and 311, and
     * the closing 33dp margin makes the total 344dp.
     */
    public int getLayoutHeight() {
        return y;
    }

    private void init() {
        layout = new AbsoluteLayout(context);

        // The slider width is the panel width minus 180 raw pixels, not dp, so the gap at the
        // right edge does not scale with screen density.
        int seekBarWidth = width - 180;

        // Left Rocker
        String lv = context.getString(R.string.left_rocker);
        TextView lt = new TextView(context);
        lt.setText(lv);
        lt.setTextSize(13);
        lt.setTextColor(Color.WHITE);
        // The label width is the measured text plus 7dp of slack, so the string is not clipped.
        int textWidth = Utils.getTextWidth(lt, lv) + Utils.dp2px(context, 7);
        int textHeight = Utils.dp2px(context, 20);
        LayoutParams lps = new LayoutParams(textWidth, textHeight, x, 0);
        layout.addView(lt, lps);

        DoubleSlideSeekBar l = new DoubleSlideSeekBar(context);
        int dssbHeight = Utils.dp2px(context, 40);
        // The range is 0 to 100. The float bounds the slider reports are truncated to int when
        // stored, so 42.9 becomes 42.
        l.init(dssbHeight, 0, 100, new DoubleSlideSeekBar.OnRangeListener() {
            @Override
            public void onRanged(float min, float max) {
                rockerLinear.setLeftMin((int) min);
                rockerLinear.setLeftMax((int) max);
            }
        });
        // This runs after init so the slider opens at the profile's saved left-stick bounds.
        l.setRange(rockerLinear.getLeftMin(), rockerLinear.getLeftMax());
        y += Utils.dp2px(context, 26);
        LayoutParams lp = new LayoutParams(seekBarWidth, LayoutParams.WRAP_CONTENT, x, y);
        layout.addView(l, lp);


        // right Rocker
        String rv = context.getString(R.string.right_rocker);
        TextView rt = new TextView(context);
        rt.setText(rv);
        rt.setTextSize(13);
        rt.setTextColor(Color.WHITE);
        y += Utils.dp2px(context, 80);
        int w = Utils.getTextWidth(rt, rv);
        LayoutParams rps = new LayoutParams(w, textHeight, x, y);
        layout.addView(rt, rps);


        DoubleSlideSeekBar r = new DoubleSlideSeekBar(context);

        r.init(dssbHeight, 0, 100, new DoubleSlideSeekBar.OnRangeListener() {
            @Override
            public void onRanged(float min, float max) {
                rockerLinear.setRightMin((int) min);
                rockerLinear.setRightMax((int) max);
            }
        });
        r.setRange(rockerLinear.getRightMin(), rockerLinear.getRightMax());
        y += Utils.dp2px(context, 26);
        LayoutParams rp = new LayoutParams(seekBarWidth, LayoutParams.WRAP_CONTENT, x, y);
        layout.addView(r, rp);

        // 交换左X轴
        TextView lx = new TextView(context);
        lx.setText(context.getString(R.string.exchange_lx));
        lx.setTextSize(13);
        lx.setTextColor(Color.WHITE);
        y += Utils.dp2px(context, 80);
        // Each toggle label takes half the panel width minus 16dp, and its switch image starts
        // 13dp further right.
        int ew = width / 2 - Utils.dp2px(context, 16);
        LayoutParams lxps = new LayoutParams(ew, textHeight, x, y);
        layout.addView(lx, lxps);

        ImageView lxImg = new ImageView(context);
        isExchangeLx = rockerLinear.isExchangeLx();
        lxImg.setImageResource(isExchangeLx ? R.mipmap.m_open : R.mipmap.m_close);
        lxImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is chosen from the old flag before the flag flips. If isExchangeLx was
                // true, the close image is shown, then the flag becomes false and is stored.
                // Swapping these steps would show the opposite of the stored state.
                lxImg.setImageResource(isExchangeLx ? R.mipmap.m_close : R.mipmap.m_open);
                isExchangeLx = !isExchangeLx;
                rockerLinear.setExchangeLx(isExchangeLx);
            }
        });

        int mx = Utils.dp2px(context, 13);
        int my = Utils.dp2px(context, 33);
        // Moves the cursor to the image column for this row; the next row resets x to 0.
        x += ew + mx;
        int lxiW = Utils.dp2px(context, 46);
        int lxiH = Utils.dp2px(context, 23);
        int margin = Utils.dp2px(context, 3);
        // The 23dp image is raised 3dp so it lines up with the 20dp label beside it.
        LayoutParams lxip = new LayoutParams(lxiW, lxiH, x, y - margin);
        layout.addView(lxImg, lxip);

        // 交换左y轴
        TextView ly = new TextView(context);
        ly.setText(context.getString(R.string.exchange_ly));
        ly.setTextSize(13);
        ly.setTextColor(Color.WHITE);
        x = 0;
        y += my;
        LayoutParams lyps = new LayoutParams(ew, textHeight, x, y);
        layout.addView(ly, lyps);

        ImageView lyImg = new ImageView(context);
        isExchangeLy = rockerLinear.isExchangeLy();
        lyImg.setImageResource(isExchangeLy ? R.mipmap.m_open : R.mipmap.m_close);
        lyImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lyImg.setImageResource(isExchangeLy ? R.mipmap.m_close : R.mipmap.m_open);
                isExchangeLy = !isExchangeLy;
                rockerLinear.setExchangeLy(isExchangeLy);
            }
        });

        x += ew + mx;
        LayoutParams lyip = new LayoutParams(lxiW, lxiH, x, y - margin);
        layout.addView(lyImg, lyip);


        // 交换右x轴
        TextView rx = new TextView(context);
        rx.setText(context.getString(R.string.exchange_rx));
        rx.setTextSize(13);
        rx.setTextColor(Color.WHITE);
        x = 0;
        y += my;
        LayoutParams rxps = new LayoutParams(ew, textHeight, x, y);
        layout.addView(rx, rxps);

        ImageView rxImg = new ImageView(context);
        isExchangeRx = rockerLinear.isExchangeRx();
        rxImg.setImageResource(isExchangeRx ? R.mipmap.m_open : R.mipmap.m_close);
        rxImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rxImg.setImageResource(isExchangeRx ? R.mipmap.m_close : R.mipmap.m_open);
                isExchangeRx = !isExchangeRx;
                rockerLinear.setExchangeRx(isExchangeRx);
            }
        });

        x += ew + mx;
        LayoutParams rxip = new LayoutParams(lxiW, lxiH, x, y - margin);
        layout.addView(rxImg, rxip);


        // 交换右y轴
        TextView ry = new TextView(context);
        ry.setText(context.getString(R.string.exchange_ry));
        ry.setTextSize(13);
        ry.setTextColor(Color.WHITE);
        x = 0;
        y += my;
        LayoutParams ryps = new LayoutParams(ew, textHeight, x, y);
        layout.addView(ry, ryps);

        ImageView ryImg = new ImageView(context);
        isExchangeRy = rockerLinear.isExchangeRy();
        ryImg.setImageResource(isExchangeRy ? R.mipmap.m_open : R.mipmap.m_close);
        ryImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ryImg.setImageResource(isExchangeRy ? R.mipmap.m_close : R.mipmap.m_open);
                isExchangeRy = !isExchangeRy;
                rockerLinear.setExchangeRy(isExchangeRy);
            }
        });

        x += ew + mx;
        LayoutParams ryip = new LayoutParams(lxiW, lxiH, x, y - margin);
        layout.addView(ryImg, ryip);

        // Adds one more 33dp row step below the last toggle as bottom padding, then sizes the
        // inner layout to the full width and the accumulated height.
        y += my;
        LayoutParams lps2 = new LayoutParams(width, y, 0, 0);
        addView(layout, lps2);
    }


}
