/*
 * Builds a comment, and recursively its replies, from an org.json object. The constructor reads
 * the id, the author's name and image, the date and the body. It then creates one child item for
 * each object in the comments array, so a single call builds the whole reply tree. Only the
 * author, date and body fields have setters.
 */
package com.melmevel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionCommentItem implements Serializable
{
    private String id;

    private String authorName;

    private String authorImage;

    private String commentDate;

    private String commentBody;

    private List<DiscussionCommentItem> mDiscussionCommentItems;

    public DiscussionCommentItem(JSONObject jsonObject) throws JSONException {

        // optString returns an empty string rather than null when _id is missing, while the fields
        // below stay null when their keys are absent.
        this.id = jsonObject.optString("_id");

        JSONObject obj = jsonObject.optJSONObject("author");
        // A missing or non-object author leaves both author fields null.
        if (obj != null) {
            if(obj.has("name"))
            {
                this.authorName = obj.getString("name");
            }

            if(obj.has("image"))
            {
                this.authorImage = obj.getString("image");
            }
        }

        if(jsonObject.has("datetime"))
        {
            this.commentDate = jsonObject.getString("datetime");
        }
        if(jsonObject.has("body"))
        {
            this.commentBody = jsonObject.getString("body");
        }

        // The reply list is always created, so it is empty rather than null when there are no
        // replies.
        this.mDiscussionCommentItems = new ArrayList<DiscussionCommentItem>();
        JSONArray commentArray = jsonObject.optJSONArray("comments");
        if (commentArray != null && commentArray.length() > 0) {
            for (int i = 0 ; i < commentArray.length(); i++) {
                // optJSONObject returns null for entries that are not objects, so those entries
                // are skipped instead of failing the parse.
                JSONObject commentItem = commentArray.optJSONObject(i);
                if (commentItem != null) {
                    // Each reply parses its own comments array, so the depth of the tree follows
                    // the nesting in the JSON.
                    this.mDiscussionCommentItems.add(new DiscussionCommentItem(commentItem));
                }
            }
        }
    }

    public void setAuthorName(String authorName)
    {
        this.authorName = authorName;
    }

    public String getAuthorName()
    {
        return this.authorName;
    }

    public void setAuthorImage(String authorImage)
    {
        this.authorImage = authorImage;
    }

    public String getAuthorImage()
    {
        return this.authorImage;
    }

    public void setCommentDate(String commentDate)
    {
        this.commentDate = commentDate;
    }

    public String getCommentDate()
    {
        return this.commentDate;
    }

    public void setCommentBody(String commentBody)
    {
        this.commentBody = commentBody;
    }

    public String getCommentBody()
    {
        return this.commentBody;
    }

    public String getId() {
        return this.id;
    }
}
