package com.melmevel.events;

/**
 * Event fired to get notified that the user signed in successfully.
 */
public class SignInSuccessEvent {

    /**
     * Set from the constructor argument as given; may be null.
     */
    public String referrer;


    public SignInSuccessEvent(String referer) {
        this.referrer =  referer;
    }
}
