/*
 * Event object that carries one country string to its receivers.
 */
package com.melmevel.events;

public class CountryResultEvent {
    public String country;

    public CountryResultEvent(String country) {
        this.country = country;
    }
}
