/*
 * Groups the discussion event types: following a topic by item id, like state with a count, reply
 * counts, and a change of discussion page.
 */
package com.melmevel.events;

public class DiscussionEvents {

    public static class FollowTopicEvent {

        public String itemId;

        public FollowTopicEvent() {
        }

        /**
         * Carries the id of the item to follow; the no-argument constructor leaves it null.
         */
        public FollowTopicEvent(String itemId) {
            this.itemId = itemId;
        }
    }

    public static class DiscussionLikeEvent {
        public String discussionId;
        public int likesCount;
        public boolean isLiked;

        public DiscussionLikeEvent(String discussionId, int likesCount, boolean isLiked) {
            this.discussionId = discussionId;
            this.likesCount = likesCount;
            this.isLiked = isLiked;
        }
    }

    public static class DiscussionReplyEvent {
        public String discussionId;
        public int repliesCount;

        public DiscussionReplyEvent() {
        }

        public DiscussionReplyEvent(String discussionId, int repliesCount) {
            this.discussionId = discussionId;
            this.repliesCount = repliesCount;
        }
    }

    public static class DiscussionPageChangedEvent {
        /**
         * Static, so each new event overwrites the one value every instance shares, and
         * getReferrer returns the most recent one even with no instance at hand.
         */
        public static String referrer;

        public DiscussionPageChangedEvent(String referrer) {
            DiscussionPageChangedEvent.referrer = referrer;
        }

        public static String getReferrer() {
            return referrer;
        }
    }
}
