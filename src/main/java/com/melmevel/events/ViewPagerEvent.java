package com.melmevel.events;

/**
 * To notify the activity to change the view pager.
 */
public class ViewPagerEvent {
    /**
     * Stored as passed; the meaning of each value rests with sender and receiver.
     */
    public int direction;

    public ViewPagerEvent(int direction) {
        this.direction = direction;
    }
}
