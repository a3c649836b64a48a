/*
 * Builds SQL WHERE fragments that keep hidden, recycled and unmounted-storage media out of gallery
 * queries. The storage fragments are built lazily from the storage manager's inner and outer
 * storage ids and cached in static fields. The getters and the invalidate method work on these
 * fields only while holding UNMOUNT_STORAGE_LOCK. Clearing them makes the next getter rebuild from
 * the current ids, and getGlobalExcludeWhereClause joins the chosen fragments with AND.
 */
package com.android.gallery3d.util;

import android.text.TextUtils;

import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.storage.GalleryStorageManager;

public class GalleryDataUtils {
    /**
     * An empty string means "not built yet"; each getter rebuilds its field whenever it finds it
     * empty.
     */
    private static String sExcludeLocalUnMountStorageClause = "";
    private static String sExcludeLocalUnMountStorageClauseOfSceneViewTable = "";
    private static String sExcludeUnMountStorageClause = "";
    /**
     * Taken inside the class-level synchronized methods, so these three fields only change under
     * both locks.
     */
    private static final Object UNMOUNT_STORAGE_LOCK = new Object();

    public static String getGlobalExcludeWhereClause() {
        return getGlobalExcludeWhereClause(true, true, true);
    }

    /**
     * Puts " AND " only before the second and later fragments. With all flags false the result is
     * an empty string. With only excludeHidden false, the result is the storage clause AND the
     * recycleFlag clause.
     */
    public static String getGlobalExcludeWhereClause(boolean excludeHidden,
            boolean excludeUnMountStorage, boolean excludeRecycled) {
        String clauses = "";
        if (excludeHidden) {
            clauses = clauses + (clauses.isEmpty() ? "" : " AND ")
                    + GalleryAlbum.getExcludeHiddenWhereClause();
        }
        if (excludeUnMountStorage) {
            clauses = clauses + (clauses.isEmpty() ? "" : " AND ")
                    + getExcludeUnMountStorageString();
        }
        if (excludeRecycled) {
            clauses = clauses + (clauses.isEmpty() ? "" : " AND ")
                    + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        }
        return clauses;
    }

    public static synchronized String getExcludeUnMountStorageString() {
        synchronized (UNMOUNT_STORAGE_LOCK) {
            // If the storage id range comes back empty, init leaves this field empty, so every
            // later call tries init again.
            if (TextUtils.isEmpty(sExcludeUnMountStorageClause))
                initExcludeUnMountStorageString();
            return sExcludeUnMountStorageClause;
        }
    }

    public static synchronized String getExcludeLocalUnMountStorageString() {
        synchronized (UNMOUNT_STORAGE_LOCK) {
            if (TextUtils.isEmpty(sExcludeLocalUnMountStorageClause))
                initExcludeUnMountStorageString();
            return sExcludeLocalUnMountStorageClause;
        }
    }

    /**
     * Clearing the fields makes the next getter rebuild them from the current storage ids.
     */
    public static synchronized void invalidateExcludeUnMountStorageString() {
        synchronized (UNMOUNT_STORAGE_LOCK) {
            sExcludeUnMountStorageClause = "";
            sExcludeLocalUnMountStorageClause = "";
            sExcludeLocalUnMountStorageClauseOfSceneViewTable = "";
        }
    }

    public static synchronized String getExcludeLocalUnMountStorageStringOfSceneViewTable() {
        synchronized (UNMOUNT_STORAGE_LOCK) {
            if (TextUtils.isEmpty(sExcludeLocalUnMountStorageClauseOfSceneViewTable))
                initExcludeUnMountStorageStringOfSceneViewTable();
            return sExcludeLocalUnMountStorageClauseOfSceneViewTable;
        }
    }

    /**
     * Builds the same local clause for the scene view table in its own field, which
     * invalidateExcludeUnMountStorageString also clears.
     */
    private static synchronized void initExcludeUnMountStorageStringOfSceneViewTable() {
        GalleryStorageManager storageManager = GalleryStorageManager.getInstance();
        String localAndSdcardStorageIdstr = GalleryMediaUtils.getRangeWhereClause(storageManager
                .getInnerAndOuterStorageIds(), " IN ", "storage_id");
        // With no storage ids the field stays empty, and the getter returns an empty fragment.
        if (!TextUtils.isEmpty(localAndSdcardStorageIdstr)) {
            sExcludeLocalUnMountStorageClauseOfSceneViewTable = " ("
                    + localAndSdcardStorageIdstr + " OR " + "storage_id" + " IS NULL)";
        }
    }

    private static synchronized void initExcludeUnMountStorageString() {
        GalleryStorageManager storageManager = GalleryStorageManager.getInstance();
        String localAndSdcardStorageIdstr = GalleryMediaUtils.getRangeWhereClause(storageManager
                .getInnerAndOuterStorageIds(), " IN ", "storage_id");
        if (!TextUtils.isEmpty(localAndSdcardStorageIdstr)) {
            // Rows whose storage_id is in the inner or outer storage range pass, and so do rows
            // with a null storage_id.
            sExcludeLocalUnMountStorageClause = " ("
                    + localAndSdcardStorageIdstr + " OR " + "storage_id"
                    + " IS NULL)";
            // Wraps the local clause and also admits cloud items and rows with hdc_unique_id above
            // zero, whatever their storage state.
            sExcludeUnMountStorageClause = " ("
                    + sExcludeLocalUnMountStorageClause
                    + " OR " + PhotoShareUtils.CLOUD_ITEM_CLAUSE
                    + " OR hdc_unique_id > 0)";
        }
    }
}
