/*
 * Builds a Serializable snapshot of one Feed's display and action values by copying them in the
 * constructor. Reassigning the Feed's fields later does not change this copy.
 */
package com.melmevel.model;

import java.io.Serializable;

public class SpotInterstitial implements Serializable{

    /**
     * The constructor does not assign format, so it stays null unless set directly.
     */
    public String format;
    public String actionType;
    public String title;
    public String summary;
    public String cta;
    public String url;
    public String icon;
    public String banner;
    public boolean webviewDefault;
    public boolean openBrowser;

    public SpotInterstitial(Feed feed) {
        this.actionType = feed.getExtraActionType();
        this.title = feed.getTitle();
        this.summary = feed.getSummary();
        this.cta = feed.getExtraCallToAction();
        this.url = feed.getUrl();
        this.icon = feed.getThumbnailUrl();
        this.banner = feed.getExtraBannerImage();
        webviewDefault = feed.isWebViewDefault();
        openBrowser = feed.isOpenBrowser();
    }
}
