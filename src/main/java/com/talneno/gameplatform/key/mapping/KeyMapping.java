/*
 * Base for one key mapping, holding the values shared by every kind of key: its code, display
 * name, optional picture and the tuning values for radius, sensitivity, swipe, flag, interval,
 * during and opposite, all kept as plain fields with getters and setters. Subclasses supply
 * getType and getContent, and they must also implement the visitor hook of KeyMappingVisitable,
 * which this abstract class declares but does not implement.
 */
package com.talneno.gameplatform.key.mapping;

import com.talneno.gameplatform.entity.Button;

public abstract class KeyMapping implements KeyMappingVisitable
{
    /**
     * Compared by value against GamePadProfile and KeyBoardProfile key constants elsewhere to
     * choose the size a key is drawn at.
     */
    private long code;

    /**
     * Shown as the key's label when image is null, and also used to size the label text.
     */
    private String name;

    /**
     * Drawable id of the key picture, null when the device profile has none.
     */
    private Integer image;

    /**
     * 150 and 3 are the defaults the settings views fall back to.
     */
    protected int radius = 150;

    protected int sensitivity = 3;

    /**
     * Unlike radius and sensitivity, this and the fields below start at 0 until a setter fills
     * them.
     */
    protected int swipeRange;

    protected int swipeDuring;

    protected int flag;

    protected int interval;

    protected int during;

    protected int opposite;

    public abstract int getType();

    public abstract Button getContent();

    public long getCode()
    {
        return code;
    }

    public void setCode(long code)
    {
        this.code = code;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getImage()
    {
        return image;
    }

    public void setImage(Integer image)
    {
        this.image = image;
    }

    public int getRadius()
    {
        return radius;
    }

    public void setRadius(int radius)
    {
        this.radius = radius;
    }

    public int getSensitivity()
    {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity)
    {
        this.sensitivity = sensitivity;
    }

    public int getSwipeRange()
    {
        return swipeRange;
    }

    public void setSwipeRange(int swipeRange)
    {
        this.swipeRange = swipeRange;
    }

    public int getSwipeDuring()
    {
        return swipeDuring;
    }

    public void setSwipeDuring(int swipeDuring)
    {
        this.swipeDuring = swipeDuring;
    }

    public int getFlag()
    {
        return flag;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    public int getInterval()
    {
        return interval;
    }

    public void setInterval(int interval)
    {
        this.interval = interval;
    }

    public int getDuring()
    {
        return during;
    }

    public void setDuring(int during)
    {
        this.during = during;
    }

    public int getOpposite()
    {
        return opposite;
    }

    public void setOpposite(int opposite)
    {
        this.opposite = opposite;
    }
}
