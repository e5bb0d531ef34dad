/*
 * Gson target for the reply to a posted discussion, keeping only its "_id".
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostDiscussionResult implements Serializable {

    @SerializedName("_id")
    public String id;
}
