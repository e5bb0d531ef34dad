/*
 * Stores and reads Feed and NotificationItem records in the default Realm through static methods.
 * Each method opens its own Realm instance, runs one query and possibly write transactions, and
 * closes the instance in finally. Most writing methods cancel an open transaction when an
 * exception occurs. Exceptions are printed and swallowed, so callers get null, 0, false or the
 * epoch date instead of an error. The static topStoriesIndex links saveFeeds, resetTopStoriesIndex
 * and getFeeds: saveFeeds numbers top-stories feeds 1, 2, 3 and so on, getFeeds lists feeds with
 * an index above 0 in that order, and resetTopStoriesIndex sets those indexes back to 0.
 */
package com.melmevel.data;

import android.support.annotation.NonNull;
import android.util.Log;

import com.melmevel.model.Feed;
import com.melmevel.model.NotificationItem;
import com.melmevel.utils.FeedTypeEnum;
import com.melmevel.utils.SettingsUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealmHandler {

    private static final String TAG = "RealmHandler";
    /**
     * Last index handed to a top-stories feed by saveFeeds. As a static field it lives only for
     * the process and keeps counting across calls until resetTopStoriesIndex or a failure in
     * saveFeeds sets it back to 0.
     */
    private static int topStoriesIndex = 0;

    /**
     * Deletes every feed whose saved flag is 0, but only when SettingsUtils reports that a clean
     * is due. Saved feeds survive the clean.
     */
    public static void cleanDatabase(){
        Log.d(TAG, "Checking if should clean database");
        boolean isCleanNeeded = SettingsUtils.getInstance().checkLastCleanTimestamp();
        if (isCleanNeeded) {
            Log.d(TAG, "Need to clean database, start cleaning now");
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                RealmQuery<Feed> query = realm.where(Feed.class);
                // The return value is not reassigned; Realm adds the condition to query itself.
                query.equalTo("saved", 0);
                RealmResults<Feed> itemsToDelete = query.findAll();
                // Realm requires a write transaction for the delete. The results found just before
                // this still refer to the matched rows, so deleteAllFromRealm removes exactly
                // those rows.
                realm.beginTransaction();
                itemsToDelete.deleteAllFromRealm();
                realm.commitTransaction();
                Log.d(TAG, "Finish cleaning");
            } catch (Exception e) {
                e.printStackTrace();
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
            // Runs after the finally block even when the delete threw, so a failed clean is
            // recorded as done and is not retried until checkLastCleanTimestamp reports true
            // again.
            SettingsUtils.getInstance().saveCleanDatabaseTimestamp();
        }
        else {
            Log.d(TAG, "No need to clean database");
        }
    }

    /**
     * Sets index to 0 on each feed that has an index above 0, which empties the top-stories list
     * that getFeeds builds, and restarts the counter.
     */
    public static void resetTopStoriesIndex() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            RealmQuery<Feed> query = realm.where(Feed.class);
            query.greaterThan("index", 0);
            RealmResults<Feed> feeds = query.findAll();
            // Copies the matched objects into a plain list, so the loop walks a fixed set while
            // their index values change, rather than walking the query result filtered on index.
            List<Feed> copyFeed = new ArrayList<>();
            for (Feed feed : feeds) {
                copyFeed.add(feed);
            }
            for (Feed originFeed : copyFeed) {
                realm.beginTransaction();
                originFeed.setIndex(0);
                realm.copyToRealmOrUpdate(originFeed);
                Log.d(TAG, "reset top stories index = " + 0);
                realm.commitTransaction();
            }
            topStoriesIndex = 0;
        } catch (Exception e) {
            e.printStackTrace();
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }


    /**
     * Stores the page as bytes from getBytes(), which uses the platform default charset. Nothing
     * is written when no feed has this contentId.
     */
    public static void saveHtml(String contentId, @NonNull String html){
        byte[] b = html.getBytes();
        Realm realm = null;
        try{
            realm = Realm.getDefaultInstance();
            Feed feed = realm.where(Feed.class).equalTo("contentId", contentId).findFirst();
            if (feed != null) {
                realm.beginTransaction();
                feed.setHtml(b);
                realm.copyToRealmOrUpdate(feed);
                realm.commitTransaction();
            }
        }catch(Exception e){
                e.printStackTrace();
            if (realm != null && realm.isInTransaction()){
                realm.cancelTransaction();
            }
        }finally {
            if(realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Returns true only when validateData accepts the feed and the commit completes. An invalid
     * feed is skipped without a transaction and yields false, as does any exception.
     */
    public static boolean saveFeed(Feed feed) {
        Realm realm = null;
        boolean isfeedSaved = false;
        try {
            realm = Realm.getDefaultInstance();
            if (validateData(feed)) {
                realm.beginTransaction();
                // Inserts the feed, or overwrites the stored record with the same primary key.
                realm.copyToRealmOrUpdate(feed);
                Log.d(TAG, "save feed into database");
                realm.commitTransaction();
                isfeedSaved = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return isfeedSaved;
    }

    /**
     * Saves each feed in its own transaction; an invalid feed still opens and commits an empty
     * one. For the top-stories category, each accepted feed gets the next counter value on the
     * caller's own object. For example, with the counter at 0, three valid feeds get indexes 1, 2
     * and 3, and a later call with two feeds gets 4 and 5 unless resetTopStoriesIndex ran in
     * between. Feeds in other categories keep whatever index they already carry.
     */
    public static void saveFeeds(ArrayList<Feed> feeds, String category) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            for (Feed feed : feeds) {
                realm.beginTransaction();
                if (validateData(feed)) {
                    if ("top-stories".equals(category)) {
                        // Only feeds that pass validation use up a number, so an invalid feed
                        // between two valid ones leaves no gap.
                        topStoriesIndex++;
                        feed.setIndex(topStoriesIndex);
                        Log.d(TAG, "set top stories index = " + topStoriesIndex);
                    }
                    realm.copyToRealmOrUpdate(feed);
                    Log.d(TAG, "save feed into database");
                }
                realm.commitTransaction();
            }
        } catch (Exception e) {
            // An exception sets the counter back to 0 while feeds already committed keep their
            // indexes. The next top-stories batch then starts again at 1.
            topStoriesIndex = 0;
            e.printStackTrace();
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * For an ordinary category, matches the category field and sorts newest date first. For
     * top-stories, it ignores the category field and takes every feed with an index above 0 in
     * ascending index, the order saveFeeds assigned. Returns detached copies that stay usable
     * after the close, or null on failure.
     */
    public static List<Feed> getFeeds(String category) {
        Realm realm = null;
        List<Feed> data = null;
        try {
            realm = Realm.getDefaultInstance();
            RealmQuery<Feed> query = realm.where(Feed.class);
            if (!"top-stories".equals(category)) {
                query = query.equalTo("category", category);
            }
            else {
                query = query.greaterThan("index", 0);
            }
            RealmResults<Feed> realmData = query.findAll();
            if (!"top-stories".equals(category)) {
                realmData = realmData.sort("date", Sort.DESCENDING);
            }
            else {
                realmData = realmData.sort("index", Sort.ASCENDING);
            }
            data = realm.copyFromRealm(realmData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return data;
    }

    /**
     * Accepts a feed only when all three checks pass. First, FeedTypeEnum must accept its item
     * type. Second, DISCUSSION, VIDEO and NEWS skip the thumbnail check, while any other valid
     * type needs a non-empty thumbnailUrl. Third, NEWS needs a non-empty url, and VIDEO needs both
     * a non-empty videoId and a non-empty videoSource. For example, a NEWS feed with an empty url
     * fails the third check. A valid type outside those three with an empty thumbnail fails the
     * second check.
     */
    private static boolean validateData(Feed feed){
        return FeedTypeEnum.isValid(feed.getItemType()) &&
                ((FeedTypeEnum.DISCUSSION.getType().equals(feed.getItemType()) ||
                        FeedTypeEnum.VIDEO.getType().equals(feed.getItemType()) ||
                        FeedTypeEnum.NEWS.getType().equals(feed.getItemType())) ||
                                (feed.getThumbnailUrl() != null &&
                                        (feed.getThumbnailUrl() != null && feed.getThumbnailUrl().length() != 0))) &&
                (!FeedTypeEnum.NEWS.getType().equals(feed.getItemType()) ||
                        (feed.getUrl() != null && (feed.getUrl() != null && feed.getUrl().length() != 0))) &&
                (!FeedTypeEnum.VIDEO.getType().equals(feed.getItemType()) ||
                        ((feed.getVideoId() != null && (feed.getVideoId() != null && feed.getVideoId().length() != 0)) &&
                                (feed.getVideoSource() != null && (feed.getVideoSource() != null && feed.getVideoSource().length() != 0))));
    }

    /**
     * Returns a detached copy of the feed with this contentId, or null when none matches or the
     * query fails.
     */
    public static Feed getItemByContentId(String contentId) {
        Realm realm = null;
        Feed feed = null;
        try {
            realm = Realm.getDefaultInstance();
            feed = realm.where(Feed.class).equalTo("contentId", contentId).findFirst();
            if (feed == null) {
                return null;
            }
            return realm.copyFromRealm(feed);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }

    /**
     * When several feeds share the url, findFirst picks the first in Realm's order. Returns null
     * when none matches or on error.
     */
    public static String getContentIdByUrl(String url) {
        Realm realm = null;
        String contentId = null;
        try {
            realm = Realm.getDefaultInstance();
            Feed feed = realm.where(Feed.class).equalTo("url", url).findFirst();
            if (feed == null) {
                return contentId;
            }
            contentId = feed.getContentId();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return contentId;
    }

    /**
     * Same lookup as getContentIdByUrl, keyed on videoId instead of url.
     */
    public static String getContentIdByVideoId(String videoId) {
        Realm realm = null;
        String contentId = null;
        try {
            realm = Realm.getDefaultInstance();
            Feed feed = realm.where(Feed.class).equalTo("videoId", videoId).findFirst();
            if (feed == null) {
                return contentId;
            }
            contentId = feed.getContentId();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return contentId;
    }

    /**
     * Returns the stored saved flag. A null id, an unknown id and a failed query all give 0, the
     * same value as an unsaved feed, so a caller cannot tell these cases apart.
     */
    public static int isSaved(String contentId) {
        Realm realm = null;
        if (contentId == null) {
            return 0;
        }
        try {
            realm = Realm.getDefaultInstance();
            Feed feed = realm.where(Feed.class).equalTo("contentId", contentId).findFirst();
            if (feed == null) {
                return 0;
            }
            Log.d(TAG, "save article flag=" + feed.getSaved());
            return feed.getSaved();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return 0;
    }

    /**
     * Flips the saved flag of a stored feed; an unknown contentId changes nothing.
     */
    public static void toggleSaved(String contentId) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            Feed feed = realm.where(Feed.class).equalTo("contentId", contentId).findFirst();
            if (feed == null) {
                return;
            }
            realm.beginTransaction();
            // Only 0 becomes 1. Any other value, not just 1, becomes 0, so this method only ever
            // stores 0 or 1.
            feed.setSaved((feed.getSaved() == 0) ? 1 : 0);
            realm.copyToRealmOrUpdate(feed);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Counts feeds whose saved flag is exactly 1. A null type counts feeds of all item types.
     * Returns 0 on error.
     */
    public static int countSavedArticleByType(String type) {
        Realm realm = null;
        int count = 0;
        try {
            realm = Realm.getDefaultInstance();
            RealmResults<Feed> feed;
            if (type != null) {
                feed = realm.where(Feed.class).equalTo("saved", 1).equalTo("itemType", type).findAll();
            }
            else {
                feed = realm.where(Feed.class).equalTo("saved", 1).findAll();
            }
            if (feed == null) {
                return 0;
            }
            else {
                count = feed.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return count;
    }

    /**
     * Same filter as countSavedArticleByType, returned as detached copies sorted newest date
     * first, or null on failure.
     */
    public static List<Feed> getSavedArticles(String type) {
        Realm realm = null;
        List<Feed> data = null;
        try {
            realm = Realm.getDefaultInstance();
            RealmQuery<Feed> query = realm.where(Feed.class);
            query.equalTo("saved", 1);
            if (type != null) {
                query.equalTo("itemType", type);
            }
            RealmResults<Feed> realmData = query.findAll();
            realmData = realmData.sort("date", Sort.DESCENDING);
            data = realm.copyFromRealm(realmData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return data;
    }

    /**
     * Returns the stored viewed flag, with 0 for a null id, an unknown id or an error.
     */
    public static int isViewed(String contentId) {
        Realm realm = null;
        if (contentId == null) {
            return 0;
        }
        try {
            realm = Realm.getDefaultInstance();
            Feed feed = realm.where(Feed.class).equalTo("contentId", contentId).findFirst();
            if (feed == null) {
                return 0;
            }
            Log.d(TAG, "view article flag = " + feed.getViewed());
            return feed.getViewed();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return 0;
    }

    /**
     * Marks a stored feed as viewed by setting the flag to 1. No method here sets it back to 0.
     * Null or unknown ids are ignored.
     */
    public static void setViewed(String contentId) {
        Realm realm = null;
        if (contentId == null) {
            return;
        }
        try {
            realm = Realm.getDefaultInstance();
            Feed feed = realm.where(Feed.class).equalTo("contentId", contentId).findFirst();
            if (feed == null) {
                return;
            }
            realm.beginTransaction();
            feed.setViewed(1);
            realm.copyToRealmOrUpdate(feed);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Computes popularity from the counts on the passed feed and writes only that number to the
     * stored feed with the same contentId. The stored counts are not read, and no other field of
     * the passed feed is saved.
     */
    public static void updatePopularity(Feed feed) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // Divides by 3 first and then rounds. For example, shareCnt 4 and clickCnt 10 give 4 +
            // 3 = 7.
            int newPopularity = feed.getShareCnt() + Math.round(feed.getClickCnt() / 3);
            Feed realmFeed = realm.where(Feed.class).equalTo("contentId", feed.getContentId()).findFirst();
            if (realmFeed != null) {
                realm.beginTransaction();
                realmFeed.setPopularity(newPopularity);
                realm.copyToRealmOrUpdate(realmFeed);
                realm.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Applies the updatePopularity formula to each feed, with one transaction per feed. Feeds with
     * no stored match are skipped. An exception stops the loop, and updates already committed stay
     * in place.
     */
    public static void updatePopularityList(ArrayList<Feed> feeds) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            for (Feed feed : feeds) {
                int newPopularity = feed.getShareCnt() + Math.round(feed.getClickCnt() / 3);
                Feed realmFeed = realm.where(Feed.class).equalTo("contentId", feed.getContentId()).findFirst();
                if (realmFeed != null) {
                    realm.beginTransaction();
                    realmFeed.setPopularity(newPopularity);
                    realm.copyToRealmOrUpdate(realmFeed);
                    realm.commitTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Returns the stored popularity, or 0 for a null id, an unknown id or an error.
     */
    public static int getPopularityNumber(String contentId) {
        Realm realm = null;
        if (contentId == null) {
            return 0;
        }
        try {
            realm = Realm.getDefaultInstance();
            Feed feed = realm.where(Feed.class).equalTo("contentId", contentId).findFirst();
            if (feed == null) {
                return 0;
            }
            return feed.getPopularity();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return 0;
    }

    /**
     * Stores the notification keyed by its datetime in epoch milliseconds. setNotificationRead,
     * getNotificationRead and getLastNotificationTime all rely on this key. A null notification is
     * ignored.
     */
    public static void addNotification(NotificationItem notification) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            if (notification != null) {
                realm.beginTransaction();
                // The key must be set before copyToRealmOrUpdate. For example, a datetime of 1000
                // ms gets key 1000, so two notifications with the same millisecond replace each
                // other.
                notification.realmSet$primaryKey(notification.realmGet$datetime().getTime());
                realm.copyToRealmOrUpdate(notification);
                realm.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Stores the discussion id on the feed with this contentId. Nothing happens when no feed
     * matches.
     */
    public static void updateDiscussionMapping(String contentId, String discussionid) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            Feed realmFeed = realm.where(Feed.class).equalTo("contentId", contentId).findFirst();
            if (realmFeed != null) {
                realm.beginTransaction();
                realmFeed.setDiscussionId(discussionid);
                realm.copyToRealmOrUpdate(realmFeed);
                realm.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }

    /**
     * Finds the notification by the same millisecond key that addNotification derived from its
     * datetime, so the Date passed here must match that datetime to the millisecond.
     */
    public static void setNotificationRead(@NonNull Date datetime, boolean read) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            NotificationItem notificationItem = realm.where(NotificationItem.class)
                    .equalTo("primaryKey", datetime.getTime()).findFirst();
            if (notificationItem != null) {
                realm.beginTransaction();
                notificationItem.realmSet$read(read);
                realm.copyToRealmOrUpdate(notificationItem);
                realm.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Sorting the key in descending order puts the latest datetime first, because each key is its
     * notification's epoch milliseconds. Returns the epoch, new Date(0), when there are no
     * notifications or the query fails.
     */
    public static Date getLastNotificationTime() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            RealmResults<NotificationItem> notificaionList = realm.where(NotificationItem.class)
                    .findAllSorted("primaryKey", Sort.DESCENDING);
            if (notificaionList.size() == 0) return new Date(0);
            NotificationItem notificationItem = notificaionList.first();
            if (notificationItem != null) {
                return notificationItem.realmGet$datetime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return new Date(0);
    }

    /**
     * Returns the stored read flag, or false when no notification has this exact millisecond key
     * or the query fails.
     */
    public static boolean getNotificationRead(@NonNull Date datetime) {
        Realm realm = null;
        boolean isRead = false;
        try {
            realm = Realm.getDefaultInstance();
            NotificationItem notificationItem = realm.where(NotificationItem.class).equalTo("primaryKey", datetime.getTime()).findFirst();
            if (notificationItem != null) {
                isRead = notificationItem.realmGet$read();
            }
            else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return isRead;
    }

}
