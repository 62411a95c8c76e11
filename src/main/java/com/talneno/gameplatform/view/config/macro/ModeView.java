/*
 * Shows a horizontally scrolling row of tappable labels built from one of three sources: macro
 * modes from the mode manager, page numbers up to the device's page count, or the fixed numbers 1
 * to 4. Each show method appends labels left to right into an inner layout and then calls init,
 * which wraps that layout in a scroll view sized width by height. A tap restyles the chosen label
 * as selected and reports its id to the listener, together with the matching mode when the row
 * holds modes. showPosition and showPage auto-select the first label, which calls the listener
 * without a null check, so setListener must come before them.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.MacroMode;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class ModeView extends AbsoluteLayout {

    private AbsoluteLayout layout;
    private int width;
    /**
     * These defaults are replaced by dp-based sizes in the constructor.
     */
    private int height = 80;
    private int viewWidth = 50;
    private int viewSpacing = 20;
    /**
     * Left offset in pixels for the next label; each addTextView advances it by the label width
     * plus spacing.
     */
    private int x;

    /**
     * Only type 0 makes a click pass a MacroMode; for 2 the object is null.
     */
    private int type; // 0:mode, 2:page
    private Context context;
    private OnClickListener listener;
    private List<TextView> textViewList = new ArrayList<>();
    private List<MacroMode> modeList = new ArrayList<>();
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public ModeView(Context context, int width) {
        super(context);
        this.context = context;
        this.width = width;
        setVerticalScrollBarEnabled(false);
        layout = new AbsoluteLayout(context);
        height = Utils.dp2px(context, 26);
        viewWidth = Utils.dp2px(context, 16);
        viewSpacing = Utils.dp2px(context, 7);
    }

    public void showMode() {
        type = 0;
        modeList = ApplicationContext.getInstance().getModeManager().getMode();
        for (MacroMode mode : modeList) {
            addTextView(mode.getId(), mode.getRockerLinear().getName());
        }
        init();
    }

    public void showPosition() {
        type = 2;
        // Number labels get wider padding and gaps than mode labels.
        viewWidth = Utils.dp2px(context, 40);
        viewSpacing = Utils.dp2px(context, 10);
        Device device = ApplicationContext.getInstance().getDevice();
        for (int i = 1; i <= device.getPage(); i++) {
            addTextView(i, "" + i);
        }
        firstSelected();
        init();
    }

    public void showPage() {
        type = 2;
        viewWidth = Utils.dp2px(context, 40);
        viewSpacing = Utils.dp2px(context, 10);
        for (int i = 1; i <= 4; i++) {
            addTextView(i, "" + i);
        }
        firstSelected();
        init();
    }

    /**
     * Selects the first label and reports it with a null object, even in mode rows; an empty row
     * does nothing.
     */
    public void firstSelected() {
        if (textViewList.size() == 0) {
            return;
        }
        int id = textViewList.get(0).getId();
        setSelected(id);
        listener.onClicked(id, null);
    }

    /**
     * Matches by displayed text, so two labels with the same text are both selected; a null or
     * empty name leaves the styling unchanged.
     */
    public void setSelected(String name) {
        if (Utils.isEmptyString(name)) {
            return;
        }

        for (TextView view : textViewList) {
            setSelected(view, view.getText().toString().equals(name));
        }
    }

    /**
     * Matches by the tag set in addTextView; an id with no label deselects every label.
     */
    public void setSelected(int id) {
        for (TextView view : textViewList) {
            setSelected(view, ((int) view.getTag()) == id);
        }
    }

    /**
     * Searches modeList, which only showMode fills, so page rows always return null; the result
     * comes from Utils.newMode on the match.
     */
    public MacroMode getMode(int id) {
        for (MacroMode mode : modeList) {
            if (mode.getId() == id) {
                return Utils.newMode(mode);
            }
        }
        return null;
    }

    private void init() {
        // add horizontal scroll view
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.addView(layout);
        // The inner layout can be wider than width, in which case the scroll view lets the user
        // pan across it.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        addView(scrollView, params);
    }

    private void addTextView(int id, String name) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setTag(id);
        view.setText(name);
        view.setTextSize(13.0f);
        view.setTextColor(context.getColor(R.color.color_43A5AB));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.round_blue_green_border_line);
        // Label width is the measured text plus viewWidth padding, e.g. 60 px of text with 16 dp
        // at density 2 gives 60 + 32 = 92 px.
        int textWidth = Utils.getTextWidth(view, name) + viewWidth;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is captured per label, so the handler needs no lookup of the clicked
                // view.
                setSelected(id);
                if (listener != null) {
                    listener.onClicked(id, getObject(id));
                }
            }
        });

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(textWidth, height, x, 0);
        layout.addView(view, params);
        // With the numbers above and 7 dp spacing (14 px), the next label starts 106 px further
        // right.
        x += textWidth + viewSpacing;
        textViewList.add(view);
    }

    /**
     * Selected labels get a filled background and white text; others return to the bordered style
     * set in addTextView.
     */
    private void setSelected(TextView view, boolean selected) {
        if (selected) {
            view.setTextColor(context.getColor(R.color.white));
            view.setBackgroundResource(R.drawable.round_blue_green_btn);
        } else {
            view.setBackgroundResource(R.drawable.round_blue_green_border_line);
            view.setTextColor(context.getColor(R.color.color_43A5AB));
        }
    }

    private Object getObject(int id) {
        Object object = null;
        if (type == 0) {
            object = getMode(id);
        }
        return object;
    }

    public interface OnClickListener {
        void onClicked(int id, Object object);
    }
}
