// Stand-in for Material Components' NavigationBarView: a row of the app:menu items (icon over title), one checked.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.R;

public class NavigationBarView extends LinearLayout {
    private final MenuBuilder mMenu;
    /**
     * This stays null until set, so icons are drawn untinted, unlike Material, which tints them
     * from the theme by default.
     */
    private ColorStateList mItemIconTintList;
    private OnItemSelectedListener mListener;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every change to an item (checked, icon, title) comes through onItemsChanged.
        mMenu = new MenuBuilder(context) {
            @Override
            public void onItemsChanged(boolean structureChanged) {
                super.onItemsChanged(structureChanged);
                updateItemViews();
            }
        };
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationView);
        // Any number of items is inflated here, unlike Material's BottomNavigationView, which
        // throws when the menu holds more than five.
        new MenuInflater(context).inflate(a.getResourceId(R.styleable.BottomNavigationView_menu, 0), mMenu);
        a.recycle();
        mMenu.setGroupCheckable(Menu.NONE, true, true);
        if (mMenu.size() > 0) {
            mMenu.getItem(0).setChecked(true);
        }
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setItemIconTintList(ColorStateList tint) {
        mItemIconTintList = tint;
        updateItemViews();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private void updateItemViews() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(0, (int) (8 * density), 0, (int) (6 * density));

            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getIcon());
            icon.setImageTintList(mItemIconTintList);
            if (item.isChecked()) {
                icon.setImageState(new int[]{android.R.attr.state_checked}, true);
            }
            int iconSize = (int) (24 * density);
            itemView.addView(icon, new LayoutParams(iconSize, iconSize));

            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            itemView.addView(title);

            itemView.setOnClickListener(v -> {
                if (mListener == null || mListener.onNavigationItemSelected(item)) {
                    item.setChecked(true);
                }
            });
            addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
