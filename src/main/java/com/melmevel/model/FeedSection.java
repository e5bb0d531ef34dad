/*
 * A Serializable value for a section, with its id, names, image and two subscription flags.
 * Because equals and hashCode read only the id, a HashSet keeps one entry per id, and contains
 * finds a section whatever its names or flags.
 */
package com.melmevel.model;

import java.io.Serializable;

/**
 * A news section of the current channel. Two sections are equal when their ids are equal.
 */
public class FeedSection implements Serializable {

    private String id;
    private String name;
    private String displayName;
    private String image;
    private boolean subscribe;
    private boolean forceSubscribe;

    /**
     * forceSubscribe defaults to false; image stays null and subscribe false until their setters
     * run.
     */
    public FeedSection(String id, String name, String displayName) {
        this(id, name, displayName, false);
    }

    public FeedSection(String id, String name, String displayName, boolean forceSubscribe) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.forceSubscribe = forceSubscribe;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isForceSubscribe() {
        return forceSubscribe;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeedSection)) return false;
        // Two null ids count as equal, so sections built with a null id compare equal to each
        // other.
        String otherId = ((FeedSection) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Zero for a null id keeps hashCode consistent with equals.
        return id == null ? 0 : id.hashCode();
    }
}
