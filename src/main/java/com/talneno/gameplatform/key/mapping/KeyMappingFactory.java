/*
 * Creates KeyMapping objects in two ways: from a stored Button, where the button's attribute picks
 * the subclass, or from a bare type and key code. The Button path sends each attribute to a
 * normal, composed, joystick, mouse-wheel or mouse-key builder, then stamps the button's code and
 * name onto the result. The type-and-code path and the copy helpers build a fresh mapping for a
 * new type or key and carry over image, radius, sensitivity, swipe and timing settings from an
 * existing mapping. Types 2 and 4 become joysticks only when paired with joystick key codes.
 */
package com.talneno.gameplatform.key.mapping;

import android.graphics.Point;

import com.talneno.gameplatform.entity.Button;
import com.talneno.gameplatform.profile.GamePadProfile;
import com.talneno.gameplatform.profile.KeyBoardProfile;

import java.util.List;

public class KeyMappingFactory
{
    /**
     * Returns null for any attribute not handled below, for example 11 or 0, so callers must check
     * the result.
     */
    public static KeyMapping getKeyMapping(Button button)
    {
        KeyMapping keyMapping = null;
        int type = button.getAttribute();
        long code = button.getCode();

        // Attribute 7 here yields a NormalKeyMapping with type 7, not a MacroDefinitionKeyMapping
        // as getKeyMapping(int, long) would create.
        if (type == 1 ||
                type == 8 ||
                type == 16 ||
                type == 3 ||
                type == 5 ||
                type == 6 ||
                type == 7)
        {
            keyMapping = getNormalKeyMapping(button, type);
        }
        else if (type == 64)
        {
            // The only caller passes 64, so this path always builds a plain ComposedKeyMapping.
            keyMapping = getComposedKeyMapping(button, type);
        }
        else if (type == 32)
        {
            keyMapping = getJoyStickKeyMapping(button);
        }
        else if (type == 12)
        {
            keyMapping = getMouseWheelKeyMapping(button);
        }
        else if (type == 9)
        {
            // From a Button, attribute 9 becomes a MouseKeyKeyMapping, while getKeyMapping(int,
            // long) turns 9 into a LeftRockerMonopolizesKeyMapping; both report type 9.
            keyMapping = getMouseKeyKeyMapping(button);
        }
        else if (type == 2)
        {
            // Attribute 2 becomes a joystick only with the first gamepad joystick code or the
            // keyboard WASD joystick code. Any other code gives a normal key of type 2.
            if (code == GamePadProfile.KEY_Joystick1 || code == KeyBoardProfile.KEY_BOARD_WASD_JOYSTICK1)
            {
                // 设置为罗盘绑定，则使用JoyStickKeyMapping
                keyMapping = getJoyStickKeyMapping(button);
            }
            else
            {
                keyMapping = getNormalKeyMapping(button, type);
            }
        }
        else if (type == 4)
        {
            // Attribute 4 becomes a joystick only with the second gamepad joystick code or the
            // keyboard mouse joystick code. Any other code gives a normal key of type 4.
            if (code == GamePadProfile.KEY_Joystick2 || code == KeyBoardProfile.KEY_BOARD_MOUSE_JOYSTICK2)
            {
                // 设置为罗盘绑定，则使用JoyStickKeyMapping
                keyMapping = getJoyStickKeyMapping(button);
            }
            else
            {
                keyMapping = getNormalKeyMapping(button, type);
            }
        }

        // The private builders leave code and name unset; they are filled in here for every
        // mapping that was built. This also replaces the mouse wheel's default code 668.
        if (keyMapping != null)
        {
            keyMapping.setCode(button.getCode());
            keyMapping.setName(button.getName());
        }

        return keyMapping;
    }


    /**
     * Never returns null: any type not matched, such as 64 or 12, falls through to a
     * NormalKeyMapping that carries that type.
     */
    public static KeyMapping getKeyMapping(int type, long code)
    {
        KeyMapping keyMapping = null;
        if (type == 32)
        {
            keyMapping = new JoyStickKeyMapping();
        }
        else if ((type == 2 || type == 4) &&
                (code == GamePadProfile.KEY_Joystick1 || code == KeyBoardProfile.KEY_BOARD_WASD_JOYSTICK1 ||
                        code == GamePadProfile.KEY_Joystick2 || code == KeyBoardProfile.KEY_BOARD_MOUSE_JOYSTICK2))
        {
            keyMapping = new JoyStickKeyMapping();
        }
        else if (type == 9)
        {
            keyMapping = new LeftRockerMonopolizesKeyMapping();
        }
        else if (type == 7)
        {
            keyMapping = new MacroDefinitionKeyMapping();
        }
        else
        {
            NormalKeyMapping normalKey = new NormalKeyMapping();
            normalKey.setKeyType(type);
            keyMapping = normalKey;
        }
        return keyMapping;
    }

    /**
     * The result has oldKey's type but newKey's code, name and image, and keeps oldKey's radius,
     * sensitivity, swipe and timing values. No position is copied.
     */
    public static KeyMapping copyKeyMapping(KeyMapping newKey, KeyMapping oldKey)
    {
        // newKey's code still affects the class chosen: type 2 or 4 becomes a joystick only if
        // that code is a joystick key.
        KeyMapping keyMapping = getKeyMapping(oldKey.getType(), newKey.getCode());
        keyMapping.setCode(newKey.getCode());
        keyMapping.setName(newKey.getName());
        keyMapping.setImage(newKey.getImage());

        keyMapping.setRadius(oldKey.getRadius());
        keyMapping.setSensitivity(oldKey.getSensitivity());

        keyMapping.setSwipeRange(oldKey.getSwipeRange());
        keyMapping.setSwipeDuring(oldKey.getSwipeDuring());
        keyMapping.setFlag(oldKey.getFlag());
        keyMapping.setInterval(oldKey.getInterval());
        keyMapping.setDuring(oldKey.getDuring());
        keyMapping.setOpposite(oldKey.getOpposite());

        return keyMapping;
    }

