/*
 * Builds invite links and contact lists for sharing the app. SharedApp creates a SharedAppTask
 * whose build step captures the application context, a store referral link from getAppLink and the
 * Branch instance, then starts it as a thread. run asks Branch for a short link and, from its
 * callback or on an exception, calls shareApp to open ShareFriendsActivity with a Feed carrying
 * the link. loadEmailList returns one share item per distinct contact email address.
 */
package com.melmevel.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.activity.ContestActivity;
import com.melmevel.activity.ShareFriendsActivity;
import com.melmevel.model.Feed;
import com.melmevel.model.ShareFriendItem;
import com.melmevel.news.malaysia.R;
import com.splunk.mint.Mint;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

public class InviteFriendUtils {
    private static final String TAG = "InviteFriendUtils";

    public static final String INVITE_TYPE_BY_EMAIL = "email";
    public static final String INVITE_TYPE_BY_SHARE = "share";
    public static final String INVITE_FRIEND = "invite_friend";
    public static final String INVITE_FRIEND_CONTEST = "contest_invite_friend";

    /**
     * Returns immediately; the link is made and the activity launched later on the new thread or
     * in the Branch callback.
     */
    public static void SharedApp(String referrer, String type, String contentId, String campaign) {
        new SharedAppTask(referrer, type, contentId, campaign).build().start();
    }

    /**
     * The utm string is percent-encoded as a whole so the store keeps it as one referrer
     * parameter; each argument is URL-encoded again, e.g. referrer "invite after reviewed" becomes
     * "invite+after+reviewed". The content language is appended unencoded.
     */
    public static String getAppLink(String referrer, String type, String campaign) {
        String appLink;
        try {
            appLink = EumakhApplication.getContext().getString(R.string.app_store_link_prefix) +
                    EumakhApplication.getContext().getString(R.string.app_id) +
                    "&referrer=utm_source%3Dapp%26utm_medium%3D" +
                    URLEncoder.encode(referrer, "UTF-8") +
                    "%26utm_term%3D" +
                    URLEncoder.encode(type, "UTF-8") +
                    "%26utm_content%3D" +
                    SettingsUtils.getInstance().getCurrentContentLanguage() +
                    "%26utm_campaign%3D" +
                    URLEncoder.encode(campaign, "UTF-8");
        } catch (Exception e) {
            // Any exception while building, such as a null argument to URLEncoder.encode, falls
            // back to the short invite URL resource.
            e.printStackTrace();
            appLink = EumakhApplication.getContext().getString(R.string.invite_short_url);
        }

        return appLink;
    }

    /**
     * The constructor and build fill these fields for run, the Branch callback and shareApp;
     * shareUrl starts as the store link and is replaced when a short link arrives.
     */
    private static class SharedAppTask extends Thread {
        String referrer;
        String type;
        String contentId;
        String campaign;
        Context context;
        String shareUrl;
        String title;
        Branch branch;

        public SharedAppTask(String referrer, String type, String contentId, String campaign) {
            this.referrer = referrer;
            this.type = type;
            this.contentId = contentId;
            this.campaign = campaign;
        }

        /**
         * Must run before start, since context is set only here; an exception is logged to Mint
         * and the task is still returned and started.
         */
        private SharedAppTask build() {
            try {
                context = EumakhApplication.getContext();
                shareUrl = InviteFriendUtils.getAppLink(
                        referrer, type, campaign);

                branch = Branch.getInstance(EumakhApplication.getContext());
            } catch (Exception ex) {
                Mint.logException(ex);
                ex.printStackTrace();
            }
            return this;
        }

