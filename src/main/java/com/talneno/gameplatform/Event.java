package com.talneno.gameplatform;

/**
 * Posted on EventBus; type 1 means the device details have been queried.
 */
public class Event {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
