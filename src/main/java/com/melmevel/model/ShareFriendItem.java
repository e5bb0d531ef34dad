/*
 * A mutable row for the share lists, filled through setters, with fields starting as null, 0 or
 * false. A click on a non-header row toggles selected and adds the item to the fragment's selected
 * list or removes it.
 */
package com.melmevel.model;

/**
 * A friend or contact in the share lists. An item with a header is a section header row.
 */
public class ShareFriendItem {

    private String id;
    private String name;
    private String email;
    private String phoneNumber;
    /**
     * Stays 0 until setPhotoId is called.
     */
    private long photoId;
    private String photoType;
    private String pictureUrl;
    /**
     * Non-null marks a header row; ShareBySmsFragmentFriendClickListener ignores clicks on such
     * rows.
     */
    private String header;
    /**
     * Flipped by the click listener. equals is not overridden, so removing the item from the
     * selected list matches this exact instance.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
