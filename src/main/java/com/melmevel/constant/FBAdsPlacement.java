/*
 * Holds the placement id strings used to request banner, interstitial, content, feed and
 * discussion-feed ads, each a public constant read by other classes.
 */
package com.melmevel.constant;

public class FBAdsPlacement {
  // Banner and Interstitial
  public static final String SPOT_NEWS_BANNER_AD = "YOUR_BANNER_PLACEMENT_ID";
  public static final String SPOT_NEWS_INTERSTITIAL = "YOUR_INTERSTITIAL_PLACEMENT_ID";
  // Feed and Content
  public static final String SPOT_NEWS_CONTENT = "YOUR_CONTENT_PLACEMENT_ID";
  public static final String SPOT_NEWS_FEED = "YOUR_FEED_PLACEMENT_ID";
  // Discussion Feed
  public static final String SPOT_NEWS_DISCUSSION_FEED = "YOUR_DISCUSSION_FEED_PLACEMENT_ID";

}
