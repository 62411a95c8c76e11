/*
 * Holds a macro key at one position and always reports type 7. getContent exports code, name,
 * radius, sensitivity, swipe and timing settings into a Button. The position becomes both a
 * single-entry point list and the centre coordinates.
 */
package com.talneno.gameplatform.key.mapping;

import android.graphics.Point;

import com.talneno.gameplatform.entity.Button;

import java.util.ArrayList;
import java.util.List;

public class MacroDefinitionKeyMapping extends KeyMapping
{
    private Point position;

    @Override
    public Button getContent()
    {
        // position must be set first; if it is null, the centre step throws NullPointerException.
        List<Point> pointList = new ArrayList<>();
        pointList.add(position);

        Button button = new Button();
        button.setCode(getCode());
        button.setName(getName());
        button.setAttribute(getType());

        button.setRange(radius);
        button.setSensitivity(sensitivity);
        button.setPointList(pointList);

        button.setSwipeRange(swipeRange);
        button.setSwipeDuring(swipeDuring);
        button.setFlag(flag);
        button.setInterval(interval);
        button.setDuring(during);
        button.setOpposite(opposite);

        // X,Y坐标信息
        button.setCenterX(position.x);
        button.setCenterY(position.y);
        return button;
    }

    @Override
    public void accept(KeyMappingVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public int getType()
    {
        // Fixed at 7 no matter what else is set. KeyMappingFactory creates this class only through
        // getKeyMapping(int, long) with type 7.
        return 7;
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
