/*
 * Maps rows of the garbage album table to Entry objects. It reads only the app name and cache
 * directory columns, and gives nothing for a row where either one is empty.
 */
package com.huawei.android.hwalbumfilter;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.Optional;

final class EntryQuery implements GalleryDatabaseUtils.QueryContent<Entry> {
    static final int INDEX_APP_NAME = 0;
    static final int INDEX_CACHE = 1;

    EntryQuery() {
    }

    public Uri getUri() {
        return GarbageAlbum.URI;
    }

    public String[] getProjections() {
        return new String[]{"app_name", "cache_dir"};
    }

    public Optional<Entry> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        // Positions 0 and 1 follow the order of getProjections, the same values as INDEX_APP_NAME
        // and INDEX_CACHE; reordering the projection would swap the two strings.
        String appName = cursor.getString(0);
        String cacheDir = cursor.getString(1);
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(cacheDir)) {
            return Optional.empty();
        }
        return Optional.ofNullable(new Entry(appName, cacheDir));
    }
}
