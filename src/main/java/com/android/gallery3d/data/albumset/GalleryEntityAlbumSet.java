/*
 * Lists gallery albums from the album table and fills in their media and video counts from the
 * media table, filtering both by a select-type bit mask and a storage id decoded from the set's
 * path. The constructor fixes the album-level filter, and getRelativeIdsFromAlbum pages through
 * matching album rows, collecting relative bucket ids and album objects that are reused from the
 * data manager when already cached. filterEmptyAlbum and the public processBatchSet then run
 * grouped queries through the private processBatchSet, which maps each result row back to a cached
 * album by its relative bucket id. getExpandWhereClause supplies the media-level filters that both
 * grouped queries share.
 */
package com.android.gallery3d.data.albumset;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.GalleryPreferentialEntityAlbum;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;

public abstract class GalleryEntityAlbumSet extends AlbumSet {

    private static final String EXCLUDE_DELETED_ALBUM = "dirty != 4";

    private static final String EXCLUDE_HIDDEN_ALBUM = "hide != 1";

    private static final int DEFAULT_LIST_SIZE = 16;

    private static final String TAG = LogTags.getAppTag("GalleryEntityAlbumSet");

    private static final MyPrinter LOG = new MyPrinter(TAG);

    protected enum SQLClause {
        /**
         * PREFERENTIAL and COMMON split albums by whether their relative bucket id is in the
         * preferential id list. ALL matches every row. No constant carries where-arguments.
         */
        PREFERENTIAL(
                "relativeBucketId IN (" + MediaSetUtils.PREFERENTIAL_ALBUM_IDS + ")", null),
        COMMON("relativeBucketId NOT IN (" + MediaSetUtils.PREFERENTIAL_ALBUM_IDS + ")", null),
        ALL("1 = 1", null);

        private final String mWhereClause;

        private final String[] mWhereArgs;

        SQLClause(String whereClause, String[] whereArgs) {
            mWhereClause = whereClause;
            mWhereArgs = whereArgs;
        }

        public String getWhereClause() {
            return mWhereClause;
        }

        public String[] getWhereArgs() {
            // A null argument array becomes a fresh empty array, and a non-null one is cloned, so
            // callers cannot change the shared enum constant.
            return (mWhereArgs == null) ? new String[0] : mWhereArgs.clone();
        }
    }

    private static final String[] MEDIA_COUNT_PROJECTION = new String[] {
        "relative_bucket_id",
        "COUNT(*)"
    };

    protected int mStorageId = -1;

    private static final String GROUP = " GROUP BY ( relative_bucket_id";

    private static final String COUNT_COL = "COUNT(*)";

    /**
     * Counts only rows with media_type 3 within each group. The processBatchSet callback reads it
     * back through the alias in VIDEO_COUNT_COL_AS.
     */
    private static final String VIDEO_COUNT_COL =
            " SUM(CASE WHEN media_type = 3 then 1 ELSE 0 END) as videoCount";

    private static final String VIDEO_COUNT_COL_AS = "videoCount";

    private static final String MAX_SHOW_DATETAKEN = "MAX(showDateToken)";

    /**
     * Left unclosed on purpose, together with GROUP, as described where filterEmptyAlbum assembles
     * its selection.
     */
    private static final String HAVING = " HAVING ( COUNT(*) > 0 ";

    private static final String COVER_ID_COL = "_id";

    private static final String[] MEDIA_PROJECTION = new String[] {
            "relative_bucket_id",
            COVER_ID_COL,
            COUNT_COL,
            VIDEO_COUNT_COL,
            "media_type"
    };

    private static final String[] MEDIA_COVER_PROJECTION = new String[] {
            "relative_bucket_id",
            COVER_ID_COL,
            MAX_SHOW_DATETAKEN,
            "media_type"
    };

    private static final String ORDER = "sortIndex DESC, createTime DESC";

    /**
     * Set only when select-type bit 0x80 is present; it makes isNeedToAdded drop local albums
     * whose lPath the garbage-album check flags.
     */
    protected boolean mExcludeGrayAlbum = false;

