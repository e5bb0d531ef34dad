package com.melmevel.events;

/**
 * Event fired to get notified to go to the next dialog.
 */
public class ShareEmailSkipEvent {
    /**
     * Carries no data; its type alone tells subscribers the email step was skipped.
     */
    public ShareEmailSkipEvent() {
    }
}
