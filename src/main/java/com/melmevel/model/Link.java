package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A link attached to a discussion, comment or reply.
 */
public class Link implements Serializable {

    @SerializedName("url")
    public String url;
}
