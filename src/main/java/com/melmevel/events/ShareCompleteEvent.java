package com.melmevel.events;

/**
 * Event fired to get notified that sharing is complete.
 */

public class ShareCompleteEvent {
    /**
     * Carries no data; subscribers tell it apart from other share events by type.
     */
    public ShareCompleteEvent() {
    }
}
