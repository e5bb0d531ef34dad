package com.melmevel.events;

/**
 * Event fired to change the edition language.
 */
public class EditionLanguageChangeEvent {
    /**
     * Carries no data; the event's type alone is the signal.
     */
    public EditionLanguageChangeEvent() {
    }
}
