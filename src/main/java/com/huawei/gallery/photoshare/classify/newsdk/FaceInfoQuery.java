/*
 * Turns each face-table row into ContentValues with _id, is_cover and, when the face has a usable
 * position, its center point, for the duplicate-face scan that picks which face to keep.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.commonutils.MathUtils;

import java.util.Optional;

final class FaceInfoQuery implements GalleryDatabaseUtils.QueryContent<ContentValues> {
    @Override
    public Uri getUri() {
        return GalleryFace.URI;
    }

    @Override
    public String[] getProjections() {
        return new String[]{"_id", "is_cover",
                "scale_x", "scale_y",
                "scale_width", "scale_height"};
    }

    @Override
    public Optional<ContentValues> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        ContentValues tempValue = new ContentValues();
        // All six columns are in getProjections, so each getColumnIndex finds its column.
        tempValue.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
        tempValue.put("is_cover", cursor.getInt(cursor.getColumnIndex("is_cover")));
        float scaleX = cursor.getFloat(cursor.getColumnIndex("scale_x"));
        float scaleY = cursor.getFloat(cursor.getColumnIndex("scale_y"));
        float scaleWidth = cursor.getFloat(cursor.getColumnIndex("scale_width"));
        float scaleHeight = cursor.getFloat(cursor.getColumnIndex("scale_height"));
        // store the face center point only when the face has a usable position and size
        if (!MathUtils.isAlmostEquals(scaleX, 0.0f) && !MathUtils.isAlmostEquals(scaleY, 0.0f)
                && !MathUtils.isAlmostEquals(scaleWidth, 1.0f) && !MathUtils.isAlmostEquals(scaleHeight, 1.0f)) {
            // Example: scale_x 0.2 with scale_width 0.4 gives a center x of 0.4; a face at origin
            // 0 or with full size 1 gets no center and drops out of the averaging.
            tempValue.put("scale_x", scaleX + scaleWidth / 2);
            tempValue.put("scale_y", scaleY + scaleHeight / 2);
        }
        // tempValue is never null, so every non-null cursor yields a present result.
        return Optional.ofNullable(tempValue);
    }
}
