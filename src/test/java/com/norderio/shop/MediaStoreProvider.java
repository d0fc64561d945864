/*
 * Keeps image rows for MediaStore URIs in memory. insert copies the values, gives the row an _ID
 * equal to its 1-based position, stores it and notifies observers of that uri. query walks the
 * rows from last to first and copies only the requested columns, so it needs a non-null
 * projection. Rows are never removed, and queries counts every query call for the tests in this
 * package.
 */
package com.norderio.shop;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for the tests (Robolectric has none): keeps inserted pictures' paths
 * and answers queries newest first, with the columns asked for.
 */
public class MediaStoreProvider extends ContentProvider {

    private final List<ContentValues> mRows = new ArrayList<ContentValues>();
    /** How many queries were made. */
    int queries;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        queries++;
        MatrixCursor cursor = new MatrixCursor(projection);
        // The notification uri lets a cursor's observers hear the change that insert announces.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        for (int i = mRows.size() - 1; i >= 0; i--) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // A column the row lacks gives null in that cell.
                row[c] = mRows.get(i).get(projection[c]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The first row gets _ID 1, matching the id appended to the returned uri.
        row.put(MediaStore.Images.Media._ID, mRows.size() + 1);
        mRows.add(row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
