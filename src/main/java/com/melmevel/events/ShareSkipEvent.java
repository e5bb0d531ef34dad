package com.melmevel.events;

/**
 * Event fired to get notified to go to the next dialog.
 */
public class ShareSkipEvent {
    /**
     * Carries no data; subscribers distinguish it from ShareEmailSkipEvent by type only.
     */
    public ShareSkipEvent() {
    }
}
