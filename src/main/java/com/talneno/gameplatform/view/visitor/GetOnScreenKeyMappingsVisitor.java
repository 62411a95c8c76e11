/*
 * Rebuilds a list of KeyMapping objects from the key views currently on screen, reversing the
 * offset that the view-adding visitors subtract. getKeyMappings clears the per-type buckets,
 * passes each view list to Utils.sortKeyViewList, sets currentView, and dispatches the view's
 * mapping to a visit method. Each visit builds a fresh mapping from the original's settings and
 * the view's point via getPosition, which reads currentView, so visits rely on getKeyMappings
 * setting that field first. Composed and delayed composed views that share a code are merged into
 * one mapping, and the buckets are then concatenated into the result.
 */
package com.talneno.gameplatform.view.visitor;

import android.graphics.Point;

import com.talneno.gameplatform.key.mapping.ComposedKeyMapping;
import com.talneno.gameplatform.key.mapping.DelayedComposedKeyMapping;
import com.talneno.gameplatform.key.mapping.JoyStickKeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMappingFactory;
import com.talneno.gameplatform.key.mapping.KeyMappingVisitor;
import com.talneno.gameplatform.key.mapping.LeftRockerMonopolizesKeyMapping;
import com.talneno.gameplatform.key.mapping.MacroDefinitionKeyMapping;
import com.talneno.gameplatform.key.mapping.MouseKeyKeyMapping;
import com.talneno.gameplatform.key.mapping.MouseWheelKeyMapping;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.KeyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetOnScreenKeyMappingsVisitor implements KeyMappingVisitor {
    /**
     * Added back to each view point in getPosition. These need to match the offsets subtracted
     * when the views were laid out, or the saved positions will be shifted.
     */
    private int deviationX;
    private int deviationY;
    /**
     * Only the values are read. Each list is handed to Utils.sortKeyViewList before its views are
     * visited.
     */
    private Map<Long, List<KeyView>> keyViewListMap;
    /**
     * Merge bucket keyed by mapping code. The first view seen for a code creates the mapping, and
     * later views with that code only add points.
     */
    private Map<Long, ComposedKeyMapping> composedKeyMappingMap = new HashMap<>();
    private Map<Long, DelayedComposedKeyMapping> delayedComposedKeyMappingMap = new HashMap<>();
    /**
     * Also receives mouse-key and left-rocker copies, so those appear in the result at the same
     * place as normal mappings.
     */
    private List<NormalKeyMapping> normalKeyMappingList = new ArrayList<>();
    private List<JoyStickKeyMapping> joyStickKeyMappingList = new ArrayList<>();
    private List<MacroDefinitionKeyMapping> macroDefinitionKeyMappingList = new ArrayList<>();
    /**
     * Holds at most one mapping. With several mouse-wheel views, each visit overwrites it and only
     * the last one visited is returned.
     */
    private MouseWheelKeyMapping mouseWheelKeyMapping;
    /**
     * The view being visited. It is set just before each accept so that getPosition can read its
     * point.
     */
    private KeyView currentView;

    public GetOnScreenKeyMappingsVisitor(Map<Long, List<KeyView>> keyViewListMap,
                                         int deviationX, int deviationY) {
        this.keyViewListMap = keyViewListMap;
        this.deviationX = deviationX;
        this.deviationY = deviationY;
    }

    public List<KeyMapping> getKeyMappings() {
        // Clearing first lets the same visitor be called again without carrying over mappings from
        // an earlier run.
        composedKeyMappingMap.clear();
        delayedComposedKeyMappingMap.clear();
        normalKeyMappingList.clear();
        joyStickKeyMappingList.clear();
        macroDefinitionKeyMappingList.clear();
        mouseWheelKeyMapping = null;

        for (List<KeyView> keyViews : keyViewListMap.values()) {
            // The order of each list here decides the order in which points are appended to a
            // merged composed mapping.
            Utils.sortKeyViewList(keyViews);
            for (KeyView keyView : keyViews) {
                currentView = keyView;
                keyView.getKeyMapping().accept(this);
            }
        }
        // The result lists the normal bucket, then joysticks, composed, delayed composed and
        // macros, then the mouse wheel if one exists. Within the two composed groups, order
        // follows HashMap iteration, not the order of first appearance.
        List<KeyMapping> mappings = new ArrayList<>();
        mappings.addAll(normalKeyMappingList);
        mappings.addAll(joyStickKeyMappingList);
        mappings.addAll(composedKeyMappingMap.values());
        mappings.addAll(delayedComposedKeyMappingMap.values());
        mappings.addAll(macroDefinitionKeyMappingList);
        if (mouseWheelKeyMapping != null) {
            mappings.add(mouseWheelKeyMapping);
        }
        return mappings;
    }

    @Override
    public void visit(ComposedKeyMapping keyMapping) {
        long code = keyMapping.getCode();
        // Example: three views whose mapping code is 5 yield one ComposedKeyMapping with code 5
        // and three points, in visiting order. All other settings are taken from the first view's
        // mapping only.
        ComposedKeyMapping savedKeyMapping = composedKeyMappingMap.get(code);
        if (savedKeyMapping == null) {
            savedKeyMapping = new ComposedKeyMapping();
            savedKeyMapping.setCode(code);
            savedKeyMapping.setName(keyMapping.getName());
            savedKeyMapping.setImage(keyMapping.getImage());
            savedKeyMapping.setSwipeRange(keyMapping.getSwipeRange());
            savedKeyMapping.setSwipeDuring(keyMapping.getSwipeDuring());
            savedKeyMapping.setFlag(keyMapping.getFlag());
            savedKeyMapping.setInterval(keyMapping.getInterval());
            savedKeyMapping.setDuring(keyMapping.getDuring());
            savedKeyMapping.setOpposite(keyMapping.getOpposite());
            composedKeyMappingMap.put(code, savedKeyMapping);
        }
        // Runs for the view that created the entry as well, so its point is included.
        savedKeyMapping.addPoint(getPosition());
    }

    @Override
    public void visit(DelayedComposedKeyMapping keyMapping) {
        long code = keyMapping.getCode();
        // Same merge-by-code scheme as composed mappings, but kept in a separate bucket, so equal
        // codes across the two types are not combined.
        DelayedComposedKeyMapping savedKeyMapping = delayedComposedKeyMappingMap.get(code);
        if (savedKeyMapping == null) {
            savedKeyMapping = new DelayedComposedKeyMapping();
            savedKeyMapping.setCode(code);
            savedKeyMapping.setName(keyMapping.getName());
            savedKeyMapping.setImage(keyMapping.getImage());
            savedKeyMapping.setSwipeRange(keyMapping.getSwipeRange());
            savedKeyMapping.setSwipeDuring(keyMapping.getSwipeDuring());
            savedKeyMapping.setFlag(keyMapping.getFlag());
            savedKeyMapping.setInterval(keyMapping.getInterval());
            savedKeyMapping.setDuring(keyMapping.getDuring());
            savedKeyMapping.setOpposite(keyMapping.getOpposite());
            delayedComposedKeyMappingMap.put(code, savedKeyMapping);
        }
        savedKeyMapping.addPoint(getPosition());
    }

    @Override
    public void visit(NormalKeyMapping keyMapping) {
        // The new instance comes from KeyMappingFactory using the original's type. Its position is
        // taken from the view rather than from the original mapping.
        NormalKeyMapping savedKeyMapping = KeyMappingFactory.getNormalKeyMapping(keyMapping.getType());
        savedKeyMapping.setPosition(getPosition());
        savedKeyMapping.setCode(keyMapping.getCode());
        savedKeyMapping.setName(keyMapping.getName());
        savedKeyMapping.setImage(keyMapping.getImage());
        savedKeyMapping.setRadius(keyMapping.getRadius());
        savedKeyMapping.setSensitivity(keyMapping.getSensitivity());
        savedKeyMapping.setSwipeRange(keyMapping.getSwipeRange());
        savedKeyMapping.setSwipeDuring(keyMapping.getSwipeDuring());
        savedKeyMapping.setFlag(keyMapping.getFlag());
        savedKeyMapping.setInterval(keyMapping.getInterval());
        savedKeyMapping.setDuring(keyMapping.getDuring());
        savedKeyMapping.setOpposite(keyMapping.getOpposite());
        normalKeyMappingList.add(savedKeyMapping);
    }

    @Override
    public void visit(JoyStickKeyMapping keyMapping) {
        // Each joystick view becomes its own mapping, with its radius and sensitivity carried over
        // alongside the view's position.
        JoyStickKeyMapping savedKeyMapping = new JoyStickKeyMapping();
        savedKeyMapping.setPosition(getPosition());
        savedKeyMapping.setRadius(keyMapping.getRadius());
        savedKeyMapping.setSensitivity(keyMapping.getSensitivity());
        savedKeyMapping.setCode(keyMapping.getCode());
        savedKeyMapping.setName(keyMapping.getName());
        savedKeyMapping.setImage(keyMapping.getImage());
        savedKeyMapping.setFlag(keyMapping.getFlag());
        savedKeyMapping.setInterval(keyMapping.getInterval());
        savedKeyMapping.setDuring(keyMapping.getDuring());
        savedKeyMapping.setOpposite(keyMapping.getOpposite());
        joyStickKeyMappingList.add(savedKeyMapping);
    }

    @Override
    public void visit(MouseWheelKeyMapping keyMapping) {
        // A new instance replaces any earlier one on each visit.
        mouseWheelKeyMapping = new MouseWheelKeyMapping();
        mouseWheelKeyMapping.setCode(keyMapping.getCode());
        mouseWheelKeyMapping.setName(keyMapping.getName());
        mouseWheelKeyMapping.setSensitivity(keyMapping.getSensitivity());
        mouseWheelKeyMapping.setPosition(getPosition());
        mouseWheelKeyMapping.setImage(keyMapping.getImage());
        mouseWheelKeyMapping.setSwipeRange(keyMapping.getSwipeRange());
        mouseWheelKeyMapping.setSwipeDuring(keyMapping.getSwipeDuring());
        mouseWheelKeyMapping.setFlag(keyMapping.getFlag());
        mouseWheelKeyMapping.setInterval(keyMapping.getInterval());
        mouseWheelKeyMapping.setDuring(keyMapping.getDuring());
        mouseWheelKeyMapping.setOpposite(keyMapping.getOpposite());
    }

    @Override
    public void visit(MouseKeyKeyMapping keyMapping) {
        // The copy goes into the normal bucket rather than a list of its own.
        MouseKeyKeyMapping savedKeyMapping = new MouseKeyKeyMapping();
        savedKeyMapping.setPosition(getPosition());
        savedKeyMapping.setCode(keyMapping.getCode());
        savedKeyMapping.setName(keyMapping.getName());
        savedKeyMapping.setImage(keyMapping.getImage());
        savedKeyMapping.setSwipeRange(keyMapping.getSwipeRange());
        savedKeyMapping.setSwipeDuring(keyMapping.getSwipeDuring());
        savedKeyMapping.setFlag(keyMapping.getFlag());
        savedKeyMapping.setInterval(keyMapping.getInterval());
        savedKeyMapping.setDuring(keyMapping.getDuring());
        savedKeyMapping.setOpposite(keyMapping.getOpposite());
        normalKeyMappingList.add(savedKeyMapping);
    }

    @Override
    public void visit(MacroDefinitionKeyMapping keyMapping) {
        // Each macro view becomes a separate mapping. Macros with equal codes are not merged.
        MacroDefinitionKeyMapping savedKeyMapping = new MacroDefinitionKeyMapping();
        savedKeyMapping.setPosition(getPosition());
        savedKeyMapping.setCode(keyMapping.getCode());
        savedKeyMapping.setName(keyMapping.getName());
        savedKeyMapping.setImage(keyMapping.getImage());
        savedKeyMapping.setRadius(keyMapping.getRadius());
        savedKeyMapping.setSensitivity(keyMapping.getSensitivity());
        savedKeyMapping.setSwipeRange(keyMapping.getSwipeRange());
        savedKeyMapping.setSwipeDuring(keyMapping.getSwipeDuring());
        savedKeyMapping.setFlag(keyMapping.getFlag());
        savedKeyMapping.setInterval(keyMapping.getInterval());
        savedKeyMapping.setDuring(keyMapping.getDuring());
        savedKeyMapping.setOpposite(keyMapping.getOpposite());
        macroDefinitionKeyMappingList.add(savedKeyMapping);
    }

    @Override
    public void visit(LeftRockerMonopolizesKeyMapping keyMapping) {
        // Like mouse-key copies, this lands in the normal bucket.
        LeftRockerMonopolizesKeyMapping savedKeyMapping = new LeftRockerMonopolizesKeyMapping();
        savedKeyMapping.setPosition(getPosition());
        savedKeyMapping.setCode(keyMapping.getCode());
        savedKeyMapping.setName(keyMapping.getName());
        savedKeyMapping.setImage(keyMapping.getImage());
        savedKeyMapping.setRadius(keyMapping.getRadius());
        savedKeyMapping.setSensitivity(keyMapping.getSensitivity());
        savedKeyMapping.setSwipeRange(keyMapping.getSwipeRange());
        savedKeyMapping.setSwipeDuring(keyMapping.getSwipeDuring());
        savedKeyMapping.setFlag(keyMapping.getFlag());
        savedKeyMapping.setInterval(keyMapping.getInterval());
        savedKeyMapping.setDuring(keyMapping.getDuring());
        savedKeyMapping.setOpposite(keyMapping.getOpposite());
        normalKeyMappingList.add(savedKeyMapping);
    }

    /**
     * 复原Point坐标
     *
     * @return 原始坐标
     */
    private Point getPosition() {
        // Reverses the subtraction done when the view was placed. With deviation (100, 50), a view
        // at (400, 250) is saved as (500, 300).
        Point point = currentView.getPoint();
        return new Point(point.x + deviationX, point.y + deviationY);
    }
}
