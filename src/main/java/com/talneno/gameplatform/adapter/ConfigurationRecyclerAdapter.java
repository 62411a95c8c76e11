/*
 * Turns server default configurations and locally stored key-mapping profiles into one flat list
 * of rows for a RecyclerView, with an optional group header row before each section. Each setter
 * rebuilds or edits profileItemList and then notifies the view. getItemViewType reads the row type
 * so onCreateViewHolder can inflate either a header or an item layout. Item rows share one layout,
 * and binding shows either its default-configuration part or its user-profile part. The choice and
 * delete modes are adapter-wide flags read during binding, and taps go to the registered
 * OnClickListener, which may be null.
 */
package com.talneno.gameplatform.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.ConfigurationDefault;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Used only to load the game logo into default rows.
     */
    private Context context;
    /**
     * Last list passed to the two-argument setConfigurationDefaultData, kept so setProfile can
     * rebuild both sections when only the profiles change.
     */
    private List<ConfigurationDefault> configurationDefaultList;
    /**
     * Rows in display order; every position the RecyclerView passes in indexes this list, header
     * rows included.
     */
    private List<ProfileItem> profileItemList = new ArrayList<>();

    /**
     * When true, user rows show a selection marker, their open button is hidden, and a tap selects
     * the row.
     */
    private boolean isShowChoice = false;
    /**
     * When true, the open button of downloaded default rows reads Delete and reports
     * onDeleteClicked instead of onOpenClicked.
     */
    private boolean isShowDelete = false;
    private OnClickListener listener;

    /**
     * View types stored in ProfileItem.type; onCreateViewHolder inflates a layout only for these
     * two values.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_ITEM = 2;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Starts with profile rows only and no group headers; the two-section layout comes from
     * setConfigurationDefaultData.
     */
    public ConfigurationRecyclerAdapter(Context context, List<KeyMappingProfile> keyMappingProfileList) {
        this.context = context;
        setConfiguration(keyMappingProfileList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.configuration_group, parent, false);
            return new GroupViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_configuration, parent, false);
            return new ConfigurationRecyclerAdapter.ViewHolder(view);
        }
        // Reached only for a type other than the two constants, and every row added in this class
        // carries one of them.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class created in onCreateViewHolder decides which binder runs.
        if (holder instanceof GroupViewHolder) {
            bindGroupViewHolder(position, holder);
        } else if (holder instanceof ViewHolder) {
            bindViewHolder(position, holder);
        }
    }

    @Override
    public int getItemCount() {
        return profileItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return profileItemList.get(position).type;
    }

    /**
     * Switching choice mode on or off always clears every selection, so each choice session starts
     * empty.
     */
    public void showChoice(boolean isShow) {
        isShowChoice = isShow;

        for (ProfileItem profileItem : profileItemList) {
            profileItem.isSelected = false;
        }

        notifyDataSetChanged();
    }

    /**
     * Single selection: only the row at position stays selected, and a position outside the list,
     * such as -1, clears all. Header rows get the flag too, but their binder never reads it.
     */
    public void selectItem(int position) {
        for (int i = 0; i < profileItemList.size(); i++) {
            ProfileItem profileItem = profileItemList.get(i);
            profileItem.isSelected = (i == position);
        }

        notifyDataSetChanged();
    }

    /**
     * Changes only the label and action of default rows; the user-row binder does not read this
     * flag.
     */
    public void showDelete(boolean isShow) {
        isShowDelete = isShow;

        notifyDataSetChanged();
    }

    /**
     * Rebuilds using the default configurations remembered from the last
     * setConfigurationDefaultData call. Before any such call that list is null, so only the
     * profile section is built.
     */
    public void setProfile(List<KeyMappingProfile> keyMappingProfileList) {
        setConfigurationDefaultData(configurationDefaultList, keyMappingProfileList);
    }

    /**
     * Builds two sections: a default header with one row per default configuration, then a user
     * header with one row per profile. A section is left out entirely, header included, when its
     * list is empty. The default list may be null, but keyMappingProfileList must not be, since
     * size() is called on it. Example: two defaults and three profiles give seven rows: header, 2
     * items, header, 3 items.
     */
    public void setConfigurationDefaultData(List<ConfigurationDefault> configurationDefaultList, List<KeyMappingProfile> keyMappingProfileList) {
        profileItemList.clear();

        this.configurationDefaultList = configurationDefaultList;

        if (configurationDefaultList != null && configurationDefaultList.size() != 0) {

            addGroup(true);

            setConfigurationDefault(configurationDefaultList);
        }

        if (keyMappingProfileList.size() != 0) {

            addGroup(false);

            setConfiguration(keyMappingProfileList);
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces everything with profile rows only, without headers.
     */
    public void setData(List<KeyMappingProfile> keyMappingProfileList) {
        profileItemList.clear();

        setConfiguration(keyMappingProfileList);

        notifyDataSetChanged();
    }

    /**
     * Replaces everything with default rows only, without headers; the remembered list used by
     * setProfile is left unchanged.
     */
    public void setConfigurationDefaultData(List<ConfigurationDefault> configurationDefaultList) {
        profileItemList.clear();

        setConfigurationDefault(configurationDefaultList);

        notifyDataSetChanged();
    }

    /**
     * Appends one default row per configuration; callers clear and notify themselves. Each row is
     * linked to the locally stored default profile for the same game and produce type, if one
     * exists. Without one the row keeps id 0 and a null profile, which binding shows as
     * download-only.
     */
    public void setConfigurationDefault(List<ConfigurationDefault> configurationDefaultList) {
        for (ConfigurationDefault configurationDefault : configurationDefaultList) {

            ProfileItem profileItem = new ProfileItem();
            profileItem.configurationDefault = configurationDefault;
            profileItem.type = TYPE_ITEM;
            profileItem.isDefault = true;

            int gameId = configurationDefault.getGame().getId();

            KeyMappingProfile keyMappingProfile = ApplicationContext.getInstance().getKeyMappingProfileManager()
                    .getDefault(Integer.valueOf(gameId), configurationDefault.getProduceType());
            if (keyMappingProfile != null) {
                profileItem.id = keyMappingProfile.getId();
                profileItem.profile = Utils.newKeyMappingProfile(keyMappingProfile, true);
            }

            profileItemList.add(profileItem);
        }
    }

    /**
     * Finds the first row whose id equals the profile's id, then sets its name and profile and
     * stops. The given object is stored as it is, not passed through Utils.newKeyMappingProfile as
     * addProfile does. Nothing happens when no row matches.
     */
    public void updateProfile(KeyMappingProfile keyMappingProfile) {
        for (ProfileItem profileItem : profileItemList) {
            if (profileItem.id == keyMappingProfile.getId()) {
                profileItem.name = keyMappingProfile.getName();
                profileItem.profile = keyMappingProfile;

                notifyDataSetChanged();

                break;
            }
        }
    }

    /**
     * Removing from the list inside the for-each works only because the loop breaks right after,
     * before the iterator advances again.
     */
    public void deleteProfile(KeyMappingProfile keyMappingProfile) {
        for (ProfileItem profileItem : profileItemList) {
            if (profileItem.id == keyMappingProfile.getId()) {
                profileItemList.remove(profileItem);

                notifyDataSetChanged();

                break;
            }
        }
    }

    /**
     * Matches by default configuration id, so it can also fill a row that had no local profile
     * yet. Only that one row is refreshed, through notifyItemChanged.
     */
    public void updateProfile(KeyMappingProfile keyMappingProfile, ConfigurationDefault configurationDefault) {
        for (int i = 0; i < profileItemList.size(); i++) {
            ProfileItem profileItem = profileItemList.get(i);
            // Header and user rows have no configurationDefault and are skipped by the null check.
            if (profileItem.configurationDefault != null && profileItem.configurationDefault.getId().equals(configurationDefault.getId())) {
                profileItem.profile = Utils.newKeyMappingProfile(keyMappingProfile, true);

                notifyItemChanged(i);

                break;
            }
        }
    }

    private void setConfiguration(List<KeyMappingProfile> keyMappingProfileList) {
        for (KeyMappingProfile keyMappingProfile : keyMappingProfileList) {
            addProfile(keyMappingProfile);
        }
    }

    /**
     * User row: id and name come from the profile, the stored profile goes through
     * Utils.newKeyMappingProfile, and isDefault stays false.
     */
    private void addProfile(KeyMappingProfile keyMappingProfile) {
        ProfileItem profileItem = new ProfileItem();
        profileItem.id = keyMappingProfile.getId();
        profileItem.name = keyMappingProfile.getName();
        profileItem.type = TYPE_ITEM;
        profileItem.profile = Utils.newKeyMappingProfile(keyMappingProfile, true);

        profileItemList.add(profileItem);
    }

    /**
     * Header rows carry only the type and which section they head; all other fields keep their
     * defaults.
     */
    private void addGroup(boolean isDefault) {
        ProfileItem profileItem = new ProfileItem();
        profileItem.type = TYPE_GROUP;
        profileItem.isDefault = isDefault;

        profileItemList.add(profileItem);
    }

    private void bindGroupViewHolder(final int position, RecyclerView.ViewHolder view) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) view;
        ProfileItem item = profileItemList.get(position);

        // The section flag picks the header title and is also passed back through onMoreClicked.
        int name = item.isDefault ? R.string.configuration_default : R.string.configuration_my;
        groupViewHolder.configurationName.setText(name);

        groupViewHolder.configurationMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClicked(item.isDefault);
                }
            }
        });

        Utils.setBoldText(groupViewHolder.configurationName);
    }

    private void bindViewHolder(final int position, RecyclerView.ViewHolder view) {
        final ViewHolder viewHolder = (ViewHolder) view;
        final ProfileItem item = profileItemList.get(position);

        // isDefault alone decides whether the default part or the user part of the shared item
        // layout is shown.
        if (item.isDefault) {
            bindDefaultViewHolder(viewHolder, item);
        } else {
            bindViewHolder(viewHolder, item);
        }

        viewHolder.configurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A default row with no local profile ignores taps until it has been downloaded.
                if (item.isDefault && item.profile == null) {
                    return;
                }

                // In choice mode the selection is updated before the listener is told about the
                // tap.
                if (isShowChoice) {
                    selectItem(position);
                }

                if (listener != null) {
                    listener.onItemClicked(item.profile);
                }
            }
        });
    }

    /**
     * Three states. With no local profile, only Download shows. With one, Open shows (labelled
     * Delete in delete mode), plus Update unless the check below hides it. Example: configuration
     * version 5 with an unchanged local copy whose timestamp is 5 hides Update, while version 6
     * shows it.
     */
    private void bindDefaultViewHolder(ViewHolder viewHolder, ProfileItem item) {
        ConfigurationDefault configurationDefault = item.configurationDefault;
        final KeyMappingProfile keyMappingProfile = item.profile;

        if (keyMappingProfile == null) {
            viewHolder.configurationDefaultUpdate.setVisibility(View.GONE);
            viewHolder.configurationDefaultOpen.setVisibility(View.GONE);
            viewHolder.configurationDefaultDownload.setVisibility(View.VISIBLE);
        } else {

            // Update is hidden only for an unchanged default whose version is not newer than the local copy
            boolean isHiddenUpdate = keyMappingProfile.getIsDefault() == 1
                    && configurationDefault.getVersion() <= keyMappingProfile.getTimestamp();

            viewHolder.configurationDefaultUpdate.setVisibility(isHiddenUpdate ? View.GONE : View.VISIBLE);

            int open = isShowDelete ? R.string.delete : R.string.open;
            viewHolder.configurationDefaultOpen.setText(open);
            viewHolder.configurationDefaultOpen.setVisibility(View.VISIBLE);

            viewHolder.configurationDefaultDownload.setVisibility(View.GONE);
        }

        viewHolder.configurationDefaultName.setText(configurationDefault.getName());

        viewHolder.configurationDefaultIcon.setBackgroundResource(getIcon(configurationDefault.getProduceType()));

        // The divider is reset on every bind because holders are recycled; only the last default
        // row then clears it below.
        viewHolder.configurationDefaultLine.setBackgroundResource(R.color.color_D9D9D9);
        viewHolder.configurationDefaultLayout.setVisibility(View.VISIBLE);
        viewHolder.configurationLayout.setVisibility(View.GONE);

        // The game's logo path is relative and is prefixed with the host returned by
        // Utils.getOssHost.
        String logo = Utils.getOssHost() + configurationDefault.getGame().getLogo();
        Utils.showPicture(context, logo, viewHolder.configurationDefaultLogo);

        // Clears the divider under the row whose name matches the last default row, so the default
        // section ends without a line.
        String name = getLastDefaultName();
        if (configurationDefault.getName().equals(name)) {
            viewHolder.configurationDefaultLine.setBackground(null);
        }

        viewHolder.configurationDefaultDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClicked(configurationDefault);
                }
            }
        });

        viewHolder.configurationDefaultUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpdateClicked(configurationDefault);
                }
            }
        });

        // Delete mode is read when tapped, not when bound, so the action follows the current flag.
        viewHolder.configurationDefaultOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (isShowDelete) {
                        listener.onDeleteClicked(keyMappingProfile);
                    } else {
                        listener.onOpenClicked(keyMappingProfile, configurationDefault);
                    }
                }
            }
        });
    }

    /**
     * Shows the user part of the layout: the profile's device image, its name and, in choice mode
     * only, the selected or unselected marker. item.profile must be non-null here, since its type
     * and fields are read.
     */
    private void bindViewHolder(ViewHolder viewHolder, ProfileItem item) {
        viewHolder.configurationDefaultLayout.setVisibility(View.GONE);
        viewHolder.configurationLayout.setVisibility(View.VISIBLE);

        if (item.isSelected) {
            viewHolder.configurationChoice.setBackgroundResource(R.mipmap.open);
        } else {
            viewHolder.configurationChoice.setBackgroundResource(R.mipmap.close);
        }

        viewHolder.configurationIcon.setBackgroundResource(Utils.getDeviceImage(item.profile.getType()));

        viewHolder.configurationName.setText(item.name);

        viewHolder.configurationChoice.setVisibility(isShowChoice ? View.VISIBLE : View.GONE);

        final KeyMappingProfile keyMappingProfile = item.profile;

        // The open button needs a game id, no link to a default configuration, and choice mode
        // off. Example: gameId 12 with a null configurationId outside choice mode shows it, while
        // gameId 0 hides it.
        boolean isShow = keyMappingProfile.getGameId() != 0
                && keyMappingProfile.getConfigurationId() == null
                && !isShowChoice;

        viewHolder.configurationOpen.setVisibility(isShow ? View.VISIBLE : View.GONE);

        viewHolder.configurationOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The request is tied to the current activity's destroy event. listener is
                    // checked only when tapped, not when the response arrives. Failures are
                    // logged without a callback.
                    ComponentActivity activity = ActivityManager.getInstance().getActivity();
                    RetrofitClient.getInstance().getApi().gameDetail(item.profile.getGameId())
                            .compose(RxScheduler.Flo_io_main())
                            .as(RxScheduler.bindLifecycleDestroy(activity.getLifecycle()))
                            .subscribe(it -> {
                                        // A non-zero code means the server refused the request; it
                                        // is logged and no callback fires.
                                        if (it.getCode() != 0) {
                                            Log.e("getGame", "Error msg = " + it.getMsg());
                                            return;
                                        }

                                        // The fetched game is wrapped in a new
                                        // ConfigurationDefault with only the game set, so
                                        // onOpenClicked gets the same argument shape as it does
                                        // for default rows.
                                        ConfigurationDefault configurationDefault = new ConfigurationDefault();
                                        configurationDefault.setGame(it.getData());

                                        listener.onOpenClicked(item.profile, configurationDefault);
                                    }
                                    , throwable -> {
                                        Log.e("getGame", "Error msg = " + throwable.getMessage(), throwable);
                                    });
                }
            }
        });
    }

    /**
     * Walks all rows and keeps the configuration name of the last default item row it sees; it
     * returns an empty string when there are no default rows.
     */
    private String getLastDefaultName() {
        String name = "";
        for (ProfileItem fileItem : profileItemList) {
            if (fileItem.type == TYPE_GROUP) {
                continue;
            }

            if (!fileItem.isDefault) {
                continue;
            }

            name = fileItem.configurationDefault.getName();
        }

        return name;
    }

    /**
     * produceType 2 gets the keyboard icon; any other value gets the gamepad icon.
     */
    private int getIcon(int produceType) {
        if (produceType == 2) {
            return R.mipmap.icon_key_board;
        }

        return R.mipmap.icon_game_pad;
    }

    /**
     * Holder for header rows; view keeps the row's root view.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView configurationName;
        TextView configurationMore;

        public GroupViewHolder(View view) {
            super(view);

            configurationName = view.findViewById(R.id.tv_configuration_name);
            configurationMore = view.findViewById(R.id.tv_configuration_more);
            this.view = view;
        }
    }

    /**
     * One holder for every item row. Both the default and the user sub-layouts are looked up once
     * here and switched by visibility during binding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View configurationView;
        ImageView configurationChoice;
        TextView configurationOpen;
        ImageView configurationIcon;
        TextView configurationName;

        //default
        LinearLayout configurationDefaultLayout;
        LinearLayout configurationLayout;
        TextView configurationDefaultName;
        TextView configurationDefaultOpen;
        TextView configurationDefaultUpdate;
        TextView configurationDefaultDownload;
        View configurationDefaultLine;
        ImageView configurationDefaultLogo;
        ImageView configurationDefaultIcon;

        public ViewHolder(View view) {
            super(view);

            configurationView = view;

            configurationDefaultLayout = view.findViewById(R.id.ll_configuration_default);
            configurationLayout = view.findViewById(R.id.ll_configuration);

            configurationChoice = view.findViewById(R.id.iv_configuration_choice);
            configurationName = view.findViewById(R.id.tv_configuration_name);
            configurationIcon = view.findViewById(R.id.iv_configuration_icon);
            configurationOpen = view.findViewById(R.id.tv_configuration_open);

            configurationDefaultLogo = view.findViewById(R.id.iv_configuration_default_logo);
            configurationDefaultIcon = view.findViewById(R.id.iv_configuration_default_icon);
            configurationDefaultName = view.findViewById(R.id.tv_configuration_default_name);
            configurationDefaultUpdate = view.findViewById(R.id.tv_configuration_default_update);
            configurationDefaultDownload = view.findViewById(R.id.tv_configuration_default_download);
            configurationDefaultOpen = view.findViewById(R.id.tv_configuration_default_open);
            configurationDefaultLine = view.findViewById(R.id.view_line);
        }
    }

    /**
     * One list row. For headers only type and isDefault matter. id is 0 when no local profile is
     * linked, and configurationDefault is set only on default item rows.
     */
    private static class ProfileItem {
        public Integer type;
        public String name;
        public boolean isSelected;
        public boolean isDefault;

        public int id;
        public KeyMappingProfile profile;

        public ConfigurationDefault configurationDefault;
    }

    /**
     * Callbacks for row taps; each tap handler checks the listener for null before calling it.
     */
    public interface OnClickListener {
        void onItemClicked(KeyMappingProfile keyMappingProfile);

        void onOpenClicked(KeyMappingProfile keyMappingProfile, ConfigurationDefault configurationDefault);

        void onUpdateClicked(ConfigurationDefault configurationDefault);

        void onDownloadClicked(ConfigurationDefault configurationDefault);

        void onMoreClicked(boolean isDefault);

        void onDeleteClicked(KeyMappingProfile profile);
    }
}
