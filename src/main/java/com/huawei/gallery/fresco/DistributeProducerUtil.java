/*
 * Converts the query parameters of a distributed-media URI into ContentValues for a thumbnail
 * request. Each known key is read with getSafeUriParameter. Text fields become empty strings when
 * absent, and numeric fields are parsed with a fallback of 0, so every non-null URI yields the
 * same thirteen keys.
 */
package com.huawei.gallery.fresco;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Optional;

public class DistributeProducerUtil {
    private static final String TAG = LogTags.getDistributeSearchTag("DistributeProducerUtil");

    private DistributeProducerUtil() {
    }

    public static Optional<ContentValues> getDistributedContentValues(Uri sourceUri) {
        // A null URI is the only case that returns empty.
        if (sourceUri == null) {
            GalleryLog.debug(TAG, "getDistributedContentValues invalid source uri.");
            return Optional.empty();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", getEmptyStringIfNull(
                Utils.getSafeUriParameter(sourceUri, "path")));
        contentValues.put("device_id", getEmptyStringIfNull(
                Utils.getSafeUriParameter(sourceUri, "device_id")));
        contentValues.put("media_type", getEmptyStringIfNull(
                Utils.getSafeUriParameter(sourceUri, "media_type")));
        // The numeric fields pass 0 or 0L as the fallback to the parse helpers. mini_key, the
        // dates, the bucket id and the size are stored as longs, while _id, orientation and
        // local_media_id are stored as ints.
        contentValues.put("mini_key", Utils.parseLongSafely(
                Utils.getSafeUriParameter(sourceUri, "mini_key"), 0L));
        contentValues.put("key", getEmptyStringIfNull(
                Utils.getSafeUriParameter(sourceUri, "key")));
        contentValues.put("_id",
                Utils.parseIntSafely(Utils.getSafeUriParameter(sourceUri, "_id"), 0));
        contentValues.put("date_modified", Utils.parseLongSafely(
                Utils.getSafeUriParameter(sourceUri, "date_modified"), 0L));
        contentValues.put("relative_bucket_id", Utils.parseLongSafely(
                Utils.getSafeUriParameter(sourceUri, "relative_bucket_id"), 0L));
        contentValues.put("showDateToken", Utils.parseLongSafely(
                Utils.getSafeUriParameter(sourceUri, "showDateToken"), 0L));
        contentValues.put("datetaken", Utils.parseLongSafely(
                Utils.getSafeUriParameter(sourceUri, "datetaken"), 0L));
        contentValues.put("_size", Utils.parseLongSafely(
                Utils.getSafeUriParameter(sourceUri, "_size"), 0L));
        contentValues.put("orientation",
                Utils.parseIntSafely(Utils.getSafeUriParameter(sourceUri,
                        "orientation"), 0));
        contentValues.put("local_media_id",
                Utils.parseIntSafely(Utils.getSafeUriParameter(sourceUri,
                        "local_media_id"), 0));
        return Optional.of(contentValues);
    }

    private static String getEmptyStringIfNull(String origin) {
        // Null and empty both map to an empty string, so no text key is stored with a null value.
        return TextUtils.isEmpty(origin) ? "" : origin;
    }
}
