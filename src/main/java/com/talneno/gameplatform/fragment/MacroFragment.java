/*
 * Lists the macro profiles stored for one platform and lets the user open a profile's setting
 * view, send it, add, rename or delete one, and switch platform. Profiles come from the
 * MacroProfileManager kept in ApplicationContext; initManager creates it once and starts a thread
 * that builds the ModeManager the same way. onResume and onHiddenChanged reload the list for the
 * last chosen platform through updateMacro. currentProfile holds the pick made in choice mode, and
 * rename and delete refuse to act while it is null.
 */
package com.talneno.gameplatform.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.KeyBoardSetter;
import com.talneno.gameplatform.activity.MacroNameActivity;
import com.talneno.gameplatform.adapter.MacroRecyclerAdapter;
import com.talneno.gameplatform.db.DBHelper;
import com.talneno.gameplatform.db.MacroProfileDao;
import com.talneno.gameplatform.db.ModeDao;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.manager.MacroProfileManager;
import com.talneno.gameplatform.manager.ModeManager;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.PlatformDialog;
import com.talneno.gameplatform.view.PromptDialog;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘设置界面
 */
public class MacroFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from resources in onCreateView; switchPlatform appends it to the chosen page name to
     * build the switch label.
     */
    private String switchStr;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts at 0; getMacroData overwrites it, so every later reload shows the platform picked
     * last.
     */
    private int platform = 0;

    private LinearLayout mLayoutList, mLayoutEdit, mLayoutOperation;
    private TextView mTextTitle, mTextEdit, mTextRename, mTextDelete, mTextCancel, mTextSwitch;

    private RecyclerView mRecycler;
    private MacroRecyclerAdapter mAdapter;

    /**
     * Null means nothing is picked; showChoice, hideChoice and a successful delete reset it.
     */
    private MacroProfile currentProfile;

    /**
     * Written by enableOverlay and read right after it by the item click handler.
     */
    private boolean canDrawOverlays = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_macro, container, false);
        mLayoutList = view.findViewById(R.id.ll_list);
        mLayoutEdit = view.findViewById(R.id.ll_macro_edit);
        mLayoutOperation = view.findViewById(R.id.ll_macro_operation);
        mTextTitle = view.findViewById(R.id.tv_title);
        mTextEdit = view.findViewById(R.id.tv_macro_edit);
        mTextRename = view.findViewById(R.id.tv_macro_rename);
        mTextDelete = view.findViewById(R.id.tv_macro_delete);
        mTextCancel = view.findViewById(R.id.tv_macro_cancel);
        mTextSwitch = view.findViewById(R.id.tv_switch);
        mRecycler = view.findViewById(R.id.rv_macro);

        // The adapter starts with an empty list; getMacroData fills it once the manager exists.
        mAdapter = new MacroRecyclerAdapter(getContext(), new ArrayList<>());
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);
        mAdapter.setListener(new MacroRecyclerAdapter.OnClickListener() {
            @Override
            public void onItemClicked(MacroProfile profile) {
                // In choice mode a click only records the pick for rename or delete and opens
                // nothing.
                if (mAdapter.isShowChoice()) {
                    currentProfile = profile;
                    return;
                }

                //显示弹窗
                enableOverlay();

                // When the permission is missing, enableOverlay has already opened the settings
                // screen, so the click stops here and the user has to tap again after granting it.
                if (!canDrawOverlays)
                    return;
                if (!Utils.isUsedProfile(getContext(), profile))
                    return;

                Utils.showSettingView(getActivity(), profile);
                currentProfile = null;

                // Utils.fullScreen runs on the main thread 1000 ms after the setting view is
                // shown; if the fragment is detached by then, getActivity() yields null.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.fullScreen(getActivity());
                    }
                }, 1000);
            }

            @Override
            public void onUsed(MacroProfile profile) {
                if (!Utils.isUsedProfile(getContext(), profile))
                    return;

                // The adapter's profile is looked up again by rowId through the manager, and that
                // result, not the adapter's object, is what sendMacro receives.
                MacroProfile profileById = ApplicationContext.getInstance().getMacroProfileManager()
                        .getProfileById(profile.getRowId());
                ApplicationContext.getInstance().getKeyBoardSetter().sendMacro(profileById);
            }
        });

        mTextTitle.setText(R.string.setting);
        hideChoice();

        mTextEdit.setOnClickListener(this);
        mTextRename.setOnClickListener(this);
        mTextDelete.setOnClickListener(this);
        mTextCancel.setOnClickListener(this);
        mTextSwitch.setOnClickListener(this);
        view.findViewById(R.id.ll_add_macro).setOnClickListener(this);

        view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        view.findViewById(R.id.iv_customer_service).setVisibility(View.GONE);

        switchStr = getString(R.string.switching);

        // Runs before onResume, so the manager exists when the posted reload reads it.
        initManager();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reloads when Utils.getCurrentFragment() reports 1.
        if (Utils.getCurrentFragment() != 1) {
            return;
        }

        KeyBoardSetter keyBoardSetter = ApplicationContext.getInstance().getKeyBoardSetter();
        // While the keyboard setter reports its macro setting as shown, the screen is neither
        // restored to portrait nor reloaded.
        if (keyBoardSetter != null && keyBoardSetter.isShowMacroSetting()) {
            return;
        }

        screenRestore();
        updateMacro();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again through hide/show, it restores the screen and reloads
        // as onResume does, but skips the fragment-code and setter checks.
        if (!hidden) {
            screenRestore();
            updateMacro();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_macro:
                // Opens only when Utils.isKeyBoardAvailable passes, and, unlike rename, starts
                // MacroNameActivity without a "value" extra.
                if (!Utils.isKeyBoardAvailable(getContext()))
                    return;

                Intent intent = new Intent(getContext(), MacroNameActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_macro_edit:
                showChoice();
                break;
            case R.id.tv_macro_rename:
                rename();
                break;
            case R.id.tv_macro_delete:
                delete();
                break;
            case R.id.tv_macro_cancel:
                hideChoice();
                break;
            case R.id.tv_switch:
                switchPlatform();
                break;
            default:
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed and closes the macro setting through the keyboard setter;
        // other keys return false for the host to handle.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyBoardSetter keyBoardSetter = ApplicationContext.getInstance().getKeyBoardSetter();
            keyBoardSetter.hideMacroSetting();
            return true;
        }

        return false;
    }

    /**
     * 显示编辑选项
     */
    private void showChoice() {
        // Entering choice mode clears any earlier pick, so a rename or delete needs a fresh click.
        mLayoutEdit.setVisibility(View.GONE);
        mLayoutOperation.setVisibility(View.VISIBLE);

        currentProfile = null;
        mAdapter.showChoice(true);
    }

    /**
     * 隐藏编辑选项
     */
    private void hideChoice() {
        mLayoutEdit.setVisibility(View.VISIBLE);
        mLayoutOperation.setVisibility(View.GONE);

        currentProfile = null;
        mAdapter.showChoice(false);
    }

    /**
     * 获取宏键位配置
     */
    private void initMacro() {
        getMacroData(platform);
    }

    /**
     * Loads the profiles for the given platform into the adapter, and only then records it as the
     * current platform.
     */
    private void getMacroData(int platform) {
        List<MacroProfile> profiles = ApplicationContext.getInstance().getMacroProfileManager().getProfile(platform);
        mAdapter.setData(profiles);

        this.platform = platform;
    }

    private void updateMacro() {
        // Posting to the main looper defers the load until the current callback returns and keeps
        // the manager read on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MacroFragment.this.initMacro();
            }
        });
    }

    private void rename() {
        Context context = getContext();
        if (currentProfile == null) {
            ToastUtil.showToast(context, getString(R.string.error_select_configuration_rename));
            return;
        }

        Intent intent = new Intent(context, MacroNameActivity.class);
        // The rowId travels as the "value" extra.
        intent.putExtra("value", currentProfile.getRowId());
        startActivity(intent);
    }

    private void delete() {
        if (currentProfile == null) {
            ToastUtil.showToast(getContext(), getString(R.string.error_select_configuration_delete));
            return;
        }

        showDeleteDialog();
    }

    /**
     * 删除方案提示弹窗
     */
    private void showDeleteDialog() {
        PromptDialog dialog = new PromptDialog(getContext());
        dialog.setListener(new PromptDialog.PromptDialogListener() {
            @Override
            public void onConfirmed() {
                deleteLocal();
            }

            @Override
            public void onCanceled() {

            }
        });
        dialog.showDeleteConfiguration();
    }

    /**
     * 从数据库删除
     */
    private void deleteLocal() {
        // The adapter row and the selection are cleared only when the manager returns 0; any other
        // result leaves both unchanged, and deleteToast receives the result in every case.
        int delete = ApplicationContext.getInstance().getMacroProfileManager().deleteProfile(currentProfile);
        if (delete == 0) {
            mAdapter.deleteProfile(currentProfile);
            currentProfile = null;
        }

        ToastUtil.deleteToast(getContext(), delete);
    }

    /**
     * 切换平台
     */
    private void switchPlatform() {
        // The dialog's y is the list's top edge plus 50 dp, converted to pixels by Utils.dp2px.
        int y = mLayoutList.getTop() + Utils.dp2px(getContext(),50);
        PlatformDialog dialog = new PlatformDialog(getContext(), y);
        dialog.setListener(new PlatformDialog.PlatformDialogListener() {
            @Override
            public void onClicked(int position) {
                // The clicked position is used directly as the platform number for loading.
                MacroFragment.this.getMacroData(position);

                mLayoutEdit.setVisibility(View.VISIBLE);

                // The map value is cast to String; an empty name gives switchStr alone as the
                // label, while a name such as "abc" gives "abc/" followed by switchStr.
                String page = (String) ApplicationContext.getInstance().getPlatformPageMap().get(position);
                page = Utils.isEmptyString(page) ? "" : page + "/";
                mTextSwitch.setText(page.concat(switchStr));
            }
        });
        dialog.show();

        // Both bars are hidden and choice mode is turned off while the dialog is up; the
        // listener's click brings the edit bar back, and the operation bar stays hidden.
        mLayoutEdit.setVisibility(View.GONE);
        mLayoutOperation.setVisibility(View.GONE);
        mAdapter.showChoice(false);
    }

    /**
     * 授权显示弹窗
     */
    private void enableOverlay() {
        // Below API 23 the permission is taken as granted; from 23 on, Settings.canDrawOverlays
        // decides, and a missing grant opens this package's overlay permission screen with request
        // code 0.
        canDrawOverlays = true;
        if (Build.VERSION.SDK_INT >= 23) {//6.0及以上
            canDrawOverlays = Settings.canDrawOverlays(getContext());
            if (!canDrawOverlays) {//没有授权
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:"+getActivity().getPackageName()));
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * 退出全屏并将屏幕设为竖屏
     */
    private void screenRestore() {
        Activity activity = getActivity();
        // getActivity() is null when the fragment is not attached, and then nothing is changed.
        if (activity == null) {
            return;
        }

        Utils.notFullScreen(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 初始化ProfileManager
     */
    private void initManager() {
        // The manager is built and initialized on the calling thread only when none exists, then
        // shared through ApplicationContext so later fragments reuse it.
        if (ApplicationContext.getInstance().getMacroProfileManager() == null) {
            DBHelper dbHelper = DBHelper.getInstance(getContext());


            MacroProfileDao profileDao = new MacroProfileDao(dbHelper);
            MacroProfileManager profileManager = new MacroProfileManager(profileDao);
            profileManager.init();
            ApplicationContext.getInstance().setMacroProfileManager(profileManager);
        }

        //在子线程生成 ModeManager
        new Thread() {
            @Override
            public void run() {
                initMacroModeManager();
            }
        }.start();
    }

    /**
     * 初始化 ModeManager
     */
    private void initMacroModeManager() {
        if (ApplicationContext.getInstance().getModeManager() != null) {
            return;
        }

        DBHelper dbHelper = DBHelper.getInstance(getContext());
        ModeDao modeDao = new ModeDao(dbHelper);
        ModeManager modeManager = new ModeManager(modeDao);
        modeManager.init();

        ApplicationContext.getInstance().setModeManager(modeManager);
    }
}
