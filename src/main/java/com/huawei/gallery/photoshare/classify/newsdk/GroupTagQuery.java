/*
 * Reads the distinct group tags from the face album table, one string per row, for the
 * duplicate-face scan.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.Optional;

final class GroupTagQuery implements GalleryDatabaseUtils.QueryContent<String> {
    @Override
    public Uri getUri() {
        return GalleryFaceAlbum.URI;
    }

    @Override
    public String[] getProjections() {
        return new String[]{"distinct(group_tag)"};
    }

    @Override
    public Optional<String> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        // Column 0 is the only projected column; a null tag gives an empty Optional.
        return Optional.ofNullable(cursor.getString(0));
    }
}
