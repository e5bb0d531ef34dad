package com.melmevel.events;

/**
 * Event fired to notify that the discussion should be updated.
 */
public class UpdateDiscussionEvent {
    /**
     * Carries no data; the type alone asks subscribers to refresh.
     */
    public UpdateDiscussionEvent() {
    }
}
