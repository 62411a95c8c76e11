/*
 * Shows key-mapping profiles as a selectable menu list. Each KeyMappingProfile is reduced to a
 * ProfileItem copy of its id and name, so later renames reach the list only through updateProfile,
 * while deleteProfile matches by id. Selection lives in the items' isSelected flags: selectItem
 * and selectItemById rewrite every flag, getSelectedItemName reads the first set one, and getView
 * colours rows from it.
 */
package com.talneno.gameplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileListAdapter extends BaseAdapter {
    private List<ProfileItem> profileItemList;

    private LayoutInflater inflater;

    private Context context;

    public ProfileListAdapter(Context context, List<KeyMappingProfile> list) {
        this.profileItemList = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        for (KeyMappingProfile keyMappingProfile : list)
            addProfile(keyMappingProfile);
    }

    public int getCount() {
        return this.profileItemList.size();
    }

    public Object getItem(int position) {
        return this.profileItemList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0; profiles are told apart by ProfileItem.id inside this adapter,
        // not by this value.
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_listview_menu, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.convertView = convertView;
            viewHolder.imageView = (ImageView) convertView.findViewById(androidx.transition.R.id.image);
            viewHolder.textView = (TextView) convertView.findViewById(androidx.media.R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProfileItem profileItem = this.profileItemList.get(position);
        viewHolder.textView.setText(profileItem.name);
        if (profileItem.isSelected) {
            convertView.setBackgroundColor(this.context.getColor(R.color.color_1A1D1F));
            viewHolder.textView.setTextColor(this.context.getColor(R.color.color_43A5AB));
            viewHolder.imageView.setBackgroundResource(R.mipmap.settingbox_checked);
        } else {
            convertView.setBackgroundColor(this.context.getColor(R.color.color_2C3134));
            viewHolder.textView.setTextColor(this.context.getColor(R.color.white));
            viewHolder.imageView.setBackgroundResource(R.mipmap.settingbox_unchecked);
        }
        // Alpha runs 0 to 255, so 100 leaves the row colour about 39 percent opaque.
        convertView.getBackground().setAlpha(100);
        return convertView;
    }

    public void selectItem(int position) {
        for (int index = 0; index < this.profileItemList.size(); index++) {
            ProfileItem profileItem = this.profileItemList.get(index);
            // Every flag is rewritten, so the previous selection clears; a position outside the
            // list leaves none selected.
            profileItem.isSelected = (position == index);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected name, or null when nothing is selected or the list is empty.
     */
    public String getSelectedItemName() {
        for (ProfileItem profileItem : this.profileItemList) {
            if (profileItem.isSelected)
                return profileItem.name;
        }
        return null;
    }

    public void selectItemById(int id) {
        for (int index = 0; index < this.profileItemList.size(); index++) {
            ProfileItem profileItem = this.profileItemList.get(index);
            // Matches by profile id rather than position; an id not in the list clears every
            // selection, and repeated ids would all be selected.
            profileItem.isSelected = (id == profileItem.id);
        }
        notifyDataSetChanged();
    }

    public void addProfile(KeyMappingProfile profile) {
        ProfileItem profileItem = new ProfileItem();
        profileItem.id = profile.getId();
        profileItem.name = profile.getName();
        // Added at the end and unselected, since isSelected starts false.
        this.profileItemList.add(profileItem);
        notifyDataSetChanged();
    }

    public void updateProfile(KeyMappingProfile profile) {
        for (ProfileItem profileItem : this.profileItemList) {
            // Only the first item with this id is renamed, and observers are notified only when
            // one is found.
            if (profileItem.id == profile.getId()) {
                profileItem.name = profile.getName();
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void deleteProfile(KeyMappingProfile profile) {
        for (ProfileItem profileItem : this.profileItemList) {
            if (profileItem.id == profile.getId()) {
                // The break right after removal stops the for-each iterator from advancing over
                // the changed list, which can throw ConcurrentModificationException.
                this.profileItemList.remove(profileItem);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Holds copies of a profile's id and name plus the row's selection flag.
     */
    private static class ProfileItem {
        public int id;

        public boolean isSelected;

        public String name;

        private ProfileItem() {
        }
    }

    private static class ViewHolder {
        View convertView;

        ImageView imageView;

        TextView textView;

        private ViewHolder() {
        }
    }
}
