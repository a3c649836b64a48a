/*
 * Lists albums from the gallery album table and fills their media counts from grouped queries on
 * the media table. getRelativeIdsFromAlbum creates or refreshes a GalleryEntityAlbum child for
 * each album row that passes the filters. filterEmptyAlbum and processBatchSet then run queries
 * grouped by relative_bucket_id, and without preloading data they only affect children already
 * held in the data manager's cache, such as those getEntityAlbum creates. The select-type bits
 * decoded from the path drive the extra where clauses: hide, dirty, gray albums, media type,
 * cloud, local and storage.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.MyPrinter;

import huawei.android.hwalbumfilter.GarbageAlbum;

import java.util.ArrayList;
import java.util.List;

public abstract class GalleryEntityAlbumSet extends AlbumSet {

    private static final String[] MEDIA_COVER_PROJECTION = { "relative_bucket_id", "_id",
            "MAX(showDateToken)", "media_type" };

    private static final String TAG = LogTags.getAppTag("GalleryEntityAlbumSet");

    private static final MyPrinter LOG = new MyPrinter(TAG);

    private static final String[] MEDIA_COUNT_PROJECTION = { "relative_bucket_id",
            "COUNT(*)" };

    /**
     * Per-bucket row count plus a video count that sums rows with media_type 3; processBatchSet
     * reads both by these column names.
     */
    private static final String[] MEDIA_PROJECTION = { "relative_bucket_id",
            "_id", "COUNT(*)", " SUM(CASE WHEN media_type = 3 then 1 ELSE 0 END) as videoCount",
            "media_type"
    };

    /**
     * Chosen once in the constructor and prepended to every album-table query.
     */
    private final SQLClause mSqlClause;

    /**
     * -1 means the path gave no storage id, so getExpandWhereClause falls back to the inner and
     * outer storage ids.
     */
    protected int mStorageId = -1;

    /**
     * Album-table filters by relativeBucketId against MediaSetUtils.PREFERENTIAL_ALBUM_IDS; every
     * constant passes null where args.
     */
    protected enum SQLClause {
        PREFERENTIAL("relativeBucketId IN (" + MediaSetUtils.PREFERENTIAL_ALBUM_IDS
                + ")", null),
        COMMON("relativeBucketId NOT IN (" + MediaSetUtils.PREFERENTIAL_ALBUM_IDS
                + ")", null),
        ALL("1 = 1", null);  //ALL include preferential and common albums

        private final String mWhereClause;
        private final String[] mWhereArgs;

        private SQLClause(String whereClause, String[] whereArgs) {
            mWhereClause = whereClause;
            mWhereArgs = whereArgs;
        }
    }

    /**
     * Set only by bit 0x80; getRelativeIdsFromAlbum then skips non-cloud albums that GarbageAlbum
     * reports as gray.
     */
    protected boolean mExcludeGrayAlbum = false;

    /**
     * Bit flags decoded from the path: 2 adds the cloud item clause, 4 asks for local items, 8
     * keeps images, 0x10 keeps videos, 0x20 keeps hidden albums, 0x40 adds the placeholder filter,
     * and 0x80 keeps hidden albums while dropping gray ones.
     */
    private int mSelectType = 1;

    /**
     * Always excludes dirty = 4; hide != 1 is added unless bit 0x20 or 0x80 is set.
     */
    private final String mExtraWhereClause;

    public GalleryEntityAlbumSet(Path path, GalleryApp application) {
        super(path, application);
        GallerySource.AlbumData albumData = GallerySource.decodeGalleryAlbumSet(path);
        mSelectType = albumData.mSelectType;
        mStorageId = albumData.mStorageId;
        // 0x20 is tested first, so a select type of 0xA0 gets "dirty != 4" but leaves
        // mExcludeGrayAlbum false.
        if ((mSelectType & 0x20) != 0) {
            mExtraWhereClause = "dirty != 4";
        } else if ((mSelectType & 0x80) != 0) {
            mExtraWhereClause = "dirty != 4";
            mExcludeGrayAlbum = true;
        } else {
            mExtraWhereClause = "hide != 1" + " AND "
                + "dirty != 4";
        }
        // An override of getSqlClause runs before the subclass's field initializers, so it must
        // not depend on subclass fields.
        mSqlClause = getSqlClause();
    }

    protected SQLClause getSqlClause() {
        return SQLClause.ALL;
    }

    /**
     * Both the album creation path and the batch count lookups build child paths from this, so
     * children are created and later found under the same parent.
     */
    protected Path getChildPathParent() {
        return mPath;
    }

    /**
     * Called once per row of a grouped media query, with the cached album for that bucket (or
     * null) and the cursor on that row.
     */
    private interface BatchProcess {
        void process(GalleryEntityAlbum entityAlbum, Cursor cursor);
    }

    /**
     * The path suffix is the relative bucket id; ids in the preferential list get the preferential
     * album class.
     */
    private static GalleryEntityAlbum createEntityAlbum(GalleryApp app, Path path,
            Cursor cursor) {
        String albumId = path.getSuffix();
        if (MediaSetUtils.isPreferentialAlbum(albumId)) {
            return new GalleryPreferentialEntityAlbum(path, app, cursor);
        } else {
            return new GalleryCommonEntityAlbum(path, app, cursor);
        }
    }

    /**
     * Returns null if any argument is null. Otherwise it locks the Path instance, refreshes a
     * cached album from the current row, or creates one and registers this set as its content
     * listener.
     */
    private GalleryEntityAlbum getEntityAlbum(GalleryApp application, Path path, Cursor cursor) {
        if (null == application || null == path || null == cursor) {
            return null;
        }
        synchronized (path) {
            GalleryEntityAlbum item = (GalleryEntityAlbum) application.getDataManager()
                    .peekMediaObject(path);
            if (item == null) {
                item = createEntityAlbum(application, path, cursor);
                item.addContentListener(this);
            } else {
                item.updateFromCursor(cursor);
            }
            return item;
        }
    }

    /**
     * sortOrder is appended to the selection rather than used as ORDER BY, so it must be empty or
     * continue the WHERE expression; rows are ordered by sortIndex, then createTime, both
     * descending. Ids are returned in row order, and albums receives the matching children in the
     * same order. On a security or SQL error the rows read so far are kept.
     */
    ArrayList<String> getRelativeIdsFromAlbum(String sortOrder, ArrayList<MediaSet> albums) {
        TraceControllerUtils.beginSection("getRelativeIdsFromAlbum EntityAlbumSet :" + getClass());
        ArrayList<String> ids = new ArrayList<String>(16);
        Cursor cursor = null;
        try {
            TraceControllerUtils.beginSection("query getRelativeIdsFromAlbum EntityAlbumSet :"
                    + getClass());
            try {
                cursor = mApplication.getContentResolver().query(
                        GalleryAlbum.URI, GalleryAlbum.copyProjection(),
                        mSqlClause.mWhereClause + " AND " + mExtraWhereClause
                        + sortOrder, mSqlClause.mWhereArgs, "sortIndex DESC, createTime DESC");
            } finally {
                TraceControllerUtils.endSection();
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String relativeBucketIdString = cursor.getString(
                            cursor.getColumnIndex("relativeBucketId"));
                    String lPathString = cursor.getString(cursor.getColumnIndex("lPath"));
                    int isCloud = cursor.getInt(cursor.getColumnIndex("cloud"));
                    // Skips the paste-source and add-source buckets and any bucket BucketHelper
                    // excludes.
                    if (relativeBucketIdString.equalsIgnoreCase(
                            String.valueOf(BucketHelper.getPasteSourceBucketId()))
                            || relativeBucketIdString.equalsIgnoreCase(
                            String.valueOf(BucketHelper.getAddSourceBucketId()))
                            || BucketHelper.isExcludeBucketId(relativeBucketIdString)) {
                        LOG.d("filter self album!");
                    } else if (mExcludeGrayAlbum && isCloud == 0
                            && GarbageAlbum.getInstance().isGaryAlbum(lPathString)) {
                        LOG.d("garbage album=" + lPathString);
                    } else {
                        ids.add(relativeBucketIdString);
                        GalleryEntityAlbum album = getEntityAlbum(mApplication,
                                getChildPathParent().getChild(relativeBucketIdString), cursor);
                        albums.add(album);
                    }
                }
            }
        } catch (SecurityException e) {
            LOG.w("getRelativeIdsFromAlbum SecurityException.");
        } catch (SQLException e) {
            LOG.w("getRelativeIdsFromAlbum SQLException.");
        } finally {
            Utils.closeSilently(cursor);
        }
        TraceControllerUtils.endSection();
        return ids;
    }

    /**
     * With preloading data, ids keep their input order and stay only if the preloaded count is
     * positive; an id that cannot be parsed is looked up as -1. Without it, a grouped query keeps
     * only buckets with rows, in cursor order, and only those whose album is cached.
     */
    ArrayList<String> filterEmptyAlbum(ArrayList<String> ids, ListAlbumPreloadingData preloadingData) {
        ArrayList<String> result = new ArrayList<String>(16);
        if (preloadingData != null) {
            int size = ids.size();
            for (int i = 0; i < size; i++) {
                String id = ids.get(i);
                int count = preloadingData.getCount(Utils.parseIntSafely(id, -1));
                if (count > 0) {
                    result.add(id);
                }
            }
        } else {
            String whereClause = getIdRangeWhereClauseByArray(ids) + getExpandWhereClause();
            StringBuilder builder = new StringBuilder();
            builder.append(whereClause);
            // The unbalanced parentheses rely on the provider wrapping the selection in
            // parentheses: "X) GROUP BY ( relative_bucket_id) HAVING ( COUNT(*) > 0 " becomes
            // "WHERE (X) GROUP BY ( relative_bucket_id) HAVING ( COUNT(*) > 0 )".
            builder.append(") GROUP BY ( relative_bucket_id");
            builder.append(") HAVING ( COUNT(*) > 0 ");
            processBatchSet(MEDIA_COUNT_PROJECTION, builder.toString(), null,
                    new BatchProcess() {
                        @Override
                        public void process(GalleryEntityAlbum entityAlbum, Cursor cursor) {
                            if (entityAlbum != null) {
                                result.add(entityAlbum.getRelativeBucketId());
                            }
                        }
                    });
        }
        return result;
    }

    /**
     * A null or empty list yields " 1 = 1 ", which matches every bucket. For ["3","7"] the result
     * is "relative_bucket_id in  (3,7) ", with ids inserted unquoted.
     */
    private String getIdRangeWhereClauseByArray(ArrayList<String> ids) {
        if (ids == null || ids.size() == 0) {
            return " 1 = 1 ";
        }
        StringBuilder builder = new StringBuilder("relative_bucket_id");
        builder.append(" in ");
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                builder.append(" (");
            }
            builder.append(ids.get(i));
            if (i == size - 1) {
                builder.append(") ");
            } else {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * True when the images bit (8) or the videos bit (0x10) is set.
     */
    private boolean isMediaOrVideoImage() {
        if ((mSelectType & 8) != 0
                || (mSelectType & 0x10) != 0) {
            return true;
        }
        return false;
    }

    /**
     * With the cloud photo switch off, only local items are used; with it on, only when bit 4 asks
     * for them.
     */
    private boolean isLocalImage() {
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            return true;
        }
        return (mSelectType & 4) != 0;
    }

    /**
     * Every part begins with " AND ", so the result is appended directly after an id-range clause.
     * Recycled states are always excluded. If bits 8 and 0x10 are both set, the two media_type
     * tests are joined with AND.
     */
    protected String getExpandWhereClause() {
        StringBuilder expandBuilder = new StringBuilder();
        expandBuilder.append(" AND ");
        if ((mSelectType & 0x40) != 0) {
            expandBuilder.append(PhotoShareUtils.PLACEHOLDER_FILTER);
        } else {
            expandBuilder.append("(1=1)");
        }
        expandBuilder.append(" AND ");
        expandBuilder.append("(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)");
        if (isMediaOrVideoImage()) {
            if ((mSelectType & 8) != 0) {
                expandBuilder.append(" AND ");
                expandBuilder.append("media_type= 1 ");
            }

            if ((mSelectType & 0x10) != 0) {
                expandBuilder.append(" AND ");
                expandBuilder.append("media_type= 3 ");
            }
        }
        if ((mSelectType & 2) != 0) {
            expandBuilder.append(" AND ");
            expandBuilder.append(PhotoShareUtils.CLOUD_ITEM_CLAUSE);
        }
        if (isLocalImage()) {
            expandBuilder.append(" AND ");
            expandBuilder.append("local_media_id!= -1 ");
        }
        if (mStorageId != -1) {
            // Ids 0 and 65537 are matched together with rows whose storage_id is NULL; any other
            // id must match exactly.
            if (0 == mStorageId
                    || 65537 == mStorageId) {
                expandBuilder.append(" AND "
                        + "(storage_id = 0 OR storage_id = 65537 OR storage_id IS NULL )");
            } else {
                expandBuilder.append(" AND ");
                expandBuilder.append("storage_id = " + mStorageId);
            }
        } else {
            // With no storage id, rows must be on the inner or outer storages, have a NULL
            // storage_id, or be cloud items; this part is left out when the range clause is empty.
            String storageIdClause = GalleryMedia.getRangeWhereClause(
                    GalleryStorageManager.getInstance().getInnerAndOuterStorageIds(), " IN ", "storage_id");
            if (!TextUtils.isEmpty(storageIdClause)) {
                expandBuilder.append(" AND ");
                expandBuilder.append("(" + "(" + storageIdClause + " OR "
                        + "storage_id IS NULL)" + " OR "
                        + PhotoShareUtils.CLOUD_ITEM_CLAUSE + ")");
            }
        }
        return expandBuilder.toString();
    }

    @Override
    public void processBatchSet(ArrayList<MediaSet> mediaSets) {
        if (mediaSets == null || mediaSets.size() == 0) {
            return;
        }
        ArrayList<String> ids = new ArrayList<String>(16);
        int size = mediaSets.size();
        for (int i = 0; i < size; i++) {
            MediaSet itemSet = mediaSets.get(i);
            if (itemSet instanceof GalleryEntityAlbum) {
                GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum) itemSet;
                ids.add(entityAlbum.getRelativeBucketId());
            }
        }
        String whereClause = getIdRangeWhereClauseByArray(ids);
        // exclude burst items that are not the burst cover
        String wClause = whereClause + " AND " + BurstUtils.getExcludeBurstNotCoverInSet(whereClause)
                + getExpandWhereClause();
        StringBuilder builder = new StringBuilder();
        builder.append(wClause);
        // There is no HAVING part here, so the provider's closing parenthesis lands after
        // relative_bucket_id. A bucket with no matching media returns no row and keeps its earlier
        // counts.
        builder.append(") GROUP BY ( relative_bucket_id");
        processBatchSet(MEDIA_PROJECTION, builder.toString(),
                "showDateToken DESC, _display_name DESC, _id DESC", new BatchProcess() {
                    @Override
                    public void process(GalleryEntityAlbum entityAlbum, Cursor cursor) {
                        if (entityAlbum != null && cursor != null) {
                            entityAlbum.setMediaCount(cursor.getInt(cursor.getColumnIndex("COUNT(*)")));
                            entityAlbum.setVideoMediaCount(cursor.getInt(cursor.getColumnIndex("videoCount")));
                        }
                    }
                });
    }

    /**
     * peekMediaObject only looks in the cache and never creates an album, so the processor gets
     * null for uncached buckets. Security and SQL errors are logged, and the cursor is always
     * closed.
     */
    private void processBatchSet(String[] projection, String groupByWhereClause, String sortOrder,
            BatchProcess processor) {
        Cursor cursor = null;
        try {
            List<String> ids = new ArrayList<String>(16);
            cursor = mApplication.getContentResolver().query(
                    GalleryMedia.URI, projection,
                    groupByWhereClause, null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String relativeBucketId = cursor.getString(cursor.getColumnIndex("relative_bucket_id"));
                    ids.add(relativeBucketId);
                    MediaObject mediaObject = mApplication.getDataManager()
                            .peekMediaObject(getChildPathParent().getChild(relativeBucketId));
                    GalleryEntityAlbum entityAlbum = null;
                    if (mediaObject instanceof GalleryEntityAlbum) {
                        entityAlbum = (GalleryEntityAlbum) mediaObject;
                    }
                    if (processor != null) {
                        processor.process(entityAlbum, cursor);
                    }
                }
            }
        } catch (SecurityException e) {
            LOG.w("processBatchSet SecurityException. ");
        } catch (SQLException e) {
            LOG.w("processBatchSet SQLException, whereClause is " + groupByWhereClause);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    @Override
    public boolean isLeafAlbum() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * Returns the album row for one relative bucket id, or null for a null resolver or an empty
     * id; the caller must close the cursor.
     */
    public static Cursor getCursorByAlbumId(ContentResolver resolver, String relativeId) {
        if (resolver == null || TextUtils.isEmpty(relativeId)) {
            return null;
        }
        Cursor cursor = null;
        cursor = GalleryDatabaseUtils.query(
                resolver, GalleryAlbum.URI,
                GalleryAlbum.copyProjection(), "relativeBucketId = ? ",
                new String[] { relativeId }, null);
        return cursor;
    }
}
