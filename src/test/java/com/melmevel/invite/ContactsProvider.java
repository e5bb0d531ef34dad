/*
 * Serves an in-memory contacts store to the tests. install has Robolectric create the provider,
 * call onCreate and register it under the contacts authority. onCreate builds two tables of the
 * same shape, and add fills them. query answers only when the URI's last path segment names one of
 * those tables, and it passes the caller's projection, selection, arguments and sort order
 * straight to SQLite.
 */
package com.melmevel.invite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The device's contacts for the tests: e-mail and phone rows, queried with the caller's SQL. */
public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    static ContactsProvider install() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database held only in memory, so each installed provider starts with
        // empty tables.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"emails", "phones"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER, contact_id INTEGER, display_name TEXT, photo_id INTEGER, data1 TEXT)");
        }
        return true;
    }

    /** Adds a contact's e-mail address or phone number. */
    ContactsProvider add(String table, long contactId, String name, String data) {
        ContentValues row = new ContentValues();
        // _id repeats the contact id, so two rows for one contact share it; no column is a key, so
        // both rows are stored.
        row.put("_id", contactId);
        row.put("contact_id", contactId);
        row.put("display_name", name);
        row.put("photo_id", 0);
        row.put("data1", data);
        db.insert(table, null, row);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A URI ending in emails or phones reads that table; any other URI gets a null cursor
        // rather than an error.
        String table = uri.getLastPathSegment();
        return "emails".equals(table) || "phones".equals(table)
                ? db.query(table, projection, selection, args, null, null, sortOrder) : null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
