/*
 * Builds and queries the rows that mirror local gallery media into the distributed share tables.
 * Rows read through QUERY_MEDIA_CONTENT carry the fields that generateDistributedKey and
 * getDistributedValues read, so a caller can turn a local row into a distributed row with a
 * repeatable key. The paging helpers collect the ids or keys already stored for a bucket, 500 rows
 * at a time. getInvalidDistributedData and getMismatchDateTokenId find distributed rows that are
 * hidden, blocked, absent locally or listed by a mismatch view. All fields are static constants,
 * and each query call goes through its own cursor.
 */
package com.huawei.gallery.distributeshare.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DistributeAlbumWindow;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.DistributedMedia;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class DistributedDataUtils {
    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag("Data_Utils"));

    /**
     * Separator between the parts of a distributed key, and inside the name, size and orientation
     * hash input.
     */
    private static final String LINE = "_";
    /**
     * Only the first 25 characters of a display name enter the key, so long names do not lengthen
     * it further.
     */
    private static final int MAX_NAME_LENGTH = 25;

    /**
     * Reads the distributed_key column of the distributed media table, one string per row; a null
     * column value becomes an empty Optional.
     */
    private static final GalleryDatabaseUtils.QueryContent<String> QUERY_KEY_CONTENT =
            new GalleryDatabaseUtils.QueryContent<String>() {
        @Override
        public Uri getUri() {
            return DistributedMedia.URI;
        }

        @Override
        public String[] getProjections() {
            return new String[] {
                    "distributed_key",
            };
        }

        @Override
        public Optional<String> createObjectByCursor(Cursor cursor) {
            if (cursor == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(cursor.getString(0));
        }
    };

    /**
     * Reads gallery_id from the distributed_key_update_view under the merged media URI;
     * getMismatchDateTokenId passes no selection, so the view alone decides which rows come back.
     */
    private static final GalleryDatabaseUtils.QueryContent<String> QUERY_MISMATCH_DATE_TOKEN_ID_CONTENT =
            new GalleryDatabaseUtils.QueryContent<String>() {
                @Override
                public Uri getUri() {
                    return MergedMedia.URI.buildUpon().appendPath("distributed_key_update_view")
                            .build();
                }

                @Override
                public String[] getProjections() {
                    return new String[] {"gallery_id"};
                }

                @Override
                public Optional<String> createObjectByCursor(Cursor cursor) {
                    if (cursor == null) {
                        return Optional.empty();
                    }
                    return Optional.ofNullable(cursor.getString(0));
                }
            };

    /**
     * Copies the columns generateDistributedKey reads into one ContentValues per row, so results
     * of queryDistributedKeyInfo can be passed straight to getDistributedValues or
     * generateDistributedKey.
     */
    private static final GalleryDatabaseUtils.QueryContent<ContentValues> QUERY_MEDIA_CONTENT =
            new GalleryDatabaseUtils.QueryContent<ContentValues>() {
        public Uri getUri() {
            return GalleryMedia.URI;
        }

        @Override
        public String[] getProjections() {
            return new String[] {
                    "_id",
                    "showDateToken",
                    "_display_name",
                    "relative_bucket_id",
                    "_size",
                    "orientation",
            };
        }

        @Override
        public Optional<ContentValues> createObjectByCursor(Cursor cursor) {
            if (cursor == null) {
                return Optional.empty();
            }
            ContentValues values = new ContentValues();
            values.put("_id",
                    cursor.getInt(cursor.getColumnIndex("_id")));
            values.put("showDateToken",
                    cursor.getLong(cursor.getColumnIndex("showDateToken")));
            values.put("_display_name", cursor
                    .getString(cursor.getColumnIndex("_display_name")));
            values.put("relative_bucket_id", cursor
                    .getString((cursor.getColumnIndex("relative_bucket_id"))));
            values.put("_size",
                    cursor.getLong(cursor.getColumnIndex("_size")));
            values.put("orientation",
                    cursor.getInt(cursor.getColumnIndex("orientation")));
            return Optional.of(values);
        }
    };

    private DistributedDataUtils() {
    }

    /**
     * Loads one album of a remote device by its album set path. Try-with-resources closes the
     * window before returning, and a missing album yields null after a debug log.
     */
    public static GalleryAlbum getAlbum(String deviceId, String albumSetPath) {
        try (DistributeAlbumWindow albumWindow = new DistributeAlbumWindow(deviceId)) {
            GalleryAlbum distributeAlbum = albumWindow.getItem(albumSetPath).orElse(null);
            if (distributeAlbum == null) {
                LOG.d("can't load album for " + albumSetPath);
            }
            return distributeAlbum;
        }
    }

    /**
     * Generate distributed media key
     */
    public static String generateDistributedKey(String deviceId, ContentValues cv) {
        // Every rejected input returns an empty string, which getDistributedValues treats as no
        // key and so leaves the distributed_key column out.
        if (cv == null) {
            return "";
        }
        // _id, relative_bucket_id, _display_name, _size and at least one of showDateToken or
        // datetaken must be present; orientation is optional and defaults to 0.
        if (!cv.containsKey("_id") || !cv.containsKey("relative_bucket_id")
                || !cv.containsKey("_display_name") || !cv.containsKey("_size")
                || (!cv.containsKey("showDateToken")
                && !cv.containsKey("datetaken"))) {
            return "";
        }
        long size = GalleryUtils.getLongValue(cv.getAsLong("_size"));
        // A zero or negative size produces no key.
        if (size <= 0) {
            return "";
        }
        int mediaId = cv.getAsInteger("_id");
        String relativeBucketId = cv.getAsString("relative_bucket_id");
        String displayName = cv.getAsString("_display_name");
        int orientationValue = cv.containsKey("orientation")
                ? cv.getAsInteger("orientation")
                : 0;

        // Lower-casing with a fixed locale makes the hash ignore the case of the name and the
        // device locale; for example "IMG.JPG" and "img.jpg" with size 100 and orientation 90 both
        // hash "img.jpg_100_90".
        int nameSizeOrientationHash = (displayName + LINE + size + LINE + orientationValue)
                .toLowerCase(Locale.ENGLISH).hashCode();
        long dataToken = getShowDateToken(cv);

        // Example: a 30-character name keeps only its first 25 characters, while a 10-character
        // name keeps all 10.
        int length = displayName.length() > MAX_NAME_LENGTH
                ? MAX_NAME_LENGTH : displayName.length();
        char[] name1 = new char[length];
        int i = 0;
        for (char c : displayName.toCharArray()) {
            // Each character is mirrored against Character.MAX_VALUE, so a higher character gives
            // a lower one and the order of single characters is reversed; for example 'a' (0x61)
            // becomes 0xFF9E.
            name1[i] = (char) (Character.MAX_VALUE - Character.valueOf(c));
            i++;
            // Stopping at 25 keeps the loop inside name1, whose length was capped above.
            if (i >= MAX_NAME_LENGTH) {
                break;
            }
        }
        // deviceId and relativeBucketId are joined with no separator, followed by the inverted
        // date token, the mirrored name, the inverted media id and the hash, all separated by
        // underscores. Example: dataToken 1000 gives 9223372036854774807 and mediaId 7 gives
        // 9223372036854775800, so a larger token or id yields a smaller number.
        return new StringBuilder().append(deviceId).append(relativeBucketId)
                .append(LINE).append(Long.MAX_VALUE - dataToken)
                .append(LINE).append(String.valueOf(name1))
                .append(LINE).append(Long.MAX_VALUE - mediaId)
                .append(LINE).append(nameSizeOrientationHash)
                .toString();
    }

    /**
     * Prefers showDateToken and falls back to datetaken. A key that is present but holds null is
     * skipped, and 0 is returned when neither key has a value.
     */
    private static long getShowDateToken(ContentValues cv) {
        long dateToken = 0L;
        if (cv.containsKey("showDateToken")
                && cv.get("showDateToken") != null) {
            dateToken = GalleryUtils.getLongValue(cv.getAsLong("showDateToken"));
        } else if (cv.containsKey("datetaken")
                && cv.get("datetaken") != null) {
            dateToken = GalleryUtils.getLongValue(cv.getAsLong("datetaken"));
        }
        return dateToken;
    }

    /**
     * Query all valid local gallery media id
     */
    public static List<Integer> queryValidGalleryIdList(Uri uri, String bucketId) {
        // Pages through the table 500 rows at a time via the limit parameter that query builds.
        // startId counts every row read and becomes the offset of the next page.
        List<Integer> idSet = new ArrayList<>(0);
        if (TextUtils.isEmpty(bucketId)) {
            return idSet;
        }
        boolean finished = false;
        int startId = 0;
        while (!finished) {
            Cursor cursor = null;
            try {
                // Rows whose dirty value is 4 are excluded, the same filter the key queries below
                // apply.
                cursor = query(uri, new String[]{"gallery_id"}, startId,
                        new StringBuilder("relative_bucket_id").append(" = ? AND ")
                                .append("dirty").append(" != ?").toString(),
                        new String[]{bucketId, String.valueOf(4)});
                if (cursor != null) {
                    // A page shorter than 500 rows is the last one. A page of exactly 500 triggers
                    // one more query, which may return no rows and then ends the loop.
                    if (cursor.getCount() < 500) {
                        finished = true;
                    }
                    while (cursor.moveToNext()) {
                        idSet.add(cursor.getInt(0));
                        startId++;
                    }
                } else {
                    // A null cursor, like an SQLException, stops paging and returns the ids
                    // collected so far.
                    break;
                }
            } catch (SQLException exception) {
                LOG.e("query gallery id set error.");
                break;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return idSet;
    }

    /**
     * Query all valid distributed media key
     */
    public static Set<String> queryValidDistributedKeySet(Uri uri, String bucketId) {
        // Uses the same paging as queryValidGalleryIdList but collects distributed_key strings
        // into a set, so duplicate keys collapse while startId still counts every row.
        Set<String> keySet = new HashSet<>(0);
        if (TextUtils.isEmpty(bucketId)) {
            return keySet;
        }
        boolean finished = false;
        int startId = 0;
        while (!finished) {
            Cursor cursor = null;
            try {
                cursor = query(uri, new String[]{"distributed_key"}, startId,
                        new StringBuilder("relative_bucket_id").append(" = ? AND ")
                                .append("dirty").append(" != ?").toString(),
                        new String[]{bucketId, String.valueOf(4)});
                if (cursor != null) {
                    if (cursor.getCount() < 500) {
                        finished = true;
                    }
                    while (cursor.moveToNext()) {
                        keySet.add(cursor.getString(0));
                        startId++;
                    }
                } else {
                    break;
                }
            } catch (SQLException exception) {
                LOG.e("query distributed key set error.");
                break;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return keySet;
    }

    /**
     * Appends limit=offset,500 to the URI; for example, startId 500 yields "500,500", which is the
     * second page.
     */
    private static Cursor query(Uri uri, String[] projections, int startId, String selection,
                                String[] selectionArgs) {
        return GalleryDatabaseUtils.query(
                uri.buildUpon()
                        .appendQueryParameter("limit", new StringBuilder(String.valueOf(startId))
                                .append(",").append(String.valueOf(500)).toString())
                        .build(),
                projections, selection, selectionArgs, "");
    }

    /**
     * Translates a local media row into a row for the distributed table: _id becomes gallery_id
     * and the date token becomes show_date_token.
     */
    public static ContentValues getDistributedValues(String deviceId, ContentValues in) {
        ContentValues out = new ContentValues();
        // Null or empty input returns an empty ContentValues, not null.
        if (in == null || in.size() == 0) {
            return out;
        }
        if (in.containsKey("_id")) {
            out.put("gallery_id", in.getAsInteger("_id"));
        }
        if (in.containsKey("relative_bucket_id")) {
            out.put("relative_bucket_id",
                    in.getAsString("relative_bucket_id"));
        }
        // Unlike getShowDateToken, this branch tests only whether the key is present, so a
        // showDateToken key holding null is copied as null and datetaken is not consulted.
        if (in.containsKey("showDateToken")) {
            out.put("show_date_token",
                    in.getAsLong("showDateToken"));
        } else if (in.containsKey("datetaken")) {
            out.put("show_date_token",
                    in.getAsLong("datetaken"));
        } else {
            out.put("show_date_token", 0L);
        }
        // The key is built from the same input row, so the requirements of generateDistributedKey
        // apply; if any is unmet, the row is returned without distributed_key.
        String distributedKey = generateDistributedKey(deviceId, in);
        if (!TextUtils.isEmpty(distributedKey)) {
            out.put("distributed_key", distributedKey);
        }
        // time_stamp records when this row was built, in milliseconds since the epoch.
        out.put("time_stamp", System.currentTimeMillis());
        return out;
    }

    /**
     * Returns false only when rows matching the given selection are found
     */
    public static boolean isDistributedDataExisted(Context context, Uri uri,
                                                   String distributedKey) {
        // A null context returns true without querying.
        if (context == null) {
            return true;
        }
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), uri, distributedKey,
                null) > 0 ? false : true;
    }

    /**
     * Distributed keys of media in hidden or blocked albums or absent from the local gallery
     */
    public static Set<String> getInvalidDistributedData(Context context) {
        // The three results are merged into one set, so a key that is both hidden and absent
        // appears once; a null context yields an empty set.
        Set<String> invalidKeySet = new HashSet<>(0);
        if (context == null) {
            return invalidKeySet;
        }
        invalidKeySet.addAll(getHiddenAlbumFile(context));
        invalidKeySet.addAll(getGrayAlbumFile(context));
        invalidKeySet.addAll(getAbsentFile(context));
        return invalidKeySet;
    }

    /**
     * Distributed keys of media in hidden albums
     */
    private static Set<String> getHiddenAlbumFile(Context context) {
        Set<String> hiddenAlbumDataSet = new HashSet<>(0);
        // Selects keys of rows whose bucket matches a gallery_album row with hide = 1; the
        // placeholders bind 4 for dirty and 1 for hide, in that order.
        hiddenAlbumDataSet.addAll(GalleryDatabaseUtils.query(context.getContentResolver(),
                QUERY_KEY_CONTENT,
                new StringBuilder("dirty").append(" != ? AND ")
                        .append("distributed_key").append(" IS NOT NULL AND ")
                        .append("relative_bucket_id").append(" IN ").append("(")
                        .append("SELECT ").append("relativeBucketId")
                        .append(" FROM ").append("gallery_album")
                        .append(" WHERE ").append("hide").append(" = ?").append(")")
                        .toString(),
                new String[]{String.valueOf(4),
                        String.valueOf(1)}, null));
        return hiddenAlbumDataSet;
    }

    /**
     * Distributed keys of media in blocked albums
     */
    private static Set<String> getGrayAlbumFile(Context context) {
        Set<String> grayAlbumDataSet = new HashSet<>(0);
        StringBuffer grayAlbumBucketId = new StringBuffer();
        // Builds a comma-prefixed list of quoted ids, doubling any single quote inside an id so it
        // stays a literal; for example, ids x and o'k give ",'x','o''k'".
        for (String id : getBlockAlbumBucketId(context.getContentResolver())) {
            grayAlbumBucketId.append(",").append("\'").append(id.replace("'", "''"))
                    .append("\'");
        }
        // With no blocked albums the buffer stays empty, so the query is skipped.
        if (grayAlbumBucketId.length() <= 1) {
            return grayAlbumDataSet;
        }
        // substring(1) drops the leading comma before the list is placed inside IN (...).
        grayAlbumDataSet.addAll(GalleryDatabaseUtils.query(context.getContentResolver(),
                QUERY_KEY_CONTENT,
                new StringBuilder("dirty")
                        .append(" != ? AND ").append("distributed_key")
                        .append(" IS NOT NULL AND ").append("relative_bucket_id")
                        .append(" IN ").append("(")
                        .append(grayAlbumBucketId.substring(1))
                        .append(")").toString(),
                new String[]{String.valueOf(4)}, null));
        return grayAlbumDataSet;
    }

    /**
     * Distributed keys of media absent from the local gallery
     */
    private static Set<String> getAbsentFile(Context context) {
        Set<String> absentFileSet = new HashSet<>(0);
        // Keeps keys whose gallery_id matches no gallery_media _id that has local_media_id above
        // 0.
        absentFileSet.addAll(GalleryDatabaseUtils.query(context.getContentResolver(),
                QUERY_KEY_CONTENT,
                new StringBuilder("dirty").append(" != ? AND ")
                        .append("distributed_key").append(" IS NOT NULL AND ")
                        .append("gallery_id").append(" NOT IN ").append("(")
                        .append("SELECT ")
                        .append("_id").append(" FROM ")
                        .append("gallery_media").append(" WHERE ")
                        .append("local_media_id")
                        .append(" > 0").append(")").toString(),
                new String[]{String.valueOf(4)}, null));
        return absentFileSet;
    }


    /**
     * Query all block album bucket Id
     */
    public static Set<String> getBlockAlbumBucketId(ContentResolver resolver) {
        Set<String> blockAlbumSet = new HashSet<>(0);
        // Map keys are collected as they stand; getGrayAlbumFile compares them against
        // relative_bucket_id.
        Map<String, GalleryAlbum> localAlbumMap = GalleryAlbum.getLocalAlbumMap(null, resolver);
        for (Map.Entry<String, GalleryAlbum> album : localAlbumMap.entrySet()) {
            if (AlbumListUtils.isBlockAlbumIgnoreCloud(album.getValue())) {
                blockAlbumSet.add(album.getKey());
            }
        }
        return blockAlbumSet;
    }

    /**
     * Returns the gallery ids listed by the mismatch view, deduplicated into a set; a null context
     * or an empty result gives an empty set.
     */
    public static Set<String> getMismatchDateTokenId(Context context) {
        if (context == null) {
            return new HashSet<>(0);
        }
        List<String> mismatchIdList = GalleryDatabaseUtils.query(context.getContentResolver(),
                QUERY_MISMATCH_DATE_TOKEN_ID_CONTENT, null, null, null);
        if (mismatchIdList.isEmpty()) {
            return new HashSet<>(0);
        }
        // Logs every id as well as the count.
        LOG.i("mismatch number " + mismatchIdList.size() + "  " + mismatchIdList.toString());
        Set<String> mismatchIdSet = new HashSet<>(mismatchIdList.size());
        mismatchIdSet.addAll(mismatchIdList);
        return mismatchIdSet;
    }

    /**
     * argsString is placed verbatim between "IN (" and ")", so callers pass an already formatted
     * comma-separated id list. A null context or empty string returns an empty list without
     * querying.
     */
    public static List<ContentValues> queryDistributedKeyInfo(Context context,
                                                              String argsString) {
        if (context == null || TextUtils.isEmpty(argsString)) {
            return new ArrayList<>(0);
        }
        return GalleryDatabaseUtils.query(context.getContentResolver(), QUERY_MEDIA_CONTENT,
                new StringBuilder("_id").append(" IN (").append(argsString).append(")")
                        .toString(), null, null);
    }
}
