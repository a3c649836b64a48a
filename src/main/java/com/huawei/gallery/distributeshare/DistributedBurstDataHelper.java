/*
 * Keeps burst-photo inserts consistent within one batch, where is_hw_burst 1 marks a burst cover
 * and 2 marks a non-cover burst member. Two caches on the singleton link the calls: cover names
 * seen so far, and, per burst name prefix, the insert ids of non-cover members. Inserting a cover
 * deletes that burst's non-cover records through DistributedMedia.deleteRecord. A non-cover insert
 * is refused (false) when its cover is cached or already in gallery_media. Deleting covers makes
 * handleBurstPhotoDelete query the remaining burst members and bulk-insert them. The caches last
 * until clearTransActionCache is called.
 */
package com.huawei.gallery.distributeshare;

import static com.huawei.gallery.distributeshare.DistributedConstant.COMMA;
import static com.huawei.gallery.distributeshare.DistributedConstant.EQUALS;
import static com.huawei.gallery.distributeshare.DistributedConstant.QUOTA;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.media.DistributedMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DistributedBurstDataHelper {
    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag("Data_Burst"));

    /**
     * Any member name with a three-digit burst number has this same 13-character length, so the
     * prefix cut in handleBurstNotCoverInsert works for every number, not just 002.
     */
    private static final String NOT_COVER_SUFFIX_NAME = "_BURST002.jpg";
    private static final String COVER_SUFFIX_NAME = "_BURST001_COVER.jpg";
    /**
     * 19 characters; "IMG_1_BURST001_COVER.jpg" minus 19 leaves the prefix "IMG_1".
     */
    private static final int COVER_SUFFIX_NAME_LENGTH = COVER_SUFFIX_NAME.length();
    private static final int NOT_COVER_SUFFIX_NAME_LENGTH = NOT_COVER_SUFFIX_NAME.length();
    private static final String AND = " AND ";
    private static final String OR = " OR ";
    /**
     * Both %s receive the same escaped prefix, giving a name range for members 002 through 999 of
     * one burst.
     */
    private static final String BURST_DISPLAY_NAME_CLAUSE = " ( _display_name >= '%s_BURST002.JPG'  AND _display_name < '%s_BURST999.JPG' ) ";

    /**
     * Full cover names such as "IMG_1_BURST001_COVER.jpg", added in handleBurstCoverInsert.
     */
    private Set<String> mBurstCoverNameSet = new HashSet<>(0);
    /**
     * Burst prefix mapped to the insert ids of non-cover members accepted in this batch.
     */
    private Map<String, Set<Long>> mBurstNotCoverMap = new HashMap<>(0);

    private static DistributedBurstDataHelper sInstance = null;

    public static synchronized DistributedBurstDataHelper getsInstance() {
        if (sInstance == null) {
            sInstance = new DistributedBurstDataHelper();
        }
        return sInstance;
    }

    /**
     * Returns false only when a non-cover member must not be inserted; missing values, a missing
     * name or bucket, a cover, or any other isHwBurst value all return true.
     */
    public boolean handleBurstPhotoInsert(ContentValues values, int isHwBurst, long insertId) {
        if (values == null || values.size() <= 0) {
            // no handle
            return true;
        }

        // A missing key becomes "", which the emptiness check below treats as nothing to handle.
        String dispalyName = values.containsKey("_display_name") ?
                values.getAsString("_display_name") : "";
        String bucketId = values.containsKey("bucket_id") ?
                values.getAsString("bucket_id") : "";
        if (TextUtils.isEmpty(dispalyName) || TextUtils.isEmpty(bucketId)) {
            // no handle
            return true;
        }

        // 1: burst cover, 2: burst photo that is not the cover
        if (isHwBurst == 1) {
            handleBurstCoverInsert(dispalyName, bucketId);
        } else if (isHwBurst == 2) {
            return handleBurstNotCoverInsert(dispalyName, bucketId, insertId);
        }
        return true;
    }

    /**
     * Call between batches; otherwise cached cover names keep rejecting non-cover inserts from
     * later batches.
     */
    public void clearTransActionCache() {
        mBurstCoverNameSet.clear();
        mBurstNotCoverMap.clear();
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        return value.replace("'", "''");
    }

    private void handleBurstCoverInsert(String displayName, String bucketId) {
        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(bucketId)) {
            // no op
            return;
        }

        LOG.i("handleBurstCoverInsert " + displayName + ", " + bucketId);
        // Assumes the name ends with the 19-character cover suffix; a shorter name makes substring
        // throw.
        String prefixName = displayName.substring(0, displayName.length() - COVER_SUFFIX_NAME_LENGTH);

        // Recorded so that later non-cover inserts of this burst in the same batch are refused
        // without a database query.
        mBurstCoverNameSet.add(prefixName + COVER_SUFFIX_NAME);

        Set<Long> notCoverIdSet = mBurstNotCoverMap.get(prefixName);
        String deleteMediasIds = "";
        if (notCoverIdSet != null && notCoverIdSet.size() > 0) {
            StringBuffer sb = new StringBuffer(0);
            Iterator<Long> iterator = notCoverIdSet.iterator();
            while (iterator.hasNext()) {
                // For ids 12 and 15 this builds ",'12','15'"; the leading comma is cut off below.
                sb.append(COMMA).append(QUOTA).append(iterator.next()).append(QUOTA);
            }
            // Stays "" when no members were cached, so only the subselect identifies records.
            if (sb.length() > 1) {
                deleteMediasIds = sb.substring(1);
            }
        }
        String escapedPrefixName = escapeSqlValue(prefixName);
        // Subselect of non-cover rows in the same bucket whose names fall in the prefix_BURST002
        // to prefix_BURST999 range.
        StringBuffer selection = new StringBuffer(0)
                .append("SELECT _id FROM gallery_media WHERE is_hw_burst = 2")
                .append(AND).append("bucket_id").append(EQUALS)
                .append(QUOTA).append(escapeSqlValue(bucketId)).append(QUOTA)
                .append(AND).append("(_display_name >= '").append(escapedPrefixName)
                .append("_BURST002.jpg'  AND _display_name< '").append(escapedPrefixName)
                .append("_BURST999.jpg' )");
        int res = DistributedMedia.deleteRecord("gallery_id", selection.toString(),
                    deleteMediasIds);
        // The count is only logged; nothing else depends on it.
        if (res > 0) {
            LOG.i("delete " + res + " burst photo before insert cover");
        }
    }

    private boolean handleBurstNotCoverInsert(String displayName, String bucketId, long insertId) {
        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(bucketId)) {
            // no op
            return true;
        }

        // Cuts the 13-character member suffix: "IMG_1_BURST007.jpg" gives "IMG_1" and the cover
        // name "IMG_1_BURST001_COVER.jpg".
        String prefixName = displayName.substring(0, displayName.length() - NOT_COVER_SUFFIX_NAME_LENGTH);
        String coverName = prefixName + COVER_SUFFIX_NAME;
        // The in-memory check comes first and avoids the count query when the cover arrived
        // earlier in this batch.
        if (mBurstCoverNameSet.contains(coverName)) {
            if (DistributeSharePolicy.IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT) {
                LOG.i(displayName + " burst photo not insert by cover exists");
            }
            return false;
        }
        // Looks for a cover already stored in the same bucket with the exact cover name.
        StringBuffer selection = new StringBuffer();
        selection.append("is_hw_burst = 1")
                .append(AND).append("bucket_id").append(EQUALS)
                .append(QUOTA).append(escapeSqlValue(bucketId)).append(QUOTA)
                .append(AND).append("_display_name").append(EQUALS).append(QUOTA)
                .append(escapeSqlValue(coverName)).append(QUOTA);
        int count = GalleryMediaUtils.queryCount(selection.toString(), null);
        if (count > 0) {
            if (DistributeSharePolicy.IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT) {
                LOG.i(displayName + " burst photo not insert by cover exists");
            }
            return false;
        }

        Set<Long> notCoverIdSet = null;
        if (mBurstNotCoverMap.containsKey(prefixName)) {
            notCoverIdSet = mBurstNotCoverMap.get(prefixName);
        } else {
            notCoverIdSet = new HashSet<>(1);
        }

        // Keeping the id lets a later cover insert in this batch delete this member.
        notCoverIdSet.add(insertId);
        mBurstNotCoverMap.put(prefixName, notCoverIdSet);

        if (DistributeSharePolicy.IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT) {
            LOG.i(displayName + " burst photo insert by no cover exists");
        }

        return true;
    }

    /**
     * The map key is a bucket id and the value holds the names of deleted covers; an empty or null
     * set skips that bucket.
     */
    public void handleBurstPhotoDelete(ContentResolver resolver, Map<String, Set<String>> map) {
        if (resolver == null || map == null || map.size() <= 0) {
            return;
        }

        Set<String> burstNames = null;
        for (Map.Entry<String, Set<String>> elem : map.entrySet()) {
            burstNames = elem.getValue();
            if (burstNames != null && burstNames.size() > 0) {
                StringBuffer burstNamesSelection = new StringBuffer(0);
                Iterator<String> iterator = burstNames.iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    // Each name must end with the 19-character cover suffix; the prefix is escaped
                    // before going into the format string.
                    String prefixName = escapeSqlValue(name.substring(0, name.length() - COVER_SUFFIX_NAME_LENGTH));
                    burstNamesSelection.append(OR)
                            .append(String.format(Locale.ROOT, BURST_DISPLAY_NAME_CLAUSE,
                                    prefixName, prefixName));
                }
                // Strips the leading " OR " (four characters): " OR (A) OR (B)" becomes "(A) OR
                // (B)".
                if (burstNamesSelection.length() > 4) {
                    String bucketId = elem.getKey();
                    StringBuffer selection = new StringBuffer(0)
                                .append("bucket_id").append(EQUALS)
                                .append(QUOTA).append(escapeSqlValue(bucketId)).append(QUOTA)
                                .append(AND)
                                .append("(").append(burstNamesSelection.substring(4)).append(")")
                                .append(AND)
                                .append("(recycleFlag NOT IN (2, -1, 1, -2, -4)")
                                .append(OR)
                                .append("recycleFlag IS NULL)");

                    // Only rows whose recycleFlag is NULL or outside the listed values are read,
                    // using the sync projection.
                    ContentValues[] mediaItems = DistributeShareUtils.query(DistributedDataSyncHelper.getProjection(),
                            selection.toString(), null);
                    if (mediaItems.length > 0) {
                        int added = DistributedMedia.bulkInsertRecords(resolver, mediaItems);
                        LOG.i(added + " media inserted by burst cover delete");
                    }
                }
            }
        }
    }
}
