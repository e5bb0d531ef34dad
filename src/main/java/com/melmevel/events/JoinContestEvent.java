/*
 * Event with no data, posted to signal a request to join the contest.
 */
package com.melmevel.events;

public class JoinContestEvent {

    public JoinContestEvent() {
    }
}
