/*
 * Shows macro profiles in a RecyclerView, one row per profile with a device icon, a name, a use
 * button and an optional selection mark. The constructor and setData copy each profile into a
 * ProfileItem keyed by its row id, and updateProfile and deleteProfile find rows by that id. In
 * choice mode a tap makes that row the only selected one. Taps on a row and on the use button go
 * to an optional OnClickListener along with the row's profile.
 */
package com.talneno.gameplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class MacroRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ProfileItem> profileItemList = new ArrayList<>();
    private boolean isShowChoice = false;
    private boolean isShowDelete = false;
    private OnClickListener listener;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * setMacro fills the list without notifying, since no view can observe the adapter yet during
     * construction.
     */
    public MacroRecyclerAdapter(Context context, List<MacroProfile> list) {
        this.context = context;
        setMacro(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_macro, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ProfileItem item = profileItemList.get(position);
        viewHolder.imageDevice.setBackgroundResource(getDeviceType(item.deviceType));
        viewHolder.textName.setText(item.name);

        // The mark is hidden outside choice mode; its image shows the open or close state taken
        // from isSelected.
        viewHolder.imageChoice.setVisibility(isShowChoice ? View.VISIBLE : View.GONE);
        viewHolder.imageChoice.setBackgroundResource(item.isSelected ? R.mipmap.open : R.mipmap.close);

        // Both listeners are set again on every bind, so a recycled holder reports the item it
        // currently shows.
        viewHolder.textUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUsed(item.profile);
                }
            }
        });

        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In choice mode the tap first selects this row, and the listener still receives
                // the item click.
                if (isShowChoice) {
                    selectItem(position);
                }
                if (listener != null) {
                    listener.onItemClicked(item.profile);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return profileItemList.size();
    }

    /**
     * Turning choice mode on or off clears every selection, so each switch starts with no row
     * marked.
     */
    public void showChoice(boolean choice) {
        this.isShowChoice = choice;
        for (ProfileItem item : profileItemList) {
            item.isSelected = false;
        }
        notifyDataSetChanged();
    }


    /**
     * Marks only the row at this position and clears all the others; a position out of range
     * clears every row.
     */
    public void selectItem(int position) {
        for (int i = 0; i < profileItemList.size(); i++) {
            profileItemList.get(i).isSelected = i == position;
        }
        notifyDataSetChanged();
    }

    public void showDelete(boolean delete) {
        this.isShowDelete = delete;
        notifyDataSetChanged();
    }

    public void setData(List<MacroProfile> list) {
        setMacro(list);
        notifyDataSetChanged();
    }

    public boolean isShowChoice() {
        return isShowChoice;
    }

    /**
     * Matches by row id and refreshes the name, device type and profile; if no row matches, the
     * list is unchanged and no redraw is requested.
     */
    public void updateProfile(MacroProfile macroProfile) {
        for (ProfileItem item : profileItemList) {
            if (item.id != macroProfile.getRowId()) {
                continue;
            }
            item.name = macroProfile.getName();
            item.deviceType = macroProfile.getDeviceType();
            item.profile = macroProfile;
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * The break right after remove stops the for-each from advancing over the changed list.
     */
    public void deleteProfile(MacroProfile macroProfile) {
        for (ProfileItem item : profileItemList) {
            if (item.id == macroProfile.getRowId()) {
                profileItemList.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    private void setMacro(List<MacroProfile> list) {
        profileItemList.clear();
        for (MacroProfile profile : list) {
            addProfile(profile);
        }
    }

    private void addProfile(MacroProfile profile) {
        ProfileItem item = new ProfileItem();
        item.id = profile.getRowId();
        item.name = profile.getName();
        item.deviceType = profile.getDeviceType();
        item.profile = profile;
        profileItemList.add(item);
    }

    /**
     * Device type 2 selects the keyboard icon; any other value falls back to the gamepad icon.
     */
    private int getDeviceType(int deviceType) {
        int resId = R.mipmap.gamepad;
        if (deviceType == 2) {
            resId = R.mipmap.keyboard;
        }
        return resId;
    }

    private int getPlatform(int platform) {
        int resId = R.mipmap.m_pc;
        if (platform == 1) {
            resId = R.mipmap.m_pc;
        } else if (platform == 2) {
            resId = R.mipmap.m_switch;
        } else if (platform == 3) {
            resId = R.mipmap.m_android;
        } else if (platform == 4) {
            resId = R.mipmap.m_ios;
        }
        return resId;
    }

    /**
     * Looks up the item_macro views once per holder, so later binds do not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView textName;
        TextView textUse;
        ImageView imageDevice;
        ImageView imageChoice;

        public ViewHolder(View view) {
            super(view);

            this.view = view;
            imageChoice = view.findViewById(R.id.iv_choice);
            imageDevice = view.findViewById(R.id.iv_device);
            textName = view.findViewById(R.id.tv_name);
            textUse = view.findViewById(R.id.tv_use);
        }
    }

    /**
     * Keeps copies of the profile's row id, name and device type next to the profile itself;
     * updateProfile refreshes them together.
     */
    private static class ProfileItem {
        private int id;
        private int deviceType;
        private String name;
        private boolean isSelected;
        private MacroProfile profile;
    }

    /**
     * Callback for row taps and for the use button; both methods receive the row's profile.
     */
    public interface OnClickListener {
        void onItemClicked(MacroProfile profile);

        void onUsed(MacroProfile profile);
    }
}
