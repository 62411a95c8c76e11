/*
 * Holds a mapping made of a list of screen points and always reports type 64. getContent exports
 * code, name, that type and the point list into a Button. It does not export the separately stored
 * position. accept sends visitors to the ComposedKeyMapping overload.
 */
package com.talneno.gameplatform.key.mapping;

import android.graphics.Point;

import com.talneno.gameplatform.entity.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComposedKeyMapping extends KeyMapping
{
    protected List<Point> pointList = new ArrayList<>();

    protected Point position;

    @Override
    public Button getContent()
    {
        Button panelButton = new Button();

        panelButton.setCode(getCode());
        panelButton.setName(getName());
        panelButton.setAttribute(getType());
        panelButton.setPointList(pointList);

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
        return 64;
    }

    public Point[] getPoints()
    {
        Point[] points = new Point[pointList.size()];
        pointList.toArray(points);
        return points;
    }

    public void setPoints(Point[] points)
    {
        // Arrays.asList gives a fixed-size list backed by the array, so a later addPoint throws
        // UnsupportedOperationException. Use setPointList with a resizable list if points will be
        // added afterwards.
        this.pointList = Arrays.asList(points);
    }

    public void setPointList(List<Point> pointList)
    {
        // Keeps the caller's list by reference, so later changes made through either side show up
        // in both.
        this.pointList = pointList;
    }

    public void addPoint(Point point)
    {
        pointList.add(point);
    }

    public void setPosition(Point position)
    {
        this.position = position;
    }
}
