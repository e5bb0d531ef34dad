/*
 * Event with no data; its arrival alone asks for the main feed to refresh.
 */
package com.melmevel.events;

public class RefreshMainFeedEvent {
    public RefreshMainFeedEvent() {
    }
}
