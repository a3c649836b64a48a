/*
 * Restores gallery album data during a full clone by registering three table restorers with the
 * FullCloneRestoreBase flow: album rows, cover cache entries and album sort order. Album rows are
 * read in batches from the clone database and bulk-inserted. They are also kept in memory so that,
 * once the table is done, each album's directory marker files can be matched to its restored
 * status. Cover cache rows have their cover_id remapped to the new media id and are written
 * through CoverCacheUtils. mIsFastRestore is set in configRestoreTables and read later by the
 * cover-cache restorer to decide whether its table is cleared.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.data.utils.AlbumSortHelper;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneDbUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneFilesRestoreUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneRestoreTable;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.util.GalleryFileUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumFullCloneRestore extends FullCloneRestoreBase {
    private static final String TAG = LogTags.getGalleryFullCloneTag(AlbumFullCloneRestore.class
            .getSimpleName());

    /**
     * Per-row cost used by getRestoreTime, which multiplies it by the total row count of the
     * registered tables and divides by 1000.
     */
    private static final int RESTORE_ONE_NEED_TIME = 25;
    /**
     * Set from the "photo_share_restoring" preference just before the cover cache table is
     * restored. It gates cover thumbnail copying and the file-list init/uninit pair around that
     * table.
     */
    private boolean mIsNeedRestoreCover;
    /**
     * Set from the "fast_restore_gallery_media" preference; only the cover-cache restorer reads
     * it, as its needClearTable answer.
     */
    private boolean mIsFastRestore;

    public AlbumFullCloneRestore(Context context) {
        super(context);
    }

    @Override
    public void configRestoreTables() {
        mIsFastRestore = FullCloneUtils.getPreferenceBooleanValue(mContext,
                "fast_restore_gallery_media");
        insertRestoreTables(new GalleryAlbumRestore(mContext, "gallery_album",
                GalleryAlbum.URI));
        // GalleryCoverCacheRestore is a non-static inner class, so it can read the enclosing flags
        // and the SD path fields; the other two restorers are static and see none of them.
        insertRestoreTables(new GalleryCoverCacheRestore(mContext,
                "gallery_cover_cache", CoverCacheUtils.URI));
        insertRestoreTables(new GalleryAlbumSortRestore(mContext,
                "gallery_album_sort", AlbumSortHelper.URI));
    }

    @Override
    public void processBeforeRestore() {
        super.processBeforeRestore();
        initSdCopyToInnerPara();
    }

    @Override
    public int getRestoreTime() {
        // Integer arithmetic: 2000 rows give 2000 * 25 / 1000 = 50, while any total under 40 rows
        // gives 0.
        return (getRestoreTableTotalRow() * RESTORE_ONE_NEED_TIME) / 1000;
    }

    /**
     * Keeps existing album rows (needClearTable is false) and adds the cloned ones on top, then
     * syncs marker files on disk once every batch is in.
     */
    private static class GalleryAlbumRestore extends FullCloneRestoreTable {
        /**
         * Accumulates every album inserted across all batches; processAfterRestoreTable drains it
         * and then clears it.
         */
        private List<GalleryAlbum> checkAlbums = new ArrayList<GalleryAlbum>(1);

        GalleryAlbumRestore(Context context, String tableName, Uri uri) {
            super(context, tableName, uri);
        }

        protected boolean needClearTable() {
            return false;
        }

        @Override
        protected void restoreTable() {
            GalleryLog.debug(TAG, "restoreGalleryAlbum enter>>");
            int start = 0;
            // Pages by offset: each batch moves start forward by its own size, and an empty batch
            // ends the loop. With batches of 50, 50 and 12, the queries start at 0, 50, 100 and
            // 112, and the last one returns nothing.
            while (true) {
                List<GalleryAlbum> lists = FullCloneDbUtils.batchQueryForFullClone(mContext,
                        GalleryAlbum.FULL_CLONE_QUERY_CONTENT, start, null);
                int size = lists.size();
                if (size == 0) {
                    break;
                }
                GalleryLog.debug(TAG, "restoreGalleryAlbum start:" + start + " size:" + size);
                start += size;
                GalleryLog.debug(TAG, "restore Albums:" + lists.size());
                GalleryAlbum.bulkInsert(lists);
                checkAlbums.addAll(lists);
            }
        }

        /**
         * Brings the marker files in the album's directory in line with its restored fields, once
         * for each inner or outer storage with a usable path. Albums with an empty local path are
         * left alone.
         */
        private void checkAlbumStatus(GalleryAlbum album) {
            String localPath = album.getLocalPath();
            if (TextUtils.isEmpty(localPath)) {
                return;
            }
            List<GalleryStorage> storages = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
            for (GalleryStorage storage : storages) {
                if (storage == null || storage.getPath() == null) {
                    continue;
                }
                // a missing album directory is only recreated on the first storage for albums shown while empty
                if (!new File(storage.getPath() + localPath).exists()) {
                    // Example: an album with emptyShow 1 whose directory is missing on both
                    // storages gets the directory and .emptyshow only on the first one, and the
                    // second is skipped. Any other missing directory skips that storage without
                    // touching markers.
                    if (album.getEmptyShow() != 1 || storage != storages.get(0)) {
                        continue;
                    }
                    GalleryFileUtils.createDirIfNotExist(storage.getPath() + localPath);
                    ContentResolver cr = mContext.getContentResolver();
                    GalleryFileUtils.createExtraFile(cr, localPath, ".emptyshow");
                }

                // A hidden status of 0 removes .hidden; any other value creates it.
                if (album.getHiddenStatus() == 0) {
                    ContentResolver cr = mContext.getContentResolver();
                    GalleryFileUtils.deleteExtraFile(cr, localPath, ".hidden");
                } else {
                    ContentResolver cr = mContext.getContentResolver();
                    GalleryFileUtils.createExtraFile(cr, localPath, ".hidden");
                }

                // A side status of 1 swaps to .inside and 2 swaps to .outside; any other value
                // removes both markers.
                if (album.getSideStatus() == 1) {
                    ContentResolver cr = mContext.getContentResolver();
                    GalleryFileUtils.deleteExtraFile(cr, localPath, ".outside");
                    cr = mContext.getContentResolver();
                    GalleryFileUtils.createExtraFile(cr, localPath, ".inside");
                } else if (album.getSideStatus() == 2) {
                    ContentResolver cr = mContext.getContentResolver();
                    GalleryFileUtils.deleteExtraFile(cr, localPath, ".inside");
                    cr = mContext.getContentResolver();
                    GalleryFileUtils.createExtraFile(cr, localPath, ".outside");
                } else {
                    ContentResolver cr = mContext.getContentResolver();
                    GalleryFileUtils.deleteExtraFile(cr, localPath,
                            new String[] { ".inside", ".outside" });
                }
            }
        }

        /**
         * Runs the marker checks only after all rows are inserted. It then invalidates the cached
         * exclude-hidden where clause, since restored hidden states may differ from what it was
         * built from.
         */
        protected void processAfterRestoreTable() {
            for (GalleryAlbum mAlbum : checkAlbums) {
                checkAlbumStatus(mAlbum);
            }
            checkAlbums.clear();
            GalleryAlbum.invalidateExcludeHiddenWhereClause();
            super.processAfterRestoreTable();
        }
    }

    private class GalleryCoverCacheRestore extends FullCloneRestoreTable {
        @Override
        public boolean needClearTable() {
            // if is not fast restore, do not clear the data
            return mIsFastRestore;
        }

        GalleryCoverCacheRestore(Context context, String tableName, Uri uri) {
            super(context, tableName, uri);
        }

        @Override
        protected void processBeforeRestoreTable() {
            super.processBeforeRestoreTable();
            // only restore cover when need restore shared album
            mIsNeedRestoreCover = FullCloneUtils.getPreferenceBooleanValue(
                    mContext, "photo_share_restoring");
            // initCloneSubFileList here is paired with unInitFileList after the table under the
            // same flag, so the flag has to stay unchanged between the two.
            if (mIsNeedRestoreCover) {
                FullCloneFilesRestoreUtils.initCloneSubFileList();
            }
        }

        @Override
        protected void processAfterRestoreTable() {
            super.processAfterRestoreTable();
            if (mIsNeedRestoreCover) {
                FullCloneFilesRestoreUtils.unInitFileList();
            }
        }

        /**
         * Replaces each row's clone-side cover_id with the id found for it in the new database.
         * For example, 17 becomes 342 if the lookup returns 342. When the lookup returns -1, the
         * row is still kept with its old cover_id. Null rows are dropped.
         */
        public ContentValues[] refreshDataBeforeRestore(ContentValues[] values) {
            List<ContentValues> list = new ArrayList<ContentValues>(100);

            for (ContentValues value : values) {
                if (value == null) {
                    continue;
                }
                int cloneId = value.getAsInteger("cover_id");
                List<String> subPaths = new ArrayList<String>(1);
                int galleryid = FullCloneDbUtils.queryNewIdFromDatabase(cloneId, subPaths,
                        AlbumFullCloneRestore.this.mOldPhoneSdPath, AlbumFullCloneRestore.this.mNewSdCopyDstPath);
                if (galleryid != -1) {
                    value.put("cover_id", galleryid);
                    // The lookup fills subPaths; only its first entry is used to copy the cover
                    // thumbnail, and only when shared-album restoring is on.
                    if (subPaths.size() != 0 && mIsNeedRestoreCover) {
                        FullCloneFilesRestoreUtils.restoreCoverThumb(subPaths.get(0));
                    }
                }
                list.add(value);
            }

            ContentValues[] values2 = new ContentValues[list.size()];
            return list.toArray(values2);
        }

        @Override
        public void batchInsert(ContentValues[] values) {
            for (ContentValues value : values) {
                if (value == null) {
                    continue;
                }
                CoverCacheUtils.updateCache(value);
            }
        }
    }

    /**
     * Restores album sort rows with the default table flow, then calls AlbumSortHelper.clearMap
     * once they are written.
     */
    private static class GalleryAlbumSortRestore extends FullCloneRestoreTable {
        public GalleryAlbumSortRestore(Context context, String tableName, Uri uri) {
            super(context, tableName, uri);
        }

        protected void processAfterRestoreTable() {
            super.processAfterRestoreTable();
            AlbumSortHelper.clearMap();
        }
    }
}
