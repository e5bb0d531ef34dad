/*
 * Turns each incoming GCM push into one system notification. onMessage reads the payload's string
 * extras and picks a notification tag from appId, or from channel_id for discussion pushes. It
 * builds the title and text through getNotificationTitle and getNotificationContent, fetches a
 * large icon through the CDN, and for news or video pushes first stores the item through
 * RealmHandler. It then builds an activity back stack chosen by type and item_type and wraps it in
 * one PendingIntent. It clears every shown notification and posts the new one under that tag with
 * id 1. NotificationReceiver later cancels the same tag-and-id pair when a share or settings
 * button is pressed.
 */
package com.melmevel.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.activity.ContentViewActivity;
import com.melmevel.activity.DiscussionBoardActivity;
import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.activity.FeedActivity;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.FeatureUtils;
import com.melmevel.utils.GCMServerUtilities;
import com.melmevel.utils.GCMServiceActionTypeEnum;
import com.melmevel.utils.GCMServiceItemTypeEnum;
import com.melmevel.utils.GCMServiceTypeEnum;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.google.android.gcm.GCMBaseIntentService;

import java.net.URL;
import java.net.URLEncoder;

public class GCMIntentService extends GCMBaseIntentService {

    public static String TAG = "GCMIntentService";
    /**
     * Passed to the base class in the constructor, so this static must hold its final value before
     * the system creates the service.
     */
    public static String senderId = "YOUR_GCM_SENDER_ID";
    /**
     * Created on the first message that reaches the notification step and reused afterwards. It
     * stays null if an earlier step fails, which the catch in onMessage checks.
     */
    private NotificationManager mNotificationManager = null;
    /**
     * Replaced with a fresh builder on every message, so nothing carries over from one
     * notification to the next.
     */
    private NotificationCompat.Builder mBuilder = null;
    /**
     * Broadcast action of the settings button's intent. Together with the action code, it keeps
     * the two button PendingIntents distinct.
     */
    public final static String ACTION_NOTIFICATION_INTENT = "com.melmevel.notification.NOTIFICATION";
    public final static String ACTION_SHARE_INTENT = "com.melmevel.notification.ACTION_SHARE";
    /**
     * These three extras go only onto the activity intent opened by a tap, and only when the
     * payload carried the matching value.
     */
    public final static String EXTRA_NOTIFICATION_TYPE = "EXTRA_NOTIFICATION_TYPE";
    public final static String EXTRA_NOTIFICATION_TIMING_VAR = "EXTRA_NOTIFICATION_TIMING_VAR";
    public final static String EXTRA_NOTIFICATION_CONTENT_VAR = "EXTRA_NOTIFICATION_CONTENT_VAR";

    /**
     * Keys under which getActionIntent stores the tag, the Feed and the action code, and under
     * which NotificationReceiver reads them back.
     */
    public static final String ARGS_NOTIFICATION_ID = "args_notification_id";
    public static final String ARGS_NOTIFICATION_ITEM = "args_notification_item";
    public static final String ARGS_NOTIFICATION_ACTION = "args_notification_action";

    /**
     * Action codes that NotificationReceiver switches on. getActionIntent also uses them as
     * request codes, so the share and settings PendingIntents do not replace each other.
     */
    public static final int ARGS_NOTIFICATION_ACTION_SHARE = 2;
    public static final int ARGS_NOTIFICATION_ACTION_NOTIFICATION = 3;


    public GCMIntentService() {
        super(senderId);

        Log.d(TAG, "GCM Intent service started, senderId=" + senderId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d(TAG, "onError =" + errorId);
    }


    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.d("onRecoverableError", errorId);
        // Returning false tells the GCM base class not to retry after this error.
        return false;
    }

