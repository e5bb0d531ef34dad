package com.melmevel.events;

/**
 * Event fired to get notified that the user skipped the sign in.
 */
public class SignInSkipEvent {
    /**
     * Carries no data; the type alone signals that sign-in was skipped.
     */
    public SignInSkipEvent() {
    }
}
