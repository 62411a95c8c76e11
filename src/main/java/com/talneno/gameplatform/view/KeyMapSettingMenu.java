/*
 * Builds and drives the profile menu of the key setting overlay. init lays the cell row at the top
 * and a ListView of all stored profiles below it. Taps on the row go to menuViewClicked, which
 * maps the tap's x to a cell and calls the listener; taps in the list go to the adapter before the
 * list collapses. The adapter holds the menu's own copy of the profile list, so addProfile,
 * updateProfile and deleteProfile keep it matching the profile manager, and init must run before
 * any of them.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.adapter.ProfileListAdapter;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.KeyMappingProfileManager;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

/**
 * Profile menu of the setting overlay: a row of equal cells (profiles, add, save, upload, delete,
 * open, cancel) with the profile list below it, shown by growing the menu's height from
 * minHeight to maxHeight. Open and cancel both leave the overlay; open then shows the profile's
 * keys on screen.
 */
public class KeyMapSettingMenu extends MovableView {
    /**
     * menuViewClicked maps a cell index to its action by position, so reordering this array
     * without changing the switch changes what each tap does.
     */
    private static final int[] CELL_TEXTS = {R.string.configuration_choice, R.string.add, R.string.save,
            R.string.upload, R.string.delete, R.string.open, R.string.cancel};

    private KeyMapSettingMenuListener listener;
    private Context context;
    private int viewWidth;
    private int viewHeight;
    private int minHeight;
    private int maxHeight;
    private boolean isListViewShown = false;
    private ProfileListAdapter adapter;

    public KeyMapSettingMenu(Context context) {
        super(context);
        this.context = context;
        // The cell row is a fixed 333 × 50 dp, whatever layoutParams is later passed to init.
        viewWidth = Utils.dp2px(context, 333);
        viewHeight = Utils.dp2px(context, 50);
    }

    /**
     * The list is placed at y = minHeight with height maxHeight − minHeight; for example, 150 and
     * 600 give a 450 px list starting 150 px down.
     */
    public void init(ViewGroup parentView, AbsoluteLayout.LayoutParams layoutParams, KeyMapSettingMenuListener listener, int minHeight, int maxHeight) {
        this.listener = listener;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;

        LinearLayout cells = new LinearLayout(context);
        for (int textId : CELL_TEXTS) {
            TextView cell = new TextView(context);
            cell.setText(textId);
            cell.setTextSize(11);
            cell.setTextColor(Color.WHITE);
            cell.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the row into seven equal cells, which matches the
            // arithmetic in menuViewClicked.
            cells.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        addView(cells, new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0));
        // The cells take no touches, so a tap reaches the menu and is told apart by its x.
        super.init(parentView, layoutParams, new MovableViewListener() {
            @Override
            public void onMovableViewClicked(MotionEvent event) {
                menuViewClicked(event);
            }
        }, 0);

        // The adapter is filled once from the manager; later changes reach it only through
        // addProfile, updateProfile and deleteProfile.
        KeyMappingProfileManager keyMappingProfileManager = ApplicationContext.getInstance().getKeyMappingProfileManager();
        adapter = new ProfileListAdapter(context, keyMappingProfileManager.getAllKeyMappingProfile());
        // Needs the adapter created just above; no item is selected when the manager has no
        // current profile.
        selectCurrentProfile();
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is marked before showListView toggles the list closed, and then
                // the listener gets the chosen profile's name.
                adapter.selectItem(position);
                showListView();
                listener.onProfileSelected(adapter.getSelectedItemName());
            }
        });
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(layoutParams.width, maxHeight - minHeight, 0, minHeight);
        addView(listView, lp);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * The new profile is the one the overlay edits next, so it is also selected.
     */
    public void addProfile(KeyMappingProfile profile) {
        adapter.addProfile(profile);
        adapter.selectItemById(profile.getId());
    }

    public void updateProfile(KeyMappingProfile profile) {
        adapter.updateProfile(profile);
    }

    public void deleteProfile(KeyMappingProfile profile) {
        adapter.deleteProfile(profile);
        // The deleted profile may have been the selected one, so the selection is taken again from
        // the manager's current profile.
        selectCurrentProfile();
    }

    /**
     * There is no current profile once the last one is deleted.
     */
    private void selectCurrentProfile() {
        KeyMappingProfile profile = ApplicationContext.getInstance().getKeyMappingProfileManager().getCurrentProfile();
        if (profile != null) {
            adapter.selectItemById(profile.getId());
        }
    }

    /**
     * Toggles between collapsed (minHeight) and expanded (maxHeight, list visible).
     */
    private void showListView() {
        // For example, with minHeight 150 and maxHeight 600, a collapsed menu (flag false) grows
        // to 600 and the flag turns true; the next call shrinks it back to 150.
        layoutParams.height = isListViewShown ? minHeight : maxHeight;
        isListViewShown = !isListViewShown;
        // Changing layoutParams alone does not resize the view; updateViewLayout applies the new
        // height to the parent.
        parentView.updateViewLayout(this, layoutParams);
    }

    private void menuViewClicked(MotionEvent event) {
        // For example, 7 cells on a 999 px wide menu: x = 450 gives cell 3, upload.
        int cell = (int) event.getX() * CELL_TEXTS.length / layoutParams.width;
        // An index outside 0–6, which a tap x at or beyond the menu width produces, matches no
        // case and is ignored.
        switch (cell) {
            case 0:
                showListView();
                break;
            case 1:
                listener.onCreateNewProfile();
                break;
            case 2:
                listener.onSaveCurrentProfile();
                break;
            case 3:
                listener.onUploadCurrentProfile();
                break;
            case 4:
                listener.onDeleteProfile();
                break;
            case 5:
                listener.onQuit(true);
                break;
            case 6:
                listener.onQuit(false);
                break;
        }
    }

    /**
     * These three hooks do nothing extra; taps reach the menu through the listener given to
     * super.init.
     */
    @Override
    protected void onActionDown(MotionEvent event) {
    }

    @Override
    protected void onActionMove(MotionEvent event) {
    }

    @Override
    protected void onActionUp(MotionEvent event) {
    }

    /**
     * Implemented by the owner of the setting overlay; the menu calls it from its cell taps and
     * its list taps.
     */
    public interface KeyMapSettingMenuListener {
        void onProfileSelected(String selectedItem);

        void onCreateNewProfile();

        void onSaveCurrentProfile();

        void onUploadCurrentProfile();

        void onDeleteProfile();

        void onQuit(boolean display);
    }
}
