/*
 * Holds an unread count and an event code; both start at 0, and the setters store any int
 * unchecked.
 */
package com.talneno.gameplatform.entity;

public class Message {

    private int unreadCount;
    private int event;

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