    /**
     * A bit mask read throughout: 0x20 and 0x80 pick the album filter, 2, 4, 8, 0x10 and 0x40
     * shape the media filter in getExpandWhereClause.
     */
    private int mSelectType = 1;

    /**
     * Fixed at construction and placed between the SQLClause text and the caller's whereClause in
     * every album query.
     */
    private final String mExtraWhereClause;

    private final SQLClause mSqlClause;

    public GalleryEntityAlbumSet(Path path, GalleryApp application) {
        super(path, application);
        GallerySource.AlbumData albumData = GallerySource.decodeGalleryAlbumSet(path);
        mSelectType = albumData.getSelectType();
        mStorageId = albumData.getStorageId();
        // with select type 0x20 or 0x80 hidden albums are kept
        if ((mSelectType & 0x20) != 0
                || (mSelectType & 0x80) != 0) {
            mExtraWhereClause = EXCLUDE_DELETED_ALBUM;
            mExcludeGrayAlbum = (mSelectType & 0x80) != 0;
        } else {
            mExtraWhereClause = EXCLUDE_HIDDEN_ALBUM + " AND " + EXCLUDE_DELETED_ALBUM;
        }
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are initialised and should return a constant rather than read instance state.
        mSqlClause = getSqlClause();
    }

    protected SQLClause getSqlClause() {
        return SQLClause.ALL;
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    private static GalleryEntityAlbum createEntityAlbum(GalleryApp parent, Path decoded,
            Cursor cursor) {
        // The path suffix alone decides which album subclass is built from the cursor row.
        if (MediaSetUtils.isPreferentialAlbum(decoded.getSuffix())) {
            return new GalleryPreferentialEntityAlbum(decoded, parent, cursor);
        } else {
            return new GalleryCommonEntityAlbum(decoded, parent, cursor);
        }
    }

    public static Cursor getCursorByAlbumId(ContentResolver contentResolver, String id) {
        return getCursorByAlbumId(contentResolver, id, false);
    }

    /**
     * Returns null for a null resolver or an empty id; otherwise the caller owns the returned
     * cursor and has to close it. When enforcement is true, the URI carries an extra "enforcement"
     * query parameter.
     */
    public static Cursor getCursorByAlbumId(ContentResolver contentResolver, String id,
            boolean enforcement) {
        if (contentResolver == null || TextUtils.isEmpty(id)) {
            return null;
        }
        final String selection = "relativeBucketId = ? ";
        final String[] selectionArgs = new String[] {
                id
        };
        final String[] projection = GalleryAlbum.copyProjection();
        final Uri sourceUri = enforcement ? GalleryAlbum.URI.buildUpon()
                .appendQueryParameter("enforcement", "enforcement").build()
                : GalleryAlbum.URI;
        return GalleryDatabaseUtils.query(contentResolver, sourceUri, projection, selection,
                selectionArgs, null);
    }

    protected Path getChildPathParent() {
        return mPath;
    }

    private GalleryEntityAlbum getEntityAlbum(GalleryApp app, Path decoded, Cursor cursor) {
        if (app == null || decoded == null || cursor == null) {
            return null;
        }
        // Locking on the Path object keeps two threads from each creating an album for the same
        // path; a cached album is refreshed from the current row instead, and only a newly created
        // one registers this set as its content listener.
        synchronized (decoded) {
            GalleryEntityAlbum retAlbum = (GalleryEntityAlbum) app.getDataManager()
                    .peekMediaObject(decoded).orElse(null);
            if (retAlbum == null) {
                retAlbum = createEntityAlbum(app, decoded, cursor);
                retAlbum.addContentListener(this);
            } else {
                retAlbum.updateFromCursor(cursor);
            }
            return retAlbum;
        }
    }

    /**
     * Runs one query on the media table and hands every row to proc, together with the cached
     * entity album for that row's relative bucket id, or null when none is cached. Security and
     * SQL errors are logged and swallowed, so callers just see fewer results, and the cursor is
     * always closed.
     */
    private void processBatchSet(
            String[] projection, String whereClause, String sortOrder, BatchProcess proc) {
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(GalleryMedia.URI, projection,
                    whereClause, null, sortOrder);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String relativeId = cursor.getString(cursor
                        .getColumnIndex("relative_bucket_id"));
                Path decode = getChildPathParent().getChild(relativeId);
                MediaObject object = mApplication.getDataManager()
                        .peekMediaObject(decode).orElse(null);
                GalleryEntityAlbum album = object instanceof GalleryEntityAlbum
                        ? (GalleryEntityAlbum) object : null;
                if (proc != null) {
                    proc.process(album, cursor);
                }
            }
        } catch (SecurityException exception) {
            LOG.w("processBatchSet SecurityException. ");
        } catch (SQLException sQLException) {
            LOG.w("processBatchSet SQLException, whereClause is " + whereClause);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * With preloaded data, counts are looked up by integer id, and an id that does not parse is
     * looked up as -1. Without it, a grouped count query keeps only ids whose album is already
     * cached, in the order the query returns its rows.
     */
    ArrayList<String> filterEmptyAlbum(ArrayList<String> ids, ListAlbumPreloadingData subData) {
        ArrayList<String> nonEmptyIdList = new ArrayList<String>(DEFAULT_LIST_SIZE);
        if (subData != null) {
            final int size = ids.size();
            for (int i = 0; i < size; i++) {
                String id = ids.get(i);
                int count = subData.getCount(Utils.parseIntSafely(id, -1));
                if (count > 0) {
                    nonEmptyIdList.add(id);
                }
            }
        } else {
            String idRangeClause = getIdRangeWhereClauseByArray(ids);
            // The selection also carries the GROUP BY and HAVING text: it ends with one closing
            // parenthesis before GROUP BY and leaves HAVING's opening parenthesis unclosed, so
            // keep these pieces in this exact order.
            processBatchSet(MEDIA_COUNT_PROJECTION, idRangeClause + getExpandWhereClause() + ")"
                    + GROUP + ")" + HAVING,
                    null, new BatchProcess() {
                        @Override
                        public void process(GalleryEntityAlbum album, Cursor cursor) {
                            if (album != null) {
                                nonEmptyIdList.add(album.getRelativeBucketId());
                            }
                        }
                    });
        }
        return nonEmptyIdList;
    }

    /**
     * Ids are appended unquoted. For ids "5" and "7" the result is "relative_bucket_id in  (5,7)
     * ". An empty or null list returns " 1 = 1 ", which matches every row.
     */
    private String getIdRangeWhereClauseByArray(ArrayList<String> albumIds) {
        if (albumIds == null || albumIds.size() == 0) {
            return " 1 = 1 ";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("relative_bucket_id").append(" in ");
        final int size = albumIds.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                sb.append(" (");
            }
            sb.append(albumIds.get(i));
            if (i == size - 1) {
                sb.append(") ");
            } else {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * whereClause is concatenated directly after mExtraWhereClause with no separator, so it must
     * be empty or start with its own " AND ". Each accepted id is appended to idList and its album
     * to albumList at the same time, keeping the two lists in step.
     */
    ArrayList<String> getRelativeIdsFromAlbum(String whereClause, ArrayList<MediaSet> albumList) {
        TraceControllerUtils.beginSection("getRelativeIdsFromAlbum EntityAlbumSet :"
                + String.valueOf(getClass()));
        ArrayList<String> idList = new ArrayList<String>(DEFAULT_LIST_SIZE);
        Cursor cursor = null;
        int offset = 0;
        try {
            TraceControllerUtils.beginSection("query getRelativeIdsFromAlbum EntityAlbumSet :"
                    + String.valueOf(getClass()));
            ContentResolver resolver = (mApplication != null) ? mApplication.getContentResolver()
                    : (GalleryUtils.getContext() == null) ? null
                            : GalleryUtils.getContext().getContentResolver();
            if (resolver == null) {
                return idList;
            }
            // Pages of 500 rows. offset counts every row read, including rows that isNeedToAdded
            // rejects, so the next page starts after all of them. With 1200 albums, the queries
            // use limits "0,500", "500,500" and "1000,500", and the last returns 200 rows, which
            // ends the loop.
            int limit = 500;
            final SQLClause sqlClause = getAndCheckSqlClause();
            do {
                // release the previous page before querying the next one
                Utils.closeSilently(cursor);
                Uri uri = GalleryAlbum.URI.buildUpon()
                        .appendQueryParameter("limit", String.valueOf(offset) + ","
                                + String.valueOf(limit)).build();
                cursor = resolver.query(uri, GalleryAlbum.copyProjection(),
                        sqlClause.getWhereClause() + " AND " + mExtraWhereClause + whereClause,
                        sqlClause.getWhereArgs(),
                        ORDER);
                if (cursor == null) {
                    break;
                }
                while (cursor.moveToNext()) {
                    String relativeBucketId = cursor.getString(cursor
                            .getColumnIndex("relativeBucketId"));
                    if (isNeedToAdded(cursor, relativeBucketId)) {
                        idList.add(relativeBucketId);
                        albumList.add(getEntityAlbum(mApplication,
                                getChildPathParent().getChild(relativeBucketId), cursor));
                    }
                    offset++;
                }
            } while (cursor.getCount() >= limit);
        } catch (SecurityException exception) {
            LOG.w("getRelativeIdsFromAlbum SecurityException.");
        } catch (SQLException sQLException) {
            LOG.w("getRelativeIdsFromAlbum SQLException.");
        } catch (IllegalStateException illE) {
            LOG.w("getRelativeIdsFromAlbum IllegalStateException.");
        } finally {
            // This ends the inner query section; the outer section opened at the top of the method
            // ends after the finally block.
            TraceControllerUtils.endSection();
            Utils.closeSilently(cursor);
        }
        TraceControllerUtils.endSection();
        return idList;
    }

    private boolean isNeedToAdded(Cursor cursor, String id) {
        String lPath = cursor.getString(cursor.getColumnIndex("lPath"));
        int cloud = cursor.getInt(cursor.getColumnIndex("cloud"));
        if (isFilterSelfAlbum(id)) { // filter add & paste album
            LOG.d("filter self album!");
            return false;
        } else if (mExcludeGrayAlbum && cloud == 0 && GarbageAlbum.getInstance().isGaryAlbum(lPath)) {
            LOG.d("garbage album=" + lPath);
            return false;
        }
        return true;
    }

    private SQLClause getAndCheckSqlClause() {
        SQLClause sqlClause = mSqlClause;
        // A subclass's getSqlClause may return null; falling back to ALL keeps the album query
        // from becoming the text "null AND ...".
        if (sqlClause == null) {
            GalleryLog.error(TAG, "mSqlClause is null");
            sqlClause = SQLClause.ALL;
        }
        return sqlClause;
    }

    /**
     * Rejects the paste-source and add-source buckets, comparing ids ignoring case, as well as any
     * bucket that BucketHelper marks as excluded.
     */
    private boolean isFilterSelfAlbum(String id) {
        return id.equalsIgnoreCase(String.valueOf(BucketHelper
                .getPasteSourceBucketId()))
                || id.equalsIgnoreCase(String.valueOf(BucketHelper
                        .getAddSourceBucketId()))
                || BucketHelper.isExcludeBucketId(id);
    }

    @Override
    public boolean isLeafAlbum() {
        return false;
    }

    @Override
    public void processBatchSet(ArrayList<MediaSet> albums) {
        if (albums == null || albums.size() == 0) {
            return;
        }

        // Only GalleryEntityAlbum entries contribute ids. If none do, the range clause becomes " 1
        // = 1 " and the grouped query covers every bucket.
        ArrayList<String> relativeIds = new ArrayList<String>(DEFAULT_LIST_SIZE);
        final int size = albums.size();
        for (int i = 0; i < size; i++) {
            MediaSet set = albums.get(i);
            if (set instanceof GalleryEntityAlbum) {
                GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum) set;
                relativeIds.add(entityAlbum.getRelativeBucketId());
            }
        }

        String idRangeClause = getIdRangeWhereClauseByArray(relativeIds);

        // Counts are grouped per relative bucket id after excluding burst items that are not
        // covers, and the results are written into albums that are already cached. Rows whose
        // album is not cached are skipped by the callback.
        processBatchSet(MEDIA_PROJECTION,
                idRangeClause
                        + " AND " + BurstUtils.getExcludeBurstNotCoverInSet(idRangeClause)
                        + getExpandWhereClause() + ")" + GROUP,
                "showDateToken DESC, _display_name DESC, _id DESC",
                new BatchProcess() {
                    @Override
                    public void process(GalleryEntityAlbum album, Cursor cursor) {
                        if (album == null || cursor == null) {
                            return;
                        }
                        int count = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
                        int videoCount = cursor.getInt(
                                cursor.getColumnIndex(VIDEO_COUNT_COL_AS));
                        album.setMediaCount(count);
                        album.setVideoMediaCount(videoCount);
                    }
                });
    }

    private interface BatchProcess {
        void process(GalleryEntityAlbum album, Cursor cursor);
    }

    private boolean isMediaOrVideoImage() {
        // True when either the image bit 8 or the video bit 0x10 is set.
        return (((mSelectType & 8) != 0)
                || ((mSelectType & 0x10) != 0));
    }

    private boolean isLocalImage() {
        // With cloud sync off, the media filter is always restricted to local items; with sync on,
        // only select-type bit 4 restricts it.
        if (!PhotoShareUtils.isDataSyncOpen()) { // no cloud sync
            return true;
        }
        return ((mSelectType & 4) != 0);
    }

    /**
     * Always starts with " AND ". For example, with mSelectType 8, mStorageId 0 and sync off, it
     * yields " AND (1=1) AND (recycleFlag ...) AND media_type= 1  AND local_media_id!= -1  AND
     * (storage_id = 0 OR storage_id = 65537 OR storage_id IS NULL )".
     */
    protected String getExpandWhereClause() {
        String queryExpandWhereClause = " AND ";
        queryExpandWhereClause += ((mSelectType & 0x40) != 0) ?
                PhotoShareUtils.PLACEHOLDER_FILTER : "(1=1)";

        // recycle
        queryExpandWhereClause += " AND "
                + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

        // media type
        if (isMediaOrVideoImage()) { // image and video
            if ((mSelectType & 8) != 0) { // only image
                queryExpandWhereClause += " AND media_type= 1 ";
            }
            if ((mSelectType & 0x10) != 0) { // only video
                queryExpandWhereClause += " AND media_type= 3 ";
            }
        }

        //If album is to cloud, should limit get only cloud images;
        if ((mSelectType & 2) != 0) {
            queryExpandWhereClause += " AND " + PhotoShareUtils.CLOUD_ITEM_CLAUSE;
        }

        // remove unuse data
        if (isLocalImage()) { // not sync source, should avoid select cloud img
            queryExpandWhereClause += " AND local_media_id!= -1 ";
        }
        // Storage ids 0 and 65537 are treated as one group that also matches rows with a null
        // storage_id. Any other id must match exactly.
        if (mStorageId != -1) {
            if (mStorageId == 0
                    || mStorageId == 65537) {
                queryExpandWhereClause += " AND (storage_id = 0"
                        + " OR storage_id = 65537"
                        + " OR storage_id IS NULL "
                        + ")";
            } else {
                queryExpandWhereClause += " AND storage_id = "
                        + mStorageId;
            }
        } else {
            // With no storage chosen, a row passes if it is on an inner or outer storage, has a
            // null storage id, is a cloud item, or has hdc_unique_id above 0. If the range clause
            // is empty, no storage filter is added.
            final String rangeClause = GalleryMediaUtils.getRangeWhereClause(
                    GalleryStorageManager.getInstance().getInnerAndOuterStorageIds(),
                    " IN ", "storage_id");
            if (!TextUtils.isEmpty(rangeClause)) {
                queryExpandWhereClause += " AND (("
                        + rangeClause
                        + " OR storage_id IS NULL" + ") OR "
                        + PhotoShareUtils.CLOUD_ITEM_CLAUSE + " OR "
                        + "hdc_unique_id > 0" + ")";
            }
        }
        return queryExpandWhereClause;
    }
}
