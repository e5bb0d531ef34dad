/*
 * Moves favorited articles out of the items table behind DatabaseProvider into Realm and then
 * removes a database file. cleanDatabase first deletes every non-favorited row through the
 * ContentResolver and logs the row counts before and after. It then calls upgradeDatabase, which
 * copies each favorited row into a Feed marked saved and commits all of them in one Realm
 * transaction. The database file is deleted only after that commit. All reads and deletes go
 * through the ContentResolver taken from the constructor's context.
 */
package com.melmevel.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.model.Feed;
import com.melmevel.utils.TimeUtils;

import io.realm.Realm;

public class DatabaseHandler {

    private static final String TAG = "DatabaseHandler";

    /**
     * Set once in the constructor; every query and delete here goes through it.
     */
    private ContentResolver contentResolver;

    public void cleanDatabase() {

        try {
            // Counted only for the log line below, together with the count after the delete.
            int orgItems = getTotalItemsCount();

            // delete all records that is not favorited
            Uri uri = DatabaseProvider.CONTENT_URI_ITEMS;
            // Rows whose favorited is not 0 survive, and upgradeDatabase then copies the ones
            // equal to 1.
            String selection = "favorited= 0";
            contentResolver.delete(uri, selection, null);

            int currentItems = getTotalItemsCount();

            Log.d("Clean Database", "original size:" + orgItems + ", current size:" + currentItems);

            upgradeDatabase();

        } catch (Exception e) {
            // Errors from the delete, the counts or the upgrade are printed and swallowed, so the
            // caller never sees them.
            e.printStackTrace();
        }
    }

    /**
     * Copies every favorited row into Realm. When the cursor is null or empty, nothing is copied
     * and the database file is kept.
     */
    public void upgradeDatabase() {
        Uri uri = DatabaseProvider.CONTENT_URI_ITEMS;
        String projection[] = { "item_Id",
                "content_id", "title",
                "description", "link",
                "item_type", "pubdate",
                "thumbnail",
                "thumbnailurl",
                "thumbnailWidth",
                "thumbnailHeight",
                "category",
                "sourceId",
                "sourceUrl",
                "sourceImage",
                "sourceName",
                "read",
                "item_type",
                "reportFlag",
                "videoId",
                "duration",
                "videoSource",
                "video_type",
                "viewed",
                "item_category",
                "flag",
                "html"
        };
        String selection = "favorited=1";

        Cursor cs = contentResolver.query(uri, projection, selection, null,
                null);
        Realm mRealm = null;
        try {
            mRealm = Realm.getDefaultInstance();
            // Column indexes are looked up once here and reused for every row in the loop.
            if (cs != null && cs.getCount() > 0) {

                    /*
                     * get column indexes from the cursor
                     */
                int contentId = cs.getColumnIndex("content_id");
                int title = cs.getColumnIndex("title");
                int summary = cs.getColumnIndex("description");
                int url = cs.getColumnIndex("link");
                int itemType = cs.getColumnIndex("item_type");
                int date = cs.getColumnIndex("pubdate");
                int html = cs.getColumnIndex("html");
                int thumbnailUrl = cs
                        .getColumnIndex("thumbnailurl");
                int imageWidth = cs
                        .getColumnIndex("thumbnailWidth");
                int imageHeight = cs
                        .getColumnIndex("thumbnailHeight");
                int category = cs.getColumnIndex("category");
                int sourceId = cs.getColumnIndex("sourceId");
                int sourceUrl = cs
                        .getColumnIndex("sourceUrl");
                int sourceImage = cs
                        .getColumnIndex("sourceImage");
                int sourceName = cs
                        .getColumnIndex("sourceName");
                int videoId = cs.getColumnIndex("videoId");
                int videoSource = cs
                        .getColumnIndex("videoSource");
                int videoType = cs
                        .getColumnIndex("video_type");
                int duration = cs.getColumnIndex("duration");


                // One transaction covers all rows, so an exception on any row cancels the whole
                // copy in the catch below and no partial set is committed.
                mRealm.beginTransaction();

                while (cs.moveToNext()) {
                    Feed feedItem = new Feed();
                    feedItem.setContentId(cs.getString(contentId));
                    feedItem.setTitle(cs.getString(title));
                    feedItem.setSummary(cs.getString(summary));
                    feedItem.setItemType(cs.getString(itemType));
                    feedItem.setUrl(cs.getString(url));

                            /*
                     * convert Milliseconds to datetime string using
                             * standard tool
			 */
                    long ms = cs.getLong(date);
                    // pubdate is read as milliseconds; the Feed keeps both the raw value and the
                    // string formatted by TimeUtils.
                    feedItem.setDate(ms);
                    String dateString = TimeUtils.millisecondsToDateString(ms);
                    feedItem.setDateString(dateString);

                    feedItem.setCategory(cs.getString(category));
                    feedItem.setImageWidth(cs.getInt(imageWidth));
                    feedItem.setImageHeight(cs.getInt(imageHeight));
                    feedItem.setThumbnailUrl(cs.getString(thumbnailUrl));
                    feedItem.setSourceId(cs.getString(sourceId));
                    feedItem.setSourceUrl(cs.getString(sourceUrl));
                    feedItem.setSourceImage(cs.getString(sourceImage));
                    feedItem.setSourceName(cs.getString(sourceName));
                    feedItem.setVideoId(cs.getString(videoId));
                    feedItem.setVideoType(cs.getString(videoType));
                    feedItem.setVideoSource(cs.getString(videoSource));
                    feedItem.setDuration(cs.getInt(duration));

                    // Marks the copy as a saved article. copyToRealmOrUpdate replaces a Realm
                    // object that has the same primary key instead of adding a second one.
                    feedItem.setSaved(1);
                    mRealm.copyToRealmOrUpdate(feedItem);
                    Log.d(TAG, "Move saved article to realm, title="+ cs.getString(title));
                }

                // The database file is deleted only after this commit succeeds; if the commit or
                // anything before it throws, the file stays.
                mRealm.commitTransaction();

                // clear db, delete all records
                EumakhApplication.getContext()
                        .deleteDatabase("bbcnewsreader.db");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cancels only a transaction that is still open, since the exception may come before
            // beginTransaction or after the commit.
            if(mRealm!=null && mRealm.isInTransaction()) {
                mRealm.cancelTransaction();
            }
        } finally {
            // Closes the cursor and releases this Realm instance on every path, whether the copy
            // succeeded or failed.
            if (cs != null && !cs.isClosed())
                cs.close();

            if(mRealm!=null) {
                mRealm.close();
            }
        }

    }

    public DatabaseHandler(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * Counts all rows of the items table. Returns 0 when the query yields no cursor, and also when
     * getCount throws, because size keeps its initial zero.
     */
    public int getTotalItemsCount() {
        int size = 0;
        Uri uri = DatabaseProvider.CONTENT_URI_ITEMS;
        Cursor c = contentResolver.query(uri, null, null, null, null);
        if (c == null) {
            if (c != null && !c.isClosed())
                c.close();
            return 0;
        } else {
            try {
                size = c.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null && !c.isClosed())
                    c.close();
            }
        }
        return size;
    }
}
