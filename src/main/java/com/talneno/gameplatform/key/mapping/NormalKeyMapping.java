/*
 * Base single-point key mapping whose type is a settable field that starts at 1. Subclasses fix
 * the type either in their constructor or by overriding setKeyType to store a constant. getContent
 * copies code, name, type, radius, sensitivity, swipe and timing settings into a Button. The
 * position goes in both as a one-element point list and as the centre coordinates.
 */
package com.talneno.gameplatform.key.mapping;

import android.graphics.Point;

import com.talneno.gameplatform.entity.Button;

import java.util.ArrayList;
import java.util.List;

public class NormalKeyMapping extends KeyMapping
{
    protected Point position;

    /**
     * Stays 1 until setKeyType runs; subclasses that only override setKeyType still report 1 until
     * it is called.
     */
    protected int type = 1;

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public Button getContent()
    {
        // position must be non-null here, or reading position.x for the centre throws
        // NullPointerException.
        List<Point> pointList = new ArrayList<>();
        pointList.add(position);

        Button panelButton = new Button();

        panelButton.setCode(getCode());
        panelButton.setName(getName());
        panelButton.setAttribute(getType());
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

    public int getKeyType()
    {
        return this.type;
    }

    /**
     * Several subclasses override this to ignore the argument, so the stored type may differ from
     * the value passed.
     */
    public void setKeyType(int type)
    {
        this.type = type;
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
