package com.melmevel.events;

/**
 * Event fired when a section is subscribed.
 */
public class SubscribedSectionEvent {
    /**
     * Stores the section id as given; it is not checked for null.
     */
    public String sectionId;

    public SubscribedSectionEvent(String sectionId) {
        this.sectionId = sectionId;
    }
}