        @Override
        public void run() {
            try {
                BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
                LinkProperties linkProperties = new LinkProperties();

                // Kept in a field because shareApp puts it on the Feed.
                title = context.getResources().getString(R.string.share_app_text);
                String text = context.getResources().getString(R.string.app_short_desc);
                branchUniversalObject
                        .setTitle(title)
                        .setContentDescription(text)
                        .setContentImageUrl(context.getResources().getString(R.string.fb_app_action_share_app_icon))
                        .addContentMetadata("userId", UserAccount.getInstance().getUserId());

                // Each platform fallback URL receives the same store referral link; referrer, type
                // and campaign are added as tags.
                linkProperties.setFeature("invite")
                        .addControlParameter("$og_title", title)
                        .addControlParameter("$og_description", text)
                        .addControlParameter("$og_url", shareUrl)
                        .addControlParameter("$og_image_url", context.getResources().getString(R.string.fb_app_action_share_app_icon))
                        .addControlParameter("$desktop_url", shareUrl)
                        .addControlParameter("$ios_url", shareUrl)
                        .addControlParameter("$ipad_url", shareUrl)
                        .addControlParameter("$fire_url", shareUrl)
                        .addControlParameter("$blackberry_url", shareUrl)
                        .addControlParameter("$windows_phone_url", shareUrl)
                        .addTag(referrer)
                        .addTag(type)
                        .addTag(campaign);


                branchUniversalObject.generateShortUrl(context, linkProperties,
                        new Branch.BranchLinkCreateListener() {

                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // A null url without an error keeps the store link from build.
                        if (error == null) {
                            if (url != null) {
                                shareUrl = url;
                                Log.d(TAG, "Got short url, shareUrl=" + shareUrl);
                            }
                        } else {
                            Log.i("MyApp", error.getMessage());
                            // On a Branch error the short invite URL replaces the link, so sharing
                            // still goes ahead.
                            shareUrl = EumakhApplication.getContext().getString(R.string.invite_short_url);
                        }
                        shareApp();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to the short invite url
                shareUrl = EumakhApplication.getContext().getString(R.string.invite_short_url);
                // A failure while preparing the link still opens the share screen with the
                // fallback URL.
                shareApp();
            }
        }

        private void shareApp() {
            Intent inviteFriends = new Intent(context, ShareFriendsActivity.class);
            Bundle arg = new Bundle();
            Feed feed = new Feed();
            feed.setTitle(title);
            feed.setUrl(shareUrl);
            if (contentId != null) {
                feed.setContentId(contentId);
            } else {
                feed.setContentId(null);
            }
            feed.setItemType(FeedTypeEnum.AD.getType());
            // Only a campaign equal to the contest string marks a contest share; any other
            // campaign, null included, becomes an app share.
            if (ExtraFeedTypeEnum.CONTEST.getString().equals(campaign)) {
                feed.setExtraActionType(ExtraFeedTypeEnum.CONTEST.getString());
            } else {
                feed.setExtraActionType(ExtraFeedTypeEnum.APP_SHARE.getString());
            }

            arg.putSerializable("ARGS_SOURCE", feed);
            arg.putString("ARGS_CAMPAIGN", campaign);
            arg.putString("ARGS_REFERRER", referrer);
            // ARGS_TYPE is the email type whatever type was passed to SharedApp; campaign and
            // referrer carry the caller's values.
            arg.putString("ARGS_TYPE", INVITE_TYPE_BY_EMAIL);

            inviteFriends.putExtras(arg);
            // Required to start an activity from a non-activity context such as the application
            // context held here.
            inviteFriends.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(inviteFriends);
        }

    }

    /**
     * Reads every distinct contact email address into share items.
     */
    public static ArrayList<ShareFriendItem> loadEmailList() {
        ArrayList<ShareFriendItem> emailRecs = new ArrayList<>();
        HashSet<String> emailRecsHS = new HashSet<>();
        Context context = EumakhApplication.getContext();
        ContentResolver cr = context.getContentResolver();
        // Acquired on the contacts authority and released in finally on every outcome of the
        // query.
        ContentProviderClient cpc = cr.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
        final String[] PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        };

        final String SORT_ORDER =
                "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                        + ContactsContract.Contacts.DISPLAY_NAME + ", "
                        + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE";

        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        Cursor cursor = null;
        try {
            cursor = cpc.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, SORT_ORDER);

            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by position, so they must follow PROJECTION: 0 id, 1 name,
                    // 2 photo id, 3 address.
                    long contactId = cursor.getLong(0);
                    String name = cursor.getString(1);
                    long photoId = cursor.getLong(2);
                    String email = cursor.getString(3);
                    ShareFriendItem emailRec = new ShareFriendItem();
                    emailRec.setId(String.valueOf(contactId));
                    emailRec.setName(name);
                    emailRec.setPhotoId(photoId);
                    emailRec.setPhotoType("type_uri");


                    // An address is listed only on its first occurrence, compared in lower case.
                    if (emailRecsHS.add(email.toLowerCase())) {
                        emailRec.setEmail(email);
                        emailRecs.add(emailRec);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }
        return emailRecs;
    }

    /**
     * Unlike shareApp, no NEW_TASK flag is added, so callers pass an activity context.
     */
    public static void openDeepLinkContest(Context context) {
        Intent contest = new Intent();
        contest.setClass(context, ContestActivity.class);
        Bundle arg = new Bundle();
        arg.putString("ARGS_REFERRER", "deep link");
        contest.putExtras(arg);
        context.startActivity(contest);
    }

}
