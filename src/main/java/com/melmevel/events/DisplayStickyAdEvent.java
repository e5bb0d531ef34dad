/*
 * Event carrying a flag for whether the sticky ad should be shown.
 */
package com.melmevel.events;

public class DisplayStickyAdEvent {

    public boolean isDisplay;

    public DisplayStickyAdEvent(boolean isDisplay) {
        this.isDisplay = isDisplay;
    }

    public boolean isDisplay() {
        return isDisplay;
    }
}
