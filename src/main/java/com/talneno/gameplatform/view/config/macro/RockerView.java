/*
 * Assembles the rocker settings screen of a macro profile: a tab bar switches between a linear
 * mode and a 3D mode, and the body below it is rebuilt on each switch. The constructor makes sure
 * the profile holds a MacroRocker and a MacroRockerLinear, and the editors on the screen change
 * that same linear object in place. In linear mode, a left pane shows gamepad artwork and a
 * scrollable right pane stacks a ModeView of modes, a RockerContentView for the sliders and swaps,
 * and a button that opens a MacroMessageBox. Picking a mode copies its values into the current
 * object and rebuilds the editor. In 3D mode the body is an empty pane.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talneno.gameplatform.entity.MacroMode;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.entity.MacroRocker;
import com.talneno.gameplatform.entity.MacroRockerLinear;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class RockerView extends AbsoluteLayout {
    /**
     * Shared placement cursor for the builder methods. init overwrites these starting values
     * before anything is laid out, and addRockerLinear resets y for each pane.
     */
    private int x = 60;
    private int y = 20;
    private final int width;
    private final int height;
    private final int leftWidth;
    private final int rightWidth;
    private Context context;

    private AbsoluteLayout layout;
    private AbsoluteLayout leftLayout;
    private AbsoluteLayout rightLayout;

    private ModeView modeView;

    private RockerContentView rockerContentView;

    /**
     * Mirrors macroRocker's 3D flag. switchRocker keeps the two in step, and showRocker reads this
     * copy to choose which body to build.
     */
    private boolean is3D;

    private MacroRocker macroRocker;
    private MacroRockerLinear rockerLinear;

    private TextView linearView;
    private TextView threeDimensionalView;

    private ScrollView rockerLinearScrollView;

    /**
     * Holds the more-mode dialog only after moreModeSetting creates it; hide and addMacroModeView
     * clear it.
     */
    private MacroMessageBox moreModeMessageBox;


    public RockerView(Context context, MacroProfile macroProfile, int width, int height, int leftWidth, int rightWidth) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        // Missing rocker or linear settings are created and stored back into the profile. This
        // gives the editors a non-null object to write into, and the profile keeps those edits.
        if (macroProfile.getRocker() == null) {
            macroProfile.setRocker(new MacroRocker());
        }
        this.macroRocker = macroProfile.getRocker();
        if (macroRocker.getLinear() == null) {
            macroRocker.setLinear(new MacroRockerLinear());
        }
        this.rockerLinear = macroRocker.getLinear();
        init();
    }

    /**
     * Returns -1 when this call closed an open more-mode dialog, and 0 when there was nothing to
     * close, so the caller can tell whether the dialog consumed the hide.
     */
    public int hide() {
        if (moreModeMessageBox != null && moreModeMessageBox.isShown()) {
            moreModeMessageBox.show(false);
            moreModeMessageBox = null;
            return -1;
        }
        return 0;
    }

    private void init() {
        layout = new AbsoluteLayout(context);
        this.x = Utils.dp2px(context, 20);
        this.y = Utils.dp2px(context, 10);
        this.is3D = this.macroRocker.isIs3D();
        // The tab bar is built first so showRocker can colour its labels. Its height covers the
        // 60px tabs at y=20 with the same 20px margin below, and the body is placed under it.
        int topHeight = 20 + 60 + 20;
        addRockerTopLayout(topHeight);
        showRocker(topHeight, linearView, threeDimensionalView);
        addView(layout);
    }


    private void addRockerTopLayout(int topHeight) {
        AbsoluteLayout topLayout = new AbsoluteLayout(context);
        topLayout.setBackgroundResource(R.color.color_1F2122);

        // The tabs are centred using raw pixel offsets. With a width of 1000, xPosition is 270,
        // the linear tab spans 270 to 350, the divider sits at 380 and the 3D tab spans 400 to
        // 480.
        int xPosition = width / 2 - 230;
        linearView = new TextView(context);
        linearView.setText(R.string.linear);
        linearView.setTextSize(13);
        linearView.setTextColor(context.getColor(R.color.color_43A5AB));
        linearView.setGravity(Gravity.CENTER);
        linearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRocker(topHeight, false);
            }
        });

        LayoutParams tlvp = new LayoutParams(80, 60, xPosition, 20);
        topLayout.addView(linearView, tlvp);

        View divide = new View(context);
        divide.setBackgroundResource(R.color.color_999999);
        LayoutParams dvp = new LayoutParams(2, 60, xPosition + 110, 20);
        topLayout.addView(divide, dvp);

        threeDimensionalView = new TextView(context);
        threeDimensionalView.setText(R.string.three_dimensional);
        threeDimensionalView.setTextSize(13);
        threeDimensionalView.setGravity(Gravity.CENTER);
        threeDimensionalView.setTextColor(Color.WHITE);
        threeDimensionalView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRocker(topHeight, true);
            }
        });
        LayoutParams vp = new LayoutParams(80, 60, xPosition + 130, 20);
        topLayout.addView(threeDimensionalView, vp);

        LayoutParams lps = new LayoutParams(width, topHeight, 0, 0);
        layout.addView(topLayout, lps);
    }

    /**
     * Builds the linear-mode body. Any earlier left pane is removed first. The right scroll view
     * is not removed here, because this runs only at init or after a switch from 3D, and
     * add3DLayout has already removed that scroll view.
     */
    private void addRockerLinear(int topHeight) {
        if (leftLayout != null) {
            layout.removeView(leftLayout);
        }
        leftLayout = new AbsoluteLayout(context);
        // A switch back from 3D starts the left pane at the initial 10dp again.
        y = Utils.dp2px(context, 10);

        ImageView gamepad = new ImageView(context);
        gamepad.setBackgroundResource(R.mipmap.m_gamepad_bg);
        int gpW = Utils.dp2px(context, 300);
        int gpH = Utils.dp2px(context, 200);
        x = Utils.dp2px(context, 33);
        y += Utils.dp2px(context, 46);
        LayoutParams vp = new LayoutParams(gpW, gpH, x, y);
        leftLayout.addView(gamepad, vp);

        ImageView trigger = new ImageView(context);
        trigger.setBackgroundResource(R.mipmap.m_trigger);
        int tgW = Utils.dp2px(context, 70);
        int tgH = Utils.dp2px(context, 70);
        x = Utils.dp2px(context, 62);
        y += Utils.dp2px(context, 23);
        LayoutParams tp = new LayoutParams(tgW, tgH, x, y);
        leftLayout.addView(trigger, tp);

        ImageView trigger1 = new ImageView(context);
        trigger1.setBackgroundResource(R.mipmap.m_trigger);
        x = Utils.dp2px(context, 196);
        y += Utils.dp2px(context, 46);
        LayoutParams tp1 = new LayoutParams(tgW, tgH, x, y);
        leftLayout.addView(trigger1, tp1);

        // The left pane is anchored at the view's top-left corner with the full height, so its
        // artwork offsets are measured from the top of the whole view, not from below the tab bar.
        LayoutParams lps = new LayoutParams(leftWidth, height, 0, 0);
        layout.addView(leftLayout, lps);


        // The right pane has its own coordinates, so y starts again at 0.
        rightLayout = new AbsoluteLayout(context);
        y = 0;
        TextView mtv = new TextView(context);
        mtv.setText(context.getString(R.string.mode));
        mtv.setTextSize(13);
        mtv.setTextColor(Color.WHITE);
        int mdw = Utils.dp2px(context, 40);
        int mdh = Utils.dp2px(context, 20);
        x = Utils.dp2px(context, 13);
        y += Utils.dp2px(context, 6);
        LayoutParams mtvp = new LayoutParams(mdw, mdh, x, y);
        rightLayout.addView(mtv, mtvp);

        // y tracks the fixed positions of the mode list and the slider panel. It reaches 6+26 =
        // 32dp before ModeView, which is placed at 33dp, and 32+40 = 72dp before the slider panel,
        // which is placed at 73dp.
        y += Utils.dp2px(context, 26);
        addMacroModeView();

        int mY = Utils.dp2px(context, 40);
        y += mY;
        addMacroRockerView();

        TextView more = new TextView(context);
        more.setText(context.getString(R.string.more_mode));
        more.setTextSize(13);
        more.setTextColor(context.getColor(R.color.color_43A5AB));
        more.setGravity(Gravity.CENTER);
        more.setBackgroundResource(R.drawable.round_blue_green_border_line);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moreModeSetting();
            }
        });
        int moreW = Utils.dp2px(context, 73);
        // Puts the more-mode button just under the slider panel: with a 344dp panel it lands at
        // 72+344 = 416dp.
        y += rockerContentView.getLayoutHeight();
        LayoutParams molp = new LayoutParams(moreW, mdh, x, y);
        rightLayout.addView(more, molp);

        View view = new View(context);
        // An empty view 60px lower stretches the scrollable content, so the button does not sit
        // flush against the bottom edge.
        y += 60;
        LayoutParams vp2 = new LayoutParams(moreW, mdh, x, y);
        rightLayout.addView(view, vp2);


        rockerLinearScrollView = new ScrollView(context);
        rockerLinearScrollView.setBackgroundResource(R.color.color_33383B);
        rockerLinearScrollView.addView(rightLayout);
        // The scroll view fills the right strip of width rightWidth, from topHeight down to the
        // bottom of the view.
        LayoutParams rlpi = new LayoutParams(rightWidth, height - topHeight, width - rightWidth, topHeight);
        layout.addView(rockerLinearScrollView, rlpi);
    }


    /**
     * Builds the 3D body: removes the linear right pane and left pane, then puts a blank pane
     * across the full width under the tab bar.
     */
    private void add3DLayout(int topHeight) {
        if (rockerLinearScrollView != null) {
            layout.removeView(rockerLinearScrollView);
        }
        layout.removeView(leftLayout);
        leftLayout = new AbsoluteLayout(context);
        LayoutParams p = new LayoutParams(width, height - topHeight, 0, topHeight);
        layout.addView(leftLayout, p);
    }

    private void addMacroModeView() {
        // Rebuilding the mode list also drops the reference to any more-mode dialog, so hide
        // reports nothing to close afterwards.
        moreModeMessageBox = null;
        if (modeView != null) {
            rightLayout.removeView(modeView);
        }
        modeView = new ModeView(context, rightWidth - 100);
        modeView.setListener(new ModeView.OnClickListener() {
            @Override
            public void onClicked(int position, Object object) {
                if (object == null) {
                    return;
                }
                // The values are copied field by field into the existing rockerLinear instead of
                // replacing it, because the profile and the next RockerContentView both hold this
                // same object.
                MacroRockerLinear linear = ((MacroMode) object).getRockerLinear();
                rockerLinear.setName(linear.getName());
                rockerLinear.setExchangeLx(linear.isExchangeLx());
                rockerLinear.setExchangeLy(linear.isExchangeLy());
                rockerLinear.setExchangeRx(linear.isExchangeRx());
                rockerLinear.setExchangeRy(linear.isExchangeRy());
                rockerLinear.setLeftMin(linear.getLeftMin());
                rockerLinear.setLeftMax(linear.getLeftMax());
                rockerLinear.setRightMin(linear.getRightMin());
                rockerLinear.setRightMax(linear.getRightMax());
                // The slider panel is rebuilt so its sliders and toggles read the newly copied
                // values.
                addMacroRockerView();
            }
        });
        modeView.showMode();
        int mdh = Utils.dp2px(context, 33);
        int mdx = Utils.dp2px(context, 13);
        int mdy = Utils.dp2px(context, 33);
        LayoutParams mdp = new LayoutParams(rightWidth, mdh, mdx, mdy);
        rightLayout.addView(modeView, mdp);
    }

    private void addMacroRockerView() {
        if (rockerContentView != null) {
            rightLayout.removeView(rockerContentView);
        }
        rockerContentView = new RockerContentView(context, rightWidth, height, rockerLinear);
        int mcX = Utils.dp2px(context, 13);
        int mcY = Utils.dp2px(context, 73);
        LayoutParams mcp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, mcX, mcY);
        rightLayout.addView(rockerContentView, mcp);
    }


    private void switchRocker(int topHeight, boolean is3D) {
        // Tapping the tab that is already selected changes nothing and keeps the current widgets.
        if (this.is3D == is3D) {
            return;
        }
        this.is3D = is3D;
        // The choice is written into the profile before the body is rebuilt.
        macroRocker.setIs3D(is3D);
        showRocker(topHeight, linearView, threeDimensionalView);
    }

    private void showRocker(int topHeight, TextView linearView, TextView threeDimensionalView) {
        if (linearView != null && threeDimensionalView != null) {
            int selectColor = context.getColor(R.color.color_43A5AB);
            // The selected tab is shown in the accent colour and the other in white. The null
            // check covers calls made before the tab bar exists.
            int select = is3D ? Color.WHITE : selectColor;
            int select1 = is3D ? selectColor : Color.WHITE;
            linearView.setTextColor(select);
            threeDimensionalView.setTextColor(select1);
        }

        if (is3D) {
            add3DLayout(topHeight);
        } else {
            addRockerLinear(topHeight);
        }
    }


    private void moreModeSetting() {
        moreModeMessageBox = new MacroMessageBox(context);
        moreModeMessageBox.setListener(new MacroMessageBox.MacroMessageBoxListener() {
            @Override
            public void onConfirmed() {
                // After the dialog confirms, the mode list is rebuilt.
                addMacroModeView();
            }

            @Override
            public void onDeleted() {

            }
        });
        moreModeMessageBox.modeSetting();
    }


}
