package com.melmevel.events;

/**
 * Event fired to get notified to open the DiscoverSectionFragment.
 */

public class SubscribeMoreEvent {
    /**
     * Carries no data; receivers act on the event type alone.
     */
    public SubscribeMoreEvent() {
    }
}
