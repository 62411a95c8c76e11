/*
 * A serializable bean for a connected device's reported state: identity and version strings, a
 * type code, charge and electricity values, sleep time, appearance, page and a list of platform
 * codes. Apart from two field initializers it is plain getters and setters, with no checks on
 * ranges or values.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable {
    private String projectCoding;
    private String protocolVersion;
    private String firmwareVersion;
    private String hardwareVersion;
    /**
     * type starts at -1, so a device whose type was never set can be told apart from one set to 0.
     * Every other int field starts at 0.
     */
    private int type = -1;
    private int showElectricity;
    private int charging;
    private int chargingShowElectricity;
    private int electricity;
    private int lowElectricity;
    private int sleepTime;
    private int physicalAppearance;
    private int page;
    /**
     * Starts as an empty list so that getPlatforms returns a non-null list until setPlatforms is
     * given null.
     */
    private List<Integer> platforms = new ArrayList<>();

    public String getProjectCoding() {
        return projectCoding;
    }

    public void setProjectCoding(String projectCoding) {
        this.projectCoding = projectCoding;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShowElectricity() {
        return showElectricity;
    }

    public void setShowElectricity(int showElectricity) {
        this.showElectricity = showElectricity;
    }

    public int getCharging() {
        return charging;
    }

    public void setCharging(int charging) {
        this.charging = charging;
    }

    public int getChargingShowElectricity() {
        return chargingShowElectricity;
    }

    public void setChargingShowElectricity(int chargingShowElectricity) {
        this.chargingShowElectricity = chargingShowElectricity;
    }

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public int getLowElectricity() {
        return lowElectricity;
    }

    public void setLowElectricity(int lowElectricity) {
        this.lowElectricity = lowElectricity;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getPhysicalAppearance() {
        return physicalAppearance;
    }

    public void setPhysicalAppearance(int physicalAppearance) {
        this.physicalAppearance = physicalAppearance;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this device.
     */
    public List<Integer> getPlatforms() {
        return platforms;
    }

    /**
     * Keeps the caller's list reference rather than copying it, and null is accepted.
     */
    public void setPlatforms(List<Integer> platforms) {
        this.platforms = platforms;
    }
}
