package com.melmevel.events;

/**
 * Event fired to notify the fragments that the language changed.
 */
public class LanguageChangedEvent {
    /**
     * The language string is stored as passed; null is not rejected here.
     */
    public String lang;

    public LanguageChangedEvent(String lang) {
        this.lang = lang;
    }
}
