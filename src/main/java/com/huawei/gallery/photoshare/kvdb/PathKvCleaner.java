/*
 * Handles key records whose info path starts with /gallery or /local, as one link in a chain of
 * KvDataCleaner objects. For each record, clean takes either a numeric media id or a face or group
 * hash from the path. It appends that value to a comma-separated IN list and records the key with
 * its stored modification time. When a map passes 200 entries, or flush is called, the matching
 * rows are queried from the gallery database and passed to KvUtils.batchDeleteKey with the
 * recorded keys. stop discards pending entries without querying.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.database.Cursor;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.KvKey;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class PathKvCleaner extends KvDataCleaner {
    private static final String TAG = LogTags.getAppTag(PathKvCleaner.class.getSimpleName());
    private static final String GALLERY = "/gallery";
    private static final String LOCAL = "/local";
    private static final String IMAGE = "/image";
    private static final String VIDEO = "/video";
    private static final String CATEGORY_FACE = "category/face";
    private static final String CATEGORY_GROUP = "category/group";
    private static final int INDEX_OF_ID = 1;
    private static final int INDEX_OF_HASH = 2;
    /**
     * Comma-separated, unquoted ids awaiting the next batch query, kept in step with mIdKeyMap and
     * cleared together with it.
     */
    private final StringBuilder mIdSelection = new StringBuilder();
    private final Map<String, KeyWithTimeModified> mIdKeyMap = new HashMap<String, KeyWithTimeModified>();
    /**
     * Comma-separated, single-quoted hashes awaiting the next batch query, cleared together with
     * mHashKeyMap.
     */
    private final StringBuilder mHashSelection = new StringBuilder();
    private final Map<String, KeyWithTimeModified> mHashKeyMap = new HashMap<String, KeyWithTimeModified>();

    PathKvCleaner(PhotoShareKvClearService service, KvDataCleaner next) {
        super(service, next);
    }

    @Override
    protected boolean isSupported(KvKey kvKey) {
        if (kvKey == null || TextUtils.isEmpty(kvKey.info)) {
            return false;
        }
        // Only the text before the first '?' is checked; for example /local/image/12?100?1?/x.jpg
        // is supported. Splitting non-empty text always yields at least one element, so keys[0]
        // exists.
        String[] keys = kvKey.info.split("\\?");
        String path = keys[0];
        if (path.startsWith(GALLERY) || path.startsWith(LOCAL)) {
            return true;
        }
        return false;
    }

    @Override
    protected void clean(KvKey kvKey) {
        if (kvKey == null || TextUtils.isEmpty(kvKey.key) || TextUtils.isEmpty(kvKey.info)) {
            return;
        }
        String[] infoItems = kvKey.info.split("\\?");
        // Records with no field after the path are skipped, because infoItems[1] is read as the
        // modification time.
        if (infoItems.length <= 1) {
            return;
        }
        String fullPath = infoItems[0];
        String timeModified = infoItems[1];

        // Only the last and second-to-last segments of this split are read below. A path
        // containing both /image and category/face is treated as media, because that check comes
        // first.
        String[] dircs = fullPath.split("\\/");
        // 1.media type
        if (isMedia(fullPath)) {
            // "_id" format in 'gallery/image/_id' or 'gallery/video/_id'
            String id = dircs[dircs.length - 1];
            // Ids go in unquoted, giving a numeric list such as 12,15.
            appendSelection(id, mIdSelection);
            KvUtils.putKeyWithTimeModified(id, timeModified, kvKey.key, mIdKeyMap);
        } else if (isFaceOrGroupPhoto(fullPath)) { // 2.gallery category/face or category/group type
            // "hash" format in 'gallery/category/face/hash' or 'gallery/category/group/hash'
            String hash = dircs[dircs.length - 2];
            // Hashes are quoted because they are text, giving a list such as 'ab','cd'.
            appendSelection("'" + hash + "'", mHashSelection);
            KvUtils.putKeyWithTimeModified(hash, timeModified, kvKey.key, mHashKeyMap);
        } else { // 3. other type can't resolve now
            GalleryLog.debug(TAG, "can't resolve path");
        }

        // Clean in batches so that the 'IN' selection does not grow without bound
        if (mIdKeyMap.size() > 200) {
            batchDeleteId();
        }
        if (mHashKeyMap.size() > 200) {
            batchDeleteHash();
        }
    }

    private static boolean isMedia(String fullPath) {
        if (fullPath.contains(IMAGE) || fullPath.contains(VIDEO)) {
            return true;
        }
        return false;
    }

    private boolean isFaceOrGroupPhoto(String fullPath) {
        return (fullPath.contains(CATEGORY_FACE) || fullPath.contains(CATEGORY_GROUP));
    }

    private void appendSelection(String ele, StringBuilder selection) {
        if (selection.length() != 0) {
            selection.append(",");
        }
        selection.append(ele);
    }

    /**
     * Queries _id and date_modified for all pending ids. The map and selection are cleared
     * afterwards, so the next batch starts empty.
     */
    private void batchDeleteId() {
        String[] columns = new String[] {
                "_id",
                "date_modified"
        };
        String selection = "_id IN ( " + mIdSelection + " )";
        ClearQueryContent content = new ClearQueryContent(columns) {
            @Override
            public Optional<InfoWithTimeModified> createObjectByCursor(Cursor cursor) {
                if (cursor == null) {
                    return Optional.empty();
                }
                // The integer id is converted to text so it matches the string id taken from the
                // path and used as the map key.
                String id = String.valueOf(cursor.getInt(0));
                InfoWithTimeModified data = new InfoWithTimeModified(id, cursor.getLong(1));
                return Optional.of(data);
            }
        };

        List<InfoWithTimeModified> objs = GalleryDatabaseUtils.query(
                mService.getContentResolver(), content, selection, null, null);
        KvUtils.batchDeleteKey(mService, objs, mIdKeyMap);
        mIdKeyMap.clear();
        mIdSelection.setLength(0);
    }

    private void batchDeleteHash() {
        String[] columns = new String[] {
                "hash",
                "date_modified"
        };
        String selection = "hash IN ( " + mHashSelection.toString() + " )";
        ClearQueryContent content = new ClearQueryContent(columns) {
            @Override
            public Optional<InfoWithTimeModified> createObjectByCursor(Cursor cursor) {
                if (cursor == null) {
                    return Optional.empty();
                }
                // The hash column is read as text to match the hash keys in mHashKeyMap.
                InfoWithTimeModified data = new InfoWithTimeModified(cursor.getString(0), cursor.getLong(1));
                return Optional.of(data);
            }
        };

        List<InfoWithTimeModified> objs = GalleryDatabaseUtils.query(
                mService.getContentResolver(), content, selection, null, null);
        KvUtils.batchDeleteKey(mService, objs, mHashKeyMap);
        mHashKeyMap.clear();
        mHashSelection.setLength(0);
    }

    /**
     * Processes whatever stayed below the 200-entry threshold when a pass ends.
     */
    @Override
    protected void flush() {
        batchDeleteId();
        batchDeleteHash();
    }

    /**
     * Drops pending entries without querying, so their keys are not deleted in this pass.
     */
    @Override
    protected void stop() {
        mIdSelection.setLength(0);
        mIdKeyMap.clear();
        mHashSelection.setLength(0);
        mHashKeyMap.clear();
    }

    /**
     * Records pass through unchanged.
     */
    @Override
    protected KvKey decorate(KvKey kvKey) {
        return kvKey;
    }
}
