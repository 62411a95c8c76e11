/*
 * Holds one key-mapping profile as a serializable object: screen and device metadata, key mappings
 * indexed by their code, the button content taken from those mappings, and macro definitions
 * indexed by the text form of their key data. init fills the metadata and then rebuilds the
 * mapping and button collections through setKeyMappings. Macros are managed separately through the
 * setMacros overloads, addMacroDefinition and removeMacros. The collection getters return the live
 * objects, so callers that change them change the profile.
 */
package com.talneno.gameplatform.key;

import com.talneno.gameplatform.entity.Button;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.key.mapping.KeyMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMappingProfile implements Serializable {
    public static final String KEY_SEPARATOR = ";";
    public static final String POINT_SEPARATOR = "#";
    public static final String XY_SEPARATOR = "_";
    public static final String ITEM_SEPARATOR = "@";

    private int id;
    private String name;
    private int orientation;
    private double width;
    private double height;
    private String project = "";
    private String deviceProtocol = "";
    private int type;
    private String phoneName;
    private int gameId;
    private String gameName;
    private int isDefault;
    private long timestamp;
    private int buttonType;
    private Integer configurationId;

    /**
     * Keyed by each mapping's code, so two mappings with the same code cannot both be held here;
     * the one put last wins.
     */
    private Map<Long, KeyMapping> keyMappingMap = new HashMap<Long, KeyMapping>();
    private List<Button> buttons = new ArrayList<>();
    /**
     * Keys are the decimal text of a macro's key data, written by setMacros and addMacroDefinition
     * and read by getMacroDefinition.
     */
    private Map<String, MacroDefinition> macros = new HashMap<String, MacroDefinition>();



    /**
     * Passes 0 for gameId, timestamp and isDefault, so the manager's isDefault == 0 checks treat
     * the result as a user profile.
     */
    public void init(int id, String name, int orientation, double width, double height, String project, String deviceProtocol, int type, String phoneName, List<KeyMapping> keyMappings) {
        init(id, name, orientation, width, height, project, deviceProtocol, type, phoneName, 0, 0, 0, keyMappings);
    }

    /**
     * gameName, buttonType, configurationId and macros are left untouched, so a reused instance
     * keeps its earlier values for those.
     */
    public void init(int id, String name, int orientation, double width, double height, String project, String deviceProtocol, int type, String phoneName, int gameId, long timestamp, int isDefault, List<KeyMapping> keyMappings) {
        this.id = id;
        this.name = name;
        this.orientation = orientation;
        this.width = width;
        this.height = height;
        this.project = project;
        this.deviceProtocol = deviceProtocol;
        this.type = type;
        this.phoneName = phoneName;
        this.gameId = gameId;
        this.timestamp = timestamp;
        this.isDefault = isDefault;
        setKeyMappings(keyMappings);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getDeviceProtocol() {
        return deviceProtocol;
    }

    public void setDeviceProtocol(String deviceProtocol) {
        this.deviceProtocol = deviceProtocol;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }
    public Integer getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(Integer configurationId) {
        this.configurationId = configurationId;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

    public Map<String, MacroDefinition> getMacros() {
        return macros;
    }

    public void setMacros(Map<String, MacroDefinition> macros) {
        this.macros = macros;
    }

    /**
     * Updates only the code map; buttons is not changed, so after this call it no longer mirrors
     * the mappings.
     */
    public void addKeyMapping(KeyMapping keyMapping) {
        keyMappingMap.put(keyMapping.getCode(), keyMapping);
    }

    /**
     * Returns the map's live values view, iterated in HashMap order rather than insertion order.
     */
    public Collection<KeyMapping> getKeyMappings() {
        return keyMappingMap.values();
    }

    /**
     * Clears both collections and refills them in one pass. With duplicate codes the map keeps the
     * last mapping while buttons gets every content, so buttons can end up longer than the map. A
     * null list throws NullPointerException after the clears have already run.
     */
    public void setKeyMappings(List<KeyMapping> keyMappings) {
        keyMappingMap.clear();
        buttons.clear();
        for (KeyMapping keyMapping : keyMappings) {
            keyMappingMap.put(keyMapping.getCode(), keyMapping);
            buttons.add(keyMapping.getContent());
        }
    }

    /**
     * Clears and refills the map currently held, which after setMacros(Map) is the caller's own
     * map object; key data seen twice keeps the last definition.
     */
    public void setMacros(List<MacroDefinition> macroDefinitions) {
        macros.clear();
        for (MacroDefinition macroDefinition : macroDefinitions) {
            String keyData = String.valueOf(macroDefinition.getKeyData());
            macros.put(keyData, macroDefinition);
        }
    }

    public void addMacroDefinition(MacroDefinition macroDefinition) {
        String keyData = String.valueOf(macroDefinition.getKeyData());
        macros.put(keyData,macroDefinition);
    }

    public void removeMacros() {
        macros.clear();
    }

    public Collection<MacroDefinition> macros(){
        return macros.values();
    }

    /**
     * ""+keyData gives the same decimal text as String.valueOf on a long, so a macro stored with
     * key data 1025 is found under "1025".
     */
    public MacroDefinition getMacroDefinition(long keyData) {
        return macros.get(""+keyData);
    }

}
