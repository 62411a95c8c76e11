/*
 * Plain serializable holder for the settings of one key. Every number starts at 0, name starts
 * null and pointList starts as an empty list. Getters return the stored objects and setters keep
 * the caller's references, so nothing is copied on the way in or out. Each field is a plain value
 * with a matching getter and setter and no checks, so any range rule for these settings is kept by
 * the code that fills or reads them.
 */
package com.talneno.gameplatform.entity;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One key of a profile or macro as stored and uploaded. Utils.jsonToProfile parses it by field,
 * so each field is named as its property.
 */
public class Button implements Serializable {
    /**
     * The only long field; every other number here is an int.
     */
    private long code;
    private String name;
    private int attribute;
    private int range;
    private int sensitivity;
    /**
     * getPointList returns this live list, so adding to it changes the button itself; setPointList
     * can replace it with null, after which the getter returns null.
     */
    private List<Point> pointList = new ArrayList<>();
    private int centerX;
    private int centerY;
    private int swipeRange;
    private int swipeDuring;
    private int flag;
    private int interval;
    private int during;
    private int opposite;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public List<Point> getPointList() {
        return pointList;
    }

    public void setPointList(List<Point> pointList) {
        this.pointList = pointList;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public int getSwipeRange() {
        return swipeRange;
    }

    public void setSwipeRange(int swipeRange) {
        this.swipeRange = swipeRange;
    }

    public int getSwipeDuring() {
        return swipeDuring;
    }

    public void setSwipeDuring(int swipeDuring) {
        this.swipeDuring = swipeDuring;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDuring() {
        return during;
    }

    public void setDuring(int during) {
        this.during = during;
    }

    public int getOpposite() {
        return opposite;
    }

    public void setOpposite(int opposite) {
        this.opposite = opposite;
    }
}
