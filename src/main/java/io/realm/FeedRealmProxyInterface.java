/*
 * Declares the accessor contract for a feed entry's stored fields. Each of the 31 fields has a
 * realmGet$ reader and a realmSet$ writer of the same type, so implementers must supply all 62
 * methods. Readers come first and writers second, each group in alphabetical order by field name;
 * keeping that order makes it easy to check that a new field got both halves.
 */
package io.realm;

public interface FeedRealmProxyInterface {
    String realmGet$category();

    String realmGet$contentId();

    /**
     * The date is a primitive long, so it can never be null, while dateString is a separate String
     * field, and nothing in this interface keeps the two in step.
     */
    long realmGet$date();

    String realmGet$dateString();

    String realmGet$discussionId();

    int realmGet$duration();

    String realmGet$extraContentType();

    boolean realmGet$extraInserts();

    boolean realmGet$extraSponsored();

    /**
     * The html body is a raw byte array rather than a String, so callers choose how to decode it
     * into text.
     */
    byte[] realmGet$html();

    int realmGet$imageHeight();

    int realmGet$imageWidth();

    int realmGet$index();

    String realmGet$itemType();

    boolean realmGet$openBrowser();

    int realmGet$popularity();

    /**
     * saved and viewed are int rather than boolean, so they can hold more than two states.
     */
    int realmGet$saved();

    String realmGet$sourceId();

    String realmGet$sourceImage();

    String realmGet$sourceName();

    String realmGet$sourceUrl();

    String realmGet$summary();

    String realmGet$thumbnailMultiUrl();

    String realmGet$thumbnailUrl();

    String realmGet$title();

    String realmGet$url();

    String realmGet$videoId();

    String realmGet$videoSource();

    String realmGet$videoType();

    int realmGet$viewed();

    boolean realmGet$webViewDefault();

    /**
     * Each writer takes exactly the type its matching reader returns, so changing one side of a
     * pair without the other breaks the contract.
     */
    void realmSet$category(String category);

    void realmSet$contentId(String contentId);

    void realmSet$date(long date);

    void realmSet$dateString(String dateString);

    void realmSet$discussionId(String discussionId);

    void realmSet$duration(int duration);

    void realmSet$extraContentType(String extraContentType);

    void realmSet$extraInserts(boolean extraInserts);

    void realmSet$extraSponsored(boolean extraSponsored);

    void realmSet$html(byte[] html);

    void realmSet$imageHeight(int imageHeight);

    void realmSet$imageWidth(int imageWidth);

    void realmSet$index(int index);

    void realmSet$itemType(String itemType);

    void realmSet$openBrowser(boolean openBrowser);

    void realmSet$popularity(int popularity);

    void realmSet$saved(int saved);

    void realmSet$sourceId(String sourceId);

    void realmSet$sourceImage(String sourceImage);

    void realmSet$sourceName(String sourceName);

    void realmSet$sourceUrl(String sourceUrl);

    void realmSet$summary(String summary);

    void realmSet$thumbnailMultiUrl(String thumbnailMultiUrl);

    void realmSet$thumbnailUrl(String thumbnailUrl);

    void realmSet$title(String title);

    void realmSet$url(String url);

    void realmSet$videoId(String videoId);

    void realmSet$videoSource(String videoSource);

    void realmSet$videoType(String videoType);

    void realmSet$viewed(int viewed);

    void realmSet$webViewDefault(boolean webViewDefault);
}
