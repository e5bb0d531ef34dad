/*
 * Plain holder for the values used to share a comment; the constructor takes id and discussionId
 * first, then title, image and body, which differs from the field order.
 */
package com.melmevel.model;

public class ShareComment {

    public String title;
    public String image;
    public String id;
    public String discussionId;
    public String body;

    public ShareComment(String id, String discussionId, String title, String image, String body) {
        this.id = id;
        this.discussionId = discussionId;
        this.title = title;
        this.image = image;
        this.body = body;
    }

}
