/*
 * Places one view per on-screen key into a KeySettingLayout by visiting each KeyMapping in a
 * collection. addKeyViews stores the layout and the two offsets in fields, and every visit method
 * then reads them, so a visit only works after that call has set them. Each stored position has
 * the offsets subtracted before its view is added. Composed mappings add one view per point, and
 * left-rocker mappings add none.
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
import com.talneno.gameplatform.view.KeySettingLayout;

import java.util.Collection;

/**
 * 动态添加按键的视图
 */
public class AddKeyViewsVisitor implements KeyMappingVisitor {
    /**
     * Set by addKeyViews and read by each visit. A later call replaces the layout and offsets that
     * the earlier call used.
     */
    private KeySettingLayout settingView;
    private int deviationX;
    private int deviationY;

    /**
     * Dispatches through accept so that the visit overload for each mapping's concrete type runs.
     * An empty collection adds nothing.
     */
    public void addKeyViews(KeySettingLayout settingView, int deviationX, int deviationY,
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
        // Adds one view per point and passes the point's 1-based index, so three points give 1, 2
        // and 3. Single-position mappings pass 0 in that argument.
        for (int i = 0; i < points.length; i++) {
            // With deviationX 100 and deviationY 50, a stored point (500, 300) is placed at (400,
            // 250). A new Point is built, so the mapping's own point is not modified.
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
        // Unlike the other single-position types, this passes the mapping's radius instead of 0.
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
     * Left-rocker mappings get no view, so they are absent from a layout built by this visitor.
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
