/*
 * Holds a joystick mapping at a single position and turns it into a Button. The attribute is not
 * the raw type: type 32 and the key code both go through Utils.getJoyStickAttribute. Radius,
 * sensitivity, swipe and timing settings are copied across as they are. The one position serves
 * both as a single-entry point list and as the centre coordinates.
 */
package com.talneno.gameplatform.key.mapping;

import android.graphics.Point;

import com.talneno.gameplatform.entity.Button;
import com.talneno.gameplatform.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class JoyStickKeyMapping extends KeyMapping
{
    private Point position;

    @Override
    public Button getContent()
    {
        // position must be set before this call; if it is null, reading position.x for the centre
        // throws NullPointerException.
        List<Point> pointList = new ArrayList<>();
        pointList.add(position);

        Button panelButton = new Button();

        panelButton.setCode(getCode());
        panelButton.setName(getName());
        // Unlike the other mappings, the attribute here depends on the key code as well as the
        // type.
        panelButton.setAttribute(Utils.getJoyStickAttribute(getType(), getCode()));
        panelButton.setRange(radius);
        panelButton.setSensitivity(sensitivity);
        panelButton.setPointList(pointList);

        panelButton.setSwipeRange(swipeRange);
        panelButton.setSwipeDuring(swipeDuring);
        panelButton.setFlag(flag);
        panelButton.setInterval(interval);
        panelButton.setDuring(during);
        panelButton.setOpposite(opposite);

        // X,Y坐标信息
        panelButton.setCenterX(position.x);
        panelButton.setCenterY(position.y);
        return panelButton;
    }

    @Override
    public void accept(KeyMappingVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public int getType()
    {
        return 32;
    }

    public Point getPosition()
    {
        return position;
    }

    public void setPosition(Point position)
    {
        this.position = position;
    }
}
