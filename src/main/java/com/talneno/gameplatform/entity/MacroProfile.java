/*
 * Holds one macro configuration: a name, a device type, a map of platforms, lists of macro keys,
 * bursts and key mappings, trigger and rocker settings, and two vibration levels. The short init
 * sets only name, device type and platforms and keeps the empty defaults for the rest. The full
 * init replaces every field except id. The List-based setPlatformPage converts a list of platform
 * numbers into the map form used everywhere else.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacroProfile implements Serializable {

    /**
     * Neither init sets it; only setId changes it, and it starts at 0.
     */
    private int id;

    /**
     * Set by the full init or setRowId; the short init leaves it at 0.
     */
    private int rowId;

    private String name;

    private int deviceType;

    /**
     * Keys are platform numbers; the List overload of setPlatformPage puts 1 as every value.
     */
    private Map<Integer, Integer> platformPage = new HashMap<>();

    private List<MacroKey> macros = new ArrayList<>();

    private List<MacroBurst> turbos = new ArrayList<>();

    private MacroTrigger trigger;

    private MacroRocker rocker;

    private MacroExchangeRocker exchangeRocker;

    private List<MacroKeyMapping> keyMappings = new ArrayList<>();

    /**
     * Both vibration levels start at 100 and are stored as given, with no range check.
     */
    private int leftVibration = 100;

    private int rightVibration = 100;

    /**
     * Goes through the List overload of setPlatformPage, so any earlier platform map is thrown
     * away.
     */
    public void init(String name, int deviceType, List<Integer> platform) {
        this.name = name;
        this.deviceType = deviceType;
        setPlatformPage(platform);
    }

    /**
     * Stores each argument as given, so the map and lists are shared with the caller by reference,
     * and a null argument replaces the non-null default.
     */
    public void init(int rowId,
                     String name,
                     int deviceType,
                     Map<Integer, Integer> platformPage,
                     List<MacroKey> macros,
                     List<MacroBurst> turbos,
                     MacroTrigger trigger,
                     MacroRocker rocker,
                     MacroExchangeRocker exchangeRocker,
                     List<MacroKeyMapping> keyMappings,
                     int leftVibration,
                     int rightVibration) {
        this.rowId = rowId;
        this.name = name;
        this.deviceType = deviceType;
        this.platformPage = platformPage;
        this.macros = macros;
        this.turbos = turbos;
        this.trigger = trigger;
        this.rocker = rocker;
        this.exchangeRocker = exchangeRocker;
        this.keyMappings = keyMappings;
        this.leftVibration = leftVibration;
        this.rightVibration = rightVibration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public Map<Integer, Integer> getPlatformPage() {
        return platformPage;
    }

    public void setPlatformPage(Map<Integer, Integer> platformPage) {
        this.platformPage = platformPage;
    }

    public List<MacroKey> getMacros() {
        return macros;
    }

    public void setMacros(List<MacroKey> macros) {
        this.macros = macros;
    }

    public List<MacroBurst> getTurbos() {
        return turbos;
    }

    public void setTurbos(List<MacroBurst> turbos) {
        this.turbos = turbos;
    }

    public MacroTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(MacroTrigger trigger) {
        this.trigger = trigger;
    }

    public MacroRocker getRocker() {
        return rocker;
    }

    public void setRocker(MacroRocker rocker) {
        this.rocker = rocker;
    }

    public MacroExchangeRocker getExchangeRocker() {
        return exchangeRocker;
    }

    public void setExchangeRocker(MacroExchangeRocker exchangeRocker) {
        this.exchangeRocker = exchangeRocker;
    }

    public List<MacroKeyMapping> getKeyMappings() {
        return keyMappings;
    }

    public void setKeyMappings(List<MacroKeyMapping> keyMappings) {
        this.keyMappings = keyMappings;
    }

    public int getLeftVibration() {
        return leftVibration;
    }

    public void setLeftVibration(int leftVibration) {
        this.leftVibration = leftVibration;
    }

    public int getRightVibration() {
        return rightVibration;
    }

    public void setRightVibration(int rightVibration) {
        this.rightVibration = rightVibration;
    }

    /**
     * Builds a fresh map with each platform as a key and 1 as its value, so earlier entries are
     * lost and duplicates collapse: [0, 2, 2] gives {0=1, 2=1}. A null list, or a null element
     * unboxed to int, throws NullPointerException.
     */
    public void setPlatformPage(List<Integer> platform) {
        this.platformPage = new HashMap<>();
        for (int p : platform) {
            this.platformPage.put(p, 1);
        }
    }
}
