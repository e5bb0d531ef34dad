package com.melmevel.events;

/**
 * Event fired when a section is unsubscribed.
 */
public class UnsubscribedSectionEvent {
    /**
     * Stores the section id as given; it is not checked for null.
     */
    public String sectionId;

    public UnsubscribedSectionEvent(String sectionId) {
        this.sectionId = sectionId;
    }
}
