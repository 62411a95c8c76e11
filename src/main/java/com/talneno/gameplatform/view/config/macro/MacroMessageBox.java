/*
 * Shows one dialog at a time on a dimmed overlay: a prompt or confirm box, an editor for one macro
 * sub-action's hold time and gap time, a macro recording dialog, or a screen for editing macro
 * modes. Each public show method builds its content into the inner panel `layout`, centres or
 * places it, and then attaches the whole view with show(true). show(false) detaches it. The fields
 * width, height, x and y are shared and changed as content is built, so the order of steps inside
 * each method decides where things land. Callers get results through MacroMessageBoxListener and
 * through getters for the captured sub-actions and the chosen times.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.adapter.ModeAdapter;
import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.entity.MacroMode;
import com.talneno.gameplatform.entity.MacroRockerLinear;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.CheckUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ImageViewText;
import com.talneno.gameplatform.view.ToastView;
import com.talneno.gameplatform.view.config.EditProfileNameView;
import com.talneno.gameplatform.view.config.OnScreenAbsoluteLayout;
import com.talneno.gameplatform.view.config.ProgressBarSettingView;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class MacroMessageBox extends OnScreenAbsoluteLayout {
    /**
     * Starting values only; the constructor replaces both with dp-based sizes before any show
     * method reads them.
     */
    private int height = 850;
    private int width = 1050;
    /**
     * Both times are in milliseconds, because calculateSeconds divides by 1000. They are set from
     * the subAction first and then from durationList entries as the sliders move.
     */
    private int intervalTime;
    private int keepTime;
    /**
     * Layout cursor shared by the builders. initConfirmBottomLayout sets y to 0 and moves x, so
     * whatever is left here depends on which builder ran last.
     */
    private int x;
    private int y;
    /**
     * Inner panel that every dialog variant fills. It is created once in the constructor, so the
     * show methods add to it rather than replace it.
     */
    private AbsoluteLayout layout;
    private EditProfileNameView nameView;
    private MacroMode mode;
    private TextView saveView;
    private RockerContentView rockerContentView;
    private ModeAdapter adapter;
    /**
     * Duration table that the slider listeners index by progress; showMacroSubSetting refills it
     * from Utils.getDuration.
     */
    private List<Integer> durationList = new ArrayList<>();
    private AbsoluteLayout topLayout;
    private AbsoluteLayout bottomLayout;

    private TextView titleView;
    private TextView cancelView;
    private TextView deleteView;
    private TextView confirmView;
    /**
     * First key captured by handleResponse. Clearing the sub-action view sets it back to null.
     */
    private MacroChildKey currentSubAction;
    private SubActionView subActionView;
    private SubActionView subActionForwardView;
    /**
     * Second key captured by handleResponse, and only while currentSubAction is already set and
     * this slot is empty.
     */
    private MacroChildKey insertSubActionForward;
    private MacroMessageBoxListener listener;
    /**
     * Set by show() so that isShown reports whether this view has been added to the window
     * manager.
     */
    private boolean isVisible;
    private MacroDefinitionView macroDefinitionView;
    private static final String SECOND = "s";
    private Context context;

    public void setListener(MacroMessageBoxListener listener) {
        this.listener = listener;
    }

    /**
     * Base size is 350x283 dp. When Utils.isLandscape returns 1, each side grows, giving 450x316
     * dp. The show methods shrink or override these values later.
     */
    public MacroMessageBox(Context context) {
        super(context);
        this.context = context;
        width = Utils.dp2px(context, 350);
        height = Utils.dp2px(context, 283);
        if (Utils.isLandscape(context) == 1) {
            width = width + Utils.dp2px(context, 100);
            height = height + Utils.dp2px(context, 33);
        }
        setBackgroundResource(R.color.black);
        // Alpha 168 out of 255 makes the black backdrop about two-thirds opaque.
        getBackground().setAlpha(168);
        layout = new AbsoluteLayout(context);
        layout.setBackgroundResource(R.drawable.round_grey_green_btn);
    }

    public void setMacroDefinitionView(MacroDefinitionView macroDefinitionView) {
        this.macroDefinitionView = macroDefinitionView;
    }

    /**
     * Takes 100 dp off both shared sizes before building. In portrait that gives a 250x183 dp
     * panel. Because the fields are changed in place, a second call on the same instance shrinks
     * the panel again.
     */
    public void showPrompt(KeyMapping keyMapping, String title) {
        width = width - Utils.dp2px(context, 100);
        height = height - Utils.dp2px(context, 100);
        // Centres the panel. For example, a 1080 px wide area and a 500 px panel give layoutX =
        // 290.
        int layoutX = (sizePoint.x - width) / 2;
        int layoutY = (sizePoint.y - height) / 2;
        ImageViewText imageViewText = new ImageViewText(context);
        imageViewText.showMacro(keyMapping);
        int imageHeight = Utils.dp2px(context, 26);
        // The image and the title are placed relative to the vertical middle of the shrunken
        // panel, and the title ends exactly at the midline.
        int imageY = height / 2 - Utils.dp2px(context, 60);
        Utils.addView(layout, imageViewText, width, imageHeight, 0, imageY);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(16f);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(title);
        int titleHeight = Utils.dp2px(context, 53);
        int titleY = height / 2 - titleHeight;
        Utils.addView(layout, titleView, width, titleHeight, 0, titleY);
        // Must run after the shrink, because the bottom bar reads width and height to place its
        // buttons and its own y position.
        initConfirmBottomLayout();
        Utils.addView(this, layout, width, height, layoutX, layoutY);
        show(true);
    }

    /**
     * Changes only the label. The button keeps the delete handler, so pressing it hides the box
     * and calls listener.onDeleted.
     */
    public void showConfirm(KeyMapping keyMapping, String title) {
        showPrompt(keyMapping, title);
        deleteView.setText(context.getString(R.string.confirm));
    }

    /**
     * Only the height is changed here (screen height minus 66 dp), and the width keeps its
     * constructor value. The sliders start from subAction's stored times.
     */
    public void showMacroSubSetting(MacroChildKey subAction) {
        height = Utils.getScreenHeight() - Utils.dp2px(context, 66);
        this.currentSubAction = subAction;
        int layoutX = (sizePoint.x - width) / 2;
        int layoutY = (sizePoint.y - height) / 2;
        topLayout = new AbsoluteLayout(context);
        durationList = Utils.getDuration();
        int halfWidth = width / 2;
        // Same as about width/8. For example, width 700 gives halfWidth 350 and x = 87.
        x = (width - halfWidth) / 4;

        subActionView = new SubActionView(context, subAction, R.string.current_sub_action);
        // Clearing the current sub-action also drops the forward key and hides the forward row, so
        // the next handleResponse call fills the current slot again.
        subActionView.setListener(() -> {
            currentSubAction = null;
            insertSubActionForward = null;
            subActionForwardView.setVisibility(GONE);
        });
        int viewH = Utils.dp2px(context, 53);
        int viewX = x + Utils.dp2px(context, 5);
        int viewY = Utils.dp2px(context, 13);
        AbsoluteLayout.LayoutParams subActionLayoutParams = new AbsoluteLayout.LayoutParams(width, viewH, viewX, viewY);
        topLayout.addView(subActionView, subActionLayoutParams);
        // 定义 ProgressBarSettingViewListener 对象
        ProgressBarSettingView keepTimeSettingView = new ProgressBarSettingView(context);
        ProgressBarSettingView.ProgressBarSettingViewListener keepTimeSettingViewListener = new ProgressBarSettingView.ProgressBarSettingViewListener() {
            @Override
            public void onProgressChanged(double progress) {
                // The slider's progress is cast to int and used as an index into durationList, so
                // the range the slider reports must stay within the list's size.
                keepTime = durationList.get((int) progress);
                keepTimeSettingView.setContentValue(calculateSeconds(keepTime));
            }
        };
        keepTimeSettingView.init(context, halfWidth, 0, 1, 0, 51, keepTimeSettingViewListener);
        keepTimeSettingView.setContentTitle(context.getString(R.string.hold_time));
        keepTimeSettingView.setContentLabel(SECOND);
        keepTimeSettingView.setIncreaseName(context.getString(R.string.big));
        keepTimeSettingView.setReduceName(context.getString(R.string.small));
        // Shows the stored time and moves the slider to the matching table index. getDuration
        // picks the first entry not below the stored value, so the slider can sit on a slightly
        // larger entry than the text shows.
        keepTime = subAction.getKeepTime();
        int keepTimeIndex = getDuration(keepTime);
        keepTimeSettingView.setContentValue(calculateSeconds(keepTime));
        keepTimeSettingView.setProgress(keepTimeIndex);
        // y is not reset here. On a fresh instance it starts at 0, which puts the hold-time slider
        // just below the sub-action row.
        y = y + viewY + viewH;
        AbsoluteLayout.LayoutParams keepTimeLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, keepTimeSettingView.getViewHeight(), x, y);
        topLayout.addView(keepTimeSettingView, keepTimeLayoutParams);


        ProgressBarSettingView intervalTimeSettingView = new ProgressBarSettingView(context);
        intervalTimeSettingView.init(context, halfWidth, 0, 1, 0, 51, new ProgressBarSettingView.ProgressBarSettingViewListener() {
            @Override
            public void onProgressChanged(double progress) {
                intervalTime = durationList.get((int) progress);
                intervalTimeSettingView.setContentValue(calculateSeconds(intervalTime));
            }
        });
        intervalTimeSettingView.setContentTitle(context.getString(R.string.time_between_next_action));
        intervalTimeSettingView.setContentLabel(SECOND);
        intervalTimeSettingView.setIncreaseName(context.getString(R.string.big));
        intervalTimeSettingView.setReduceName(context.getString(R.string.small));
        intervalTime = subAction.getIntervalTime();
        int intervalTimeIndex = getDuration(intervalTime);
        intervalTimeSettingView.setContentValue(calculateSeconds(intervalTime));
        intervalTimeSettingView.setProgress(intervalTimeIndex);
        // Adds a 13 dp gap after the previous slider's height before placing the next row.
        y = y + keepTimeSettingView.getViewHeight() + Utils.dp2px(context, 13);
        AbsoluteLayout.LayoutParams intervalTimeLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, intervalTimeSettingView.getViewHeight(), x, y);
        topLayout.addView(intervalTimeSettingView, intervalTimeLayoutParams);

        // Starts empty and with no key; handleResponse fills it. Its clear listener resets only
        // the forward key, so the current sub-action is kept.
        subActionForwardView = new SubActionView(context, null, R.string.insert_sub_action_forward);
        subActionForwardView.setListener(() -> insertSubActionForward = null);
        y = y + intervalTimeSettingView.getViewHeight() + Utils.dp2px(context, 13);
        viewH = Utils.dp2px(context, 86);
        AbsoluteLayout.LayoutParams subActionForwardViewLayoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewH, viewX, y);
        topLayout.addView(subActionForwardView, subActionForwardViewLayoutParams);


        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(topLayout);
        // The height is in raw pixels (140 px less than the panel), which leaves room for the
        // bottom bar that initConfirmBottomLayout places 60 dp above the panel's bottom edge.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, height - 70 * 2, 0, 0);
        layout.addView(scrollView, layoutParams);

        initConfirmBottomLayout();
        // Relabels the delete button, but its handler still calls onDeleted.
        deleteView.setText(context.getString(R.string.confirm));
        Utils.addView(this, layout, width, height, layoutX, layoutY);
        show(true);
    }

    /**
     * Drives a small state machine by switching visibility. At the start only Start shows. Start
     * moves to recording, where Stop and Reset show. Stop saves and shows the read-back layout.
     * Reset discards and goes back to Start. The panel is 100 dp narrower and 66 dp shorter than
     * the shared size.
     */
    public void showRecordMacro() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_record_macro, null);

        LinearLayout recordLayout = view.findViewById(R.id.ll_record);
        LinearLayout readLayout = view.findViewById(R.id.ll_read);

        TextView titleText = view.findViewById(R.id.tv_title);
        TextView contentText = view.findViewById(R.id.tv_content);
        TextView cancelText = view.findViewById(R.id.tv_cancel);
        TextView startRecordingText = view.findViewById(R.id.tv_start_recording);
        TextView stopRecordingText = view.findViewById(R.id.tv_stop_recording);
        TextView resetRecordingText = view.findViewById(R.id.tv_reset_recording);

        cancelText.setOnClickListener(v -> {
            show(false);
            // Reset is visible while recording and also after a successful Stop, because Stop does
            // not hide it. In both cases cancelling also calls stopRecordMacro(false).
            if (resetRecordingText.getVisibility() == View.VISIBLE) {
                stopRecordMacro(false);
            }
        });

        startRecordingText.setOnClickListener(v -> {
            // A non-zero code means the keyboard is unavailable or refused. The toast is shown and
            // the buttons stay as they were.
            if (startRecordMacro() != 0) {
                new ToastView(context).show(R.string.failed);
                return;
            }
            titleText.setText("");
            contentText.setText(R.string.recording_content);
            startRecordingText.setVisibility(View.GONE);
            stopRecordingText.setVisibility(View.VISIBLE);
            resetRecordingText.setVisibility(View.VISIBLE);
        });
        stopRecordingText.setOnClickListener(v -> {
            // Saves the recording. stopRecordMacro also starts the recording report on the
            // keyboard setter when this succeeds.
            if (stopRecordMacro(true) != 0) {
                new ToastView(context).show(R.string.failed);
                return;
            }
            recordLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.VISIBLE);
            startRecordingText.setVisibility(View.GONE);
        });
        resetRecordingText.setOnClickListener(v -> {
            if (stopRecordMacro(false) != 0) {
                new ToastView(context).show(R.string.failed);
                return;
            }
            titleText.setText(R.string.record_macro);
            contentText.setText(R.string.record_macro_content);

            readLayout.setVisibility(View.GONE);
            resetRecordingText.setVisibility(View.GONE);
            stopRecordingText.setVisibility(View.GONE);
            startRecordingText.setVisibility(View.VISIBLE);
        });
        // Initial state: only the record content with Start and Cancel is visible.
        readLayout.setVisibility(View.GONE);
        resetRecordingText.setVisibility(View.GONE);
        stopRecordingText.setVisibility(View.GONE);


        width = width - Utils.dp2px(context, 100);
        height = height - Utils.dp2px(context, 66);
        int layoutX = (sizePoint.x - width) / 2;
        int layoutY = (sizePoint.y - height) / 2;
        Utils.addView(this, view, width, height, layoutX, layoutY);
        show(true);
    }


    /**
     * modeClear must run first so that `mode` is not null when the layout builder reads
     * mode.getRockerLinear() for the first rocker view.
     */
    public void modeSetting() {
        // 模式清空
        modeClear();

        // 添加窗口
        modelSettingLayout();
        show(true);
    }

    private void modelSettingLayout() {
        // These locals hide the fields and use the full screen size. addMacroRockerView still
        // reads the field height.
        int width = Utils.getScreenWidth();
        int height = Utils.getScreenHeight();
        layout.setBackgroundResource(R.color.color_2C3134);

        // 右侧列表
        int listViewWidth = Math.max(width / 3 + 50, 650);
        int otherWidth = width - listViewWidth;

        AbsoluteLayout otherLayout = new AbsoluteLayout(context);
        ImageView backImageView = new ImageView(context);
        backImageView.setImageResource(R.mipmap.m_back);
        // The back button calls onConfirmed after closing, so the caller sees it the same way as a
        // confirm.
        backImageView.setOnClickListener(v -> {
            show(false);
            if (listener != null) {
                listener.onConfirmed();
            }
        });
        int backImageViewX = Utils.dp2px(context, 33);
        int backImageViewY = Utils.dp2px(context, 10);
        int backImageViewWH = Utils.dp2px(context, 46);
        AbsoluteLayout.LayoutParams backImageViewLayoutParams = new AbsoluteLayout.LayoutParams(backImageViewWH, backImageViewWH, backImageViewX, backImageViewY);
        layout.addView(backImageView, backImageViewLayoutParams);


        TextView modeTextView = new TextView(context);
        modeTextView.setText(context.getString(R.string.mode));
        modeTextView.setTextSize(14f);
        modeTextView.setTextColor(Color.WHITE);
        int modeTextViewX = Utils.dp2px(context, 7);
        int modeTextViewY = backImageViewY + Utils.dp2px(context, 10);
        int modeTextViewW = Utils.dp2px(context, 40);
        int modeTextViewH = Utils.dp2px(context, 20);
        int modeTextViewTop = modeTextViewY + Utils.dp2px(context, 5);
        AbsoluteLayout.LayoutParams modeTextViewLayoutParams = new AbsoluteLayout.LayoutParams(modeTextViewW, modeTextViewH, modeTextViewX, modeTextViewTop);
        otherLayout.addView(modeTextView, modeTextViewLayoutParams);

        // Add opens a name prompt; the new mode is only stored after a valid name is given, in
        // addNameView.
        TextView addTextView = newTextView(R.string.add);
        addTextView.setOnClickListener(v -> addNameView(otherLayout, listViewWidth));
        int addTextViewX = modeTextViewX + Utils.dp2px(context, 53);
        int addTextViewY = modeTextViewY + Utils.dp2px(context, 4);
        int addTextViewH = Utils.dp2px(context, 26);
        AbsoluteLayout.LayoutParams addTextViewLayoutParams = new AbsoluteLayout.LayoutParams(modeTextViewW, addTextViewH, addTextViewX, addTextViewY);
        otherLayout.addView(addTextView, addTextViewLayoutParams);

        saveView = newTextView(R.string.preservation);
        // Save is visible only after a list item is picked. On success the adapter row is updated,
        // and the editor resets to a blank mode and a fresh rocker view. On failure everything
        // stays as it is.
        saveView.setOnClickListener(v -> {
            if (ApplicationContext.getInstance().getModeManager().updateMode(mode) != 0) {
                ToastUtil.showToast(context, context.getString(R.string.save_failed));
                return;
            }
            adapter.updateMode(mode);
            modeClear();
            addMacroRockerView(otherLayout, listViewWidth);
        });
        saveView.setVisibility(View.GONE);
        // Buttons are spaced 40 dp plus the 26 dp button height apart, starting from the Add
        // button.
        int saveViewX = addTextViewX + (Utils.dp2px(context, 40) + addTextViewH);
        int saveViewW = Utils.dp2px(context, 40);
        AbsoluteLayout.LayoutParams saveViewLayoutParams = new AbsoluteLayout.LayoutParams(saveViewW, addTextViewH, saveViewX, addTextViewY);
        otherLayout.addView(saveView, saveViewLayoutParams);

        deleteView = newTextView(R.string.delete);
        deleteView.setOnClickListener(v -> {
            // Removes the mode from the mode manager, then drops the adapter row by id and resets
            // the editor to a blank mode.
            if (ApplicationContext.getInstance().getModeManager().deleteMode(mode) != 0) {
                new ToastView(context).show(context.getString(R.string.delete_failed));
                return;
            }
            adapter.deleteMode(mode.getId());
            modeClear();
            addMacroRockerView(otherLayout, listViewWidth);
        });
        deleteView.setVisibility(View.GONE);
        int deleteViewX = saveViewX + (Utils.dp2px(context, 40) + addTextViewH);
        int deleteViewW = Utils.dp2px(context, 40);
        AbsoluteLayout.LayoutParams deleteViewLayoutParams = new AbsoluteLayout.LayoutParams(deleteViewW, addTextViewH, deleteViewX, addTextViewY);
        otherLayout.addView(deleteView, deleteViewLayoutParams);

        addMacroRockerView(otherLayout, listViewWidth);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(otherLayout);
        int scrollViewX = Utils.dp2px(context, 86);
        // The editor scroll area is 260 px narrower than the space left of the list and starts 86
        // dp from the left edge.
        AbsoluteLayout.LayoutParams scrollViewLayoutParams = new AbsoluteLayout.LayoutParams(otherWidth - 260, height, scrollViewX, 0);
        layout.addView(scrollView, scrollViewLayoutParams);

        AbsoluteLayout rightLayout = new AbsoluteLayout(context);
        rightLayout.setBackgroundResource(R.color.color_33383B);
        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.color.color_33383B);
        List<MacroMode> modeList = ApplicationContext.getInstance().getModeManager().getMode();
        adapter = new ModeAdapter(context, modeList);
        listView.setAdapter(adapter);
        // Picking a row builds a fresh mode from the item with Utils.newMode and shows it in the
        // editor. Modes with id 3 or lower never show Delete; for example, id 2 shows only Save.
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            MacroMode data = (MacroMode) adapter.getItem(position);
            mode = Utils.newMode(data);
            addMacroRockerView(otherLayout, listViewWidth);
            adapter.setSelectedPosition(position);
            saveView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(mode.getId() <= 3 ? View.GONE : View.VISIBLE);
        });
        int listViewX = Utils.dp2px(context, 7);
        rightLayout.addView(listView, new AbsoluteLayout.LayoutParams(listViewWidth - 40, height, listViewX, 0));
        // The right panel starts at otherWidth, so its right edge meets the screen's right edge.
        AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(listViewWidth, height, otherWidth, 0);
        layout.addView(rightLayout, layoutParams1);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        addView(layout, layoutParams);
    }


    /**
     * Expects showMacroSubSetting to have run, since it uses subActionView and
     * subActionForwardView. The first key fills the current slot and shows an empty forward row.
     * The next key fills the forward slot. Later keys are ignored until one of the slots is
     * cleared.
     */
    public void handleResponse(MacroChildKey childKey) {
        if (currentSubAction == null) {
            currentSubAction = childKey;
            subActionView.setChildKey(childKey);
            subActionForwardView.setChildKey(null);
            subActionForwardView.setVisibility(View.VISIBLE);
        } else {
            if (insertSubActionForward == null) {
                insertSubActionForward = childKey;
                subActionForwardView.setChildKey(childKey);
            }
        }
    }

    /**
     * titleView exists only after showPrompt has built it.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public MacroChildKey getCurrentSubAction() {
        return currentSubAction;
    }

    public MacroChildKey getInsertSubActionForward() {
        return insertSubActionForward;
    }


    @Override
    public boolean isShown() {
        return isVisible;
    }

    /**
     * Hiding also closes the name prompt if it is open. isVisible is set before removal and after
     * adding, so it matches the window's state once the call returns normally.
     */
    public void show(boolean show) {
        if (!show) {
            isVisible = false;
            windowManager.removeView(this);
            if (nameView != null && nameView.isShown()) {
                nameView.show(false);
            }
        } else {
            windowManager.addView(this, layoutParams);
            isVisible = true;
        }
    }

    /**
     * Uses raw pixel sizes. The first x works out to 500/4 = 125 for any width, Delete is centred
     * at (width-180)/2, and Confirm sits 125 px from the right. For example, width 900 gives
     * Cancel at 125, Delete at 360 and Confirm at 595, with the bar placed 200 px above the
     * panel's bottom edge.
     */
    private void initBottomLayout() {
        bottomLayout = new AbsoluteLayout(context);
        cancelView = new TextView(context);
        cancelView.setText(context.getString(R.string.cancel));
        cancelView.setTextSize(13f);
        cancelView.setTextColor(Color.WHITE);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setBackgroundResource(R.drawable.round_blue_green_border_line);
        cancelView.setOnClickListener(v -> show(false));
        x = (width - (width - 500)) / 4;
        y = 0;
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(180, 100, x, y);
        bottomLayout.addView(cancelView, layoutParams);

        deleteView = new TextView(context);
        deleteView.setText(context.getString(R.string.delete));
        deleteView.setTextSize(13f);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundResource(R.drawable.round_blue_green_border_line);
        deleteView.setOnClickListener(v -> {
            show(false);
            if (listener != null) {
                listener.onDeleted();
            }
        });
        x = (width - 180) / 2;
        AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(180, 100, x, y);
        bottomLayout.addView(deleteView, layoutParams1);

        confirmView = new TextView(context);
        confirmView.setText(context.getString(R.string.confirm));
        confirmView.setTextSize(13f);
        confirmView.setTextColor(Color.WHITE);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setBackgroundResource(R.drawable.round_blue_green_border_line);
        confirmView.setOnClickListener(v -> {
            show(false);
            if (listener != null) {
                listener.onConfirmed();
            }
        });
        x = width - (width - (width - 500)) / 4 - 180;
        AbsoluteLayout.LayoutParams layoutParams2 = new AbsoluteLayout.LayoutParams(180, 100, x, y);
        bottomLayout.addView(confirmView, layoutParams2);
        AbsoluteLayout.LayoutParams layoutParams3 = new AbsoluteLayout.LayoutParams(width, 180, 0, height - 200);
        layout.addView(bottomLayout, layoutParams3);
    }

    /**
     * Two buttons, each 60x33 dp: Cancel 60 dp from the left and Delete mirrored 60 dp from the
     * right, because the second x reuses the first. No confirmView is built here, so confirmView
     * stays as it was.
     */
    private void initConfirmBottomLayout() {
        bottomLayout = new AbsoluteLayout(context);
        cancelView = new TextView(context);
        cancelView.setText(context.getString(R.string.cancel));
        cancelView.setTextSize(13f);
        cancelView.setTextColor(Color.WHITE);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setBackgroundResource(R.drawable.round_blue_green_border_line);
        cancelView.setOnClickListener(v -> show(false));
        x = Utils.dp2px(context, 60);
        y = 0;
        int w = Utils.dp2px(context, 60);
        int h = Utils.dp2px(context, 33);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(w, h, x, y);
        bottomLayout.addView(cancelView, layoutParams);

        deleteView = new TextView(context);
        deleteView.setText(context.getString(R.string.delete));
        deleteView.setTextSize(13f);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundResource(R.drawable.round_blue_green_border_line);
        deleteView.setOnClickListener(v -> {
            show(false);
            if (listener != null) {
                listener.onDeleted();
            }
        });
        x = width - x - w;
        AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(w, h, x, y);
        bottomLayout.addView(deleteView, layoutParams1);

        int viewH = Utils.dp2px(context, 40);
        // The bar's top is 60 dp above the panel's bottom edge and it is 40 dp tall, leaving 20 dp
        // below it.
        int viewY = height - Utils.dp2px(context, 60);
        AbsoluteLayout.LayoutParams layoutParams3 = new AbsoluteLayout.LayoutParams(width, viewH, 0, viewY);
        layout.addView(bottomLayout, layoutParams3);
    }

    /**
     * Maps a time in ms to a slider index. 0 gives index 0, 2500 or more gives the last index, and
     * anything else gives the first entry at or above the value, so values between two entries
     * round up. If no entry is large enough, it falls back to index 0.
     */
    private int getDuration(int duration) {
        List<Integer> durationList = Utils.getDuration();
        if (duration == 0) {
            return 0;
        } else if (duration >= 2500) {
            return durationList.size() - 1;
        }
        for (int i = 0; i < durationList.size(); i++) {
            if (durationList.get(i) >= duration) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Converts ms to seconds before formatting. For example, 1500 becomes 1.5 and is then passed
     * to reserveTwoDecimal.
     */
    private String calculateSeconds(double duration) {
        return Utils.reserveTwoDecimal(duration / 1000.0);
    }

    private TextView newTextView(int id) {
        TextView textView = new TextView(context);
        textView.setText(context.getString(id));
        textView.setTextSize(13f);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.round_blue_green_btn);
        return textView;
    }

    /**
     * Validation messages keep the prompt open. The name is written to the mode's rocker data
     * before addMode and set back to null on any failure, so a rejected name does not stay on the
     * mode. Code -2 shows the duplicate-name message, and any other non-zero code shows the
     * generic save failure.
     */
    private void addNameView(AbsoluteLayout otherLayout, int listViewWidth) {
        nameView = new EditProfileNameView(context);
        nameView.setListener(name -> {
            String message = CheckUtil.checkConfigurationNameIsLegal(context, name);
            if (!Utils.isEmptyString(message)) {
                new ToastView(context).show(message);
                return;
            }
            MacroRockerLinear macroRockerLinear = mode.getRockerLinear();
            macroRockerLinear.setName(name);
            int code = ApplicationContext.getInstance().getModeManager().addMode(mode);
            if (code != 0) {
                int id = code == -2 ? R.string.name_repetition : R.string.save_failed;
                new ToastView(context).show(id);
                macroRockerLinear.setName(null);
                return;
            }
            adapter.addMode(mode);
            modeClear();
            addMacroRockerView(otherLayout, listViewWidth);
        });
        nameView.setFullScreen(true);
        nameView.show(true);
    }


    /**
     * Replaces the previous rocker view rather than stacking another one. It passes the field
     * height, not the screen height that the mode screen's locals use.
     */
    private void addMacroRockerView(AbsoluteLayout layout, int listViewWidth) {
        if (rockerContentView != null) {
            layout.removeView(rockerContentView);
        }
        rockerContentView = new RockerContentView(context, listViewWidth, height, mode.getRockerLinear());
        int rockerContentViewX = Utils.dp2px(context, 60);
        int rockerContentViewY = Utils.dp2px(context, 66);
        AbsoluteLayout.LayoutParams rockerContentViewLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, rockerContentViewX, rockerContentViewY);
        layout.addView(rockerContentView, rockerContentViewLayoutParams);
    }


    /**
     * The null checks are needed because modeSetting calls this before the Save and Delete buttons
     * exist.
     */
    private void modeClear() {
        mode = new MacroMode();
        mode.setRockerLinear(new MacroRockerLinear());
        if (saveView != null) {
            saveView.setVisibility(View.GONE);
        }
        if (deleteView != null) {
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns -1 without calling the keyboard when Utils reports it unavailable; otherwise returns
     * the keyboard's own code, where 0 means success.
     */
    private int startRecordMacro() {
        if (!Utils.isKeyBoardAvailable()) {
            return -1;
        }
        return ApplicationContext.getInstance().getKeyBoard().startRecordMacro();
    }

    /**
     * A discard (save false) never starts the report. Only a successful save calls
     * startRecordingMacroReport.
     */
    private int stopRecordMacro(boolean save) {
        if (!Utils.isKeyBoardAvailable()) {
            return -1;
        }
        int code = ApplicationContext.getInstance().getKeyBoard().stopRecordMacro(save);
        if (save && code == 0) {
            ApplicationContext.getInstance().getKeyBoardSetter().startRecordingMacroReport();
        }
        return code;
    }

    /**
     * Holds the last value taken from the subAction or the slider, even after the box is
     * cancelled.
     */
    public int getKeepTime() {
        return keepTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    /**
     * onConfirmed comes from the Confirm button and the mode screen's back button. onDeleted comes
     * from every Delete button, including those relabelled as Confirm.
     */
    public interface MacroMessageBoxListener {
        void onConfirmed();

        void onDeleted();
    }
}
