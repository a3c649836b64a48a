/*
 * Keeps the sortIndex column of gallery_album rows in order, where albums are shown by sortIndex
 * and then by createTime, both descending. manageAlbumIndex handles a drag in four steps. It reads
 * the target album's row. It runs two batched passes that move every other album on one side of
 * the target's index up by one and on the other side down by one, with the target included in one
 * of them. It then gives the target's index to the dragged album and starts a cloud album sync.
 * The public list-based updateSortIndex places newly added albums by create time, shifts the
 * albums above each one, and writes the shifted existing albums back row by row. On the drag path,
 * cached GalleryEntityAlbum objects are updated alongside the rows so the in-memory index matches
 * the database.
 */
package com.huawei.gallery.media;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.MediaSetUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class GalleryAlbumSort {

    public static final int SORT_INDEX_DEFAULT = 0;

    public static final String NOT_NOTIFY_VALUES = "1";
    public static final String NO_NOTIFY_PARAMETER = "nonotify";
    /**
     * Album URI with nonotify=1 appended. The shift batch writes go through it, while the dragged
     * album's own write in manageAlbumIndex uses the plain GalleryAlbum.URI.
     */
    public static final Uri GALLERY_ALBUM_NO_NOTIFY_URI = GalleryAlbum.URI
            .buildUpon().appendQueryParameter(NO_NOTIFY_PARAMETER, NOT_NOTIFY_VALUES).build();

    private static final MyPrinter LOG = new MyPrinter("GalleryAlbumSort");

    /**
     * Initial capacity for the lookup maps below, each of which holds just two keys.
     */
    private static final int DEFAULT_MAP_SIZE = 16;
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    /**
     * Display order: higher sortIndex first, with the newer createTime breaking ties. The
     * list-based updateSortIndex depends on this order, scanning its query result from the end so
     * that it visits the lowest indexes first.
     */
    private static final String ORDER = "sortIndex DESC, createTime DESC";

    private static final int INVALID = -1;
    /**
     * Largest number of operations sent in one applyBatch call; longer lists are split into chunks
     * of this size.
     */
    private static final int UPDATE_LIMIT = 150;
    /**
     * Filled by the private updateSortIndex with, in order: the index comparison, the target index
     * three times, the create-time comparison, the target create time and the dragged album's
     * relativeBucketId. It matches albums strictly past the target index on one side, plus albums
     * at the target index whose createTime falls on that side, and excludes the preferential
     * albums and the dragged album. Example with POSITIVE, index 5, time 1000 and a forward drag:
     * sortIndex> 5, or sortIndex 5 with createTime> 1000.
     */
    private static final String WHERE_CALUSE_FILTER = "( sortIndex%s %d or( sortIndex= %d and" +
                 " albumId IN ( SELECT albumId FROM gallery_album WHERE sortIndex = %d "
                 + "And createTime%s %d))) And relativeBucketId NOT IN ("
                 + MediaSetUtils.PREFERENTIAL_ALBUM_IDS + ", %s)";

    private static final HashMap<String, String> SORT_INDEX_SYMBOL_MAP = new HashMap<String, String>(
            DEFAULT_MAP_SIZE);
    private static final HashMap<String, String> FORWARD_CREATE_TIME_SYMBOL_MAP = new HashMap<String, String>(
            DEFAULT_MAP_SIZE);
    private static final HashMap<String, String> AFTERWARD_CREATE_TIME_SYMBOL_MAP = new HashMap<String, String>(
            DEFAULT_MAP_SIZE);
    private static final HashMap<String, Integer> SORT_INDEX_OFFSET_MAP = new HashMap<String, Integer>(
            DEFAULT_MAP_SIZE);

    static {
        // Each key picks a shift direction. POSITIVE selects albums above the target index and
        // adds one; NEGATIVE selects albums below it and subtracts one. For ties at the target
        // index, a forward drag sends createTime <= target down (the target itself included) and
        // the rest up. An afterward drag sends createTime >= target up and the rest down. So the
        // target ends at index-1 after a forward drag and at index+1 otherwise, beside the dragged
        // album that takes the index.
        SORT_INDEX_SYMBOL_MAP.put(NEGATIVE, "<");
        SORT_INDEX_SYMBOL_MAP.put(POSITIVE, ">");
        FORWARD_CREATE_TIME_SYMBOL_MAP.put(NEGATIVE, "<=");
        FORWARD_CREATE_TIME_SYMBOL_MAP.put(POSITIVE, ">");
        AFTERWARD_CREATE_TIME_SYMBOL_MAP.put(NEGATIVE, "<");
        AFTERWARD_CREATE_TIME_SYMBOL_MAP.put(POSITIVE, ">=");
        SORT_INDEX_OFFSET_MAP.put(NEGATIVE, -1);
        SORT_INDEX_OFFSET_MAP.put(POSITIVE, 1);
    }

    /**
     * Only static helpers; never instantiated.
     */
    private GalleryAlbumSort() {
    }

    /**
     * Runs one shift pass for manageAlbumIndex. It queries the albums on the symbol's side of the
     * target index, queues one update per album that adds the symbol's offset to sortIndex and
     * refreshes dirty and timeStamp, copies the new index into any cached GalleryEntityAlbum, and
     * applies the queue in chunks. An empty match returns without writing. Exceptions are logged
     * and swallowed, so the caller still runs the next pass and the dragged album's update.
     */
    private static void updateSortIndex(DataManager dataManager, Path editMediaSetPath,
            SortInfo sourceInfo, String symbol, boolean forwardDrag) {
        String whereClause = String.format(Locale.ENGLISH, WHERE_CALUSE_FILTER,
                SORT_INDEX_SYMBOL_MAP.get(symbol), sourceInfo.getToAlbumIndex(),
                sourceInfo.getToAlbumIndex(), sourceInfo.getToAlbumIndex(),
                (forwardDrag ? FORWARD_CREATE_TIME_SYMBOL_MAP : AFTERWARD_CREATE_TIME_SYMBOL_MAP)
                        .get(symbol), sourceInfo.getToAlbumCreateTime(),
                sourceInfo.getFromRelativeBucketId());
        LOG.d("query condition is " + whereClause);
        try {
            ArrayList<ContentProviderOperation> updateSortIndexList = new ArrayList<ContentProviderOperation>();
            List<GalleryAlbum> existedSortAlbumList = GalleryAlbum.query(whereClause,
                    null, ORDER);
            int size = existedSortAlbumList.size();
            if (size <= 0) {
                LOG.w("in updateSortIndex, existedSortAlbumList size below zero.");
                return;
            }
            for (GalleryAlbum album : existedSortAlbumList) {
                // The offset is +1 for POSITIVE and -1 for NEGATIVE; for example, an album at 7
                // becomes 8 on the positive pass.
                int toAlbumIndex = album.mSortIndex + SORT_INDEX_OFFSET_MAP.get(symbol);
                String relativeBucketId = album.mRelativeBucketId;
                // A dirty value of 0 becomes 2; any other value is kept as it is.
                int dirty = album.mDirty == 0 ? 2 : album.mDirty;
                String albumName = album.mAlbumName;
                LOG.d("update relativeBucketId is " + relativeBucketId + ", albumName is "
                        + albumName + ", toAlbumIndex is " + toAlbumIndex);
                // The selection is by relativeBucketId, so every row sharing that id gets the same
                // new index.
                updateSortIndexList.add(ContentProviderOperation
                        .newUpdate(GALLERY_ALBUM_NO_NOTIFY_URI)
                        .withSelection("relativeBucketId = ? ", new String[] {relativeBucketId})
                        .withValue("sortIndex", toAlbumIndex)
                        .withValue("dirty", dirty)
                        .withValue("timeStamp", System.currentTimeMillis())
                        .build());
                // peekMediaObject yields nothing when the album is not cached, and the instanceof
                // check also rejects null, so only loaded entity albums are updated in memory.
                MediaObject ms = dataManager.peekMediaObject(
                        editMediaSetPath.getChild(relativeBucketId)).orElse(null);
                if (ms instanceof GalleryEntityAlbum){
                    ((GalleryEntityAlbum)ms).setSortIndex(toAlbumIndex);
                }
            }
            // A failed chunk ends the batch: earlier chunks stay applied, later ones are not sent,
            // and the completion line is still logged.
            applyBatchUpdateByLimit(updateSortIndexList, "com.huawei.gallery.provider");
            LOG.d("update " + symbol + "SortIndex end," + "total changed albums are " + size);
        } catch (SQLiteException e) {
            LOG.e("SQLiteException in updateSortIndex method.");
        } catch (Exception e) {
            LOG.e("Exception in updateSortIndex method");
        } finally {
            LOG.e("update " + symbol + "SortIndex end.");
        }
    }

    /**
     * Updates sort indexes when new albums are added: each new album with a create time
     * is placed among the existing albums by its create time, and the albums after it
     * are shifted by one.
     *
     * @param newAlbumList values of the new albums
     * @param albumList the new albums, in the same order as newAlbumList
     */
    public static void updateSortIndex(List<ContentValues> newAlbumList, List<GalleryAlbum> albumList) {
        if (newAlbumList == null || albumList == null) {
            return;
        }

        // Positions pair the two lists, so lists of unequal size abort with no change.
        if (newAlbumList.size() != albumList.size()) {
            LOG.d("updateSortIndex newAlbumList:" + newAlbumList.size()
                    + ", GalleryAlbum:" + albumList.size());
            return;
        }


        // relativeBucketIds of every album whose index was shifted; updateAlbum writes back only
        // these.
        HashSet<String> setRelativeBucketIds = new HashSet<String>();

        // Rows with dirty 4 are left out of the ordering, so they are neither shifted nor used for
        // placement.
        List<GalleryAlbum> existedSortAlbumList = GalleryAlbum.query(
                "(dirty != 4)", null, ORDER);
        int newAlbumSize = newAlbumList.size();
        // Maps each new album's albumId to its ContentValues. Once a placed new album sits in
        // existedSortAlbumList and is shifted by a later new album, its pending ContentValues get
        // the new index too.
        HashMap<String, ContentValues> albumIdMap = new HashMap<String, ContentValues>();
        for (int i = 0; i < newAlbumSize; i++) {
            albumIdMap.put(albumList.get(i).mAlbumId, newAlbumList.get(i));
        }

        for (int i = 0; i < newAlbumSize; i++) {
            ContentValues valuesNew = newAlbumList.get(i);
            GalleryAlbum albumOld = albumList.get(i);
            // New albums without createTime are skipped: no sortIndex is put for them and they are
            // not added to the ordering.
            if (valuesNew.getAsLong("createTime") != null) {
                // Default used when no existing album is newer: one above the current maximum,
                // which is the top of the order. An empty list gives 1.
                int newAlbumSortIndex = getMaxSortIndex(existedSortAlbumList) + 1;
                valuesNew.put("sortIndex", newAlbumSortIndex);
                albumOld.mSortIndex = newAlbumSortIndex;

                int nIndex = 0;
                int nCount = existedSortAlbumList.size();
                long nTotalTime = valuesNew.getAsLong("createTime");
                // Walks from the lowest index upward. The first album newer than the new one hands
                // its index to the new album and moves up one, and every album visited after it,
                // all higher in the list, also moves up one. Example: with [A 3 t300, B 2 t200, C
                // 1 t100] and a new N at t150, C is older and B is newer, so N gets 2, B gets 3, A
                // gets 4, and N is inserted at position 2.
                for (int j = nCount - 1; j >= 0; j--) {
                    GalleryAlbum album = existedSortAlbumList.get(j);
                    if (nIndex == 0) {
                        if (album.mCreateTime > nTotalTime) {
                            nIndex = j + 1;
                            albumOld.mSortIndex = album.mSortIndex;
                            valuesNew.put("sortIndex",
                                    albumOld.mSortIndex);
                            LOG.d("new bucketID has product sortIndex. BucketID is "
                                    + valuesNew.get("relativeBucketId")
                                    + ", sortIndex is " + (album.mSortIndex));
                            album.mSortIndex += 1;
                            updateContentValues(albumIdMap, album);
                            setRelativeBucketIds.add(album.mRelativeBucketId);
                        }
                    } else {
                        album.mSortIndex += 1;
                        updateContentValues(albumIdMap, album);
                        setRelativeBucketIds.add(album.mRelativeBucketId);
                    }
                }
                // Inserting the new album keeps the list ordered for the next new album. When no
                // existing album is newer, nIndex stays 0 and the new album goes to the front.
                existedSortAlbumList.add(nIndex, albumOld);
            }
        }

        updateAlbum(albumList, setRelativeBucketIds, existedSortAlbumList);
    }

    /**
     * Writes only albums that were shifted and do not appear in albumList. The albumList instances
     * were themselves added to existedSortAlbumList. A new album is not written here; its index is
     * only in its ContentValues.
     */
    private static void updateAlbum(List<GalleryAlbum> albumList,
            HashSet<String> setRelativeBucketIds, List<GalleryAlbum> existedSortAlbumList) {
        for (GalleryAlbum album : existedSortAlbumList) {
            if (setRelativeBucketIds.contains(album.mRelativeBucketId)) {
                if (!albumList.contains(album)) {
                    ContentValues values = album.getValues();
                    // Same dirty rule as the drag path: 0 becomes 2 and other values stay.
                    if (values.getAsInteger("dirty") == 0) {
                        values.put("dirty", 2);
                    }
                    values.put("timeStamp", System.currentTimeMillis());
                    album.update(values);
                }
            }
        }
    }

    /**
     * Copies a shifted album's index into its pending ContentValues when it is one of the new
     * albums. Existing albums are not in the map and are left to updateAlbum.
     */
    private static void updateContentValues(HashMap<String, ContentValues> albumIdMap,
            GalleryAlbum album) {
        ContentValues valuesExisted = albumIdMap.get(album.mAlbumId);
        if (valuesExisted != null) {
            valuesExisted.put("sortIndex", album.mSortIndex);
        }
    }

    /**
     * Asks the provider for MAX(sortIndex) over the whole table, unlike getMaxSortIndex, which
     * scans an in-memory list.
     */
    public static int getMaxAlbumIndex() {
        String[] projection = {
            String.format(Locale.ENGLISH, "Max(%s)", "sortIndex")};
        return GalleryDatabaseUtils.queryInt(getContentResolver(),
                GalleryAlbum.URI, projection, null, null);
    }

    /**
     * Starts from 0, so an empty list, or one holding only non-positive indexes, gives 0.
     */
    private static int getMaxSortIndex(List<GalleryAlbum> existedSortAlbumList) {
        int sortIndex = 0;
        for (GalleryAlbum album : existedSortAlbumList) {
            if (album.mSortIndex > sortIndex) {
                sortIndex = album.mSortIndex;
            }
        }
        return sortIndex;
    }
    private static ContentResolver getContentResolver() {
        return GalleryUtils.getContext().getContentResolver();
    }

    /**
     * Synchronized on the class, so two drags in this process cannot interleave their shift passes
     * and final write. Equal from and to ids return at once, and a null dataManager or path
     * returns before any read.
     */
    public static synchronized void manageAlbumIndex(DataManager dataManager, Path editMediaSetPath,
                                                     String fromBucketId, String toBucketId, boolean forwardDrag) {
        long startTime = System.currentTimeMillis();
        if (fromBucketId != null && fromBucketId.equals(toBucketId)) {
            LOG.w("fromBucketId = " + fromBucketId + ", toBucketId = " + toBucketId
                    + ", they are the same album.");
            return;
        }

        if (dataManager == null || editMediaSetPath == null) {
            LOG.w("dataManager or path is null, please check.");
            return;
        }

        // For the Sort algorithm, get albumIndex and albumCreateTime from the
        // album which will be sorted by
        ContentValues valuesToAlbum = getAlbumSortIndexAndCreateTime(toBucketId);
        // Both helpers return INVALID (-1) when the column is absent, as happens when no row
        // matches toBucketId. A stored createTime of -1 is therefore also treated as missing by
        // the check below.
        int toAlbumIndex = getAlbumIndex(valuesToAlbum);
        long toAlbumCreateTime = getAlbumCreateTime(valuesToAlbum);
        String toAlbumId = valuesToAlbum.getAsString("albumId");

        LOG.d("fromRelativeBucketId is " + fromBucketId + ", toRelativeBucketId is " + toBucketId
                + ", toAlbumIndex is " + toAlbumIndex);
        LOG.d("toAlbumCreateTime is " + toAlbumCreateTime
                + ", toIndex albumId is " + toAlbumId);
        // A missing target row stops here before any write.
        if (toAlbumId == null || toAlbumCreateTime == INVALID
                || valuesToAlbum.getAsInteger("sortIndex") == null) {
            LOG.w("toIndex albumId is null, please check.");
            return;
        }
        // The two passes never select the same album: after the positive pass every moved album
        // sits above the target index, where the negative pass's conditions cannot reach it, so no
        // album is shifted twice.
        updateSortIndex(dataManager, editMediaSetPath,
                new SortInfo(toAlbumIndex, toAlbumCreateTime, fromBucketId),
                POSITIVE, forwardDrag);
        updateSortIndex(dataManager, editMediaSetPath,
                new SortInfo(toAlbumIndex, toAlbumCreateTime, fromBucketId),
                NEGATIVE, forwardDrag);


        // For the Move algorithm, update the album sort_index with to_album_sort_index
        ContentValues valuesFrom = new ContentValues();
        // This reads the dragged row's dirty value. When it is nonzero, the dragged row's dirty
        // column is left unchanged.
        if (Integer.valueOf(0).equals(getAlbumSortIndexAndCreateTime(fromBucketId).getAsInteger("dirty"))) {
            valuesFrom.put("dirty", 2);
        }
        valuesFrom.put("timeStamp", System.currentTimeMillis());
        // The dragged album takes the target's old index, which the shift passes have vacated.
        valuesFrom.put("sortIndex", toAlbumIndex);
        // String.valueOf turns a null fromBucketId into the text "null" for the selection
        // argument.
        int count = GalleryDatabaseUtils.update(GalleryAlbum.URI, valuesFrom,
                "relativeBucketId = ?", new String[] {String.valueOf(fromBucketId)});
        if (count > 0) {
            LOG.d("update fromRelativeBucketId is " + fromBucketId + " to toAlbumIndex is "
                    + toAlbumIndex);

            // The new index is copied into the cache only when at least one row was updated.
            MediaObject ms = dataManager.peekMediaObject(
                    editMediaSetPath.getChild(fromBucketId)).orElse(null);
            if (ms instanceof GalleryEntityAlbum){
                ((GalleryEntityAlbum)ms).setSortIndex(toAlbumIndex);
            }
        }
        // Runs after every drag that reaches the shift passes, whether or not the dragged album's
        // row was updated.
        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(12);
        long timeTaken = System.currentTimeMillis() - startTime;
        LOG.d(String.format(Locale.ENGLISH, "%s cost time: %d", "manageAlbumIndex method", timeTaken));
    }

    private static int getAlbumIndex(ContentValues albumSortIndexAndCreateTime) {
        return (albumSortIndexAndCreateTime.getAsInteger("sortIndex") != null ? albumSortIndexAndCreateTime
                .getAsInteger("sortIndex") : INVALID);
    }

    private static long getAlbumCreateTime(ContentValues albumSortIndexAndCreateTime) {
        return (albumSortIndexAndCreateTime.getAsLong("createTime") != null ? albumSortIndexAndCreateTime
                .getAsLong("createTime") : INVALID);
    }

    /**
     * Sends the operations through applyBatch on the given authority in chunks of UPDATE_LIMIT,
     * with (size-1)/150+1 chunks. For example, 320 operations give [0,150), [150,300) and
     * [300,320). An empty list still makes one call with an empty chunk, since (0-1)/150 truncates
     * to 0. The first failing chunk returns false, and chunks already applied are not rolled back.
     */
    private static boolean applyBatchUpdateByLimit(
            ArrayList<ContentProviderOperation> operations, String authority) {
        int opSize = operations.size();
        for (int i = 0; i <= (opSize - 1) / UPDATE_LIMIT; i++) {
            ArrayList<ContentProviderOperation> operations10000 = new ArrayList<ContentProviderOperation>(
                    UPDATE_LIMIT);
            List<ContentProviderOperation> opList = operations.subList(i
                    * UPDATE_LIMIT, Math.min((i + 1) * UPDATE_LIMIT, opSize));
            operations10000.addAll(opList);
            try {
                getContentResolver().applyBatch(authority, operations10000);
            } catch (RemoteException e) {
                LOG.e("update sort index failure!");
                return false;
            } catch (OperationApplicationException e) {
                LOG.e("update sort index failure!");
                return false;
            }
        }
        return true;
    }

    /**
     * Reads sortIndex, createTime, albumId and dirty from the first row whose relativeBucketId
     * matches; it serves both the target and the dragged album. No row, a null cursor or an
     * SQLiteException leaves the values empty or partly filled, and the callers' null checks read
     * that as missing. The cursor is closed in every case.
     */
    private static ContentValues getAlbumSortIndexAndCreateTime(String fromBucketId) {
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(GalleryAlbum.URI,
                    GalleryAlbum.copyProjection(), "relativeBucketId = ?",
                    new String[] {String.valueOf(fromBucketId)}, null, null);
            if (cursor == null || !cursor.moveToNext()) {
                return values;
            }

            values.put("sortIndex", cursor.getInt(cursor
                    .getColumnIndex("sortIndex")));
            values.put("createTime", cursor.getLong(cursor
                    .getColumnIndex("createTime")));
            values.put("albumId", cursor.getString(cursor
                            .getColumnIndex("albumId")));
            values.put("dirty", cursor.getInt(cursor
                    .getColumnIndex("dirty")));
        } catch (SQLiteException e) {
            LOG.e("SQLiteException in getAlbumSortIndexAndCreateTime method.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return values;
    }

    /**
     * Immutable bundle of the target index, the target create time and the dragged album's id,
     * passed to each shift pass.
     */
    private static final class SortInfo {
        private int mToAlbumIndex;
        private long mToAlbumCreateTime;
        private String mFromRelativeBucketId;

        SortInfo(int toAlbumIndex, long toAlbumCreateTime, String fromRelativeBucketId) {
            this.mToAlbumIndex = toAlbumIndex;
            this.mToAlbumCreateTime = toAlbumCreateTime;
            this.mFromRelativeBucketId = fromRelativeBucketId;
        }
        public int getToAlbumIndex() {
            return mToAlbumIndex;
        }
        public long getToAlbumCreateTime() {
            return mToAlbumCreateTime;
        }
        public String getFromRelativeBucketId() {
            return mFromRelativeBucketId;
        }
    }
}
