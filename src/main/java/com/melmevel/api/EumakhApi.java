/*
 * Builds query URLs for a JSON news API and fetches them through EumakhHttp. Each instance holds
 * its request state in protected fields (mode, filter, time, offset, limit, page, dates and
 * flags). The chained setters, or subclasses such as FeedProvider, fill these fields before a
 * fetch, and createUrl reads them together with settings and account values to assemble the query
 * string. The state stays on the instance, so a value set for one request carries into later
 * requests on the same object unless it is reset. getGrantedAccess and getTopSharedDays build
 * their own URLs and ignore that state.
 */
package com.melmevel.api;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.FeatureUtils;
import com.melmevel.utils.FeedModeEnum;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EumakhApi {
    /**
     * Path under API_URL used by getTopSharedDays, which appends "/popular" to it.
     */
    private static final String TOP_SHARED_YESTERDAY_ENDPOINT = "feed/yesterday";
    /**
     * FILTER value that adds the user's email to feed requests and, in popular mode, switches on
     * grouped paging.
     */
    protected String TOP_STORIES = "top-stories";

    /**
     * In popular mode no mode parameter is sent, while the "all" time and filter values are still
     * written into every createUrl query.
     */
    protected String MODE = "popular";
    protected String TIME = "all";
    protected String FILTER = "all";
    /**
     * A zero offset or limit leaves that parameter out of the URL; only positive values are sent.
     */
    protected int OFFSET = 0;
    protected int LIMIT = 0;
    /**
     * Page number, sent only on feed requests that use popular mode with the top-stories filter.
     */
    protected int PAGE_INDEX = 0;


    /**
     * Endpoint paths are joined straight onto this value with no separator added.
     */
    public String API_URL;
    public String API_KEY;
    private static final String TAG = "EumakhApi";

    /**
     * Stays null when no context is given, and createUrl passes it unchanged to SettingsUtils,
     * UserAccount and FeatureUtils.
     */
    private Context context;

    public EumakhApi() {
        API_URL = EumakhApplication.getApiEndpoint();
        API_KEY = EumakhApplication.getContext().getResources().getString(R.string.api_key);
    }

    /**
     * Takes endpoint and key from the given context when there is one; otherwise it falls back to
     * the application context, as the no-argument constructor does.
     */
    public EumakhApi(@Nullable Context context) {
        if(context != null) {
            this.context = context;
            API_URL = EumakhApplication.getApiEndpoint(context);
            API_KEY = context.getString(R.string.api_key);
        }
        else {
            API_URL = EumakhApplication.getApiEndpoint();
            API_KEY = EumakhApplication.getContext().getResources().getString(R.string.api_key);
        }
    }

    /**
     * Returns this so the call can be chained with the other setters.
     */
    public EumakhApi setApiKey(String key) {
        API_KEY = key;
        return this;
    }

    public String createBaseUrl(String endPoint) {
        return API_URL + endPoint;
    }

    /**
     * When set, it is sent URL-encoded as the url parameter.
     */
    protected String newsUrl = null;
    /**
     * Sent as the var parameter on feed requests when it is not null.
     */
    protected String FEED_VARIATION;

    protected String MIN_DATE = "";
    protected String MAX_DATE = "";

    protected String DURATION = "all";
    protected boolean SUBTITLES = false;
    protected boolean CLEAR_CACHE = false;
    protected int pageNum = 0;
    /**
     * Sent unencoded as categories on feed requests when it is not empty.
     */
    protected String SELECTED_CATEGORIES = null;
    protected boolean GET_EXTRAS = true;
    protected boolean RETURN_HTML = false;
    /**
     * Sent as recommended_sections only when it is longer than five characters.
     */
    protected String SUGGEST_SUBSCRIBE = "";

    /**
     * Reads the lower-cased channel and the content language from SettingsUtils on every call, so
     * a settings change applies to the next request.
     */
    private URL createUrl(String endPoint) throws MalformedURLException {
        String prefAppChannel = SettingsUtils.getInstance(context).getPrefAppChannel().toLowerCase();
        String currentContentLanguage = SettingsUtils.getInstance(context).getCurrentContentLanguage();
        return createUrl(endPoint, prefAppChannel, currentContentLanguage);
    }

    /**
     * Assembles the query in a fixed order. First come key, channel, filter and time. Optional
     * parameters follow only when they differ from their defaults, then the feed-only parameters
     * when endPoint is exactly "feed", and last the version and platform. Example: with the
     * defaults, endpoint "images" and channel "news", the URL is API_URL +
     * "images?api_key=KEY&channel=news&filter=all&time=all", then the app version when it is
     * known, then "&app_platform=android". Only newsUrl and the email are encoded here.
     */
    private URL createUrl(String endPoint, String prefAppChannel, String currentContentLanguage) throws MalformedURLException {
        String newsApi = API_URL + endPoint
                + "?"
                + "api_key=" + API_KEY
                + "&channel=" + prefAppChannel
                + "&filter=" + FILTER
                + "&time=" + TIME;
        // Any mode other than popular is sent exactly as given.
        if (!FeedModeEnum.POPULAR.getString().equals(MODE)) {
            newsApi += "&mode=" + MODE;
        }

        if (newsUrl != null) {
            try {
                // URLEncoder turns spaces into "+", and the replace changes them to "%20".
                newsApi += "&url=" + URLEncoder.encode(newsUrl, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (OFFSET > 0)
            newsApi += "&offset=" + OFFSET;


        if (MIN_DATE != "") {
            newsApi += "&min_date=" + MIN_DATE;
        }
        if (MAX_DATE != "") {
            newsApi += "&max_date=" + MAX_DATE;
        }

        if (LIMIT > 0)
            newsApi += "&limit=" + LIMIT;

        if (!DURATION.equals("all")) {
            newsApi += "&duration=" + DURATION;
        }

        if (SUBTITLES) {
            newsApi += "&subs=true";
        }
        if (CLEAR_CACHE) {
            newsApi += "&no_caching=1";
        }
        if (RETURN_HTML) {
            newsApi += "&html=1";
        }

        // The exact match means item paths such as "feed/item/..." do not get these parameters.
        if (endPoint.equals("feed")) {
            String email = UserAccount.getInstance(context).getUserEmail();
            if (email != null) {
                if (TOP_STORIES.equals(FILTER)) {
                    try {
                        newsApi += "&email=" + URLEncoder.encode(email, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Latest mode adds the latest type. Popular mode with the top-stories filter adds the
            // page index and grouped_pop. Any other combination adds no type.
            if (FeedModeEnum.LATEST.getString().equals(MODE)) {
                newsApi += "&type=" + FeedModeEnum.LATEST.getString();
            } else if (FeedModeEnum.POPULAR.getString().equals(MODE)) {
                if (TOP_STORIES.equals(FILTER)) {
                    newsApi += "&page=" + PAGE_INDEX + "&type=grouped_pop";
                }
            }


            if (SELECTED_CATEGORIES != null && SELECTED_CATEGORIES.length() > 0) {
                newsApi += "&categories=" + SELECTED_CATEGORIES;
            }


            if (GET_EXTRAS) {
                newsApi += "&extra=1";
            }

            if (FEED_VARIATION != null) {
                newsApi += "&var=" + FEED_VARIATION;
            }

            if (currentContentLanguage != null) {
                newsApi += "&lang=" + currentContentLanguage;
            }

            String featuredPlaceId = UserAccount.getInstance(context).getFeaturedPlaceId();
            if (featuredPlaceId != null) {
                newsApi += "&featured_place_id=" + featuredPlaceId;
            }
        }

        if (SUGGEST_SUBSCRIBE != null && SUGGEST_SUBSCRIBE.length() > 5) {
            newsApi += "&" + "recommended_sections=" + SUGGEST_SUBSCRIBE;
        }

        // The version is left out when FeatureUtils reports "undefined"; the platform parameter is
        // always appended.
        String versionCode = FeatureUtils.getBuildVersionCode(context);
        if (versionCode != "undefined") {
            newsApi += "&app_version=" + versionCode;
        }
        newsApi += "&app_platform=android";
        return new URL(newsApi);

    }

    /**
     * Builds the URL from the current instance state and returns the body parsed by EumakhHttp,
     * which is null when the response was not successful.
     */
    public JSONObject get(String endPoint) throws IOException, JSONException {
        URL url = createUrl(endPoint);
        return EumakhHttp.get(url);
    }


    /**
     * Sends body unchanged to the full url given, adding no key or instance state; a non-success
     * response throws IOException.
     */
    public JSONObject post(String url, String body) throws IOException, JSONException {
        JSONObject jsonObject = EumakhHttp.post(url, body);
        return jsonObject;
    }

    /**
     * Returns result.images, or null when the fetch gave nothing; a missing key throws
     * JSONException.
     */
    public JSONArray getImages() throws IOException, JSONException {
        JSONArray imageList = null;
        JSONObject json = get("images");
        if (json != null) {
            JSONObject result = json.getJSONObject("result");
            imageList = result.getJSONArray("images");
        }
        return imageList;
    }

    public JSONArray getVideos() throws IOException, JSONException {
        // The channel for the path comes from the no-argument SettingsUtils instance, not from
        // this object's context.
        String endPoint = "channel/" + SettingsUtils.getInstance().getPrefAppChannel().toLowerCase();
        JSONArray videoList = null;
        JSONObject json = get(endPoint);
        if (json != null) {
            JSONObject result = json.getJSONObject("result");
            videoList = result.getJSONArray("videos");
        }
        return videoList;
    }

    /**
     * Sets the shared FILTER, which every later createUrl request carries, not only video
     * requests.
     */
    public EumakhApi setVideoFilter(String videoFilter) {
        FILTER = videoFilter;
        return this;
    }

    public EumakhApi setTime(String time) {
        TIME = time;
        return this;

    }

    public EumakhApi setPageIndex(int pages) {
        PAGE_INDEX = pages;
        return this;
    }

    /**
     * Moves on to the next page for the next popular top-stories fetch; the value has no upper
     * bound.
     */
    public EumakhApi nextPageIndex() {
        PAGE_INDEX++;
        return this;
    }

    public EumakhApi setLimit(int limit) {
        LIMIT = limit;
        return this;
    }

    /**
     * While true, every later request from this instance carries no_caching=1.
     */
    public EumakhApi setClearCache(boolean cache) {
        CLEAR_CACHE = cache;
        return this;
    }

    public EumakhApi setDuration(String duration) {
        DURATION = duration;
        return this;
    }

    public EumakhApi setIncludeSubtitles(boolean subtitles) {
        SUBTITLES = subtitles;
        return this;
    }

    public EumakhApi setMode(String mode) {
        MODE = mode;
        return this;
    }


    /**
     * The argument is unboxed, so passing a null Boolean throws NullPointerException.
     */
    public EumakhApi setReturnHtml(Boolean isHtml) {
        this.RETURN_HTML = isHtml;
        return this;
    }


    /**
     * Returns the permission names whose value is true. Example: permissions {"a":true,"b":false}
     * gives ["a"]. It returns null when the response is null or any encoding, URL, network or JSON
     * error occurs, so callers can tell a failure from an empty list.
     */
    public ArrayList<String> getGrantedAccess(String accessId) {
        String url = "";
        ArrayList<String> userAccess = new ArrayList<String>();
        try {
            url = API_URL + "access"
                    + "?api_key=" + URLEncoder.encode(API_KEY, "UTF-8")
                    + "&app=" + URLEncoder.encode(EumakhApplication.getContext().getPackageName(), "UTF-8")
                    + "&email=" + URLEncoder.encode(accessId, "UTF-8");

            JSONObject data = EumakhHttp.get(new URL(url));
            JSONObject permissions = data == null ? null : data.getJSONObject("permissions");
            if (permissions == null) {
                userAccess = null;
            } else {
                Iterator<String> iter = permissions.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // A value that is not a boolean throws JSONException, and then the whole
                    // result becomes null.
                    Boolean value = permissions.getBoolean(key);
                    if (value) {
                        userAccess.add(key);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "The system does not support UTF-8 charset!");
            userAccess = null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "Malformed URL: " + url);
            userAccess = null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Unable to connect to server.");
            userAccess = null;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Unrecognized JSON response from server.");
            userAccess = null;
        }
        return userAccess;
    }

    /**
     * Fetches up to size popular feed items for the current channel and app id, sending duration
     * as the days parameter and adding email and language when they are known. Every exception is
     * printed and gives null, and so does a failed fetch.
     */
    public JSONArray getTopSharedDays(int size, String duration) {
        JSONArray feeds = null;
        try {
            String user = UserAccount.getInstance().getUserEmail();
            String url = API_URL + TOP_SHARED_YESTERDAY_ENDPOINT + "/popular"
                    + "?api_key=" + URLEncoder.encode(API_KEY, "UTF-8")
                    + "&limit=" + size
                    + "&days=" + URLEncoder.encode(duration, "UTF-8")
                    + "&channel=" + URLEncoder.encode(SettingsUtils.getInstance().getPrefAppChannel().toLowerCase(), "UTF-8")
                    + "&app_id=" + URLEncoder.encode(ChannelsDataHelper.getInstance().getAppId(), "UTF-8");

            if (user != null) {
                url += "&email=" + URLEncoder.encode(user, "UTF-8");
            }

            String currentContentLanguage = SettingsUtils.getInstance().getCurrentContentLanguage();
            if (currentContentLanguage != null) {
                url += "&lang=" + URLEncoder.encode(currentContentLanguage, "UTF-8");
            }

            JSONObject responeJson = EumakhHttp.get(new URL(url));
            if (responeJson != null) {
                feeds = responeJson.getJSONObject("result").getJSONArray("feed");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return feeds;
    }
}
