package com.huawei.gallery.burst.data;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.huawei.gallery.feature.burst.BurstBaseInfo;
import com.huawei.gallery.feature.burst.BurstCountInfo;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.Optional;

/**
 * This class retrieve burst information from local and gallery media DB.
 */
public class QueryBurst {

    /**
     * Both placeholders take the burst label, and "||" appends the suffix in SQL. For label L this
     * matches names from "L_BURST001.JPG" (inclusive) up to "L_BURST999.JPG" (exclusive), compared
     * as strings.
     */
    public static final String SINGLE_BURST_SELECTION =
        " ( _display_name >= ?||'_BURST001.JPG'  AND _display_name< ?||'_BURST999.JPG' ) ";
    /**
     * The bind arguments are, in order: the label, the label, then the bucket id.
     */
    public static final String LOCAL_MEDIA_WHERE_CLAUSE = SINGLE_BURST_SELECTION + PrivateConstant.STRING_AND
        + PrivateConstant.BUCKET_WHERE_CLAUSE;
    /**
     * "OR recycleFlag IS NULL" keeps rows with no flag. In SQL, NULL NOT IN (...) is not true, so
     * without it those rows would be dropped.
     */
    public static final String GALLERY_MEDIA_WHERE_CLAUSE = LOCAL_MEDIA_WHERE_CLAUSE
        + PrivateConstant.STRING_AND + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    /**
     * Static helpers only; never instantiated.
     */
    private QueryBurst() {
        /* do nothing */
    }

    /**
     * Retrieve burst cover base information (see {@link QueryGalleryMediaBurstBaseInfo}).
     * @param contentResolver content resolver
     * @param burstLabel burst label
     * @param bucketId bucket id
     * @param recycleFlag recycle flag
     * @return the burst base info for burst cover
     */
    public static Optional<BurstBaseInfo> getGalleryMediaBurstBaseInfo(ContentResolver contentResolver,
            String burstLabel, String bucketId, int recycleFlag) {
        // Empty only for a null resolver or an empty label. Otherwise the result is always
        // present, even if no row matched.
        Optional<BurstBaseInfo> burstBaseInfo = Optional.empty();
        if (contentResolver != null && !TextUtils.isEmpty(burstLabel)) {
            QueryGalleryMediaBurstBaseInfo queryBurstBaseInfo = new QueryGalleryMediaBurstBaseInfo(bucketId, recycleFlag);
            // The SQL filters by label only. Bucket and recycle state are checked per row in
            // createObjectByCursor, so neither is bound here.
            GalleryDatabaseUtils.query(contentResolver, queryBurstBaseInfo, SINGLE_BURST_SELECTION, new String[] {
                burstLabel, burstLabel
            }, null);
            // If no row matched, the counts stay zero, so isBurstCover() is false and
            // isAllBurstUploaded() is true.
            burstBaseInfo = Optional.of(queryBurstBaseInfo);
        }
        return burstBaseInfo;
    }

    /**
     * Retrieve burst cover base information (see {@link QueryLocalMediaBurstBaseInfo}).
     * @param contentResolver content resolver
     * @param burstLabel burst label
     * @param bucketId bucket id
     * @param isHwPartner whether the file table is queried
     * @return the burst base info for burst cover
     */
    public static Optional<BurstBaseInfo> getLocalMediaBurstBaseInfo(ContentResolver contentResolver,
            String burstLabel, String bucketId, boolean isHwPartner) {
        Optional<BurstBaseInfo> burstBaseInfo = Optional.empty();
        if (contentResolver != null && !TextUtils.isEmpty(burstLabel)) {
            QueryLocalMediaBurstBaseInfo queryBurstBaseInfo = new QueryLocalMediaBurstBaseInfo(bucketId, isHwPartner);
            // Only the id limit varies by URI. The two label arguments are the same either way.
            String whereClause = SINGLE_BURST_SELECTION;
            String uriString = queryBurstBaseInfo.getUri().getPath();
            // queries on the external file table are limited to ids below 1000000000
            if  (uriString != null && uriString.contains("media/external/file")) {
                whereClause = (new StringBuilder()).append(whereClause).append(" AND _id < 1000000000").toString();
            }
            GalleryDatabaseUtils.query(contentResolver, queryBurstBaseInfo, whereClause, new String[]{
                burstLabel, burstLabel
            }, null);
            burstBaseInfo = Optional.of(queryBurstBaseInfo);
        }
        return burstBaseInfo;
    }

    /**
     * Retrieve burst cover count and size information (see {@link QueryGalleryMediaBurstCountInfo}).
     * @param contentResolver content resolver
     * @param burstLabel burst label
     * @param bucketId bucket id
     * @param recycleFlag recycle flag
     * @return the burst count info for burst cover
     */
    public static Optional<BurstCountInfo> getGalleryMediaBurstCountInfo(ContentResolver contentResolver,
            String burstLabel, String bucketId, int recycleFlag) {
        Optional<BurstCountInfo> burstCountInfo = Optional.empty();
        if (contentResolver != null && !TextUtils.isEmpty(burstLabel)) {
            // As in the base-info query, bucket and recycle state are filtered per row, not in
            // SQL.
            QueryGalleryMediaBurstCountInfo queryBurstCountInfo = new QueryGalleryMediaBurstCountInfo(bucketId, recycleFlag);
            GalleryDatabaseUtils.query(contentResolver, queryBurstCountInfo, SINGLE_BURST_SELECTION, new String[] {
                burstLabel, burstLabel
            }, null);
            // No matching rows gives a count of 0 and a size of 0.
            burstCountInfo = Optional.of(queryBurstCountInfo);
        }
        return burstCountInfo;
    }

    /**
     * Retrieve burst cover count and size information (see {@link QueryLocalMediaBurstCountInfo}).
     * @param contentResolver content resolver
     * @param burstLabel burst label
     * @param bucketId bucket id
     * @param isHwPartner whether the file table is queried
     * @return the burst count info for burst cover
     */
    public static Optional<BurstCountInfo> getLocalMediaBurstCountInfo(ContentResolver contentResolver,
            String burstLabel, String bucketId, boolean isHwPartner) {
        Optional<BurstCountInfo> burstCountInfo = Optional.empty();
        if (contentResolver != null && !TextUtils.isEmpty(burstLabel)) {
            QueryLocalMediaBurstCountInfo queryBurstCountInfo = new QueryLocalMediaBurstCountInfo(bucketId, isHwPartner);
            // The appended condition adds no placeholder, so the two label arguments still line
            // up.
            String whereClause = SINGLE_BURST_SELECTION;
            String  uriString = queryBurstCountInfo.getUri().getPath();
            // queries on the external file table are limited to ids below 1000000000
            if (uriString != null && uriString.contains("media/external/file")) {
                whereClause = (new StringBuilder()).append(whereClause).append(" AND _id < 1000000000").toString();
            }
            GalleryDatabaseUtils.query(contentResolver, queryBurstCountInfo, whereClause, new String[] {
                burstLabel, burstLabel
            }, null);
            burstCountInfo = Optional.of(queryBurstCountInfo);
        }
        return burstCountInfo;
    }

    /**
     * SQL fragments used only to build the where clauses above.
     */
    private static class PrivateConstant {
        private static final String BUCKET_WHERE_CLAUSE = "bucket_id = ? ";
        private static final String STRING_AND = " AND ";
    }
}
