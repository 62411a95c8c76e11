/*
 * Asks for a configuration name, then either creates a new empty key-mapping profile or renames an
 * existing one, depending on whether a nonzero id arrives in the intent extras under "value". On
 * success it records a statistic, returns result 1 to the caller and finishes; leaving with the
 * back key records a cancel statistic instead.
 */
package com.talneno.gameplatform.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.KeyMappingProfileManager;
import com.talneno.gameplatform.util.CheckUtil;
import com.talneno.gameplatform.util.DrawableUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;

/**
 * 配置文件命名
 */
public class ConfigurationNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditConfigurationName;
    private KeyMappingProfile profile;
    /**
     * 0 means create a new profile; any other value is the id of the profile to rename.
     */
    private int profileId;


    @Override
    protected int getContentView() {
        return R.layout.activity_configuration_name;
    }

    @Override
    protected int getTitleBar() {
        return R.string.configuration_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditConfigurationName = findViewById(R.id.et_configuration_name);
        new DrawableUtil(mEditConfigurationName);
        TextView confirmView = findViewById(R.id.tv_save);
        confirmView.setText(R.string.next_step);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // A missing "value" key yields 0, which selects create mode.
            profileId = bundle.getInt("value", 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            ApplicationContext.getInstance().getStatisticsManager().addConfigCancel();
        }
        // The cancel statistic is recorded only for the back key, and super still handles every
        // key.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_save) {
            addConfigurationName();
        }
    }

    private void addConfigurationName() {
        String configurationName = mEditConfigurationName.getText().toString();
        // If either name validation or the keyboard availability check fails, the method returns
        // without saving anything.
        if (!CheckUtil.checkConfigurationName(this,configurationName)){
            return;
        }

        if (!Utils.isKeyBoardAvailable(this)){
            return;
        }

        int result;
        if (profileId!=0){
            result = updateProfile(configurationName);
        }else {
            result = addProfile(configurationName);
        }

        if (result!=0){
            // -1 shows save failed and any other nonzero code shows name repetition; for example,
            // -2 from updateProfile produces the repetition message.
            String content = result == -1 ? getString(R.string.save_failed) : getString(R.string.name_repetition);
            ToastUtil.showToast(this,content);
            return;
        }
        // Both addProfile and updateProfile assign the profile field before returning, so the
        // statistic receives the profile that was just saved.
        ApplicationContext.getInstance().getStatisticsManager().addConfigSuccessful(profile);

        // Result code 1 tells the calling screen that the save succeeded.
        setResult(1);
        finish();
    }

    private int addProfile( String configurationName) {
        Device device = ApplicationContext.getInstance().getDevice();
        profile=new KeyMappingProfile();
        // The new profile gets id 0, the current screen width and height, the connected device's
        // project coding, protocol version and type, the device brand and an empty mapping list.
        profile.init(0,configurationName,
                1,
                Utils.getScreenWidth(),
                Utils.getScreenHeight(),
                device.getProjectCoding(),
                device.getProtocolVersion(),
                device.getType(),
                Utils.getDeviceBrand(),
                new ArrayList<>());
        profile.setButtonType(1);
        int result = ApplicationContext.getInstance().getKeyMappingProfileManager().addProfile(profile);
        return result;
    }

    private int updateProfile( String configurationName){
        KeyMappingProfileManager manager=ApplicationContext.getInstance().getKeyMappingProfileManager();
        profile=manager.getById(profileId);

        // Any profile the manager returns for the new name and this profile's id makes the rename
        // fail with -2 before anything is changed.
        KeyMappingProfile profileByName = manager.getProfile(configurationName, profile.getId());
        if (profileByName!=null){
            return -2;
        }

        profile.setName(configurationName);
        return manager.updateProfile(profile);
    }
}
