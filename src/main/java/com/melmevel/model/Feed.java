/*
 * Models one feed item as a Realm object that is also Serializable. It can be filled from an
 * Android Bundle, a string Map or a JSONObject, and the static factory fromExtraJSON reads
 * campaign and insert entries. The Bundle and Map constructors read the same keys and differ only
 * in how they look values up. The JSON constructor reads a different key set and stops early for
 * place items. Fields marked @Ignore live only in memory, while the rest form the stored row keyed
 * by contentId. fromExtraJSON builds nested Feed lists through the JSON constructor for list-type
 * entries.
 */
package com.melmevel.model;

import android.os.Bundle;
import android.util.Log;

import com.melmevel.utils.FeedTypeEnum;
import com.melmevel.utils.TimeUtils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class Feed extends RealmObject implements Serializable {

    private static final String TAG = "Feed";

    @Ignore
    private String titleColor;
    @Ignore
    private String descriptionColor;
    @Ignore
    private boolean coverFlag = false;
    /**
     * The engagement counters come from the clicks, shares, favorites and replies_count keys; zero
     * is both the default and a valid count, so an absent key cannot be told apart from a real
     * zero.
     */
    @Ignore
    private int clickCnt = 0;
    @Ignore
    private int shareCnt = 0;
    @Ignore
    private int favCnt = 0;

    /**
     * repliesCnt is written only by the JSON constructor, since this class offers a getter but no
     * setter for it.
     */
    @Ignore
    private int repliesCnt = 0;
    /**
     * rank starts at 1 and changes only through setRank; no parser here reads it.
     */
    @Ignore
    private int rank = 1;
    @Ignore
    private int extraSize = 0;
    @Ignore
    private String extraPreviewUrl;
    @Ignore
    private String extraCampaignId;

    private boolean webViewDefault = false;
    private boolean openBrowser = false;
    private boolean extraSponsored = false;
    private boolean extraInserts = false;

    /**
     * No setter exists for this field, so getImageLoadingSizeType returns 1 for every instance.
     */
    @Deprecated
    @Ignore
    private int imageLoadingSizeType = 1;

    /**
     * imageShouldFuzz defaults to true and is changed only by setImageShouldFuzz.
     */
    @Ignore
    private boolean imageShouldFuzz = true;

    @PrimaryKey
    @Required
    private String contentId;

    @Ignore
    private String extraDateStart;
    @Ignore
    private String extraDateEnd;
    @Ignore
    private String extraActionType;
    @Ignore
    private String extraActionSection;
    @Ignore
    private int extraPagePosition;
    /**
     * extraContentType is the only extra* string that is persisted; fromExtraJSON also copies it
     * onto each child of a content list.
     */
    private String extraContentType;
    @Ignore
    private String extraInsertTitle;
    @Ignore
    private String extraIcon;
    @Ignore
    private String extraBody;
    @Ignore
    private int extraCommentsCount;
    @Ignore
    private DiscussionCommentItem extraComment;
    @Ignore
    private String extraActionUnlock;
    @Ignore
    private String extraActionInvite;
    @Ignore
    private int extraPremiumExpiration;
    /**
     * The image lists stay null until fromExtraJSON finds images_landscape or images_portrait, so
     * callers must handle null as well as empty.
     */
    @Ignore
    private List<String> extraImagesLandscape = null;
    @Ignore
    private List<String> extraImagesPortrait = null;
    @Ignore
    private String extraCallToAction;
    @Ignore
    private String extraBannerImage;

    /**
     * The nested lists are filled only by fromExtraJSON, and only when item_type matches
     * PLACES_LIST or CONTENT_LIST.
     */
    @Ignore
    private List<Feed> extraContentList;
    @Ignore
    private List<Feed> extraPlaceList;
    private String itemType;
    private String title;
    private String summary;
    private String url;
    private String dateString;
    private String category;
    private String discussionId;
    /**
     * Raw page bytes stored as given; setHtml keeps the caller's array reference rather than
     * copying it.
     */
    private byte[] html;
    private String sourceId;
    private String sourceUrl;
    private String sourceImage;
    private String sourceName;
    private String thumbnailUrl;
    /**
     * thumbnailMultiUrl holds the text form of the JSON "images" array (for example
     * ["a.jpg","b.jpg"]), not a single URL, so readers must parse it back.
     */
    private String thumbnailMultiUrl;
    private int imageWidth;
    private int imageHeight;
    @Ignore
    private String sharingImageUrl;
    private String videoType;
    private String videoId;
    private String videoSource;
    /**
     * date is in milliseconds and is set only by the JSON constructor from "datetime"; the Bundle
     * and Map constructors store dateString alone and leave date at 0.
     */
    private long date;
    private int duration;
    private int viewed;
    private int saved;
    private int popularity;
    private int index;
    /**
     * places is filled only for item_type "place" in the JSON constructor and is not persisted.
     */
    @Ignore
    private Place places;

    /**
     * Realm needs a public no-argument constructor to build instances when reading rows, and
     * fromExtraJSON starts from it too.
     */
    public Feed() {

    }

    /**
     * Reads flat string values from a Bundle; absent keys yield null fields, except for the flags
     * and duration, which get explicit defaults.
     */
    public Feed(Bundle data) {
        contentId = data.getString("id");
        itemType = data.getString("type");
        category = data.getString("category");
        title = data.getString("text");
        url = data.getString("url");
        dateString = data.getString("datetime");
        thumbnailUrl = data.getString("image");
        // The containsKey check leaves discussionId untouched when the key is absent, which is
        // null on a new object.
        if (data.containsKey("discussion")) {
            discussionId = data.getString("discussion");
        }
        sourceUrl = data.getString("embed_url");

        // The flag is true only for the exact lowercase string "true"; "True", "1" or a missing
        // key all give false.
        if (data.containsKey("webview_default")
                && data.getString("webview_default").equals("true")) {
            webViewDefault = true;
        } else {
            webViewDefault = false;
        }

        if (data.containsKey("open_browser")
                && data.getString("open_browser").equals("true")) {
            openBrowser = true;
        } else {
            openBrowser = false;
        }

        videoId = data.getString("videoId");
        videoSource = data.getString("video_source");
        videoType = data.getString("video_type");

        // duration defaults to 0 and is parsed only from a non-empty string: "90" gives 90, while
        // a non-numeric value such as "1:30" makes Integer.parseInt throw NumberFormatException
        // out of the constructor.
        duration = 0;
        String d = data.getString("duration");
        if (d != null && d.length() > 0) {
            duration = Integer.parseInt(data.getString("duration"));
        }

        // Both log lines run on every construction and write the full Bundle contents at debug
        // level.
        Log.d(TAG, "Creating from bundle, web view default=" + webViewDefault);
        Log.d(TAG, "Bundle=" + data.toString());
    }

    /**
     * Mirrors the Bundle constructor key for key, reading from a Map of strings, so both paths
     * must be kept in step when a key is added.
     */
    public Feed(Map<String, String> data) {
        contentId = data.get("id");
        itemType = data.get("type");
        category = data.get("category");
        title = data.get("text");
        url = data.get("url");
        dateString = data.get("datetime");
        thumbnailUrl = data.get("image");
        if (data.containsKey("discussion")) {
            discussionId = data.get("discussion");
        }
        sourceUrl = data.get("embed_url");

        // As with the Bundle path, only the exact value "true" sets the flag; everything else,
        // including absence, clears it.
        if (data.containsKey("webview_default")
                && data.get("webview_default").equals("true")) {
            webViewDefault = true;
        } else {
            webViewDefault = false;
        }

        if (data.containsKey("open_browser")
                && data.get("open_browser")
                .equals("true")) {
            openBrowser = true;
        } else {
            openBrowser = false;
        }

        videoId = data.get("videoId");
        videoSource = data.get("video_source");
        videoType = data.get("video_type");

        // The same duration rule applies as for the Bundle: empty or null gives 0, and any other
        // text must parse as an int.
        duration = 0;
        String d = data.get("duration");
        if (d != null && d.length() > 0) {
            duration = Integer.parseInt(data.get("duration"));
        }

        Log.d(TAG, "Creating from bundle, web view default=" + webViewDefault);
        Log.d(TAG, "Bundle=" + data.toString());
    }

    /**
     * Each field is assigned only when its key is present, so absent keys keep the Java defaults
     * (null, 0, false) or the initialisers declared above. A present key holding the wrong type
     * makes getString, getInt or getBoolean throw JSONException.
     */
    public Feed(JSONObject json) throws JSONException {
        if (json.has("id")) {
            this.contentId = json.getString("id");
        }

        if (json.has("title")) {
            this.title = json.getString("title");
        }

        if (json.has("summary")) {
            this.summary = json.getString("summary");
        }

        // item_type is read before most other keys because it can replace the summary or end
        // construction early.
        if (json.has("item_type")) {
            this.itemType = json.getString("item_type");
            if (this.itemType != null && this.itemType.equals("discussion")) {
                // For discussions the summary is replaced by "message" even when "summary" was
                // already read; getString throws JSONException if "message" is missing.
                this.summary = json.getString("message");
            }
            if (this.itemType != null && this.itemType.equals("place")) {
                // A place item hands the whole JSON to Place and returns at once, so url, date,
                // images, source, video and counter fields all stay unset for places.
                this.places = new Place(json);
                return;
            }
        }

        if (json.has("url")) {
            this.url = json.getString("url");
        }

        if (json.has("datetime")) {
            this.dateString = json.getString("datetime");
            // dateString keeps the original text, while date receives the value from
            // TimeUtils.dateStringToMilliseconds; both are set together here.
            if (this.dateString != null) {
                this.date = TimeUtils.dateStringToMilliseconds(this.dateString);
            }
        }

        if (json.has("category")) {
            this.category = json.getString("category");
        }

        if (json.has("discussion")) {
            this.discussionId = json.getString("discussion");
        }

        if (json.has("image_width")) {
            this.imageWidth = json.getInt("image_width");
        }

        if (json.has("image_height")) {
            this.imageHeight = json.getInt("image_height");
        }

        // An empty "images" array is skipped, so thumbnailMultiUrl stays null rather than holding
        // "[]".
        if (json.has("images") && json.getJSONArray("images").length() > 0) {
            JSONArray imgArray = json.getJSONArray("images");
            this.thumbnailMultiUrl = imgArray.toString();
        }

        // "image" takes precedence; "big_cover" is used only when "image" is absent.
        if (json.has("image")) {
            this.thumbnailUrl = json.getString("image");
        } else if (json.has("big_cover")) {
            this.thumbnailUrl = json.getString("big_cover");
        }

        if (json.has("source_id")) {
            this.sourceId = json.getString("source_id");
        }

        if (json.has("source_url")) {
            this.sourceUrl = json.getString("source_url");
        }

        if (json.has("source_image")) {
            this.sourceImage = json.getString("source_image");
        }

        if (json.has("source_name")) {
            this.sourceName = json.getString("source_name");
        }

        if (json.has("video_id")) {
            this.videoId = json.getString("video_id");
        }

        if (json.has("video_type")) {
            this.videoType = json.getString("video_type");
        }

        if (json.has("video_source")) {
            this.videoSource = json.getString("video_source");
        }

        // getInt also accepts numeric strings such as "45", but throws JSONException for
        // non-numeric text.
        if (json.has("duration")) {
            this.duration = json.getInt("duration");
        }

        if (json.has("favorites")) {
            this.favCnt = json.getInt("favorites");
        }

        if (json.has("clicks")) {
            this.clickCnt = json.getInt("clicks");
        }

        if (json.has("shares")) {
            this.shareCnt = json.getInt("shares");
        }

        if (json.has("replies_count")) {
            this.repliesCnt = json.getInt("replies_count");
        }

        // Unlike the Bundle and Map paths, getBoolean here accepts a JSON boolean or the strings
        // "true"/"false" in any case, and throws on anything else.
        if (json.has("webview_default")) {
            this.webViewDefault = json.getBoolean("webview_default");
        }

        if (json.has("open_browser")) {
            this.openBrowser = json.getBoolean("open_browser");
        }
    }

    public boolean getCoverFlag() {
        return coverFlag;
    }

    public void setCoverFlag(boolean flag) {
        this.coverFlag = flag;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String title_color) {
        this.titleColor = title_color;
    }

    public String getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionColor(String description_color) {
        this.descriptionColor = description_color;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String item_type) {
        this.itemType = item_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String ds) {
        this.dateString = ds;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public byte[] getHtml() {
        return html;
    }

    public void setHtml(byte[] arr) {
        html = arr;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailMultiUrl() {
        return thumbnailMultiUrl;
    }

    public void setThumbnailMultiUrl(String thumbnailMultiUrl) {
        this.thumbnailMultiUrl = thumbnailMultiUrl;
    }

    public String getSharingImageUrl() {
        return sharingImageUrl;
    }

    public void setSharingImageUrl(String sharingImageUrl) {
        this.sharingImageUrl = sharingImageUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceImage() {
        return sourceImage;
    }

    public void setSourceImage(String sourceImage) {
        this.sourceImage = sourceImage;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String vid) {
        this.videoId = vid;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String src) {
        this.videoSource = src;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlaces(Place places) {
        this.places = places;
    }

    public Place getPlaces() {
        return places;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int flag) {
        viewed = flag;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int flag) {
        saved = flag;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int idx) {
        index = idx;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getFavCnt() {
        return favCnt;
    }

    public void setFavCnt(int cnt) {
        favCnt = cnt;
    }

    public void setClickCnt(int cnt) {
        clickCnt = cnt;
    }

    public int getClickCnt() {
        return clickCnt;
    }

    public void setShareCnt(int cnt) {
        shareCnt = cnt;
    }

    public int getShareCnt() {
        return shareCnt;
    }

    public int getRepliesCnt() {
        return repliesCnt;
    }

    public boolean isWebViewDefault() {
        return webViewDefault;
    }

    public void setWebViewDefault(boolean webViewDefault) {
        this.webViewDefault = webViewDefault;
    }

    public void setOpenBrowser(boolean openBrowser) {
        this.openBrowser = openBrowser;
    }

    public boolean isOpenBrowser() {
        return openBrowser;
    }

    /**
     * Kept only for callers still using it; it always yields 1 because the field has no writer.
     */
    @Deprecated
    public int getImageLoadingSizeType() {
        return imageLoadingSizeType;
    }

    public boolean getImageShouldFuzz() {
        return imageShouldFuzz;
    }

    public void setImageShouldFuzz(boolean imageShouldFuzz) {
        this.imageShouldFuzz = imageShouldFuzz;
    }

    public String getExtraDateStart() {
        return extraDateStart;
    }

    public void setExtraDateStart(String ds) {
        this.extraDateStart = ds;
    }

    public String getExtraDateEnd() {
        return extraDateEnd;
    }

    public void setExtraDateEnd(String ds) {
        this.extraDateEnd = ds;
    }

    public String getExtraActionType() {
        return extraActionType;
    }

    public void setExtraActionType(String type) {
        this.extraActionType = type;
    }

    public String getExtraActionSection() {
        return extraActionSection;
    }

    public void setExtraActionSection(String sectionId) {
        this.extraActionSection = sectionId;
    }

    public int getExtraPagePosition() {
        return extraPagePosition;
    }

    public void setExtraPagePosition(int position) {
        this.extraPagePosition = position;
    }

    public void setExtraSponsored(boolean sponsored) {
        this.extraSponsored = sponsored;
    }

    public boolean getExtraSponsored() {
        return extraSponsored;
    }

    public void setExtraInserts(boolean inserts) {
        this.extraInserts = inserts;
    }

    public boolean getExtraInserts() {
        return extraInserts;
    }

    public void setExtraContentType(String type) {
        this.extraContentType = type;
    }

    public String getExtraContentType() {
        return extraContentType;
    }

    public void setExtraInsertTitle(String title) {
        this.extraInsertTitle = title;
    }

    public String getExtraInsertTitle() {
        return extraInsertTitle;
    }

    public String getExtraCampaignId() {
        return extraCampaignId;
    }

    public void setExtraCampaignId(String extraCampaignId) {
        this.extraCampaignId = extraCampaignId;
    }

    public String getExtraPreviewUrl() {
        return extraPreviewUrl;
    }

    public void setExtraPreviewUrl(String previewUrl) {
        this.extraPreviewUrl = previewUrl;
    }

    public int getExtraSize() {
        return extraSize;
    }

    public void setExtraSize(int size) {
        this.extraSize = size;
    }

    public String getExtraIcon() {
        return extraIcon;
    }

    public void setExtraIcon(String icon) {
        this.extraIcon = icon;
    }

    public List<Feed> getExtraContentList() {
        return extraContentList;
    }

    public void setExtraContentList(List<Feed> contentList) {
        this.extraContentList = contentList;
    }

    public List<Feed> getExtraPlaceList() {
        return extraPlaceList;
    }

    public void setExtraPlaceList(List<Feed> placeList) {
        this.extraPlaceList = placeList;
    }

    public String getExtraBody() {
        return extraBody;
    }

    public void setExtraBody(String extraBody) {
        this.extraBody = extraBody;
    }

    public int getExtraCommentsCount() {
        return extraCommentsCount;
    }

    public void setExtraCommentsCount(int count) {
        this.extraCommentsCount = count;
    }

    public void setExtraComment(DiscussionCommentItem comment) {
        this.extraComment = comment;
    }

    public DiscussionCommentItem getExtraComment() {
        return extraComment;
    }

    public void setExtraActionUnlock(String unlock) {
        this.extraActionUnlock = unlock;
    }

    public String getExtraActionUnlock() {
        return extraActionUnlock;
    }

    public void setExtraActionInvite(String invite) {
        this.extraActionInvite = invite;
    }

    public String getExtraActionInvite() {
        return extraActionInvite;
    }

    public void setExtraPremiumExpiration(int months_left) {
        this.extraPremiumExpiration = months_left;
    }

    public int getExtraPremiumExpiration() {
        return extraPremiumExpiration;
    }

    public List<String> getExtraImagesLandscape() {
        return extraImagesLandscape;
    }

    public void setExtraImagesLandscape(List<String> extraImages) {
        this.extraImagesLandscape = extraImages;
    }

    public List<String> getExtraImagesPortrait() {
        return extraImagesPortrait;
    }

    public void setExtraImagesPortrait(List<String> extraImages) {
        this.extraImagesPortrait = extraImages;
    }

    public String getExtraCallToAction() {
        return extraCallToAction;
    }

    public void setExtraCallToAction(String extraCallToAction) {
        this.extraCallToAction = extraCallToAction;
    }

    public String getExtraBannerImage() {
        return extraBannerImage;
    }

    public void setExtraBannerImage(String extraBannerImage) {
        this.extraBannerImage = extraBannerImage;
    }

    /**
     * Builds a Feed from a campaign or insert entry, which uses different key names from the plain
     * JSON constructor (content_id rather than id, pinned_position, action_*). It starts from the
     * no-arg constructor, so unset fields keep their declared defaults. For list types it builds
     * child Feeds through the JSON constructor.
     */
    public static Feed fromExtraJSON(JSONObject json) throws JSONException {
        Feed item = new Feed();

        // "_id" wins over "product_id"; when neither key is present the campaign id stays null,
        // and the list branches below then pass null on to their children.
        if (json.has("_id")) {
            item.setExtraCampaignId(json.getString("_id"));
        } else if (json.has("product_id")) {
            item.setExtraCampaignId(json.getString("product_id"));
        }
        if (json.has("content_id")) {
            item.setContentId(json.getString("content_id"));
        }
        if (json.has("title")) {
            item.setTitle(json.getString("title"));
        }
        // Every item_type is stored, but only the NEWS and VIDEO types are additionally marked
        // sponsored.
        if (json.has("item_type")) {
            String type = json.getString("item_type");
            if (FeedTypeEnum.NEWS.getType().equals(type)) {
                item.setItemType(type);
                item.setExtraSponsored(true);
            } else if (FeedTypeEnum.VIDEO.getType().equals(type)) {
                item.setItemType(type);
                item.setExtraSponsored(true);
            } else {
                item.setItemType(type);
            }
        }
        // "summary" is preferred, and "description" fills the same field only when "summary" is
        // absent.
        if (json.has("summary")) {
            item.setSummary(json.getString("summary"));
        } else if (json.has("description")) {
            item.setSummary(json.getString("description"));
        }
        if (json.has("url")) {
            item.setUrl(json.getString("url"));
        }
        if (json.has("date_start")) {
            item.setExtraDateStart(json.getString("date_start"));
        }
        if (json.has("date_end")) {
            item.setExtraDateEnd(json.getString("date_end"));
        }
        if (json.has("pinned_position")) {
            item.setExtraPagePosition(json.getInt("pinned_position"));
        }
        if (json.has("image")) {
            item.setThumbnailUrl(json.getString("image"));
        }
        // This runs after the "image" check, so when both keys exist the icon overwrites the
        // thumbnail taken from "image".
        if (json.has("icon")) {
            item.setThumbnailUrl(json.getString("icon"));
        }
        if (json.has("sharing_image")) {
            item.setSharingImageUrl(json.getString("sharing_image"));
        }
        // Each array element is read with getString, so an entry that is not a string is converted
        // to text; a non-array value makes getJSONArray throw.
        if (json.has("images_landscape")) {
            JSONArray array = json.getJSONArray("images_landscape");
            List<String> images = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                images.add(array.getString(i));
            }
            item.setExtraImagesLandscape(images);
        }
        if (json.has("images_portrait")) {
            JSONArray array = json.getJSONArray("images_portrait");
            List<String> images = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                images.add(array.getString(i));
            }
            item.setExtraImagesPortrait(images);
        }
        // "icon" is read a second time to fill extraIcon, so an icon key ends up in both
        // thumbnailUrl and extraIcon.
        if (json.has("icon")) {
            item.setExtraIcon(json.getString("icon"));
        }
        if (json.has("action_type")) {
            item.setExtraActionType(json.getString("action_type"));
        }
        if (json.has("action_section")) {
            item.setExtraActionSection(json.getString("action_section"));
        }
        if (json.has("source_name")) {
            item.setSourceName(json.getString("source_name"));
        }
        if (json.has("source_url")) {
            item.setSourceUrl(json.getString("source_url"));
        }
        if (json.has("video_id")) {
            item.setVideoId(json.getString("video_id"));
        }
        if (json.has("body")) {
            item.setExtraBody(json.getString("body"));
        }
        if (json.has("comments_count")) {
            item.setExtraCommentsCount(json.getInt("comments_count"));
        }
        // Only the first comment of the array is kept; an empty or non-array "comments" value
        // leaves extraComment null.
        if (json.has("comments")) {
            JSONArray jsonArray = json.optJSONArray("comments");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                DiscussionCommentItem discussionCommentItem = new DiscussionCommentItem(jsonObject);
                item.setExtraComment(discussionCommentItem);
            }
        }
        // category is filled from "category_id" here, whereas the other constructors read
        // "category".
        if (json.has("category_id")) {
            item.setCategory(json.getString("category_id"));
        }
        if (json.has("content_type")) {
            item.setExtraContentType(json.getString("content_type"));
        }
        // "items" is interpreted only when item_type was already read as PLACES_LIST or
        // CONTENT_LIST; for any other type the array is ignored. The check depends on item_type
        // being parsed earlier in this method.
        if (json.has("items")) {
            JSONArray array = json.getJSONArray("items");
            // Each place child is parsed with the JSON constructor and tagged with the parent's
            // campaign id, null included.
            if (FeedTypeEnum.PLACES_LIST.getType().equals(item.getItemType())) {
                List<Feed> placeList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Feed feed = new Feed(array.getJSONObject(i));
                    feed.setExtraCampaignId(item.getExtraCampaignId());
                    placeList.add(feed);
                }
                item.setExtraPlaceList(placeList);
            } else if (FeedTypeEnum.CONTENT_LIST.getType().equals(item.getItemType())) {
                List<Feed> contentList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Feed feed = new Feed(array.getJSONObject(i));
                    feed.setExtraInserts(true);
                    feed.setExtraInsertTitle(item.getTitle());
                    // This reads content_type from the parent JSON with getString, so a
                    // CONTENT_LIST entry without "content_type" throws JSONException here, on the
                    // first child.
                    feed.setExtraContentType(json.getString("content_type"));
                    // Here the campaign id is copied only when it is non-null, unlike the place
                    // branch and the moreFeeds loop below.
                    if (item.getExtraCampaignId() != null) {
                        feed.setExtraCampaignId(item.getExtraCampaignId());
                    }
                    Feed nextFeed;
                    if (i + 1 < array.length()) {
                        nextFeed = new Feed(array.getJSONObject(i + 1));
                    } else {
                        nextFeed = new Feed(array.getJSONObject(0));
                    }

                    nextFeed.setExtraInsertTitle(item.getTitle());
                    // Every child receives freshly parsed copies of all items, not shared objects.
                    // With 3 items that means 3 lists of 3, so 9 extra Feed objects are built
                    // alongside the 3 children, and the work grows with the square of the list
                    // length.
                    List<Feed> moreFeeds = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        Feed moreFeed = new Feed(array.getJSONObject(j));
                        moreFeed.setExtraCampaignId(item.getExtraCampaignId());
                        moreFeed.setExtraInsertTitle(item.getTitle());
                        moreFeeds.add(moreFeed);
                    }
                    feed.setExtraContentList(moreFeeds);
                    contentList.add(feed);
                }
                item.setExtraContentList(contentList);
            }
        }

        if (json.has("title_color")) {
            item.setTitleColor(json.getString("title_color"));
        }
        if (json.has("description_color")) {
            item.setDescriptionColor(json.getString("description_color"));
        }
        // "action_subscribe" is stored under the unlock action field.
        if (json.has("action_subscribe")) {
            item.setExtraActionUnlock(json.getString("action_subscribe"));
        }
        if (json.has("action_invite")) {
            item.setExtraActionInvite(json.getString("action_invite"));
        }
        // months_left is stored as-is as the premium expiration count.
        if (json.has("months_left")) {
            item.setExtraPremiumExpiration(json.getInt("months_left"));
        }
        if (json.has("clicks")) {
            int clickCnt = json.getInt("clicks");
            item.setClickCnt(clickCnt);
        }
        if (json.has("shares")) {
            int shareCnt = json.getInt("shares");
            item.setShareCnt(shareCnt);
        }
        // As in the JSON constructor, getBoolean accepts real booleans or "true"/"false" strings
        // and throws on other values.
        if (json.has("webview_default")) {
            boolean webViewDefault = json.getBoolean("webview_default");
            item.setWebViewDefault(webViewDefault);
        }
        if (json.has("open_browser")) {
            boolean openBrowser = json.getBoolean("open_browser");
            item.setOpenBrowser(openBrowser);
        }
        if (json.has("preview_url")) {
            // optString is used after has(), so a present non-string value is converted to its
            // text form instead of throwing.
            String previewUrl = json.optString("preview_url");
            item.setExtraPreviewUrl(previewUrl);
        }
        // "size" must be numeric; getInt throws JSONException otherwise, which aborts the whole
        // factory call.
        if (json.has("size")) {
            int size = json.getInt("size");
            item.setExtraSize(size);
        }
        if (json.has("cta")) {
            String cta = json.optString("cta");
            item.setExtraCallToAction(cta);
        }
        if (json.has("banner_image")) {
            String banner = json.optString("banner_image");
            item.setExtraBannerImage(banner);
        }
        // The returned item has not been written to Realm; storing it is up to the caller, and its
        // @Ignore fields will not be kept.
        return item;
    }
}