    /**
     * Item type is checked before type, so a breaking-news item gets the sender's title plus a
     * suffix. For example, "Storm" becomes "Storm: " followed by the breaking-news string. Other
     * discussion pushes use the discussion label. Everything else uses the app name and drops the
     * sent title.
     */
    private String getNotificationTitle(Bundle bundle){
        String type = bundle.getString("type");
        String item_type = bundle.getString("item_type");
        String title = bundle.getString("title");

        if (GCMServiceItemTypeEnum.BREAKING_NEWS.getString().equals(item_type)){
            title = title  + ": "  +  getResources().getString(R.string.notification_breaking_news);
        }else if (GCMServiceTypeEnum.DISCUSSION.getString().equals(type)){
            title = getString(R.string.activity_discussion);
        }else{
            title = getString(R.string.app_name);
        }

        return title;
    }

    /**
     * Starts from the payload's "text", and only discussion pushes and reminder items change it.
     * Discussion text first gets the share-message prefix. A matching item_type and action_type
     * then overwrites it with a localized template. Any combination that matches nothing keeps the
     * prefixed text.
     */
    private String getNotificationContent(Bundle bundle){
        String type = bundle.getString("type");
        String item_type = bundle.getString("item_type");
        String content = bundle.getString("text");
        String action_type = bundle.getString("action_type");
        String author_name = bundle.getString("author_name");
        String count = bundle.getString("count");


        if (GCMServiceTypeEnum.DISCUSSION.getString().equals(type)){
            content = getString(R.string.discussion_share_message)+ " "  + content;
            if (GCMServiceItemTypeEnum.TOPIC.getString().equals(item_type)){
                if (GCMServiceActionTypeEnum.LIKE.getString().equals(action_type)){
                    // A count of "1" with a known author gives the single-person wording with the
                    // author's name. Any other count, such as "5", is put into the plural template
                    // instead.
                    if (count.equals("1") && author_name != null){
                        content = String.format(getResources().getString(R.string.notification_liked_topic_only), author_name);
                    }else{
                        content = String.format(getResources().getString(R.string.notification_liked_topic), count);
                    }
                }else if (GCMServiceActionTypeEnum.COMMENT.getString().equals(action_type)){
                    if (count.equals("1") && author_name != null){
                        content = String.format(getResources().getString(R.string.notification_commented_only), author_name);
                    }else{
                        content = String.format(getResources().getString(R.string.notification_commented), count);
                    }
                }
            }else if (GCMServiceItemTypeEnum.FOLLOWED_TOPIC.getString().equals(item_type)){
                if (GCMServiceActionTypeEnum.COMMENT.getString().equals(action_type)){
                    if (count.equals("1") && author_name != null){
                        content = String.format(getResources().getString(R.string.notification_followed_comment_only), author_name);
                    }else{
                        // The followed-topic plural wording is a fixed string with no count, and
                        // both comment and reply actions use it.
                        content = getResources().getString(R.string.notification_followed_comment);
                    }
                }else if (GCMServiceActionTypeEnum.REPLY.getString().equals(action_type)){
                    if (count.equals("1") && author_name != null){
                        content = String.format(getResources().getString(R.string.notification_followed_reply_only), author_name);
                    }else{
                        content = getResources().getString(R.string.notification_followed_comment);
                    }
                }
            }else if (GCMServiceItemTypeEnum.COMMENT.getString().equals(item_type)){
                if (GCMServiceActionTypeEnum.LIKE.getString().equals(action_type)){
                    if (count.equals("1") && author_name != null){
                        content = String.format(getResources().getString(R.string.notification_liked_comment_only), author_name);
                    }else{
                        content = String.format(getResources().getString(R.string.notification_liked_comment), count);
                    }
                }else if (GCMServiceActionTypeEnum.COMMENT.getString().equals(action_type)){
                    if (count.equals("1") && author_name != null){
                        content = String.format(getResources().getString(R.string.notification_replied_only), author_name);
                    }else{
                        content = String.format(getResources().getString(R.string.notification_replied), count);
                    }
                }
            }else if (GCMServiceItemTypeEnum.AMA.getString().equals(item_type)){
                // date_start is converted to local time and formatted, for example as "Mar 04,
                // 7:30 PM". If either the author or the converted time is missing, the prefixed
                // text is kept.
                String ama_datetime = bundle.getString("date_start");
                ama_datetime = TimeUtils.getLocalTimeString(ama_datetime, "MMM dd, h:mm a");
                if (author_name !=null && ama_datetime != null){
                    content = String.format(getResources().getString(R.string.notification_ama), author_name, ama_datetime);
                }
            }
        }
        else if (GCMServiceItemTypeEnum.REMINDER.getString().equals(item_type)){
            content = getResources().getString(R.string.notification_reminder);
        }

        return content;
    }

