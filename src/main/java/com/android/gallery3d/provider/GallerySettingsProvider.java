/*
 * Exposes one gallery preference, the integer stored under key-use-heif, to other apps as a
 * single-row read-only cursor; query reads it from shared preferences on each call, while update
 * and delete return 0 and insert and getType return null.
 */
package com.android.gallery3d.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class GallerySettingsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.gallery3d.provider.GallerySettingsProvider.provider";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Mode 0 is private access; a missing key yields the default 0, so the row always carries
        // a value.
        SharedPreferences preferences = getContext().getSharedPreferences("com.android.gallery3d_preferences", 0);
        String key = "key-use-heif";
        int i = preferences.getInt(key, 0);
        String[] strArr = new String[]{"name", "value"};
        MatrixCursor result = new MatrixCursor(strArr);
        // The uri, projection, selection and sort order are not consulted: the result is always
        // one row such as (key-use-heif, 1) under the columns name and value.
        result.addRow(new Object[]{key, Integer.valueOf(i)});
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
}
