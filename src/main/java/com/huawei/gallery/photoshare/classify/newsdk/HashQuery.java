/*
 * Reads the distinct file hashes from the face table, one per row; the caller's selection limits
 * them to a group's tags.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.Optional;

final class HashQuery implements GalleryDatabaseUtils.QueryContent<String> {
    @Override
    public Uri getUri() {
        return GalleryFace.URI;
    }

    @Override
    public String[] getProjections() {
        return new String[]{"distinct(hash)"};
    }

    @Override
    public Optional<String> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        // Column 0 is the only projected column; a null hash gives an empty Optional.
        return Optional.ofNullable(cursor.getString(0));
    }
}
