package com.melmevel.events;

/**
 * Event fired to indicate that the app should exit.
 */
public class ExitAppEvent {
}