    /**
     * Returns null for a null or empty URL and for any failure, so the notification is then posted
     * without a large icon. getDimension returns a float, so the query carries values such as
     * "128.0". The Glide target uses the integer pixel sizes.
     */
    private Bitmap getNotificationLargeIcon(Context context, String imageUrl) {

        Bitmap resized = null;
        if (imageUrl != null && imageUrl.length() > 0) {
            try {
                // The original image URL is URL-encoded so that its own ? and & do not break the
                // CDN query string.
                URL url = new URL(EumakhApplication.getCdnEndpoint()+"?url=" + URLEncoder.encode(imageUrl, "UTF-8") + "&width=" + context.getResources().getDimension(android.R.dimen.notification_large_icon_width) + "&height" + "=" + context.getResources().getDimension(android.R.dimen.notification_large_icon_height));
                Log.v(TAG, "GCM getting large thumbnail url=" + url);
                // get() blocks until the bitmap is ready. onMessage runs on the IntentService
                // worker thread, not the main thread.
                resized = Glide.with(this).load(url).asBitmap().into(context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width), context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height)).get();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "GCM get large thumbnail error " + e.getMessage());
            }
        }

        return resized;
    }

    @Override
    public void onMessage(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        // A message with no extras, or with no tag resolved below, is dropped without a
        // notification.
        if (bundle != null) {

            String versionCode;
            String type = bundle.getString("type");
            String appId = bundle.getString("appId");

            // Discussion pushes prefer channel_id as the tag and fall back to appId.
            if (GCMServiceTypeEnum.DISCUSSION.getString().equals(type)){
                if (bundle.containsKey("channel_id")){
                    appId = bundle.getString("channel_id");
                }else{
                    appId = bundle.getString("appId");
                }
            }

            // appId is the tag the notification is posted and cancelled under, so nothing is shown
            // without it.
            if (appId != null){
                try {
                    SettingsUtils.getInstance().getCurrentContentLanguage();

                    Log.d(TAG, "Received message from GCM, " + bundle);

                    String id;
                    String referrer;
                    String itemId = null;
                    String image;

                    String item_type= bundle.getString("item_type");
                    id = bundle.getString("id");

                    String title = getNotificationTitle(bundle);
                    String content = getNotificationContent(bundle);
                    String summary = bundle.getString("summary");
                    String videoId = bundle.getString("videoId");
                    versionCode = bundle.getString("versionCode");
                    String sharedUrl = bundle.getString("url");
                    String timingVar = bundle.getString("timingVar");
                    String contentVar = bundle.getString("contentVar");

                    image = bundle.getString("image");
                    bundle.getString("datetime");
                    bundle.getString("category");
                    referrer = bundle.getString("referrer");
                    bundle.getString("lang");

                    Bitmap bitmap = getNotificationLargeIcon(context, image);
                    // The Feed built from the whole payload is both saved locally and carried by
                    // the action buttons.
                    Feed feed = new Feed(bundle);

                    // News and video items are saved before the notification is built, and
                    // popularity is updated only when the insert reports success. A database
                    // failure is only logged, and the notification still appears.
                    if (GCMServiceTypeEnum.NEWS.getString().equals(type) || GCMServiceTypeEnum.VIDEO.getString().equals(type)) {

                        try {
                            boolean insertSuccess = RealmHandler.saveFeed(feed);
                            if (insertSuccess) {
                                RealmHandler.updatePopularity(feed);
                            }

                            if (GCMServiceTypeEnum.VIDEO.getString().equals(type)) {
                                String contentId = RealmHandler.getContentIdByVideoId(videoId);
                                if (contentId == null) {
                                    Log.d(TAG, "Notification Video, insertion success, but video still doesn't exist");
                                }
                            } else if (GCMServiceTypeEnum.NEWS.getString().equals(type)) {
                                String contentId = RealmHandler.getContentIdByUrl(sharedUrl);
                                if (contentId == null) {
                                    Log.d(TAG, "Notification News, insertion success, but video still doesn't exist");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Add item to database error" + e.getMessage());
                        }

                        Log.i(TAG, "GCM Got new notification message title=" + title + " content=" + content);
                    }else if (GCMServiceTypeEnum.DISCUSSION.getString().equals(type)){
                        // For discussion pushes carrying discussion_id, that value becomes the
                        // discussion to open. The payload's id is kept as the comment to jump to.
                        if (bundle.containsKey("discussion_id")){
                            id = bundle.getString("discussion_id");
                            itemId = bundle.getString("id");
                        }
                    }

                    // setAutoCancel removes the notification when the user taps it.
                    mBuilder = new NotificationCompat.Builder(this)
                            .setColor(getResources().getColor(R.color.spot_accent_indicator)) // Sets the small icon color
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle(title)
                            .setContentText(content)
                            .setAutoCancel(true);

                    if (bitmap != null) {
                        mBuilder.setLargeIcon(bitmap);
                    }

                    try {
                        // If anything in this block throws, the notification still posts, but
                        // without the custom sound, vibration, lights and maximum priority.
                        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/2131296258");
                        mBuilder.setSound(soundUri);
                        mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "GCM get sound and vibrate error " + e.getMessage());
                    }

                    // With no summary, the expanded big-text view repeats the content text.
                    if (summary == null) {
                        summary = content;
                    }

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(summary);// Big text style
                    mBuilder.setStyle(bigTextStyle);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                    Intent mainIntent;

                    Intent resultIntent = null;

                    // Adds the back stack for the Intent (but not the Intent itself)
                    mainIntent = new Intent(this, FeedActivity.class);
                    // The feed screen always sits at the bottom of the back stack. The branches
                    // below push their target on top of it, and a reminder just opens the feed
                    // itself.
                    stackBuilder.addParentStack(FeedActivity.class);

                    stackBuilder.addNextIntent(mainIntent);



                    // Read here and compared only in the upgrade check after posting.
                    String appVersion = FeatureUtils.getAppVersionCode();

                    if (GCMServiceItemTypeEnum.REMINDER.getString().equals(item_type)){
                        // The feed already added at the bottom of the stack is the screen opened.
                        mainIntent = new Intent(this, FeedActivity.class);
                    }else if (GCMServiceTypeEnum.VIDEO.getString().equals(type) || GCMServiceTypeEnum.NEWS.getString().equals(type)) {
                        // Adds the Intent that starts the Activity to the top of the stack
                        resultIntent = new Intent(this, ContentViewActivity.class);
                        // Launcher type 1 and the content id select the item to show.
                        // NotificationReceiver uses the same launcher type for sharing.
                        resultIntent.putExtra("EXTRA_LAUNCHER_TYPE", 1);
                        resultIntent.putExtra("EXTRA_SELECTED_CONTENT_ID", id);

                        if (referrer != null && referrer.length() > 0) {
                            resultIntent.putExtra("APP_REFERRER", referrer);
                        }
                        // Adds ContentViewActivity's declared parent activities between the feed
                        // and the content screen, so Back walks through them.
                        stackBuilder.addParentStack(ContentViewActivity.class);
                        stackBuilder.addNextIntent(resultIntent);

                        // Only news and video notifications get the share and delivery-settings
                        // buttons.
                        mBuilder.addAction(0, getString(R.string.share), getActionIntent(appId, feed, ARGS_NOTIFICATION_ACTION_SHARE, ACTION_SHARE_INTENT));
                        mBuilder.addAction(0, getString(R.string.delivery_title), getActionIntent(appId, feed, ARGS_NOTIFICATION_ACTION_NOTIFICATION, ACTION_NOTIFICATION_INTENT));

                    }else if (GCMServiceTypeEnum.UPGRADE.getString().equals(type)) {
                        // Upgrade and feature pushes open the payload URL in whatever app handles
                        // ACTION_VIEW, above the feed.
                        mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedUrl));
                        stackBuilder.addNextIntent(mainIntent);
                    }else if (GCMServiceTypeEnum.FEATURE.getString().equals(type)) {
                        mainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedUrl));
                        stackBuilder.addNextIntent(mainIntent);
                    }else if (GCMServiceTypeEnum.DISCUSSION.getString().equals(type)) {
                        resultIntent = new Intent(this, DiscussionDetailActivity.class);
                        resultIntent.putExtra("ARGS_DISCUSSION_ID", id);
                        resultIntent.putExtra("ARGS_REFERRER", "notification");

                        if (itemId != null){
                            resultIntent.putExtra("ARGS_COMMENT_ID", itemId);
                        }
                        // The discussion detail screen sits above the parent stack declared for
                        // DiscussionBoardActivity.
                        stackBuilder.addParentStack(DiscussionBoardActivity.class);
                        stackBuilder.addNextIntent(resultIntent);
                    }


                    // Only news, video and discussion taps build a result intent, so upgrade,
                    // feature and reminder taps carry no tracking extras.
                    if (resultIntent != null){
                        if (type != null)
                            resultIntent.putExtra(EXTRA_NOTIFICATION_TYPE, type);
                        if (timingVar != null)
                            resultIntent.putExtra(EXTRA_NOTIFICATION_TIMING_VAR, timingVar);
                        if (contentVar != null)
                            resultIntent.putExtra(EXTRA_NOTIFICATION_CONTENT_VAR, contentVar);
                    }

                    // FLAG_CANCEL_CURRENT discards any matching earlier PendingIntent instead of
                    // reusing its extras, so a tap delivers this message's item.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    Log.d(TAG, "Received notification, showing notification");

                    if (mNotificationManager == null)
                        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Clearing everything first means at most one notification from this service
                    // is visible. It is posted under the tag and id 1 that NotificationReceiver
                    // cancels.
                    mNotificationManager.cancelAll();


                    mNotificationManager.notify(appId, 1, mBuilder.build());

                    // An upgrade push whose versionCode equals the installed version is removed
                    // right after posting, so an up-to-date device shows nothing.
                    if (GCMServiceTypeEnum.UPGRADE.getString().equals(type) && versionCode.equals(appVersion)) {
                        mNotificationManager.cancel(appId, 1);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure, any notification already posted under this tag is removed,
                    // provided the manager was created.
                    if (mNotificationManager != null && appId != null) {
                        mNotificationManager.cancel(appId, 1);
                    }
                }
            }
        }


    }

    // An action button hands the notification's tag and item on to NotificationReceiver.
    private PendingIntent getActionIntent(String appId, Feed feed, int action, String intentAction) {
        // The action code doubles as the request code, so the share and settings intents stay
        // separate. FLAG_CANCEL_CURRENT makes the newest Feed the one delivered.
        Intent intent = new Intent(intentAction, null, this, NotificationReceiver.class);
        intent.putExtra(ARGS_NOTIFICATION_ID, appId);
        intent.putExtra(ARGS_NOTIFICATION_ITEM, feed);
        intent.putExtra(ARGS_NOTIFICATION_ACTION, action);
        return PendingIntent.getBroadcast(this, action, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private int getNotificationIcon() {
        // From Lollipop on, the system draws the small icon from its alpha channel and tints it
        // with setColor, hence the white logo.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.logo_white : R.mipmap.logo;
    }


    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "onRegistered=" + registrationId);
        // Sends the new registration id to the app server, labelled "gcm".
        GCMServerUtilities.register(context, registrationId, "gcm");
    }

    @Override
    protected void onUnregistered(final Context context, String registrationId) {
        Log.d(TAG, "onUnregistered=" + registrationId);
        GCMServerUtilities.unregister(context, registrationId);
    }

}
