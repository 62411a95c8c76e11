/*
 * Represents a mouse-wheel control at one screen position, with type 12 and a default code of 668
 * set in the constructor. getContent exports code, name, sensitivity, swipe and timing settings,
 * with the position as both a point list and the centre. Unlike the other single-point mappings,
 * it sets no range on the Button.
 */
package com.talneno.gameplatform.key.mapping;

import android.graphics.Point;

import com.talneno.gameplatform.entity.Button;

import java.util.ArrayList;
import java.util.List;

public class MouseWheelKeyMapping extends KeyMapping
{
    private Point position;

    public MouseWheelKeyMapping()
    {
        // This is only a default; a later setCode replaces it, as KeyMappingFactory does with the
        // button's code.
        setCode(668L);
    }

    public Point getPosition()
    {
        return position;
    }

    public void setPosition(Point position)
    {
        this.position = position;
    }

    @Override
    public Button getContent()
    {
        // position must be non-null before this call, or reading position.x for the centre throws
        // NullPointerException.
        List<Point> pointList = new ArrayList<>();
        pointList.add(position);

        Button panelButton = new Button();

        panelButton.setCode(getCode());
        panelButton.setName(getName());
        panelButton.setAttribute(getType());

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
        return 12;
    }
}
