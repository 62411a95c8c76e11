/*
 * Implements the same listener interface as the server reporter, but every callback body is empty
 * except the two save callbacks. Those two pass the profile to statisticsKeyType, whose body is
 * also empty, so no callback currently produces any output.
 */
package com.talneno.gameplatform.statistics;

import android.content.Context;

import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.manager.StatisticsManager;

public class UmengStatistics implements StatisticsManager.BusinessManagerListener {

    private Context context;

    public UmengStatistics(Context context) {
        this.context = context;
    }

    @Override
    public void onConfigAdded() {

    }

    @Override
    public void onConfigAddCanceled() {

    }

    @Override
    public void onConfigAddSuccessful(KeyMappingProfile profile) {

    }

    @Override
    public void onConfigSaved(KeyMappingProfile profile) {
        // Custom-profile saves take the same path as default-profile saves below.
        statisticsKeyType(profile);
    }

    @Override
    public void onConfigClosed(KeyMappingProfile profile) {

    }

    @Override
    public void onConfigOpened(KeyMappingProfile profile) {

    }

    @Override
    public void onConfigDeleted(KeyMappingProfile profile) {

    }

    @Override
    public void onConfigDownloaded(KeyMappingProfile profile) {

    }

    @Override
    public void onDefaultConfigDownloaded(KeyMappingProfile profile) {

    }

    @Override
    public void onDefaultConfigSaved(KeyMappingProfile profile) {
        // Default-profile saves share statisticsKeyType with ordinary saves, so any key-type
        // reporting added there applies to both.
        statisticsKeyType(profile);
    }

    @Override
    public void onDefaultConfigOpened(KeyMappingProfile profile) {

    }

    @Override
    public void onDefaultConfigClosed(KeyMappingProfile profile) {

    }

    @Override
    public void onGameOpened(KeyMappingProfile profile) {

    }

    @Override
    public void onGameBind(KeyMappingProfile profile, int formerGameId) {

    }

    @Override
    public void onGamePadKeyAdded(KeyMapping keyMapping, KeyMappingProfile profile) {

    }

    @Override
    public void onKeyBoardKeyAdded(KeyMapping keyMapping, KeyMappingProfile profile) {

    }

    @Override
    public void onGamePadKeyDeleted(KeyMapping keyMapping) {

    }

    @Override
    public void onKeyBoardKeyDeleted(KeyMapping keyMapping) {

    }

    @Override
    public void onAppOpened() {

    }

    @Override
    public void onAppClosed() {

    }

    @Override
    public void onBluetoothConnection(String name) {

    }

    /**
     * Receives the saved profile from both save callbacks. The other twenty-one callbacks never
     * reach it.
     */
    private void statisticsKeyType(KeyMappingProfile kmp) {

    }
}
