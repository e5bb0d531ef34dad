package com.melmevel.events;

/**
 * Event fired when user selects an option from a single selection list.
 */
public class SingleSelectionEvent {

    /**
     * All three values are stored as passed; requestCode lets a receiver match the selection.
     */
    public String name;
    public String value;
    public int requestCode;

    public SingleSelectionEvent(String name, String value, int requestCode) {
        this.name = name;
        this.value = value;
        this.requestCode = requestCode;
    }
}
