package com.melmevel.events;

import com.melmevel.model.Discussion;

import java.util.List;

/**
 * Event fired to send a list of discussions.
 */
public class MoreDiscussionsEvent {
    /**
     * Holds the caller's list reference, so later changes to that list show through.
     */
    public List<Discussion> discussions;

    public MoreDiscussionsEvent(List<Discussion> items) {
        this.discussions = items;
    }
}
