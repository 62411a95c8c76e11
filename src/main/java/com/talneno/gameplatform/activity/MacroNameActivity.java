/*
 * Collects a name for a macro profile and then either renames an existing profile or creates a new
 * one before closing. onCreate reads the profile's row id from the "value" extra, where 0 means a
 * new profile. Pressing the save view validates the name, requires the keyboard to be available,
 * and then dispatches to updateMacro or addMacro. Both paths return 0 on success, and the activity
 * closes only in that case.
 */
package com.talneno.gameplatform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.manager.MacroProfileManager;
import com.talneno.gameplatform.util.CheckUtil;
import com.talneno.gameplatform.util.DrawableUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class MacroNameActivity extends BaseActivity implements View.OnClickListener{
    private EditText mEditConfigurationName;
    /**
     * Row id of the profile being renamed. It stays 0 when there are no extras or no "value" key,
     * and 0 selects creation.
     */
    private int macroId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEditConfigurationName = findViewById(R.id.et_configuration_name);
        // The instance is not kept, so whatever DrawableUtil does to the field happens in its
        // constructor.
        new DrawableUtil(mEditConfigurationName);

        TextView saveView = findViewById(R.id.tv_save);
        // The shared toolbar save view is relabelled "next step" and shown, because BaseActivity
        // layouts carry it for every screen.
        saveView.setText(R.string.next_step);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            macroId= extras.getInt("value", 0);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_save) {
            addConfigurationName();
        }
    }

    private void addConfigurationName(){
        String name = mEditConfigurationName.getText().toString();

        if(!CheckUtil.checkConfigurationName(this, name)){
            return;
        }

        if (!Utils.isKeyBoardAvailable(this)) {
            return;
        }

        int result;
        if(macroId != 0){
            result = updateMacro(name);
        } else {
            result = addMacro(name);
        }
        // -1 shows save_failed, and any other non-zero result, such as -2 from updateMacro, shows
        // name_repetition. Returning here keeps the screen open so the user can correct the name.
        if(result != 0){
            ToastUtil.showToast(this, getString(result == -1 ? R.string.save_failed : R.string.name_repetition));
            return;
        }

        finish();

    }

    private int addMacro( String name) {
        Device device = ApplicationContext.getInstance().getDevice();
        MacroProfile profile = new MacroProfile();
        // The new profile takes its type and platforms from the device currently held by
        // ApplicationContext.
        profile.init(name, device.getType(), device.getPlatforms());
        return ApplicationContext.getInstance().getMacroProfileManager().addProfile(profile);
    }

    private int updateMacro(String name) {
        MacroProfileManager manager = ApplicationContext.getInstance().getMacroProfileManager();
        MacroProfile profile = manager.getProfileById(macroId);

        // getProfile is given the new name and this profile's row id. Any non-null match counts as
        // a name clash, and -2 is returned before the name is changed.
        MacroProfile temp = manager.getProfile(name, profile.getRowId());
        if (temp != null) {
            return -2;
        }
        profile.setName(name);
        return manager.updateProfile(profile);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_configuration_name;
    }

    @Override
    protected int getTitleBar() {
        return R.string.configuration_name;
    }
}
