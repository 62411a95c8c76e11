/*
 * Works with the server's default key-mapping configurations: it lists the ones that match this
 * screen and device type, downloads one as a KeyMappingProfile, and stores it, updates it or
 * deletes it. getConfigurationDefault(ConfigurationDefault) is the shared download step. It parses
 * contentJSON into a profile and stamps it with the game id, the version and the default flag.
 * downloadConfigurationDefault then adds that profile, while updateConfigurationDefault overwrites
 * the stored default for the same game and produce type. Each response is JSON with a "code"
 * field, where 0 means success. Most methods catch exceptions and return -1, null or an empty
 * list.
 */
package com.talneno.gameplatform.util;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.entity.ConfigurationDefault;
import com.talneno.gameplatform.key.KeyConstants;
import com.talneno.gameplatform.key.KeyMappingProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfigurationDefaultUtil {

    // 下载一份最新的default配置文件
    public static int downloadConfigurationDefault(ConfigurationDefault configurationDefault) {
        try {
            KeyMappingProfile profile = getConfigurationDefault(configurationDefault);
            if (profile == null) {
                return -1;
            }

            // 添加
            int id = ApplicationContext.getInstance().getKeyMappingProfileManager().addProfile(profile);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // 更新一份最新的default配置文件
    public static int updateConfigurationDefault(ConfigurationDefault configurationDefault) {
        // There is no try here, so exceptions reach the caller. A result of -1 means either the
        // download failed or no stored default exists for this game and produce type.
        KeyMappingProfile profile = getConfigurationDefault(configurationDefault);
        Integer gameId = configurationDefault.getGame().getId();
        KeyMappingProfile oldProfile = ApplicationContext.getInstance().getKeyMappingProfileManager().getDefault(gameId, configurationDefault.getProduceType());

        if (oldProfile == null || profile == null) {
            return -1;
        }

        // Reusing the stored id makes updateProfile overwrite the existing default instead of
        // adding a second one.
        profile.setId(oldProfile.getId());
        return ApplicationContext.getInstance().getKeyMappingProfileManager().updateProfile(profile);
    }

    // 删除default配置文件
    public static int deleteConfigurationDefault(int id) {
        try {
            String url = Constants.BASE_URL + "game/app" +
                    "/configuration/default/delete";

            JSONObject postParam = new JSONObject();
            List<Integer> ids = new ArrayList<>();
            ids.add(id);
            postParam.put("ids", ids);

            String body = OkHttpUtil.post(url, postParam.toJSONString());
            JSONObject response = JSONObject.parseObject(body);
            // If "code" is missing, unboxing null throws, and the catch turns that into -1.
            int code = (int) response.get("code");
            if (code != 0) {
                Log.e("deleteConfiguration", "Error msg = " + response.getString("msg"));
            }
            return code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Fetches download/{id}. Returns null on a non-zero code or on any exception, including an
     * absent data object.
     */
    public static KeyMappingProfile getConfigurationDefault(ConfigurationDefault configurationDefault) {
        try {
            String url = Constants.BASE_URL + "game/app" +
                    "/configuration/default/download";
            String body = OkHttpUtil.get(url + "/" + configurationDefault.getId());
            JSONObject response = JSONObject.parseObject(body);
            int code = (int) response.get("code");
            if (code != 0) {
                Log.e("getConfigurationDefault", "Error msg = " + response.getString("msg"));
                return null;
            }

            JSONObject data = response.getJSONObject("data");
            String contentJson = data.getString("contentJSON");
            KeyMappingProfile profile = Utils.jsonToProfile(contentJson);

            // 使用game的id代表和当前的配置文件绑定
            profile.setGameId(configurationDefault.getGame().getId());
            // The configuration's version is stored as the profile timestamp.
            profile.setTimestamp(configurationDefault.getVersion());

            // 下载的为默认配置
            profile.setIsDefault(1);

            // 兼容
            Utils.compatibleProfile(profile);

            return profile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<ConfigurationDefault> getConfigurationDefault() {
        return getConfigurationDefault(false);
    }

    /**
     * When limitTwo is true, at most the first two entries are returned, taken after sorting.
     */
    public static List<ConfigurationDefault> getConfigurationDefault(boolean limitTwo) {
        try {
            String url = Constants.BASE_URL + "game/app" +
                    "/configuration/default/list";

            int screenWidth = Utils.getScreenWidth();
            int screenHeight = Utils.getScreenHeight();
            // Width is the longer side and height the shorter, so the query is the same in either
            // orientation. For example, 1080x2340 gives width=2340&height=1080.
            int width = Math.max(screenWidth, screenHeight);
            int height = Math.min(screenWidth, screenHeight);
            int deviceType = ApplicationContext.getInstance().getDevice().getType();
            // The new gamepad type is sent to the server as the plain game pad type.
            if (deviceType == KeyConstants.TYPE_NEW_GAME_PAD) {
                deviceType = KeyConstants.TYPE_GAME_PAD;
            }

            String param = "?width=" + width + "&height=" + height + "&produceType=" + deviceType;
            String body = OkHttpUtil.get(url + param);
            JSONObject response = JSONObject.parseObject(body);
            int code = (int) response.get("code");
            if (code != 0) {
                Log.e("getConfigurationDefault", "error msg=" + response.get("msg"));
                return new ArrayList<ConfigurationDefault>();
            }

            List<ConfigurationDefault> list = Utils.parseJsonToList(response.getString("data"), ConfigurationDefault.class);

            sortConfigurationDefaultList(list);

            if (limitTwo && list.size() > 2) {
                // subList returns a view backed by the full list, not a copy.
                return list.subList(0, 2);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<ConfigurationDefault>();
    }

    /**
     * Collections.sort is stable, so the second sort groups entries by produce type while keeping
     * the first sort's order inside each group. For example, with the entries [A other type not
     * downloaded, B same type not downloaded, C other type downloaded, D same type downloaded],
     * the first sort gives C, D, A, B and the second gives D, B, C, A.
     */
    private static void sortConfigurationDefaultList(List<ConfigurationDefault> configurationDefaults) {
        // 已经下载的游戏排在前，产品类型相同的机型排在前
        Collections.sort(configurationDefaults, new Comparator<ConfigurationDefault>() {
            @Override
            public int compare(ConfigurationDefault con1, ConfigurationDefault con2) {
                // This calls the profile manager for both items on every comparison, to check
                // whether a default is already stored.
                KeyMappingProfile pro1 = ApplicationContext.getInstance().getKeyMappingProfileManager().getDefault(con1.getGame().getId(), con1.getProduceType());
                KeyMappingProfile pro2 = ApplicationContext.getInstance().getKeyMappingProfileManager().getDefault(con2.getGame().getId(), con2.getProduceType());
                if (pro1 != null && pro2 == null) {
                    return -1;
                } else if (pro1 == null && pro2 != null) {
                    return 1;
                }
                return 0;
            }
        });

        // A device type of -1 skips the second sort, so only the downloaded-first order applies.
        if (ApplicationContext.getInstance().getDevice().getType() == -1) {
            return;
        }

        Collections.sort(configurationDefaults, new Comparator<ConfigurationDefault>() {
            @Override
            public int compare(ConfigurationDefault con1, ConfigurationDefault con2) {
                // The raw device type is compared here, so the new gamepad type is not mapped to
                // the game pad type as it is in the list query.
                int deviceType = ApplicationContext.getInstance().getDevice().getType();
                if (deviceType == con1.getProduceType() && deviceType != con2.getProduceType()) {
                    return -1;
                } else if (deviceType != con1.getProduceType() && deviceType == con2.getProduceType()) {
                    return 1;
                }
                return 0;
            }
        });
    }
}
