package com.melmevel.events;

/**
 * Event fired to get notified that sharing is complete.
 */

public class ShareAgainCompleteEvent {
    /**
     * Carries no data; distinct from ShareCompleteEvent only by its type.
     */
    public ShareAgainCompleteEvent() {
    }
}