    /**
     * Same copy as copyKeyMapping, except that the caller supplies the type and code, name and
     * image also come from oldKey.
     */
    public static KeyMapping getKeyMapping(int type, KeyMapping oldKey)
    {
        KeyMapping newKey = getKeyMapping(type, oldKey.getCode());
        newKey.setCode(oldKey.getCode());
        newKey.setName(oldKey.getName());
        newKey.setImage(oldKey.getImage());

        newKey.setRadius(oldKey.getRadius());
        newKey.setSensitivity(oldKey.getSensitivity());

        newKey.setSwipeRange(oldKey.getSwipeRange());
        newKey.setSwipeDuring(oldKey.getSwipeDuring());
        newKey.setFlag(oldKey.getFlag());
        newKey.setInterval(oldKey.getInterval());
        newKey.setDuring(oldKey.getDuring());
        newKey.setOpposite(oldKey.getOpposite());

        return newKey;
    }

    /**
     * Type 9 gives a LeftRockerMonopolizesKeyMapping, whose constructor already sets 9. Any other
     * type gives a plain NormalKeyMapping with that type, never one of the fixed-type subclasses.
     */
    public static NormalKeyMapping getNormalKeyMapping(int type)
    {
        NormalKeyMapping normalKey = new NormalKeyMapping();
        if (9 == type)
        {
            normalKey = new LeftRockerMonopolizesKeyMapping();
        }
        normalKey.setKeyType(type);

        return normalKey;
    }

    /**
     * position stays null here, so setPosition must be called before getContent on the result.
     */
    public static NormalKeyMapping getNormalKeyMapping(int type, KeyMapping oldKey)
    {
        NormalKeyMapping normalKey = getNormalKeyMapping(type);
        normalKey.setCode(oldKey.getCode());
        normalKey.setName(oldKey.getName());
        normalKey.setImage(oldKey.getImage());

        normalKey.setRadius(oldKey.getRadius());
        normalKey.setSensitivity(oldKey.getSensitivity());

        normalKey.setSwipeRange(oldKey.getSwipeRange());
        normalKey.setSwipeDuring(oldKey.getSwipeDuring());
        normalKey.setFlag(oldKey.getFlag());
        normalKey.setInterval(oldKey.getInterval());
        normalKey.setDuring(oldKey.getDuring());
        normalKey.setOpposite(oldKey.getOpposite());

        return normalKey;
    }

    private static <T extends NormalKeyMapping> NormalKeyMapping getNormalKeyMapping(Button button, int type)
    {
        List<Point> pointList = button.getPointList();

        // An empty list gets a (0, 0) point added so that get(0) below succeeds; the key then sits
        // at the origin.
        if (pointList.size() == 0)
        {
            pointList.add(new Point(0, 0));
        }

        NormalKeyMapping normalKeyMapping = getNormalKeyMapping(type);
        // Only the first point is used; any further points are ignored.
        normalKeyMapping.setPosition(pointList.get(0));
        normalKeyMapping.setRadius(button.getRange());
        normalKeyMapping.setSensitivity(button.getSensitivity());

        return normalKeyMapping;
    }

    private static ComposedKeyMapping getComposedKeyMapping(Button button, int type)
    {
        ComposedKeyMapping composedKeyMapping = null;
        if (type == 64)
        {
            // Any type other than 64 would build a DelayedComposedKeyMapping instead.
            composedKeyMapping = new ComposedKeyMapping();
        }
        else
        {
            composedKeyMapping = new DelayedComposedKeyMapping();
        }

        // 设置坐标点
        composedKeyMapping.setPointList(button.getPointList());
        return composedKeyMapping;
    }

    /**
     * Unlike the normal-key builder, this does not pad an empty point list, so a button with no
     * points makes get(0) throw IndexOutOfBoundsException.
     */
    private static JoyStickKeyMapping getJoyStickKeyMapping(Button button)
    {
        JoyStickKeyMapping joyStickKeyMapping = new JoyStickKeyMapping();
        joyStickKeyMapping.setRadius(button.getRange());
        joyStickKeyMapping.setSensitivity(button.getSensitivity());
        joyStickKeyMapping.setPosition(button.getPointList().get(0));
        return joyStickKeyMapping;
    }

    private static MouseWheelKeyMapping getMouseWheelKeyMapping(Button button)
    {
        // Copies only sensitivity and the first point; the button's range is not used.
        MouseWheelKeyMapping mouseWheelMapping = new MouseWheelKeyMapping();
        mouseWheelMapping.setSensitivity(button.getSensitivity());
        mouseWheelMapping.setPosition(button.getPointList().get(0));
        return mouseWheelMapping;
    }

    private static MouseKeyKeyMapping getMouseKeyKeyMapping(Button button)
    {
        // Copies only the first point; range and sensitivity from the button are not used.
        MouseKeyKeyMapping mouseKeyKeyMapping = new MouseKeyKeyMapping();
        mouseKeyKeyMapping.setPosition(button.getPointList().get(0));
        return mouseKeyKeyMapping;
    }
}
