/*
 * Edits which position each platform is assigned to in a macro profile. The left side holds a
 * platform grid, a position row, and save and delete buttons; the right side lists the current
 * platform-to-position pairs through a MacroAdapter. The platform and page fields hold the current
 * choice: grid and position taps set them, and tapping a list row loads that pair and enables
 * delete. Save writes the pair into the profile's platform-page map and rebuilds the list; delete
 * removes the chosen platform from both adapter and map. After either action, clear resets both
 * pickers to their first entries.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.gameplatform.adapter.MacroAdapter;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.Map;

public class PlatformView extends AbsoluteLayout {

    private AbsoluteLayout layout, leftLayout, rightLayout;
    private PlatformContentView platformContentView;
    private ModeView pageView;
    private TextView saveView, deleteView;
    private MacroAdapter macroAdapter;
    /**
     * Shared drawing cursor; each layout builder resets it before positioning its views.
     */
    private int x = 60;
    private int y = 20;

    /**
     * -1 means nothing chosen, and platformSave ignores the call in that case.
     */
    private int platform = -1;
    private int page = -1;
    /**
     * True only after a list row is tapped; it gates delete.
     */
    private boolean isMenuClicked = false;

    private Context context;
    private final int width, height, leftWidth, rightWidth;
    private Map<Integer, Integer> platformPage;
    private Map<Integer, String> platformMap;

    public PlatformView(Context context, MacroProfile profile, int width, int height, int leftWidth, int rightWidth) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        this.platformPage = profile.getPlatformPage();
        this.platformMap = Utils.getPlatform();
        init();
    }

    /**
     * Example: platform 3 with page 2 writes {3: 2} into the map, overwriting any earlier page for
     * 3, then the list is rebuilt from the whole map.
     */
    public void platformSave() {
        if (platform == -1 || page == -1) {
            return;
        }
        platformPage.put(platform, page);
        Map<Integer, Integer> menu = Utils.getPlatformPage(platformMap, platformPage);
        macroAdapter.setPlatform(menu);
    }

    private void init() {
        // 1. 布局控件
        layout = new AbsoluteLayout(context);
        addPlatformLeftLayout();
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(leftWidth, height, 0, 0);
        layout.addView(leftLayout, params);
        addPlatformRightLayout();
        // The right pane is anchored to the right edge, rightWidth pixels from it.
        params = new AbsoluteLayout.LayoutParams(rightWidth, height, width-rightWidth, 0);
        layout.addView(rightLayout, params);
        addView(layout);
        // Runs after both panes exist, because it needs the platform grid and the position row.
        clear();
    }

    private void addPlatformLeftLayout() {
        // 2. 平台布局
        leftLayout = new AbsoluteLayout(context);

        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 10);
        // title
        String platformString = context.getString(R.string.platform);
        TextView view = new TextView(context);
        view.setText(platformString);
        view.setTextSize(13.0f);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int textWidth = Utils.getTextWidth(view, platformString);
        int viewHeight = Utils.dp2px(context, 26);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(textWidth, viewHeight, x, y);
        leftLayout.addView(view, params);

        // save
        saveView = new TextView(context);
        saveView.setText(context.getString(R.string.preservation));
        saveView.setTextSize(13.0f);
        saveView.setTextColor(Color.WHITE);
        saveView.setGravity(Gravity.CENTER);
        saveView.setBackgroundResource(R.drawable.round_blue_green_btn);
        // Saving is followed by clear, so the pickers snap back to their first entries and delete
        // is disabled again.
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                platformSave();
                clear();
            }
        });
        x += textWidth + Utils.dp2px(context, 13);
        int saveWidth = Utils.dp2px(context, 40);
        int saveHeight = Utils.dp2px(context, 26);
        params = new AbsoluteLayout.LayoutParams(saveWidth, saveHeight, x, y);
        leftLayout.addView(saveView, params);

        // delete
        deleteView = new TextView(context);
        deleteView.setText(context.getString(R.string.delete));
        deleteView.setTextSize(13.0f);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundResource(R.drawable.round_blue_green_btn);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete acts only on a pair loaded from the list, not on a grid choice.
                if (!isMenuClicked) {
                    return;
                }
                macroAdapter.deleteMacro(platform);
                platformPage.remove(platform);
                clear();
            }
        });
        int margin = Utils.dp2px(context, 53);
        x += margin;
        params = new AbsoluteLayout.LayoutParams(saveWidth, saveHeight, x, y);
        leftLayout.addView(deleteView, params);

        // content
        platformContentView = new PlatformContentView(context);
        // The grid is laid out in leftWidth minus 100 pixels and is added to the outer layout
        // instead of leftLayout.
        platformContentView.init(context, leftWidth-100, new PlatformContentView.OnClickListener() {
            @Override
            public void onClicked(int id) {
                // Choosing a platform in the grid drops isMenuClicked, so delete stays off until a
                // list row is picked again.
                PlatformView.this.platform = id;
                isMenuClicked = false;
            }
        });
        params = new AbsoluteLayout.LayoutParams(leftWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, saveHeight, margin);
        layout.addView(platformContentView, params);

        String pageName = context.getString(R.string.position);
        view = new TextView(context);
        view.setText(pageName);
        view.setTextSize(13.0f);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 300);
        // The position row sits at least 300 dp down, or 66 dp above the bottom if that is lower;
        // e.g. density 2 and height 800 px gives max(600, 668) = 668 px.
        y = Math.max(y, height - Utils.dp2px(context, 66));
        textWidth = Utils.getTextWidth(view, pageName);
        params = new AbsoluteLayout.LayoutParams(textWidth, saveHeight, x, y);
        layout.addView(view, params);

        // The listener is attached before showPosition because showPosition selects the first page
        // and calls the listener at once.
        pageView = new ModeView(context, leftWidth - 100);
        pageView.setListener(new ModeView.OnClickListener() {
            @Override
            public void onClicked(int id, Object object) {
                page = id;
            }
        });
        pageView.showPosition();
        x += textWidth + Utils.dp2px(context, 13);
        margin = Utils.dp2px(context, 46);
        params = new AbsoluteLayout.LayoutParams(leftWidth - 100, margin, x, y);
        layout.addView(pageView, params);
    }

    private void addPlatformRightLayout() {
        rightLayout = new AbsoluteLayout(context);
        rightLayout.setBackgroundResource(R.color.color_33383B);
        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 10);
        // The two header titles split the right pane into halves, so the position title starts
        // itemWidth to the right of the platform title.
        int itemWidth = rightWidth / 2;
        // title
        TextView view1 = new TextView(context);
        view1.setText(context.getString(R.string.platform));
        view1.setTextSize(13.0f);
        view1.setTextColor(Color.WHITE);
        int textWidth = Utils.dp2px(context, 60);
        int textHeight = Utils.dp2px(context, 20);
        x = Utils.dp2px(context, 40);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(textWidth, textHeight, x, y);
        rightLayout.addView(view1, params);

        TextView view2 = new TextView(context);
        view2.setText(context.getString(R.string.position));
        view2.setTextSize(13.0f);
        view2.setTextColor(Color.WHITE);
        params = new AbsoluteLayout.LayoutParams(textWidth, textHeight, x+itemWidth, y);
        rightLayout.addView(view2, params);

        View line = new View(context);
        line.setBackgroundResource(R.color.color_999999);
        x = Utils.dp2px(context, 13);
        y = Utils.dp2px(context, 33);
        params = new AbsoluteLayout.LayoutParams(rightWidth - 80, 2, x, y);
        rightLayout.addView(line, params);

        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        macroAdapter = new MacroAdapter(context, new ArrayList<>(), 6, rightWidth);
        // -1 leaves every row unhighlighted until one is tapped.
        macroAdapter.setSelectedPosition(-1);
        listView.setAdapter(macroAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPlatform(position);
            }
        });
        y = Utils.dp2px(context, 36);
        int listViewHeight = height - Utils.dp2px(context, 43);
        params = new AbsoluteLayout.LayoutParams(rightWidth, listViewHeight, 0, y);
        rightLayout.addView(listView, params);

        // Fills the list from the profile's saved pairs when the view is built.
        Map<Integer, Integer> menu = Utils.getPlatformPage(platformMap, platformPage);
        macroAdapter.setPlatform(menu);
    }

    /**
     * Loads the tapped row's platform and page, highlights them in both pickers, and enables
     * delete; page is matched against the position labels by tag.
     */
    private void showPlatform(int position) {
        platform = macroAdapter.getMenuId(position);
        page = (Integer) macroAdapter.getItem(position);
        platformContentView.setSelected(platform);
        pageView.setSelected(page);
        macroAdapter.setSelectedPosition(position);
        isMenuClicked = true;
    }

    /**
     * Each firstSelected call fires its listener, so platform and page take the first ids before
     * isMenuClicked is cleared.
     */
    private void clear() {
        platformContentView.firstSelected();
        pageView.firstSelected();
        isMenuClicked = false;
    }
}
