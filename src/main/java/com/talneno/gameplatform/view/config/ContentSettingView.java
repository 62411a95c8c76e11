/*
 * Builds a scrollable settings panel for one key mapping, laid out by absolute positions. init
 * stores the mapping, its type and its sizes, then calls setting(), which adds sections according
 * to the type. Each add method places its views at the shared x/y cursor and advances that cursor,
 * so the order of calls decides the layout. The sliders and the reverse checkbox write into the
 * radius, sensitivity and opposite fields, which callers read through getters. The macro section
 * loads or creates a MacroDefinition for the key, and it republishes the definition to
 * ApplicationContext whenever the termination key changes.
 */
package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class ContentSettingView extends AbsoluteLayout {
    /**
     * Inner layout that holds every control. It is wrapped in a ScrollView so content taller than
     * the panel height can scroll.
     */
    private AbsoluteLayout layout;
    private Context context;
    private KeyMapping keyMapping;
    private MacroDefinition macroDefinition;
    private TextView contentView;
    /**
     * Hold the stick radius and sensitivity from the sliders. For cross-screen types, radius holds
     * the swipe range and sensitivity is set to 0.
     */
    private int radius = 150;
    private int sensitivity = 3;
    /**
     * 0 or 1, flipped by the reverse checkbox.
     */
    private int opposite;
    private int type;
    /**
     * Touch type from init. It is converted with Utils.getTouchType when the macro editor is
     * opened.
     */
    private int attribute;
    private int width;
    private int height;
    /**
     * Running placement cursor, read and advanced by each add method.
     */
    private int x = 0, y = 0;
    private boolean isMacroShows;

    private TextView macroNumberView;
    private TextView macroTerminationKeyNameView;
    private ImageView macroTerminationKeyView;
    private TextView deleteView, addTerminationKeyView;
    private TextView introduceView;

    public ContentSettingView(Context context) {
        super(context);
    }

    /**
     * Must be called before setContent or setMacroTerminationKey, because it creates contentView
     * and, for type 7, the macro views those methods use.
     */
    public void init(Context context, KeyMapping keyMapping, int type, int touchType, int width, int height, boolean isMacroShows) {
        this.context = context;
        this.keyMapping = keyMapping;
        this.type = type;
        this.attribute = touchType;
        this.width = width;
        this.height = height;
        this.isMacroShows = isMacroShows;
        ScrollView scrollView = new ScrollView(context);

        layout = new AbsoluteLayout(context);
        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 10);

        // The sections are added first, so the introduction label and content text end up below
        // them.
        setting();

        String introduce = context.getString(R.string.function_introduction);
        introduceView = new TextView(context);
        introduceView.setText(introduce);
        introduceView.setTextSize(13);
        introduceView.setTextColor(Color.WHITE);

        int textWidth = Utils.getTextWidth(introduceView, introduce);
        y += 10;
        AbsoluteLayout.LayoutParams introduceViewParams = new AbsoluteLayout.LayoutParams(
                textWidth, 90, x, y);
        layout.addView(introduceView, introduceViewParams);

        contentView = new TextView(context);
        contentView.setTextSize(11.5f);
        contentView.setTextColor(Color.WHITE);

        y += Utils.dp2px(context, 20);
        // The content text fills the remaining height minus 20px, but never less than 160px. For
        // example, a height of 600 with y at 300 gives 280. With y at 500, the result would be 80,
        // so it is raised to 160 and the ScrollView scrolls the overflow.
        int contentHeight = Math.max(height - y - 20, 160);
        LayoutParams contentViewParams = new LayoutParams(width - 234, contentHeight, x, y);
        layout.addView(contentView, contentViewParams);
        scrollView.addView(layout);
        // The scroll view covers the whole panel, and the inner layout grows past it as needed.
        addView(scrollView, new LayoutParams(width, height, 0, 0));
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * A null argument shows only the Add button. A non-null key shows its image or name, stores
     * its code as the macro's end key and publishes the macro as current. This works only on a
     * panel built for type 7, since the macro views and macroDefinition are created only by
     * addMacroSetting.
     */
    public void setMacroTerminationKey(KeyMapping keyMapping) {
        if (keyMapping == null) {
            macroTerminationKeyView.setVisibility(GONE);
            macroTerminationKeyNameView.setVisibility(GONE);
            deleteView.setVisibility(GONE);
            addTerminationKeyView.setVisibility(VISIBLE);
            return;
        }
        setMacroTerminationKey(keyMapping.getImage(), keyMapping.getName());
        macroDefinition.setEndKeyData(keyMapping.getCode());
        ApplicationContext.getInstance().setCurrentMacro(macroDefinition);
    }

    /**
     * Returns the stick radius for stick types, or the swipe range for cross-screen types.
     */
    public int getRadius() {
        return radius;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public int getOpposite() {
        return opposite;
    }

    private void setting() {
        // Types 2, 3, 4, 6, 9 and 32 get the radius and sensitivity sliders. Of these, only 2, 4
        // and 9 also get the reverse checkbox, and only when isMacroShows is true.
        if (type == 2 ||
                type == 4 ||
                type == 3 ||
                type == 6 ||
                type == 9 ||
                type == 32) {
            addRockerSetting();
            if (type == 2 ||
                    type == 4 ||
                    type == 9) {
                if (isMacroShows) {
                    addReverseSetting();
                }
            }
            // addRockerSetting moved x left by 6dp and the reverse setting leaves x unchanged, so
            // this divider starts 1dp right of the original 20dp.
            x += Utils.dp2px(context, 7);
            addViewLine();
            y += Utils.dp2px(context, 7);
        }

        if (type == 7) {
            addMacroSetting();
            // addMacroSetting leaves x at the delete button, so x is reset to the left margin
            // before the divider.
            x = Utils.dp2px(context, 20);
            addViewLine();
            y += Utils.dp2px(context, 13);
        }

        if (Utils.isCrossScreen(type)) {
            addCrossScreenSetting();
            x += Utils.dp2px(context, 13);
            addViewLine();
            y += Utils.dp2px(context, 13);
        }
    }

    private void addRockerSetting() {
        int elementWidth = width / 2;
        ProgressBarSettingView radiusView = new ProgressBarSettingView(context);
        // The listener adds 50 to the slider position, so position 100 gives a radius of 150.
        radiusView.init(context, elementWidth, 150, 1, 50, 250, new ProgressBarSettingView.ProgressBarSettingViewListener() {
            @Override
            public void onProgressChanged(double progress) {
                radius = (int) progress + 50;
                radiusView.setContentValue(radius);
            }
        });
        radiusView.setContentTitle(context.getString(R.string.radius));
        radiusView.setIncreaseName(context.getString(R.string.big));
        radiusView.setReduceName(context.getString(R.string.small));
        // Saved values are reused only when the mapping already has this panel's type. Switching
        // to a new type starts from the defaults 150 and 3.
        if (keyMapping.getType() == type) {
            radiusView.setContentValue(keyMapping.getRadius());
            radiusView.setProgress(keyMapping.getRadius());
            radius = keyMapping.getRadius();
        } else {
            radiusView.setContentValue(150);
            radiusView.setProgress(150);
            radius = 150;
        }
        // Both sliders share this shifted x, which stays in effect for the later sections.
        x -= Utils.dp2px(context, 6);
        LayoutParams radiusViewParams = new LayoutParams(width - 200, radiusView.getViewHeight(), x, y);
        layout.addView(radiusView, radiusViewParams);

        ProgressBarSettingView sensitivityView = new ProgressBarSettingView(context);
        sensitivityView.init(context, elementWidth, 3, 1, 1, 5, new ProgressBarSettingView.ProgressBarSettingViewListener() {
            @Override
            public void onProgressChanged(double progress) {
                // Position 2 becomes sensitivity 3, because the listener adds 1 to the slider
                // position.
                sensitivity = (int) progress + 1;
                sensitivityView.setContentValue(sensitivity);
            }
        });
        sensitivityView.setContentTitle(context.getString(R.string.sensitivity));
        sensitivityView.setIncreaseName(context.getString(R.string.fast));
        sensitivityView.setReduceName(context.getString(R.string.slow));
        if (keyMapping.getType() == type) {
            sensitivityView.setContentValue(keyMapping.getSensitivity());
            sensitivityView.setProgress(keyMapping.getSensitivity());
            sensitivity = keyMapping.getSensitivity();
        } else {
            sensitivityView.setContentValue(3);
            sensitivityView.setProgress(3);
            sensitivity = 3;
        }
        // The sensitivity slider goes 20dp below the radius slider, and y ends at its bottom.
        y += radiusView.getViewHeight() + Utils.dp2px(context, 20);
        LayoutParams sensitivityViewParams = new LayoutParams(width - 200,
                sensitivityView.getViewHeight(),
                x,
                y);
        layout.addView(sensitivityView, sensitivityViewParams);
        y += sensitivityView.getViewHeight();
    }

    private void addCrossScreenSetting() {
        int elementWidth = width / 2;
        ProgressBarSettingView widthView = new ProgressBarSettingView(context);
        // There is no offset here: the slider position is stored directly in radius as the swipe
        // range.
        widthView.init(context, elementWidth, 0, 1, 0, 126, new ProgressBarSettingView.ProgressBarSettingViewListener() {
            @Override
            public void onProgressChanged(double progress) {
                radius = (int) progress;
                widthView.setContentValue(radius);
            }
        });
        widthView.setContentTitle(context.getString(R.string.cross_screen_amplitude));
        widthView.setIncreaseName(context.getString(R.string.big));
        widthView.setReduceName(context.getString(R.string.small));
        if (keyMapping.getType() == type) {
            widthView.setContentValue(keyMapping.getSwipeRange());
            widthView.setProgress(keyMapping.getSwipeRange());
            radius = keyMapping.getSwipeRange();
        } else {
            widthView.setContentValue(0);
            widthView.setProgress(0);
            radius = 0;
        }
        x -= Utils.dp2px(context, 6);
        LayoutParams radiusViewParams = new LayoutParams(width - 200,
                widthView.getViewHeight(), x, y);
        layout.addView(widthView, radiusViewParams);
        // The sensitivity is zeroed, so callers reading the getters see the swipe range and 0 for
        // cross-screen mappings.
        sensitivity = 0;
        y += widthView.getViewHeight();
    }

    private void addReverseSetting() {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.left_box);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is picked from the value before the flip. For example, when opposite
                // is 0 the selected image is shown, and then opposite becomes 1.
                int drawable = opposite == 1 ? R.mipmap.left_box : R.mipmap.left_box_selected;
                imageView.setImageResource(drawable);
                opposite = opposite == 0 ? 1 : 0;
            }
        });
        x += Utils.dp2px(context, 15);
        y += Utils.dp2px(context, 5);
        LayoutParams imageViewParams = new LayoutParams(Utils.dp2px(context, 70), Utils.dp2px(context, 33), x, y);
        layout.addView(imageView, imageViewParams);

        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.reverse));
        textView.setTextSize(13);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);

        x += Utils.dp2px(context, 15);
        y += Utils.dp2px(context, 5);
        LayoutParams textViewParams = new LayoutParams(Utils.dp2px(context, 53), Utils.dp2px(context, 26), x, y);
        layout.addView(textView, textViewParams);

        // The initial state comes from the mapping whatever its type, unlike the slider defaults.
        opposite = keyMapping.getOpposite();
        if (opposite == 1) {
            imageView.setImageResource(R.mipmap.left_box_selected);
        }

        // This undoes the two 15dp x steps, so x returns to its start, while y has advanced by
        // 36dp in total.
        x -= Utils.dp2px(context, 30);
        y += Utils.dp2px(context, 26);
    }

    private void addMacroSetting() {
        macroDefinition = getMacroDefinition();
        // The count shown is the number of buttons already recorded in the macro.
        int macroNumber = macroDefinition.getButtons().size();

        String action = context.getString(R.string.macro_action);
        TextView actionView = new TextView(context);
        actionView.setText(action);
        actionView.setTextSize(13);
        actionView.setTextColor(Color.WHITE);

        int textWidth = Utils.getTextWidth(actionView, action);
        x = Utils.dp2px(context, 20);
        LayoutParams actionViewParams = new LayoutParams(textWidth, 80, x, y + 10);
        layout.addView(actionView, actionViewParams);

        macroNumberView = new TextView(context);
        macroNumberView.setText(String.valueOf(macroNumber));
        macroNumberView.setTextSize(13);
        macroNumberView.setTextColor(Color.WHITE);
        macroNumberView.setGravity(Gravity.CENTER);
        macroNumberView.setBackgroundResource(R.color.color_1F2122);

        x += textWidth + 20;
        int numberWidth = Utils.dp2px(context, 66);
        int numberHeight = Utils.dp2px(context, 26);
        y += Utils.dp2px(context, 5);
        LayoutParams numberViewParams = new LayoutParams(numberWidth, numberHeight, x, y);
        layout.addView(macroNumberView, numberViewParams);

        TextView macroSettingView = new TextView(context);
        macroSettingView.setText(context.getString(R.string.edit_macro));
        macroSettingView.setTextSize(13);
        macroSettingView.setTextColor(Color.WHITE);
        macroSettingView.setGravity(Gravity.CENTER);
        macroSettingView.setBackgroundResource(R.color.color_43A5AB);

        macroSettingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The touch type is written and the macro published before the editor opens, so
                // the editor works on this definition.
                macroDefinition.setTouchType(Utils.getTouchType(attribute));
                ApplicationContext.getInstance().setCurrentMacro(macroDefinition);
                ApplicationContext.getInstance().getKeyBoardSetter().showMacroSetting(keyMapping);
            }
        });

        x += Utils.dp2px(context, 80);
        LayoutParams macroSettingViewParams = new LayoutParams(numberWidth, numberHeight, x, y);
        layout.addView(macroSettingView, macroSettingViewParams);

        String terminationKey = context.getString(R.string.terminate_key);
        TextView terminationKeyView = new TextView(context);
        terminationKeyView.setText(terminationKey);
        terminationKeyView.setTextSize(13);
        terminationKeyView.setTextColor(Color.WHITE);

        textWidth = Utils.getTextWidth(terminationKeyView, terminationKey);
        x = Utils.dp2px(context, 20);
        y += Utils.dp2px(context, 40);
        LayoutParams terminationKeyViewParams = new LayoutParams(textWidth, 80, x, y + 10);
        layout.addView(terminationKeyView, terminationKeyViewParams);

        addTerminationKeyView = new TextView(context);
        addTerminationKeyView.setText(context.getString(R.string.add));
        addTerminationKeyView.setTextSize(13);
        addTerminationKeyView.setTextColor(Color.WHITE);
        addTerminationKeyView.setGravity(Gravity.CENTER);
        addTerminationKeyView.setBackgroundResource(R.color.color_43A5AB);
        addTerminationKeyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationContext.getInstance().getKeyBoardSetter().addMacroTerminationKey();
            }
        });

        x += textWidth + 20;
        LayoutParams addTerminationKeyViewParams = new LayoutParams(numberWidth, numberHeight, x, y);
        layout.addView(addTerminationKeyView, addTerminationKeyViewParams);

        // The key image and the key name share one square at the Add button's position.
        // setMacroTerminationKey shows one of them or the Add button.
        macroTerminationKeyView = new ImageView(context);
        macroTerminationKeyView.setBackgroundResource(R.mipmap.button_bg);
        LayoutParams macroTerminationKeyViewParams =
                new LayoutParams(numberHeight, numberHeight, x, y);
        layout.addView(macroTerminationKeyView, macroTerminationKeyViewParams);

        macroTerminationKeyNameView = new TextView(context);
        macroTerminationKeyNameView.setTextSize(13);
        macroTerminationKeyNameView.setTextColor(Color.WHITE);
        macroTerminationKeyNameView.setGravity(Gravity.CENTER);

        LayoutParams macroTerminationKeyNameViewParams =
                new LayoutParams(numberHeight, numberHeight, x, y);
        layout.addView(macroTerminationKeyNameView, macroTerminationKeyNameViewParams);

        String delete = context.getString(R.string.delete);
        deleteView = new TextView(context);
        deleteView.setText(delete);
        deleteView.setTextSize(13);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundResource(R.color.color_43A5AB);
        // The old end key is passed to removeRepeatReport before being set to 0, so this order
        // must be kept. A zero end key later means no termination key.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                macroTerminationKeyView.setImageResource(0);
                macroTerminationKeyView.setVisibility(GONE);
                macroTerminationKeyNameView.setVisibility(GONE);
                deleteView.setVisibility(GONE);
                addTerminationKeyView.setVisibility(VISIBLE);
                ApplicationContext.getInstance().getKeyBoardSetter()
                        .removeRepeatReport(macroDefinition.getEndKeyData());
                macroDefinition.setEndKeyData(0L);
                ApplicationContext.getInstance().setCurrentMacro(macroDefinition);
            }
        });
        x += Utils.dp2px(context, 33);
        textWidth = Utils.getTextWidth(deleteView, delete);
        LayoutParams deleteViewParams = new LayoutParams(textWidth + 40, numberHeight, x, y);
        layout.addView(deleteView, deleteViewParams);
        y += numberHeight;
        // Binding happens last, because it switches visibility on views created above.
        bindMacroTerminationKey(macroDefinition);
    }

    private void addViewLine() {
        View view = new View(context);
        view.setBackgroundResource(R.color.color_999999);
        y += Utils.dp2px(context, 13);
        // A 2px divider at the current x, 13dp below the previous content; y is not advanced past
        // the line itself.
        LayoutParams layoutParams = new LayoutParams(width - 224, 2, x, y);
        layout.addView(view, layoutParams);
    }

    private MacroDefinition getMacroDefinition() {
        // Reuses the macro stored for this key code. Otherwise it creates one keyed by the code,
        // which stays local until it is published through setCurrentMacro.
        MacroDefinition macroDefinition = ApplicationContext.getInstance().getMacroDefinition(keyMapping.getCode());
        if (macroDefinition != null) {
            return macroDefinition;
        } else {
            macroDefinition = new MacroDefinition();
            macroDefinition.setKeyData(keyMapping.getCode());
            return macroDefinition;
        }
    }

    private boolean check(MacroDefinition macroDefinition) {
        if (macroDefinition == null) {
            return false;
        }

        int touchType = Utils.getTouchType(attribute);
        if (macroDefinition.getTouchType() == touchType) {
            return true;
        }

        return false;
    }

    private void bindMacroTerminationKey(MacroDefinition macroDefinition) {
        // An end key of 0 is treated as having no termination key, the same as a null definition.
        if (macroDefinition == null || macroDefinition.getEndKeyData() == 0L) {
            setMacroTerminationKey(null);
            return;
        }

        int keyData = (int) macroDefinition.getEndKeyData();
        Integer imageResId = ApplicationContext.getInstance().getDeviceProfile().getKeyImage(keyData);
        String keyName = ApplicationContext.getInstance().getDeviceProfile().getKeyName(keyData);
        setMacroTerminationKey(imageResId, keyName);
    }

    private void setMacroTerminationKey(Integer imageResId, String keyName) {
        // A missing name becomes "", so the fallback text view receives an empty string rather
        // than null.
        if (Utils.isEmptyString(keyName)) {
            keyName = "";
        }

        if (imageResId != null) {
            macroTerminationKeyView.setImageResource(imageResId);
        } else {
            // Keys without an image show their name instead, with a size derived from the key
            // size. For example, a size of 60 gives a text size of 13.
            int size = Utils.getKeySize(context, keyName);
            macroTerminationKeyNameView.setText(keyName);
            macroTerminationKeyNameView.setTextSize(size / 4 - 2);
            macroTerminationKeyNameView.setVisibility(VISIBLE);
        }
        macroTerminationKeyView.setVisibility(VISIBLE);
        deleteView.setVisibility(VISIBLE);
        addTerminationKeyView.setVisibility(GONE);
    }

    private String calculateSeconds(double milliseconds) {
        return Utils.reserveTwoDecimal(milliseconds / 1000);
    }

    private String calculateDuringSeconds(double milliseconds) {
        return Utils.reserveTwoDecimal(milliseconds / 100);
    }
}
