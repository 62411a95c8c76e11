/*
 * Lays out platform names as clickable labels in a three-column grid and reports the tapped
 * platform id. init picks the source map: either the device's platforms that have a non-empty page
 * name, or every known platform preceded by an "all" entry with id 0. Labels are created and
 * positioned in one pass, and a tap highlights one label and calls the listener. Outside the "all"
 * variant, the first label is selected and reported as soon as the grid is built. The constructors
 * leave context unset, so init must run before setSelected, firstSelected or setTextColor are
 * used.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformContentView extends RelativeLayout {

    private int width, columns = 3;
    private Context context;
    private RelativeLayout layout;
    private boolean isAll;
    /**
     * Color resource used for unselected labels; setTextColor changes it after creation.
     */
    private int textColor = R.color.white;

    private OnClickListener listener;
    private List<TextView> textViewList = new ArrayList<>();

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public PlatformContentView(Context context) {
        this(context, null);
    }

    public PlatformContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlatformContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlatformContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Defaults to the device-platform list with auto-selection of the first entry.
     */
    public void init(Context context, int width, OnClickListener listener) {
        init(context, width, false, listener);
    }

    public void init(Context context, int width, boolean isAll, OnClickListener listener) {
        this.context = context;
        this.width = width;
        this.listener = listener;
        this.isAll = isAll;
        // The device map is a HashMap, so grid order follows its iteration order; the "all" map
        // keeps insertion order with "all" first.
        Map<Integer, String> map = isAll ? getAllPlatformPage() : getPlatformPage();
        init(map);
    }

    public void setSelected(int id) {
        for (TextView view : textViewList) {
            setSelected(view, view.getId() == id);
        }
    }

    /**
     * Relies on listener being set, which init does before building the labels.
     */
    public void firstSelected() {
        if (textViewList.size() == 0) {
            return;
        }
        int id = textViewList.get(0).getId();
        setSelected(id);
        listener.onClicked(id);
    }

    /**
     * Recolors every label, including a currently highlighted one, and the new color is also what
     * deselection restores.
     */
    public void setTextColor(int color) {
        textColor = color;
        for (TextView view : textViewList) {
            view.setTextColor(context.getColor(textColor));
            Utils.setBoldText(view);
        }
    }

    /**
     * Places entries row by row: row grows each time index reaches a multiple of columns, left is
     * width / columns times the column, and top is 100 px per row. Example: width 600, index 4
     * gives row 1, column 1, so left 200 and top 100.
     */
    private void init(Map<Integer, String> map) {
        // 1. 布局控件
        layout = new RelativeLayout(context);
        int index = 0;
        int row = -1;
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            TextView view = addTextView(entry.getKey(), entry.getValue());
            if (index % columns == 0) {
                ++row;
            }
            // Each label is its text width plus 10 px wide and a fixed 80 px high.
            int textWidth = Utils.getTextWidth(view, entry.getValue());
            final int height = 80;
            textWidth += 10;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidth, height);
            int left = width / columns * (index % columns);
            int top = 100 * row;
            if (index % columns == 0) {
                left = 0;
            }
            if (row == 0) {
                top = 0;
            }
            params.leftMargin = left;
            params.topMargin = top;
            layout.addView(view, params);
            ++index;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(layout, params);

        // The "all" variant starts with nothing highlighted and does not call the listener.
        if (!isAll && textViewList.size() > 0) {
            firstSelected();
        }
    }

    private TextView addTextView(int id, String page) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setTag(id);
        view.setText(page);
        view.setTextSize(18);
        view.setTextColor(context.getColor(textColor));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(id);
                if (listener != null) {
                    listener.onClicked(id);
                }
            }
        });
        textViewList.add(view);
        return view;
    }

    /**
     * Selection only changes text color; there is no background change.
     */
    private void setSelected(TextView view, boolean selected) {
        if (selected) {
            view.setTextColor(context.getColor(R.color.color_43A5AB));
        } else {
            view.setTextColor(context.getColor(textColor));
        }
    }

    /**
     * Device platforms with no entry or an empty name in the platform-page map are skipped, so
     * they get no label.
     */
    private Map<Integer, String> getPlatformPage() {
        Device device = ApplicationContext.getInstance().getDevice();
        Map<Integer, String> map = ApplicationContext.getInstance().getPlatformPageMap();
        Map<Integer, String> createMap = new HashMap<>();
        for (int platform : device.getPlatforms()) {
            String page = map.get(platform);
            if (Utils.isEmptyString(page)) {
                continue;
            }
            createMap.put(platform, page);
        }
        return createMap;
    }

    /**
     * A key 0 in the platform-page map would overwrite the "all" text while keeping it in first
     * position.
     */
    private Map<Integer, String> getAllPlatformPage() {
        Map<Integer, String> map = ApplicationContext.getInstance().getPlatformPageMap();
        Map<Integer, String> createMap = new LinkedHashMap<>();
        createMap.put(0, context.getString(R.string.all));
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            createMap.put(entry.getKey(), entry.getValue());
        }
        return createMap;
    }

    public interface OnClickListener {
        void onClicked(int id);
    }
}
