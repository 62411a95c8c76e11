/*
 * Fills a KeyDisplayLayout with one view per key by visiting each KeyMapping in a collection.
 * addKeyViews first stores the target layout and the offsets in fields that the visit methods
 * read, so it must run before any visit. Positions are shifted by subtracting the offsets.
 * Composed mappings produce one view per point, and left-rocker mappings produce none.
 */
package com.talneno.gameplatform.view.visitor;

import android.graphics.Point;

import com.talneno.gameplatform.key.mapping.ComposedKeyMapping;
import com.talneno.gameplatform.key.mapping.DelayedComposedKeyMapping;
import com.talneno.gameplatform.key.mapping.JoyStickKeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMappingVisitor;
import com.talneno.gameplatform.key.mapping.LeftRockerMonopolizesKeyMapping;
import com.talneno.gameplatform.key.mapping.MacroDefinitionKeyMapping;
import com.talneno.gameplatform.key.mapping.MouseKeyKeyMapping;
import com.talneno.gameplatform.key.mapping.MouseWheelKeyMapping;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.gameplatform.view.KeyDisplayLayout;

import java.util.Collection;

/**
 * 动态添加按键的显示视图
 */
public class DisplayKeyViewsVisitor implements KeyMappingVisitor {
    /**
     * Overwritten on every addKeyViews call. The visit methods always use the values from the most
     * recent call.
     */
    private KeyDisplayLayout settingView;
    private int deviationX;
    private int deviationY;

    /**
     * Each mapping's accept picks the matching visit overload. An empty collection leaves the
     * layout unchanged.
     */
    public void addKeyViews(KeyDisplayLayout settingView, int deviationX, int deviationY,
                            Collection<KeyMapping> keyMappings) {
        this.settingView = settingView;
        this.deviationX = deviationX;
        this.deviationY = deviationY;
        for (KeyMapping keyMapping : keyMappings) {
            keyMapping.accept(this);
        }
    }

    @Override
    public void visit(ComposedKeyMapping keyMapping) {
        Point[] points = keyMapping.getPoints();
        // The second argument is the 1-based point index: for a two-point mapping, views get 1 and
        // 2. Single-position mappings pass 0 there.
        for (int i = 0; i < points.length; i++) {
            // Example: offsets (100, 50) turn a stored point (500, 300) into a display position of
            // (400, 250). The original point object is left untouched.
            Point point = compensateDeviation(points[i]);
            settingView.addKeyView(keyMapping, i + 1, 0, point.x, point.y);
        }
    }

    @Override
    public void visit(DelayedComposedKeyMapping keyMapping) {
        Point[] points = keyMapping.getPoints();
        for (int i = 0; i < points.length; i++) {
            Point point = compensateDeviation(points[i]);
            settingView.addKeyView(keyMapping, i + 1, 0, point.x, point.y);
        }
    }

    @Override
    public void visit(NormalKeyMapping keyMapping) {
        Point point = compensateDeviation(keyMapping.getPosition());
        settingView.addKeyView(keyMapping, 0, 0, point.x, point.y);
    }

    @Override
    public void visit(JoyStickKeyMapping keyMapping) {
        Point point = compensateDeviation(keyMapping.getPosition());
        // Joystick views are the only single-position views that receive the mapping's radius
        // rather than 0.
        settingView.addKeyView(keyMapping, 0, keyMapping.getRadius(), point.x, point.y);
    }

    @Override
    public void visit(MouseWheelKeyMapping keyMapping) {
        Point point = compensateDeviation(keyMapping.getPosition());
        settingView.addKeyView(keyMapping, 0, 0, point.x, point.y);
    }

    @Override
    public void visit(MouseKeyKeyMapping keyMapping) {
        Point point = compensateDeviation(keyMapping.getPosition());
        settingView.addKeyView(keyMapping, 0, 0, point.x, point.y);
    }

    @Override
    public void visit(MacroDefinitionKeyMapping keyMapping) {
        Point point = compensateDeviation(keyMapping.getPosition());
        settingView.addKeyView(keyMapping, 0, 0, point.x, point.y);
    }

    /**
     * No display view is created for this type.
     */
    @Override
    public void visit(LeftRockerMonopolizesKeyMapping keyMapping) {
        // do nothing
    }

    /**
     * 按偏移量修正坐标
     *
     * @param point 原始坐标
     * @return 修正后坐标
     */
    private Point compensateDeviation(Point point) {
        // 根据差值进行调整
        return new Point(point.x - deviationX, point.y - deviationY);
    }
}
