/*
 * Serves one SQLite table through the ContentProvider interface. Every call passes its URI through
 * table(), which accepts only the authority's "items" path and only after setupUriMatcher has run.
 * Each query, insert, update and delete then hands its selection, values and sort order straight
 * to SQLiteDatabase on that table. The nested helper creates the table the first time the database
 * file is opened.
 */
package com.melmevel.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The legacy content provider over bbcnewsreader.db. Its items table is read and emptied by
 * DatabaseHandler when saved articles move to Realm. The URIs are set by the application at start.
 */
public class DatabaseProvider extends ContentProvider {

    private static final String DATABASE_NAME = "bbcnewsreader.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ITEMS = "items";
    private static final int ITEMS = 1;

    /**
     * Must be assigned before setupUriMatcher runs, because the matcher is built from it; getType
     * also puts it into the MIME type.
     */
    public static String AUTHORITY;
    public static Uri CONTENT_URI;
    public static Uri CONTENT_URI_CATEGORIES;
    public static Uri CONTENT_URI_ENABLED_CATEGORIES;
    public static Uri CONTENT_URI_CATEGORY_BY_ID;
    public static Uri CONTENT_URI_CATEGORY_BY_NAME;
    public static Uri CONTENT_URI_ITEMS;
    public static Uri CONTENT_URI_ITEMS_BY_CATEGORY;
    public static Uri CONTENT_URI_ITEMS_BY_CONTENT;
    public static Uri CONTENT_URI_ITEMS_FAVORITES;
    public static Uri CONTENT_URI_UNDOWNLOADED_ITEMS;
    public static Uri CONTENT_URI_RELATIONSHIPS;
    public static Uri CONTENT_URI_LYRICS_ALBUMS;
    public static Uri CONTENT_URI_LYRICS_TRACKS;
    public static Uri CONTENT_URI_LYRICS_CONTENTS;
    public static Uri CONTENT_URI_OFFICIAL_MVS;

    /**
     * Static and shared by all instances; while it is null, every call through table() throws.
     */
    private static UriMatcher uriMatcher;
    private DatabaseHelper helper;

    /**
     * Rebuilds the matcher from the current AUTHORITY. Only the exact path "items" matches, so a
     * URI with an id appended, such as items/5, is rejected as unknown.
     */
    public static void setupUriMatcher() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "items", ITEMS);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the file on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Throws IllegalArgumentException for any unmatched URI, so the calling method stops before it
     * touches the database.
     */
    private static String table(Uri uri) {
        if (uriMatcher == null || uriMatcher.match(uri) != ITEMS)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return TABLE_ITEMS;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // For an authority "a.b" this yields "vnd.android.cursor.dir/vnd.a.b.items".
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value is appended to the given URI.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row in the table.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null cursor factory gives the default cursors; onUpgrade runs only when
            // DATABASE_VERSION is raised above the stored version.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps item_Id values from being reused after rows are deleted; the
            // read, reportFlag, viewed and favorited flags start at 0.
            db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (item_Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " content_id TEXT, title TEXT, description TEXT, link TEXT, item_type TEXT,"
                    + " pubdate INTEGER, thumbnail BLOB, thumbnailurl TEXT, thumbnailWidth INTEGER,"
                    + " thumbnailHeight INTEGER, category TEXT, sourceId TEXT, sourceUrl TEXT,"
                    + " sourceImage TEXT, sourceName TEXT, read INTEGER DEFAULT 0,"
                    + " reportFlag INTEGER DEFAULT 0, videoId TEXT, duration INTEGER, videoSource TEXT,"
                    + " video_type TEXT, viewed INTEGER DEFAULT 0, item_category TEXT, flag INTEGER,"
                    + " html TEXT, favorited INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
