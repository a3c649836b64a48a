/*
 * Inserts or merges one gallery_media row that comes from a local scan, a cloud sync, an Hdc sync,
 * a clone or a recycle restore, and decides whether to insert a new row, update an existing one or
 * rename a clashing file. insertGalleryMedia strips the routing flags from the values and picks a
 * BaseInsert subclass, which finds candidate rows, decides between insert and update, chooses the
 * row to update and adjusts the values through overridable hooks. Cloud matching reconciles rows
 * by uniqueId and sds_modify_time, and marks the losing copy with dirty 4 and recycleFlag -4. For
 * bulk loads, batchQueryMedias must run first: it fills a map keyed by
 * "relative_bucket_id,_display_name," and stores it in a static field that the fast-cloud and Hdc
 * inserters read instead of querying once per row. Many helpers change the passed ContentValues in
 * place, so the values finally written are those left after matching.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.gadget.FaCardInfoNotify;
import com.android.gallery3d.ui.MenuMediaOperation;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.media.MediaFileEx;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaConstants;
import com.huawei.gallery.photoshare.homestorage.MergeCloudHdcSyncData;
import com.huawei.gallery.photoshare.utils.Md5Utils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.provider.GalleryDatabaseHelper;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

public class MergeGalleryMediaUtils {
    /**
     * Key looked up in the extras bundle; when HdcLocalValuesInsert sees it, it takes candidates
     * from the cached batch map instead of querying the database.
     */
    public static final String BULK_INSERT = "bulk_insert";
    public static final String BULK_INSERT_ENABLE = "1";
    /**
     * Pattern for sds_modify_time strings; the trailing Z expects a numeric zone offset such as
     * "+0800", so a string without one fails to parse and counts as time 0.
     */
    private static final String SDS_MODIFY_TIME_FORMAT = "yyyy-MM-dd HH:mm:ssZ";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("GalleryProvider"));
    private static final String TAG = MergeGalleryMediaUtils.class.getSimpleName();
    /**
     * Shared across calls: batchQueryMedias replaces this map when its rows carry
     * from-cloud-need-fast, and FastCloudValuesInsert reads it. It is replaced, never cleared, so
     * later inserts see the last batch's rows.
     */
    private static Map<String, List<GalleryMedia>> sGalleryMediaMap;
    /**
     * Same as sGalleryMediaMap, but filled when the batch rows carry from-hdc, and read by
     * HdcLocalValuesInsert during bulk inserts.
     */
    private static Map<String, List<GalleryMedia>> sHdcGalleryMediaMap;
    /**
     * Returned for empty input and for failed inserts or updates; it also equals the id that
     * SQLite returns when CONFLICT_IGNORE skips a row.
     */
    private static final int DEFAULT_RETURN = -1;
    private static final String JPG_SUFFIX = "jpg";
    private static final String JPEG_SUFFIX = "jpeg";
    /**
     * Multiplier from seconds to milliseconds, used for date_modified values.
     */
    private static final int TIME_UNIT_CONVERSION = 1000;
    /**
     * Separator in the map key built from relative_bucket_id and _display_name; each part is
     * followed by a comma, so bucket "12" and name "a.jpg" give "12,a.jpg,".
     */
    private static final String COMMA = ",";

    private MergeGalleryMediaUtils() {
    }

    /**
     * Returns -1 for null or empty values. Otherwise it stamps timeStamp and routes re-upload rows
     * to replaceModifiedItem. Every other row is passed to a freshly built inserter, so per-call
     * state such as mHasUpdatedLocalId starts at 0 each time.
     */
    public static long insertGalleryMedia(GalleryDatabaseHelper helper,
            ContentValues values, SafeBundle extras) {
        if (values == null || values.size() == 0) {
            return DEFAULT_RETURN;
        }
        // Stamped before routing, so replaceModifiedItem and every inserter write the same current
        // time.
        values.put("timeStamp", System.currentTimeMillis());
        if (values.containsKey("re_upload_id")) {
            return replaceModifiedItem(helper, values);
        }
        boolean isFromCloud = false;
        // Each routing flag is read and then removed so that only real column keys reach the later
        // insert or update, which write these same values.
        if (values.containsKey("from-cloud")) {
            isFromCloud = values.getAsBoolean("from-cloud");
            values.remove("from-cloud");
        }
        boolean isFromRecycle = false;
        if (values.containsKey("from-recycle")) {
            isFromRecycle = values.getAsBoolean("from-recycle");
            values.remove("from-recycle");
        }
        boolean isFromClone = false;
        if (values.containsKey("from-clone")) {
            isFromClone = values.getAsBoolean("from-clone");
            values.remove("from-clone");
        }
        boolean isFromCloudNeedFast = false;
        if (values.containsKey("from-cloud-need-fast")) {
            isFromCloudNeedFast = values.getAsBoolean("from-cloud-need-fast");
            values.remove("from-cloud-need-fast");
        }
        boolean isFromHdc = false;
        if (values.containsKey("from-hdc")) {
            isFromHdc = values.getAsBoolean("from-hdc");
            values.remove("from-hdc");
        }
        BaseInsert valuesInsert;
        // Clone wins over every other flag; otherwise cloud rows choose fast or normal cloud
        // matching, and everything else is local or Hdc. The fast cloud inserter always passes
        // false for isFromRecycle, so recycle matching never applies to it.
        if (isFromClone) {
            valuesInsert = new FullCloneValuesInsert(extras, isFromCloud, isFromRecycle);
        } else if (isFromCloud) {
            valuesInsert = isFromCloudNeedFast
                    ? new FastCloudValuesInsert(extras, false, false)
                    : new CloudValuesInsert(extras, false, isFromRecycle);
        } else {
            valuesInsert = isFromHdc ? new HdcLocalValuesInsert(extras) : new LocalValuesInsert(extras);
        }
        return valuesInsert.insertGalleryMedia(helper, values);
    }

    /**
     * Runs one query that fills galleryMediaMap through CloudBatchQueryContent. The filter pairs
     * every bucket with every name, so with buckets {A,B} and names {x,y} a row in A named y also
     * lands in the map. Later lookups use the exact "bucket,name," key, so such extra rows only
     * sit under keys nobody asks for. Returns without querying when either list is empty.
     */
    private static void batchQuery(GalleryDatabaseHelper helper,
            List<String> bucketIds, List<String> filenames,
            Map<String, List<GalleryMedia>> galleryMediaMap, boolean isCloudNeedFast) {
        int bucketLen = bucketIds.size();
        int filenamesLen = filenames.size();
        if (bucketLen == 0 || filenamesLen == 0) {
            return;
        }
        String[] bucketArgs = new String[bucketLen];
        bucketIds.toArray(bucketArgs);
        String[] filenameArgs = new String[filenamesLen];
        filenames.toArray(filenameArgs);

        // Excludes rows whose recycleFlag is one of the listed states and keeps rows where it is
        // NULL, because NOT IN alone yields no match for NULL.
        String recycleQuery = "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        String selection = "relative_bucket_id" + " IN ("
                + TextUtils.join(COMMA, Collections.nCopies(bucketLen, "?"))
                + ") AND " + "_display_name" + " IN ("
                + TextUtils.join(COMMA,
                Collections.nCopies(filenamesLen, "?"))
                + ") " + " AND " + recycleQuery;
        CloudBatchQueryContent cloudBatchQueryContent = new CloudBatchQueryContent(
                galleryMediaMap);
        // The bind arguments are all bucket ids first, then all names, matching the order of the
        // two IN lists in the selection.
        GalleryDatabaseUtils.query(helper.getReadableDatabase(), cloudBatchQueryContent, selection,
                GalleryUtils.arraysCombine(bucketArgs, filenameArgs), null);
    }

    /**
     * Collects the bucket ids and names of the rows that will be bulk inserted, queries their
     * existing matches once, and publishes the filled map for the fast-cloud or Hdc inserter. It
     * must run before those inserts; otherwise they see an earlier batch's map or none.
     */
    public static void batchQueryMedias(GalleryDatabaseHelper helper,
            ContentValues[] contentValues, Map<String, List<GalleryMedia>> galleryMediaMap) {
        List<String> bucketIds = new ArrayList<String>();
        List<String> filenames = new ArrayList<String>();
        boolean isCloudNeedFast = false;
        boolean isHdc = false;
        for (ContentValues values : contentValues) {
            // Each flag is overwritten only when a row carries its key, so a row without the key
            // keeps the value left by the row before it.
            if (values.containsKey("from-cloud-need-fast")) {
                isCloudNeedFast = values.getAsBoolean("from-cloud-need-fast");
            }
            if (values.containsKey("from-hdc")) {
                isHdc = values.getAsBoolean("from-hdc");
            }
            if (isCloudNeedFast || isHdc) {
                String relativeBucketId = values.getAsString("relative_bucket_id");
                if (!TextUtils.isEmpty(relativeBucketId)) {
                    bucketIds.add(relativeBucketId);
                }
                String displayName = values.getAsString("_display_name");
                if (!TextUtils.isEmpty(displayName)) {
                    filenames.add(displayName);
                }
            }
        }
        batchQuery(helper, bucketIds, filenames, galleryMediaMap, isCloudNeedFast);
        // The fast-cloud flag wins when both are set; the map is published from the final flag
        // values after the loop.
        if (isCloudNeedFast) {
            sGalleryMediaMap = galleryMediaMap;
        } else if (isHdc) {
            sHdcGalleryMediaMap = galleryMediaMap;
        } else {
            GalleryLog.doNothing();
        }
    }

    /**
     * Assumes existedGalleryMedia is not empty, which holds because checkIsNeedInsertNew sends
     * empty lists to insert. When no row shares the uniqueId and the first row has dirty 8, an
     * identical first row becomes the match; a differing one is given the new uniqueId and dirty 2
     * instead. A non-zero result from that update tells the caller the work is done and nothing
     * more should be written.
     */
    private static CheckResult checkCloudCopyFileResult(ContentValues values,
            List<GalleryMedia> existedGalleryMedia) {
        int ret = 0;
        GalleryMedia galleryMedia = existedGalleryMedia.get(0);
        Optional<GalleryMedia> sameUniqueId = getSameUniqueIdMedia(values,
                existedGalleryMedia);
        GalleryMedia sameUniqueIdMedia = sameUniqueId
                .isPresent() ? sameUniqueId.get() : null;
        if (sameUniqueIdMedia == null && galleryMedia.getValues()
                .getAsInteger("dirty") == 8) {
            Optional<GalleryMedia> optionalMedia = getSameMedia(values, galleryMedia);
            if (optionalMedia.isPresent()) {
                sameUniqueIdMedia = optionalMedia.get();
            } else {
                ContentValues updateValue = new ContentValues();
                updateValue.put("uniqueId", values.getAsString("uniqueId"));
                updateValue.put("dirty", 2);
                ret = galleryMedia.updateLocalCloudCopy(updateValue);
            }
        }
        return new CheckResult(ret, sameUniqueIdMedia);
    }

    private static Optional<GalleryMedia> getSameMedia(ContentValues values, GalleryMedia old) {
        // The copy takes the old uniqueId so that the uniqueId itself is not counted as a
        // difference; an empty result from isSameWithCloud is read as a match.
        ContentValues copy = new ContentValues(values);
        copy.put("uniqueId", old.getValues().getAsString("uniqueId"));
        if (old.isSameWithCloud(copy).size() == 0) {
            return Optional.ofNullable(old);
        }
        return Optional.empty();
    }

    /**
     * Returns milliseconds since the epoch; null or unparsable input gives 0, and because the
     * caller compares with a strict greater-than, such records never become the newest.
     */
    private static long sdsModifyTimeToLong(String dateStr) {
        if (dateStr == null) {
            return 0;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                SDS_MODIFY_TIME_FORMAT);
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            LOG.w("dateFormat.parse failed! " + e.getMessage());
        }
        return date != null ? date.getTime() : 0;
    }

    /**
     * Returns the row whose uniqueId equals the incoming one, or the first row with an empty
     * uniqueId. While scanning, it finds the record with the latest sds_modify_time among the
     * target and among other rows not in dirty state 2 or 8. Example: incoming time 100, target
     * 50, another row 80: the other row is newest, 100 is not older, so that row is marked dirty 4
     * and recycleFlag -4. With incoming time 60 the incoming values are marked instead. The target
     * is still returned in both cases.
     */
    private static Optional<GalleryMedia> getSameUniqueIdMedia(ContentValues values,
            List<GalleryMedia> existedGalleryMedia) {
        long maxSdsTime = 0;
        GalleryMedia target = null;
        GalleryMedia maxSdsTimeData = null;
        if (values != null && values.containsKey("uniqueId")) {
            long newSdsTime = 0;
            if (values.containsKey("sds_modify_time")) {
                newSdsTime = sdsModifyTimeToLong(values.getAsString("sds_modify_time"));
            }
            String targetUniqueId = values.getAsString("uniqueId");
            for (GalleryMedia media : existedGalleryMedia) {
                String uniqueId = media.getValues().getAsString("uniqueId");
                // This early return skips the time comparison, so no record is marked for deletion
                // on this path.
                if (TextUtils.isEmpty(uniqueId)) { // a record without uniqueId is taken as the match
                    return Optional.ofNullable(media);
                }
                if (targetUniqueId.equals(uniqueId)) {
                    target = media;
                } else if (checkDirtyState(media.getValues(), values)) {
                    continue;
                }
                long sdsModifyTime = sdsModifyTimeToLong(
                        media.getValues().getAsString("sds_modify_time"));
                if (sdsModifyTime > maxSdsTime) {
                    maxSdsTime = sdsModifyTime;
                    maxSdsTimeData = media;
                }
            }

            // An incoming time of 0, from a missing or unparsable string, is older than any stored
            // positive time, so the incoming values are marked.
            if (newSdsTime < maxSdsTime) {
                values.put("dirty", 4);
                values.put("recycleFlag", -4);
                String check = values.getAsString("sourcePath");
                LOG.d("getSameUniqueIdMedia: cloud need del:"
                        + LogUtils.garbleFilePath(check) + " unique id:"
                        + values.getAsString("uniqueId"));
            } else if (target != maxSdsTimeData && maxSdsTimeData != null) {
                ContentValues returnValues = maxSdsTimeData.getValues();
                returnValues.put("dirty", 4);
                returnValues.put("recycleFlag", -4);
                maxSdsTimeData.update(returnValues);
                String check = maxSdsTimeData.getValues().getAsString("sourcePath");
                LOG.d("getSameUniqueIdMedia: local need del:"
                        + LogUtils.garbleFilePath(check) + " unique id:"
                        + maxSdsTimeData.getValues().getAsString("uniqueId"));
            }
            return Optional.ofNullable(target);
        }
        return Optional.empty();
    }

    /**
     * True when the stored row has dirty 2 or 8, which tells getSameUniqueIdMedia to skip that
     * row; the log names the incoming row's path and uniqueId.
     */
    private static boolean checkDirtyState(ContentValues target, ContentValues values) {
        int targetDirty = target.getAsInteger("dirty");
        if (targetDirty != 2
                && targetDirty != 8) {
            return false;
        }
        String check = values.getAsString("sourcePath");
        LOG.d("getSameUniqueIdMedia: dirty is update:"
                + LogUtils.garbleFilePath(check) + " unique id:"
                + values.getAsString("uniqueId"));
        return true;
    }

    /**
     * Runs the selection on gallery_media and wraps every row in a GalleryMedia; SQLite errors and
     * other exceptions are logged and give the rows read so far, possibly none.
     */
    private static List<GalleryMedia> queryGalleryMedias(GalleryDatabaseHelper helper,
            String selection, String[] selectionArgs) {
        ArrayList<GalleryMedia> list = new ArrayList<GalleryMedia>(1);
        // Null entries are replaced in the caller's array because Android's SQLite binding rejects
        // null string arguments; an empty string binds and simply matches nothing.
        for (int i = 0; i < selectionArgs.length; i++) {
            if (selectionArgs[i] == null) {
                selectionArgs[i] = "";
            }
        }
        Cursor cursor = null;
        try {
            cursor = helper.query("gallery_media",
                    GalleryMediaConstants.getProjections(), selection, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GalleryMedia galleryMedia = new GalleryMedia(cursor);
                    list.add(galleryMedia);
                }
            }
        } catch (SQLiteException e) {
            LOG.e("query gallery media SQLite exception when insert:" + selection);
        } catch (Exception e) {
            LOG.e("query gallery media fail when insert:" + selection);
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Reads key-from-recovery and removes it so the flag never reaches the row that is later
     * written with these values; a missing key means false.
     */
    private static boolean getRecoveryState(ContentValues values) {
        boolean isFromRecovery = false;
        if (values.containsKey("key-from-recovery")) {
            isFromRecovery = values.getAsBoolean("key-from-recovery");
            values.remove("key-from-recovery");
        }
        return isFromRecovery;
    }

    /**
     * Returns a raw SQL fragment that is spliced into the selection, or "1=1", which filters
     * nothing; the key is removed so it is not written as a column.
     */
    private static String getRecycleClause(ContentValues values) {
        String recycleClause = "1=1";
        if (values.containsKey("recycle-clause")) {
            recycleClause = values.getAsString("recycle-clause");
            values.remove("recycle-clause");
        }
        return recycleClause;
    }

    /**
     * Cloud rows keep the given relative_bucket_id. Local rows with a path recompute it from the
     * path's relative directory through GalleryUtils.getBucketId, so the match uses the bucket the
     * file really sits in.
     */
    private static String getRelativeBucketId(ContentValues values, String data,
            boolean isFromCloud) {
        if (isFromCloud) {
            return values.getAsString("relative_bucket_id");
        }
        return TextUtils.isEmpty(data) ? values.getAsString("relative_bucket_id")
                : String.valueOf(GalleryUtils.getBucketId(
                        PhotoShareDataUtils.getRelativePath(data)));
    }

    /**
     * Missing _size counts as 0; isEqualsSize treats a stored 0 as matching any size.
     */
    private static long getSize(ContentValues values) {
        return values.containsKey("_size") ? values.getAsLong("_size") : 0;
    }

    /**
     * Missing orientation becomes -1, which goes into the recycle query as the orientation to look
     * for.
     */
    private static int getOrientation(ContentValues values) {
        return values.containsKey("orientation")
                ? values.getAsInteger("orientation") : -1;
    }

    private static String getSourceAlbumId(ContentValues values) {
        return values.containsKey("sourceAlbumId")
                ? values.getAsString("sourceAlbumId") : "";
    }

    /**
     * Recycle matching tries uniqueId first, then sourceAlbumId with name, size and orientation
     * among recycled rows. "1 != 1" matches nothing, so with neither key the caller sees no
     * existing row and inserts a new one.
     */
    private static QueryContent getRecycleQueryContent(String uniqueId,
            String sourceAlbumId, String displayName, long size, int orientation) {
        String selection;
        String[] selectionArgs;
        if (!TextUtils.isEmpty(uniqueId)) {
            selection = "uniqueId" + " = ?";
            selectionArgs = new String[] {uniqueId};
        } else if (!TextUtils.isEmpty(sourceAlbumId)) {
            selection = "(" + "sourceAlbumId" + " =? AND "
                    + "_display_name" + " = ? AND "
                    + "_size" + "=? AND " + "orientation"
                    + " = ?) AND " + "recycleFlag IN (2, -1, 1)";
            selectionArgs = new String[] {sourceAlbumId, displayName,
                    String.valueOf(size), String.valueOf(orientation)};
        } else {
            selection = "1 != 1";
            selectionArgs = new String[]{};
        }
        return new QueryContent(selection, selectionArgs);
    }

    /**
     * Matches by relative_bucket_id or albumId plus display name among live rows outside the
     * hidden bucket. When a path is known, an exact _data match also counts. The placeholder order
     * must match getSelectionArgs.
     */
    private static String getSelection(String data) {
        String selection = " ( " + "relative_bucket_id" + " = ? OR " + "albumId"
                + " = ? ) and " + "_display_name"
                + " = ? and " + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                + " and " + "relative_bucket_id"
                + " != " + HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID;
        if (!TextUtils.isEmpty(data)) {
            // The path placeholder is put first, so getSelectionArgs puts _data first in the same
            // case.
            selection = "_data" + " = ? OR " + "( " + selection + " )";
        }
        return selection;
    }

    /**
     * Builds [bucket, albumId, name], or [data, bucket, albumId, name] when _data is set. When the
     * values carry no albumId, one is derived from the bucket id.
     */
    private static String[] getSelectionArgs(ContentValues values, String relativeBuckeiId,
            String displayName) {
        String albumId = values.getAsString("albumId");
        if (TextUtils.isEmpty(albumId)) {
            albumId = CloudAlbumIdUtils.getAlbumId(relativeBuckeiId);
        }
        String[] selectionArgs = new String[] {String.valueOf(relativeBuckeiId),
                albumId, displayName};
        String queryData = values.getAsString("_data");
        if (!TextUtils.isEmpty(queryData)) {
            selectionArgs = new String[] {queryData, String.valueOf(relativeBuckeiId),
                                      albumId, displayName};
        }
        return selectionArgs;
    }

    /**
     * Decides whether a local row should become a new record even though matches exist.
     * local_media_id -2 is rewritten to -1 and always inserts. Otherwise every existing row must
     * have a positive local id different from the new one and a different path, ignoring case,
     * while the new id is positive or -3. Example: new id 10 at /a/x.jpg against ids 5 and 7 at
     * other paths gives 2 of 2, so true; a single row with id -1 makes it false.
     */
    private static boolean needInsertSameLocalRecord(ContentValues values,
            List<GalleryMedia> existedGalleryMedia) {
        if (values == null || existedGalleryMedia.isEmpty()
                || !values.containsKey("local_media_id")) {
            return false;
        }
        int newLocalMediaId = values.getAsInteger("local_media_id");
        String newPath = values.getAsString("_data");
        if (newLocalMediaId == -2) {
            values.put("local_media_id", -1);
            return true;
        }
        int matchCount = 0;
        for (GalleryMedia media : existedGalleryMedia) {
            int localMediaId = media.getValues().getAsInteger("local_media_id");
            String currentPath = media.getValues().getAsString("_data");
            boolean isLocalIdValid = (newLocalMediaId > 0 || newLocalMediaId
                    == -3) && localMediaId > 0;
            boolean isLocalPathChanged = newLocalMediaId != localMediaId && newPath != null
                    && !newPath.equalsIgnoreCase(currentPath);
            if (isLocalIdValid && isLocalPathChanged) {
                matchCount++;
            }
        }
        if (matchCount == existedGalleryMedia.size()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the shown date in showDateToken and derives day_mode (yyyyMMdd) and month_mode
     * (yyyyMM) from it; android DateFormat uses the device's default time zone, so the day near
     * midnight depends on it.
     */
    private static void refreshShowDateTake(ContentValues values, long dateTaken) {
        values.put("showDateToken", dateTaken);
        Date date = new Date(dateTaken);
        String dayMode = (String) DateFormat.format("yyyyMMdd", date);
        String monthMode = (String) DateFormat.format("yyyyMM",
                date);
        values.put("day_mode", dayMode);
        values.put("month_mode", monthMode);
        LOG.i("set show date taken " + dateTaken + " for item "
                + LogUtils.garbleFileName(values.getAsString("_display_name")));
    }

    /**
     * A positive stored showDateToken wins: the existing row keeps its shown date, and when new
     * values carry a hash their datetaken is set to that date. Otherwise a positive stored
     * datetaken becomes the shown date. If that is also not positive, only files whose sourcePath
     * contains /Pictures/Recover take the incoming datetaken.
     */
    private static void updateShowDateTaken(ContentValues oldValues, ContentValues newValues) {
        if (oldValues.containsKey("showDateToken")) {
            long showDateTaken = oldValues.getAsLong("showDateToken");
            if (showDateTaken > 0) {
                if (newValues.containsKey("hash")) {
                    newValues.put("datetaken", showDateTaken);
                }
                return;
            }
        }
        if (!oldValues.containsKey("datetaken")) {
            return;
        }
        long showDateTaken = oldValues.getAsLong("datetaken");
        if (showDateTaken > 0) {
            refreshShowDateTake(newValues, showDateTaken);
        } else {
            if (newValues.containsKey("sourcePath")
                    && newValues.containsKey("datetaken")) {
                String sourcePath = newValues.getAsString("sourcePath");
                if (!TextUtils.isEmpty(sourcePath)
                        && sourcePath.contains("/Pictures/Recover")) {
                    refreshShowDateTake(newValues, newValues.getAsLong("datetaken"));
                }
            }
        }
    }

    /**
     * True only when the stored row has no hash, no uniqueId, a local_media_id that is absent or
     * at most -1, and a thumbType other than 3; otherwise the caller drops the incoming hash.
     */
    private static boolean isNeedUpdateHdcHash(ContentValues oldValues) {
        if (oldValues.containsKey("hash")
                && !TextUtils.isEmpty(oldValues.getAsString("hash"))) {
            return false;
        }
        if (oldValues.containsKey("uniqueId")
                && !TextUtils.isEmpty(oldValues.getAsString("uniqueId"))) {
            return false;
        }
        if (oldValues.containsKey("local_media_id")
                && oldValues.getAsInteger("local_media_id") > -1) {
            return false;
        }
        if (oldValues.containsKey("thumbType")
                && oldValues.getAsInteger("thumbType") == 3) {
            return false;
        }
        return true;
    }

    /**
     * With cloud debug logging every update is logged; without it only updates that changed no
     * rows are logged, as errors.
     */
    private static void printUpdateLog(int id, int ret, String values) {
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG.i("update galleryMedia " + id + ", count " + ret + " / " + values);
        } else if (ret <= 0) {
            LOG.e("update galleryMedia fail: " + id + " / " + values);
        }
    }

    /**
     * Gives the row first_update_time from its datetaken unless already set, then inserts; on a
     * conflict CONFLICT_IGNORE returns -1 and nothing is written.
     */
    private static long insertCloudNewData(GalleryDatabaseHelper helper,
            ContentValues values) {
        addFirstUpdateTime(values, null, true, true);
        long id = helper.insertWithOnConflict("gallery_media", null,
                values, SQLiteDatabase.CONFLICT_IGNORE);
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG.i("insert gallery media:" + id + ", " + values.getAsString("_data"));
        }
        return id;
    }

    /**
     * Renames the incoming item to a time-stamped name and points sourcePath at that name in the
     * same folder. sourcePath values beginning with "default-album-" are left alone. dirty is set
     * to 2, so callers that need another state must overwrite it afterwards.
     */
    private static void refreshNewNameValues(ContentValues values) {
        String newName = CloudAlbumSdkCallbackUtils
                .getNewDisplayNameWithTime(values.getAsString("_display_name"));
        values.put("_display_name", newName);
        values.put("sourceFileName", newName);
        values.put("title", GalleryUtils.getTitleFromDisplayName(newName));
        String path = values.getAsString("sourcePath");
        if (!TextUtils.isEmpty(path) && !path.startsWith("default-album-")) {
            File file = new File(path);
            if (!TextUtils.isEmpty(file.getParent())) {
                String newPath = file.getParent().concat(File.separator).concat(newName);
                values.put("sourcePath", newPath);
            }
        }
        values.put("dirty", 2);
    }

    private static long insertNewNameFile(GalleryDatabaseHelper helper,
            ContentValues values) {
        refreshNewNameValues(values);
        values.put("dirty", 2);
        return insertCloudNewData(helper, values);
    }

    /**
     * Builds the local-side changes to apply to the existing row. With stored dirty 32 and a
     * favorite state differing from the incoming one, the stored favorite is kept and marked dirty
     * 2. A non-zero incoming dirty then replaces that dirty, since it is put later. The incoming
     * recycleFlag is carried over. Nothing is applied when no change was collected.
     */
    private static void updateDirtyValues(GalleryMedia galleryMedia, ContentValues newValues,
            ContentValues oldValues, int dirty) {
        ContentValues localIsFavoriteValue = new ContentValues();
        if (dirty == 32) {
            int oldFavorite = oldValues.getAsInteger("is_hw_favorite");
            int newFavorite = newValues.containsKey("is_hw_favorite")
                    ? newValues.getAsInteger("is_hw_favorite") : -1;
            if (oldFavorite != newFavorite) {
                localIsFavoriteValue.put("dirty", 2);
                localIsFavoriteValue.put("is_hw_favorite", oldFavorite);
                localIsFavoriteValue.put("timeStamp", System.currentTimeMillis());
            }
        }
        if (newValues.containsKey("dirty")) {
            int newDirty = newValues.getAsInteger("dirty");
            if (newDirty != 0) {
                localIsFavoriteValue.put("dirty", newDirty);
                localIsFavoriteValue.put("timeStamp", System.currentTimeMillis());
            }
        }
        if (newValues.containsKey("recycleFlag")) {
            localIsFavoriteValue.put("recycleFlag",
                    newValues.getAsInteger("recycleFlag"));
        }
        if (localIsFavoriteValue.size() > 0) {
            galleryMedia.updateWithNewValue(localIsFavoriteValue);
        }
    }

    /**
     * Three modes. Cloud: skip when values already have first_update_time, else use datetaken.
     * Local with isNeedSet: use date_modified seconds times 1000, skip without it. Local without
     * isNeedSet: fill values from date_modified only when neither the values nor the stored row
     * have one. In the first two modes the time goes into values for a new row, or into the
     * existing GalleryMedia when one is given.
     */
    private static void addFirstUpdateTime(ContentValues values,
            GalleryMedia galleryMedia, boolean isFromCloud, boolean isNeedSet) {
        if (values == null) {
            return;
        }
        long existFirstUpdateTime = 0L;
        if (isFromCloud) {
            if (values.containsKey("first_update_time")) {
                return;
            }
            // datetaken is used as it stands, already in milliseconds, unlike date_modified below.
            existFirstUpdateTime = values.getAsLong("datetaken");
        }
        if (!isFromCloud && isNeedSet) {
            if (!values.containsKey("date_modified")) {
                return;
            }
            long dataModifiedTime = values.getAsLong("date_modified");
            existFirstUpdateTime = changeToMillisTime(dataModifiedTime);
        }
        // This mode never writes to galleryMedia; it only fills the values and returns.
        if (!isFromCloud && !isNeedSet) {
            boolean isContains = galleryMedia != null && galleryMedia.getValues()
                    .containsKey("first_update_time");
            if (!values.containsKey("first_update_time") && !isContains
                    && values.containsKey("date_modified")) {
                long dataModifiedTime = values.getAsLong("date_modified");
                values.put("first_update_time", changeToMillisTime(dataModifiedTime));
            }
            return;
        }
        if (galleryMedia == null) {
            values.put("first_update_time", existFirstUpdateTime);
        } else {
            ContentValues fisUpdateTimeValues = new ContentValues();
            fisUpdateTimeValues.put("first_update_time", existFirstUpdateTime);
            galleryMedia.updateWithNewValue(fisUpdateTimeValues);
        }
    }

    /**
     * Drops sync-side and user-state columns from a local update; an update writes only the keys
     * present, so the row keeps its stored uniqueId, dirty, album, favorite and recycle state.
     */
    private static void removeLocalValues(ContentValues values) {
        if (values.containsKey("hash")) {
            values.remove("hash");
        }
        if (values.containsKey("showDateToken")) {
            values.remove("showDateToken");
        }
        values.remove("thumbId");
        values.remove("lcdThumbId");
        values.remove("videoThumbId");
        values.remove("localThumbPath");
        values.remove("localBigThumbPath");
        values.remove("source");
        values.remove("fileId");
        values.remove("fileType");
        values.remove("contenturi");
        values.remove("localKey");
        values.remove("dirty");
        values.remove("uniqueId");
        values.remove("hdc_local_media_id");
        values.remove("hdc_unique_id");
        values.remove("hdcFileId");
        values.remove("hdcThumbId");
        values.remove("hdcLcdThumbId");
        values.remove("expand");
        values.remove("albumId");
        values.remove("sourceAlbumId");
        values.remove("recycleFlag");
        values.remove("is_hw_favorite");
        values.remove("description");
        values.remove("album_name");
    }

    /**
     * Same idea for Hdc updates: local path, local id, thumbnail and sync identity columns are
     * removed so the stored ones survive.
     */
    private static void removeHdcLocalValues(ContentValues values) {
        values.remove("local_media_id");
        values.remove("_data");
        values.remove("thumbId");
        values.remove("lcdThumbId");
        values.remove("videoThumbId");
        values.remove("localThumbPath");
        values.remove("localBigThumbPath");
        values.remove("source");
        values.remove("fileId");
        values.remove("fileType");
        values.remove("thumbType");
        values.remove("contenturi");
        values.remove("localKey");
        values.remove("dirty");
        values.remove("uniqueId");
        values.remove("sourceAlbumId");
        values.remove("album_name");
    }

    /**
     * Handles a re-upload of the row with id re_upload_id. That row gets the new values with
     * uniqueId nulled and dirty 64. Unless the incoming dirty is 8, a second row is inserted
     * carrying the incoming values, including their uniqueId, marked dirty 4 and recycleFlag -4
     * with no local file. Returns 0 when the first update changes nothing, the update count for
     * dirty 8, or else the new row id (-1 if that insert failed).
     */
    private static long replaceModifiedItem(GalleryDatabaseHelper helper,
            ContentValues values) {
        int reUploadId = values.getAsInteger("re_upload_id");
        values.remove("re_upload_id");
        ContentValues modifyValues = new ContentValues(values);
        modifyValues.putNull("uniqueId");
        modifyValues.put("dirty", 64);
        int ret = helper.update("gallery_media", modifyValues,
                "_id" + "=?", new String[] {String.valueOf(reUploadId)});

        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG.i("replaceModifiedItem update " + reUploadId + " ret=" + ret
                    + ", values:" + modifyValues.toString());
        }
        if (ret <= 0) {
            LOG.e("replaceModifiedItem fail to update re upload item");
            return 0L;
        }
        // Only this check reads dirty from the original values; modifyValues was already written
        // with its own dirty.
        if (values.getAsInteger("dirty") == 8) {
            return ret;
        }
        // Removed before copying so the later put of -1 is the only local id in the inserted row.
        values.remove("local_media_id");
        ContentValues deleteValues = new ContentValues(values);
        deleteValues.put("recycleFlag", -4);
        deleteValues.put("dirty", 4);
        deleteValues.put("local_media_id", -1);
        deleteValues.put("_data", "");
        // A null _id lets SQLite assign a fresh row id instead of reusing the copied one.
        deleteValues.putNull("_id");
        long row = helper.insert("gallery_media", deleteValues);
        if (row < 0) {
            LOG.e("replaceModifiedItem fail to insert delete item");
        } else {
            if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                LOG.i("replaceModifiedItem insert row:" + row + ", deleteValue:"
                        + deleteValues.toString());
            }
        }
        return row;
    }

    /**
     * getRecoveryState and getRecycleClause run before any branch so their flag keys are removed
     * even on the recycle path, which does not use them. Recovery rows match by their original
     * sourceFileName instead of the current display name.
     */
    private static QueryContent getCloudQueryContent(ContentValues values, boolean isFromRecycle) {
        String displayName = values.getAsString("_display_name");
        boolean isFromRecovery = getRecoveryState(values);
        String recycleClause = getRecycleClause(values);
        if (isFromRecycle) {
            String uniqueId = values.getAsString("uniqueId");
            long size = getSize(values);
            int orientation = getOrientation(values);
            String sourceAlbumId = getSourceAlbumId(values);
            return getRecycleQueryContent(uniqueId,
                    sourceAlbumId, displayName, size, orientation);
        }
        String selection = "relative_bucket_id" + "=? AND " + "_display_name" + "=?"
                + " AND " + recycleClause;
        if (isFromRecovery && values.containsKey("sourceFileName")) {
            String sourceFileName = values.getAsString("sourceFileName");
            if (!TextUtils.isEmpty(sourceFileName)) {
                displayName = sourceFileName;
            }
        }
        String relativeBucketId = getRelativeBucketId(values, "", true);
        String[] selectionArgs = new String[] {relativeBucketId, displayName};
        return new QueryContent(selection, selectionArgs);
    }

    /**
     * A recycleFlag of 2 limits the search to recycled rows, any other value to live rows. A
     * non-empty sourceFileName is always used as the name to match.
     */
    private static QueryContent getHdcQueryContent(ContentValues values) {
        boolean isFromRecycle = values.containsKey("recycleFlag")
                && values.getAsInteger("recycleFlag")
                == 2;
        String selection = "relative_bucket_id" + "=? AND " + "_display_name" + "=?"
                + " AND "
                + (isFromRecycle ? "recycleFlag IN (2, -1, 1)"
                : "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)");
        String displayName = values.getAsString("_display_name");
        if (values.containsKey("sourceFileName")) {
            String sourceFileName = values.getAsString("sourceFileName");
            if (!TextUtils.isEmpty(sourceFileName)) {
                displayName = sourceFileName;
            }
        }
        String[] selectionArgs = new String[] {values.getAsString("relative_bucket_id"),
                                               displayName};
        return new QueryContent(selection, selectionArgs);
    }

    /**
     * Local matching: bucket recomputed from _data, selection and arguments built in the matching
     * order by getSelection and getSelectionArgs.
     */
    private static QueryContent getLocalQueryContent(ContentValues values) {
        String data = values.getAsString("_data");
        String displayName = values.getAsString("_display_name");
        String relativeBuckeiId = getRelativeBucketId(values, data, false);
        String selection = getSelection(data);
        String[] selectionArgs = getSelectionArgs(values, relativeBuckeiId, displayName);
        return new QueryContent(selection, selectionArgs);
    }

    /**
     * Treats the stored row as the same file when sizes match and orientations agree; when sizes
     * match and the extras flag key_invalid_orientation, after copying the stored orientation into
     * the new values; when both are special_file_type 51 with equal orientation and sizes one byte
     * apart; or when isSameItem confirms by path or hash.
     */
    private static boolean isExistedMedia(GalleryMedia old, ContentValues newValues,
            SafeBundle extra) {
        long oldSize = old.getValues().containsKey("_size")
                ? old.getValues().getAsLong("_size") : 0;
        long newSize = newValues.containsKey("_size") ? newValues.getAsLong("_size")
                : 0;
        int oldOrientation = old.getValues().containsKey("orientation")
                ? old.getValues().getAsInteger("orientation") : 0;
        int newOrientation = newValues.containsKey("orientation")
                ? newValues.getAsInteger("orientation") : 0;
        if (isEqualsSize(oldSize, newSize)
                && isOrientationMatch(newValues, old.getValues(), newOrientation, oldOrientation)) {
            return true;
        }
        if (isEqualsSize(oldSize, newSize) && extra != null
                && extra.containsKey("key_invalid_orientation")) {
            newValues.put("orientation", oldOrientation);
            return true;
        }
        if (oldOrientation == newOrientation && Math.abs(oldSize - newSize) == 1
                && isSameAutoBeautyImage(old.getValues(), newValues)) {
            return true;
        }
        return isSameItem(old.getValues(), newValues);
    }

    /**
     * Computes the MD5 of the file at newPath and compares it with the stored hash; an empty
     * stored hash never matches.
     */
    private static boolean isEqualsHash(String oldHash, String newPath) {
        if (TextUtils.isEmpty(oldHash)) {
            return false;
        }
        File newFile = new File(newPath);
        return oldHash.equals(Md5Utils.getMd5(newFile));
    }

    /**
     * Same local id and same non-null path means the same item; otherwise the stored hash is
     * compared with the MD5 of the new path's file.
     */
    private static boolean isSameItem(ContentValues old, ContentValues newValues) {
        int oldLocalId = old.containsKey("local_media_id")
                ? old.getAsInteger("local_media_id") : 0;
        int newLocalId = newValues.containsKey("local_media_id")
                ? newValues.getAsInteger("local_media_id") : 0;
        String oldData = old.containsKey("_data")
                ? old.getAsString("_data") : null;
        String newData = newValues.containsKey("_data")
                ? newValues.getAsString("_data") : null;
        if (oldLocalId == newLocalId && oldData != null && oldData.equals(newData)) {
            return true;
        }
        String hash = old.containsKey("hash")
                ? old.getAsString("hash") : "";
        return isEqualsHash(hash, newData);
    }

    /**
     * Equal orientations match. They also match when the stored row has no positive local id and
     * the new file is not image/jpeg; in that case the stored orientation is copied into the new
     * values so the update keeps it.
     */
    private static boolean isOrientationMatch(ContentValues values, ContentValues old,
            int newValues, int oldValues) {
        if (newValues == oldValues) {
            return true;
        }
        if (values.containsKey("mime_type")
                && old.containsKey("local_media_id")) {
            int oldLocalId = old.getAsInteger("local_media_id");
            String mimeType = values.getAsString("mime_type");
            if (oldLocalId <= 0 && !"image/jpeg".equalsIgnoreCase(mimeType)) {
                values.put("orientation", oldValues);
                return true;
            }
        }
        return false;
    }

    private static boolean isSameAutoBeautyImage(ContentValues old, ContentValues values) {
        return values.containsKey("special_file_type")
                && old.containsKey("special_file_type")
                && values.getAsInteger("special_file_type")
                == 51
                && old.getAsInteger("special_file_type")
                == 51;
    }

    /**
     * Media type 3 is never touched; otherwise a fix is needed unless the display name ends in jpg
     * or jpeg, in any letter case.
     */
    private static boolean isNeedUpdateMimeType(GalleryMedia galleryMedia) {
        int mediaType = galleryMedia.getMediaType();
        if (mediaType == 3) {
            return false;
        }
        String displayName = galleryMedia.getDisplayName();
        String fileExtension = GalleryUtils.getSuffixFromDisplayName(displayName, false);
        return (!JPG_SUFFIX.equalsIgnoreCase(fileExtension))
                && (!JPEG_SUFFIX.equalsIgnoreCase(fileExtension));
    }

    private static long changeToMillisTime(long seconds) {
        return seconds * TIME_UNIT_CONVERSION;
    }

    private static boolean isEqualsSize(long oldSize, long newSize) {
        // A stored size of 0 is taken as unknown and matches any new size.
        return oldSize == newSize || oldSize == 0;
    }

    /**
     * Shared insert flow; subclasses change how candidates are found, when a found row counts as
     * existing, which row is updated and how values are adjusted. Its own defaults match nothing
     * and never accept a candidate, so every row would be inserted.
     */
    private static class BaseInsert {
        SafeBundle mExtras;
        boolean mIsFromCloud;
        boolean mIsFromRecycle;
        /**
         * Set by CloudValuesInsert when checkCloudCopyFileResult already updated a row;
         * insertGalleryMedia then returns it without writing again.
         */
        int mHasUpdatedLocalId = 0;

        BaseInsert(SafeBundle extras, boolean isFromCloud, boolean isFromRecycle) {
            mExtras = extras;
            mIsFromCloud = isFromCloud;
            mIsFromRecycle = isFromRecycle;
        }

        protected QueryContent getQueryContent(ContentValues values) {
            String selection = "1 != 1";
            String[] selectionArgs = new String[]{};
            return new QueryContent(selection, selectionArgs);
        }

        /**
         * Inserts with CONFLICT_IGNORE. On a conflict with a non-empty _data, the existing row at
         * that path is updated with the same values instead. The method still returns -1 in that
         * case, whatever the update did.
         */
        private long insertNewData(GalleryDatabaseHelper helper, ContentValues values) {
            refreshValueBeforeNewInsert(values);
            long id = helper.insertWithOnConflict("gallery_media", null,
                    values, SQLiteDatabase.CONFLICT_IGNORE);
            if (id != DEFAULT_RETURN) {
                if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                    LOG.i("insert gallery media:" + id + ", "
                            + values.getAsString("_data"));
                }
                return id;
            }
            String data = values.getAsString("_data");
            if (TextUtils.isEmpty(data)) {
                return id;
            }
            int ret = helper.update("gallery_media", values,
                    "_data" + " = ?", new String[] {data});
            if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                LOG.i("update galleryMedia due to insert Conflict, data " + data
                        + ", ret " + ret);
            }
            if (ret <= 0) {
                LOG.e("update galleryMedia fail due to insert Conflict, data " + data);
            }
            return id;
        }

        /**
         * Updates the stored row by _id after the subclass hook adjusts the values. When
         * key_invalid_orientation is set, the incoming orientation is dropped so the stored one
         * stays. Returns the row id when at least one row changed, else -1.
         */
        protected long updateOldData(GalleryDatabaseHelper helper, ContentValues values,
                GalleryMedia old) {
            if (helper == null || old == null || values == null) {
                return DEFAULT_RETURN;
            }
            if (mExtras != null && mExtras.containsKey("key_invalid_orientation")) {
                values.remove("orientation");
            }
            refreshValueBeforeUpdate(values, old);
            int id = old.getValues().getAsInteger("_id");
            int ret = helper.update("gallery_media", values,
                    "_id" + " = ?", new String[] {String.valueOf(id)});

            // A pending move recorded for this row is completed only when the update brings both a
            // new local id and a path; the entry is removed so it is handled once.
            if (MenuMediaOperation.MOVE_ITEMS_MAP.containsKey(id)
                    && values.containsKey("local_media_id")
                    && values.containsKey("_data")) {
                int localId = values.getAsInteger("local_media_id");
                String data = values.getAsString("_data");
                int oldId = MenuMediaOperation.MOVE_ITEMS_MAP.get(id);
                FaCardInfoNotify.movePhoto(oldId, localId, data);
                GalleryLog.debug(TAG, "record move item: " + id + " - " + oldId);
                MenuMediaOperation.MOVE_ITEMS_MAP.remove(Integer.valueOf(id));
                updateFACardInfo(oldId, localId);
            }

            printUpdateLog(id, ret, PrintInfoUtils.getPrintInfo(values));
            if (ret > 0) {
                return id;
            } else {
                return DEFAULT_RETURN;
            }
        }

        /**
         * Sends a pending rename-and-move for oldId with the new id as its argument, then sends
         * and removes every queued rename.
         */
        private static void updateFACardInfo(int oldId, int newId) {
            if (MenuMediaOperation.RENAME_MOVE_MAP.containsKey(oldId)) {
                ContentValues renameAndMoveValue = MenuMediaOperation.RENAME_MOVE_MAP.get(oldId);
                renameAndMoveValue.put("args", newId);
                FACardManager.getInstance().callHmPhotos(
                        FACardManager.UPDATE_FROM_ANDROID_URI, renameAndMoveValue);
                MenuMediaOperation.RENAME_MOVE_MAP.remove(Integer.valueOf(oldId));
            }
            if (MenuMediaOperation.RENAME_MAP.isEmpty()) {
                return;
            }
            for (Map.Entry<Long, ContentValues> renameValuePair : MenuMediaOperation.RENAME_MAP.entrySet()) {
                ContentValues renameValue = renameValuePair.getValue();
                FACardManager.getInstance().callHmPhotos(
                        FACardManager.UPDATE_FROM_ANDROID_URI, renameValue);
                MenuMediaOperation.RENAME_MAP.remove(renameValuePair.getKey());
            }
        }

        /**
         * Order matters: no candidates means insert; a first candidate rejected by
         * checkExistedMedia means insert, and that check may already have renamed the values or
         * file; otherwise needInsertSameLocalRecord may still force an insert.
         */
        private boolean checkIsNeedInsertNew(List<GalleryMedia> existedGalleryMedia,
                ContentValues values) {
            if (existedGalleryMedia.isEmpty()) {
                return true;
            }
            if (!checkExistedMedia(existedGalleryMedia.get(0), values)) {
                return true;
            }
            if (needInsertSameLocalRecord(values, existedGalleryMedia)) {
                return true;
            }
            return false;
        }

        /**
         * Default choice is the first candidate; cloud inserters override this to pick by
         * uniqueId.
         */
        protected Optional<GalleryMedia> getExistedMedia(ContentValues values,
                @Nonnull List<GalleryMedia> existedGalleryMedia) {
            if (existedGalleryMedia.isEmpty()) {
                return Optional.empty();
            }
            return Optional.ofNullable(existedGalleryMedia.get(0));
        }

        protected List<GalleryMedia> getExistMedias(GalleryDatabaseHelper helper,
                ContentValues values) {
            QueryContent queryContent = getQueryContent(values);
            return queryGalleryMedias(helper, queryContent.getSelection(),
                    queryContent.getSelectionArgs());
        }

        /**
         * Sets is_hw_burst from the display name, drops is_hw_favorite when it is -1 so the column
         * keeps its stored or default value, then finds candidates and either inserts or updates
         * the chosen row.
         */
        private long insertGalleryMedia(GalleryDatabaseHelper helper, ContentValues values) {
            String displayName = values.getAsString("_display_name");
            if (displayName != null) {
                values.put("is_hw_burst", BurstUtils.getBurstType(displayName));
            }
            if (values.containsKey("is_hw_favorite")
                    && values.getAsInteger("is_hw_favorite") == -1) {
                values.remove("is_hw_favorite");
            }
            List<GalleryMedia> existedGalleryMedia = getExistMedias(helper, values);
            if (checkIsNeedInsertNew(existedGalleryMedia, values)) {
                return insertNewData(helper, values);
            }
            Optional<GalleryMedia> oldMedia = getExistedMedia(values, existedGalleryMedia);
            // checkCloudCopyFileResult already updated a row, so its result is returned and
            // nothing else is written.
            if (!oldMedia.isPresent() && mHasUpdatedLocalId > 0) {
                return mHasUpdatedLocalId;
            }
            if (oldMedia.isPresent()) {
                return updateOldData(helper, values, oldMedia.get());
            }
            // No candidate was chosen even though matches existed, so the row is inserted as new.
            LOG.d("type " + this + " cloud:" + mIsFromCloud + " recycle:" + mIsFromRecycle);
            return insertNewData(helper, values);
        }

        protected boolean checkExistedMedia(GalleryMedia old, ContentValues values) {
            return false;
        }

        protected void refreshValueBeforeNewInsert(ContentValues values) {
        }

        protected void refreshValueBeforeUpdate(ContentValues values, GalleryMedia old) {
        }
    }

    /**
     * Clone restores accept any found candidate as existing and update it, using cloud or local
     * matching according to the flag.
     */
    private static class FullCloneValuesInsert extends BaseInsert {
        FullCloneValuesInsert(SafeBundle extras, boolean isFromCloud, boolean isFromRecycle) {
            super(extras, isFromCloud, isFromRecycle);
        }

        @Override
        protected boolean checkExistedMedia(GalleryMedia old, ContentValues values) {
            return true;
        }

        @Override
        protected void refreshValueBeforeUpdate(ContentValues values, GalleryMedia old) {
            if (values == null || old == null) {
                return;
            }
            // A stored positive local id is kept by removing the incoming one from the update.
            int oldLocalMediaId = old.getValues().getAsInteger("local_media_id");
            if (oldLocalMediaId > 0) {
                values.remove("local_media_id");
            }
        }

        @Override
        protected QueryContent getQueryContent(ContentValues values) {
            return mIsFromCloud
                    ? getCloudQueryContent(values, mIsFromRecycle)
                    : getLocalQueryContent(values);
        }
    }

    /**
     * Local scan rows: matched by path or bucket and name, updated without touching the sync-side
     * columns, and given a first_update_time from date_modified when inserted.
     */
    private static class LocalValuesInsert extends BaseInsert {

        LocalValuesInsert(SafeBundle extras) {
            super(extras, false, false);
        }

        @Override
        protected void refreshValueBeforeUpdate(ContentValues values, GalleryMedia old) {
            if (values == null || old == null) {
                return;
            }
            ContentValues oldValues = old.getValues();
            // For stored rows with local_media_id -3 the incoming orientation is dropped, so the
            // stored one stays.
            if (oldValues.getAsInteger("local_media_id") == -3) {
                if (!values.containsKey("hash")
                        && oldValues.containsKey("hash")) {
                    values.put("hash", oldValues.getAsString("hash"));
                }
                if (values.containsKey("orientation")) {
                    values.remove("orientation");
                }
            }
            PhotoShareDataUtils.skipInvalidValues(values, old.getValues());
            removeLocalValues(values);
            addFirstUpdateTime(values, old, false, false);
            updateShowDateTaken(old.getValues(), values);
        }

        @Override
        protected QueryContent getQueryContent(ContentValues values) {
            return getLocalQueryContent(values);
        }

        @Override
        protected void refreshValueBeforeNewInsert(ContentValues values) {
            addFirstUpdateTime(values, null, false, true);
        }

        /**
         * Returns true when the stored row is the same file, when it has local_media_id -3, or
         * when both local ids are positive and differ while the stored row has no uniqueId.
         * Otherwise it treats the new file as a name clash: it renames the values to a
         * time-stamped name, marks them dirty 1, renames the file on disk to the new sourcePath
         * and returns false so a new row is inserted.
         */
        @Override
        protected boolean checkExistedMedia(GalleryMedia old, @Nonnull ContentValues newValues) {
            if (old == null) {
                return false;
            }
            if (isExistedMedia(old, newValues, mExtras)) {
                return true;
            }
            ContentValues oldValues = old.getValues();
            int oldId = oldValues.getAsInteger("local_media_id");
            String oldUniqueId = oldValues.containsKey("uniqueId")
                    ? oldValues.getAsString("uniqueId") : "";
            if (oldId == -3) {
                return true;
            }
            int newId = newValues.containsKey("local_media_id")
                    ? newValues.getAsInteger("local_media_id") : 0;
            if (oldId > 0 && newId > 0 && oldId != newId && TextUtils.isEmpty(oldUniqueId)) {
                GalleryLog.info(TAG, "local file has been modified, update gallery data, old id : "
                        + oldId + "; new id" + newId);
                return true;
            }
            // Despite its name this is the incoming file's current path, read before _data is
            // replaced.
            String oldPath = newValues.containsKey("_data")
                    ? newValues.getAsString("_data") : "";
            refreshNewNameValues(newValues);

            File oldFile = new File(oldPath);
            String newPath = newValues.getAsString("sourcePath");
            // Overrides the dirty 2 set by refreshNewNameValues.
            newValues.put("dirty", 1);
            newValues.put("_data", newPath);
            File newFile = new File(newPath);
            boolean renameResult = oldFile.renameTo(newFile);
            Context context = PhotoShareUtils.getAppContext();
            // Both old and new paths are rescanned only when the rename succeeded and an app
            // context exists.
            if (context != null && renameResult) {
                new MediaScannerClient(context, oldFile, null);
                new MediaScannerClient(context, newFile, null);
            }
            return false;
        }
    }

    /**
     * Hdc rows use their own matching and keep the stored local and sync identity on update; a
     * name clash only renames the values without touching any file.
     */
    private static class HdcLocalValuesInsert extends LocalValuesInsert {

        HdcLocalValuesInsert(SafeBundle extras) {
            super(extras);
        }

        @Override
        protected void refreshValueBeforeUpdate(ContentValues values, GalleryMedia old) {
            if (values == null || old == null) {
                return;
            }
            removeHdcLocalValues(values);
            removeFlagValues(values);
            addFirstUpdateTime(values, old, true, false);
            updateShowDateTaken(old.getValues(), values);
            // The incoming hash is kept only when the stored row has no identity of its own, as
            // decided by isNeedUpdateHdcHash.
            if (!isNeedUpdateHdcHash(old.getValues())) {
                values.remove("hash");
            }
        }

        @Override
        protected boolean checkExistedMedia(GalleryMedia old, @Nonnull ContentValues values) {
            if (old == null) {
                return false;
            }
            if (isExistedMedia(old, values, mExtras)) {
                return true;
            }
            refreshNewNameValues(values);
            return false;
        }

        @Override
        protected void refreshValueBeforeNewInsert(ContentValues values) {
            if (values == null) {
                return;
            }
            // New Hdc rows have no local file, hence local id -1.
            values.put("local_media_id", -1);
            addFirstUpdateTime(values, null, false, true);
        }

        @Override
        protected List<GalleryMedia> getExistMedias(GalleryDatabaseHelper helper,
                ContentValues values) {
            if (values == null) {
                return new ArrayList<GalleryMedia>(1);
            }
            // Only extras without the BULK_INSERT key query per row; extras carrying the key, or
            // null extras, read the batch map, which must have been filled by batchQueryMedias.
            if (mExtras != null && !mExtras.containsKey(BULK_INSERT)) {
                return super.getExistMedias(helper, values);
            }
            // Key format must match CloudBatchQueryContent exactly, trailing comma included; a
            // null part appends the text "null".
            StringBuilder key = new StringBuilder();
            key.append(values.getAsString("relative_bucket_id")).append(COMMA);
            key.append(values.getAsString("_display_name")).append(COMMA);
            if (sHdcGalleryMediaMap == null) {
                return new ArrayList<GalleryMedia>(1);
            }
            // Unlike getHdcQueryContent, this lookup uses _display_name rather than
            // sourceFileName, and the batch filter always excludes recycled rows.
            return sHdcGalleryMediaMap.getOrDefault(key.toString(), new ArrayList<GalleryMedia>(1));
        }

        @Override
        protected QueryContent getQueryContent(ContentValues values) {
            return getHdcQueryContent(values);
        }

        /**
         * Removes recovery and merge flag keys so they are not written as columns in the update.
         */
        private static void removeFlagValues(ContentValues values) {
            values.remove("key-from-recovery");
            values.remove("key-merge-cloud-to-local");
            values.remove("key-merge-hdc-to-local");
        }

    }

    /**
     * Cloud rows: candidates come from bucket and name, or recycle keys; the row to update is
     * picked by uniqueId and sds time; and the update goes through GalleryMedia instead of a
     * direct SQL update.
     */
    private static class CloudValuesInsert extends BaseInsert {
        CloudValuesInsert(SafeBundle extras, boolean isFromCloud, boolean isFromRecycle) {
            super(extras, isFromCloud, isFromRecycle);
        }

        /**
         * Rows with dirty 0, 1, 32 or 64 take cloud data; any other dirty returns the id
         * unchanged. A stored row with a different non-empty uniqueId leads to inserting a renamed
         * new row instead. Returns the row id, the inserted id in that case, or -1 when the update
         * changed nothing.
         */
        private long updateDataFromCloud(GalleryDatabaseHelper helper, ContentValues values,
                GalleryMedia old) {
            ContentValues oldValues = old.getValues();
            int dirty = oldValues.getAsInteger("dirty");
            int id = oldValues.getAsInteger("_id");
            long ret = id;
            boolean isNeedUpdateDirty = (dirty == 0
                    || ((dirty == 1
                    || dirty == 32)
                    || dirty == 64));
            if (!isNeedUpdateDirty) {
                return ret;
            }
            FileData fileInfo = CloudDataConverter.getFileInfo(values);
            String oldUniqueId = old.getCloudValues().getAsString("uniqueId");
            if (!TextUtils.isEmpty(oldUniqueId)
                    && !TextUtils.equals(oldUniqueId, fileInfo.getUniqueId())) {
                return insertNewNameFile(helper, values);
            }
            if (mIsFromRecycle) {
                // Recycle restores do not carry the local real path into the stored row.
                fileInfo.setLocalRealPath(null);
            }
            if (!TextUtils.isEmpty(fileInfo.getUniqueId())) {
                old.updateWithFileInfo(fileInfo);
            }
            // Hdc fields are applied only for a positive hdc_unique_id.
            if (values.containsKey("hdc_unique_id")
                    && values.getAsLong("hdc_unique_id") > 0) {
                old.updateWithHdcInfo(values);
            }
            if (isNeedUpdateMimeType(old)) {
                String mimeType = MediaFileEx.getMimeTypeForFile(old.getDisplayName());
                old.setMimeType(mimeType);
            }
            updateDirtyValues(old, values, oldValues, dirty);
            addFirstUpdateTime(values, old, true, false);

            int updateRow = old.update();
            printUpdateLog(id, updateRow, old.toString());
            if (updateRow <= 0) {
                ret = DEFAULT_RETURN;
            } else {
                // Merging runs only after a successful update, with the stored values as they were
                // read before this merge.
                MergeCloudHdcSyncData.mergeCloudUpdateData(old, oldValues);
            }
            return ret;
        }

        @Override
        protected QueryContent getQueryContent(ContentValues values) {
            return getCloudQueryContent(values, mIsFromRecycle);
        }

        @Override
        protected void refreshValueBeforeNewInsert(ContentValues values) {
            addFirstUpdateTime(values, null, true, true);
        }

        /**
         * A found row that is not the same file makes the incoming one a renamed new insert.
         */
        @Override
        protected boolean checkExistedMedia(GalleryMedia old, ContentValues newValues) {
            if (isExistedMedia(old, newValues, mExtras)) {
                return true;
            }
            refreshNewNameValues(newValues);
            return false;
        }

        @Override
        protected Optional<GalleryMedia> getExistedMedia(ContentValues values,
                List<GalleryMedia> existedGalleryMedia) {
            // Rows with only an Hdc identity skip uniqueId matching and take the first candidate.
            if (isOnlyHdc(values)) {
                return super.getExistedMedia(values, existedGalleryMedia);
            }
            CheckResult checkResult = checkCloudCopyFileResult(values, existedGalleryMedia);
            // A positive result means a local copy already received this uniqueId; returning empty
            // makes insertGalleryMedia return that result.
            if (checkResult.getId() > 0) {
                mHasUpdatedLocalId = checkResult.getId();
                return Optional.empty();
            } else {
                return Optional.ofNullable(checkResult.getMedia());
            }
        }

        @Override
        protected long updateOldData(GalleryDatabaseHelper helper, ContentValues values,
                GalleryMedia old) {
            return updateDataFromCloud(helper, values, old);
        }

        /**
         * True when hdc_unique_id is positive and uniqueId is missing or empty.
         */
        private boolean isOnlyHdc(ContentValues values) {
            boolean isOnlyHdc = false;
            if (values == null) {
                return false;
            }
            boolean containHdc = (values.containsKey("hdc_unique_id")
                    && values.getAsLong("hdc_unique_id") > 0);
            if (containHdc
                    && (!values.containsKey("uniqueId")
                    || TextUtils.isEmpty(values.getAsString("uniqueId")))) {
                isOnlyHdc = true;
            }
            return isOnlyHdc;
        }
    }

    /**
     * Cloud matching that reads candidates from the batch map instead of querying, so
     * batchQueryMedias must run first with from-cloud-need-fast rows.
     */
    private static class FastCloudValuesInsert extends CloudValuesInsert {
        FastCloudValuesInsert(SafeBundle extras, boolean isFromCloud, boolean isFromRecycle) {
            super(extras, isFromCloud, isFromRecycle);
        }

        @Override
        protected List<GalleryMedia> getExistMedias(GalleryDatabaseHelper helper,
                ContentValues values) {
            if (values == null) {
                return new ArrayList<GalleryMedia>(1);
            }
            // getCloudQueryContent, which would remove this key, is not called here, so it is
            // removed directly to keep it out of the written row.
            if (values.containsKey("recycle-clause")) {
                values.remove("recycle-clause");
            }
            StringBuilder key = new StringBuilder();
            key.append(values.getAsString("relative_bucket_id")).append(COMMA);
            key.append(values.getAsString("_display_name")).append(COMMA);
            if (sGalleryMediaMap == null) {
                return new ArrayList<GalleryMedia>(1);
            }
            return sGalleryMediaMap.getOrDefault(key.toString(), new ArrayList<GalleryMedia>(1));
        }
    }

    /**
     * Carries the result of the copy update (0 when none ran) together with the row chosen by
     * uniqueId, which may be null.
     */
    private static class CheckResult {
        int mId;
        GalleryMedia mGalleryMedia;

        CheckResult(int id, GalleryMedia galleryMedia) {
            mId = id;
            mGalleryMedia = galleryMedia;
        }

        public int getId() {
            return mId;
        }

        public GalleryMedia getMedia() {
            return mGalleryMedia;
        }
    }

    /**
     * Row sink for batchQuery: each row is added to the shared map under its "bucket,name," key.
     */
    private static class CloudBatchQueryContent implements GalleryDatabaseUtils.DbQueryContent {
        private Map<String, List<GalleryMedia>> mMediaMap;

        CloudBatchQueryContent(Map<String, List<GalleryMedia>> galleryMediaMap) {
            mMediaMap = galleryMediaMap;
        }

        @Override
        public String[] getProjections() {
            return GalleryMediaConstants.getProjections();
        }

        /**
         * Appends the row to the list for its key, creating the list on first use. It returns
         * empty, so the rows are gathered only through the map; a list longer than one is logged.
         */
        @Override
        public Optional<Object> createObjectByCursor(Cursor cursor) {
            if (cursor == null) {
                return Optional.empty();
            }
            GalleryMedia galleryMedia = new GalleryMedia(cursor);
            StringBuilder key = new StringBuilder();
            ContentValues values = galleryMedia.getValues();
            key.append(values.getAsString("relative_bucket_id")).append(COMMA);
            key.append(values.getAsString("_display_name")).append(COMMA);
            List<GalleryMedia> existMediaList =
                    mMediaMap.getOrDefault(key.toString(), new ArrayList<GalleryMedia>(1));
            existMediaList.add(galleryMedia);
            mMediaMap.put(key.toString(), existMediaList);
            if (existMediaList.size() > 1) {
                LOG.d(" existMediaList > 1, display:"
                        + values.getAsString("_display_name"));
            }
            return Optional.empty();
        }

        @Override
        public String getTable() {
            return "gallery_media";
        }
    }
}
