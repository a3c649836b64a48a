/*
 * Maps rows of the share_file_info table, which holds files shared to cloud albums, to objects and
 * back. Rows come in from a Cursor, a ContentValues or a cloud FileData, and go out through
 * getValues for local storage or getCloudValues for the cloud subset. Static helpers run queries,
 * inserts, updates and deletes through GalleryDatabaseUtils against URI. Large reads are fetched
 * in pages of 200 rows using a "limit" query parameter of the form "offset,count". A small JSON
 * "expand" string carries the creator, batch, rotation and position details; it is parsed in
 * updateWithFileInfo and built by getJasonString and getExpandStringFromValues.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.utils.ExifHelper;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.android.hicloud.album.sdk.vo.CreateBatchData;
import com.huawei.android.hicloud.album.service.vo.CreateBatchResponse;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.GalleryFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryShareFileInfo implements DataBaseConstant {
    /**
     * Values of the localBatchStatus column; getLocalBatchInfo and updateBatchInfo use the literal
     * 0 that matches BATCH_ALREADY_SYNCED.
     */
    public static final int BATCH_ALREADY_SYNCED = 0;
    public static final int BATCH_TO_SYNC = 1;
    private static final String JSON_BATCH_CTIME = "batchCtime";
    public static final String TABLE = "share_file_info";
    /**
     * Content URI of the table, built as a child path of the merged media URI; every static helper
     * targets it or a copy with query parameters added.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath("share_file_info").build();
    /**
     * Columns read by the Cursor constructor; a cursor built from a narrower projection would lack
     * columns that the constructor looks up by name.
     */
    public static final String[] PROJECTIONS = {"fileId", "fileName", "createTime", "shareId",
            "hash", "size", "source", "localThumbPath", "localBigThumbPath", "localRealPath",
            "videoThumbId", "fileType", "expand", "ownerId", "createrId", "createrAccount",
            "sdsTime", "batchId", "batchTime", "dirty", "localBatchStatus", "resource", "thumbId",
            "lcdThumbId"};
    private static final MyPrinter LOG = new MyPrinter("GalleryShareFileInfo");
    String mFileId;
    String mFileName;
    long mCreateTime;
    /**
     * Album id of the file: updateWithFileInfo fills it from FileData.getAlbumId, and the
     * hash/shareId pair is the key used by update() and delete().
     */
    String mShareId;
    String mHash;
    long mSize;
    String mSource;
    String mLocalThumbPath;
    String mLocalBigThumbPath;
    String mLocalRealPath;
    String mVideoThumbId;
    int mFileType;
    String mExpand;
    String mOwnerId;
    /**
     * Stored in the createrId column and filled from the "createrId" key of the expand JSON.
     */
    String mCreateId;
    String mCreaterAccount;
    long mSdsTime;
    int mBatchId;
    long mBatchTime;
    int mDirty;
    /**
     * Compared against 0 in getLocalBatchInfo and reset to 0 by updateBatchInfo.
     */
    int mLocalBatchStatus;
    String mResource;
    String mLcdThumbId;
    String mThumbId;

    /**
     * A null cursor leaves every field at its Java default. The cursor must already be positioned
     * on a row, and every column is looked up by name, so the column order does not matter.
     */
    public GalleryShareFileInfo(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        this.mFileId = cursor.getString(cursor.getColumnIndex("fileId"));
        this.mFileName = cursor.getString(cursor.getColumnIndex("fileName"));
        this.mCreateTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        this.mShareId = cursor.getString(cursor.getColumnIndex("shareId"));
        this.mHash = cursor.getString(cursor.getColumnIndex("hash"));
        this.mSize = cursor.getLong(cursor.getColumnIndex("size"));
        this.mSource = cursor.getString(cursor.getColumnIndex("source"));
        this.mLocalThumbPath = cursor.getString(cursor.getColumnIndex("localThumbPath"));
        this.mLocalBigThumbPath = cursor.getString(cursor.getColumnIndex("localBigThumbPath"));
        this.mLocalRealPath = cursor.getString(cursor.getColumnIndex("localRealPath"));
        this.mVideoThumbId = cursor.getString(cursor.getColumnIndex("videoThumbId"));
        // fileType is read as a string and parsed through Utils.parseIntSafely with 0 as the
        // fallback, matching getValues, which writes it back as a string.
        this.mFileType = Utils.parseIntSafely(cursor.getString(cursor.getColumnIndex("fileType")), 0);
        this.mExpand = cursor.getString(cursor.getColumnIndex("expand"));
        this.mOwnerId = cursor.getString(cursor.getColumnIndex("ownerId"));
        this.mCreateId = cursor.getString(cursor.getColumnIndex("createrId"));
        this.mCreaterAccount = cursor.getString(cursor.getColumnIndex("createrAccount"));
        this.mSdsTime = cursor.getLong(cursor.getColumnIndex("sdsTime"));
        this.mBatchId = cursor.getInt(cursor.getColumnIndex("batchId"));
        this.mBatchTime = cursor.getLong(cursor.getColumnIndex("batchTime"));
        this.mDirty = cursor.getInt(cursor.getColumnIndex("dirty"));
        this.mLocalBatchStatus = cursor.getInt(cursor.getColumnIndex("localBatchStatus"));
        this.mThumbId = cursor.getString(cursor.getColumnIndex("thumbId"));
        this.mLcdThumbId = cursor.getString(cursor.getColumnIndex("lcdThumbId"));
        this.mResource = cursor.getString(cursor.getColumnIndex("resource"));
    }

    /**
     * Does the same job as the cursor constructor for a ContentValues. A null argument leaves the
     * defaults. Boxed numbers are passed through GalleryUtils.getLongValue and getIntValue.
     */
    public GalleryShareFileInfo(ContentValues value) {
        if (value == null) {
            return;
        }
        this.mFileId = value.getAsString("fileId");
        this.mFileName = value.getAsString("fileName");
        this.mCreateTime = GalleryUtils.getLongValue(value.getAsLong("createTime"));
        this.mShareId = value.getAsString("shareId");
        this.mHash = value.getAsString("hash");
        this.mSize = GalleryUtils.getLongValue(value.getAsLong("size"));
        this.mSource = value.getAsString("source");
        this.mLocalThumbPath = value.getAsString("localThumbPath");
        this.mLocalBigThumbPath = value.getAsString("localBigThumbPath");
        this.mLocalRealPath = value.getAsString("localRealPath");
        this.mVideoThumbId = value.getAsString("videoThumbId");
        String fileType = value.getAsString("fileType");
        // An absent or empty fileType skips the parse, so mFileType keeps its default of 0.
        if (!TextUtils.isEmpty(fileType)) {
            this.mFileType = Utils.parseIntSafely(fileType, 0);
        }
        this.mExpand = value.getAsString("expand");
        this.mOwnerId = value.getAsString("ownerId");
        this.mCreateId = value.getAsString("createrId");
        this.mCreaterAccount = value.getAsString("createrAccount");
        this.mSdsTime = GalleryUtils.getLongValue(value.getAsLong("sdsTime"));
        this.mBatchId = GalleryUtils.getIntValue(value.getAsInteger("batchId"));
        this.mBatchTime = GalleryUtils.getLongValue(value.getAsLong("batchTime"));
        this.mDirty = GalleryUtils.getIntValue(value.getAsInteger("dirty"));
        this.mLocalBatchStatus = GalleryUtils.getIntValue(value.getAsInteger("localBatchStatus"));
        this.mResource = value.getAsString("resource");
        this.mLcdThumbId = value.getAsString("lcdThumbId");
        this.mThumbId = value.getAsString("thumbId");
    }

    /**
     * Every field comes from updateWithFileInfo. Fields that neither FileData nor its expand JSON
     * supply, such as dirty and localBatchStatus, stay at 0 or null.
     */
    public GalleryShareFileInfo(FileData fileInfo) {
        updateWithFileInfo(fileInfo);
    }

    /**
     * Writes all 24 columns of PROJECTIONS, so a row inserted from it reads back through the
     * cursor constructor with every field restored.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("fileId", this.mFileId);
        values.put("fileName", this.mFileName);
        values.put("createTime", Long.valueOf(this.mCreateTime));
        values.put("shareId", this.mShareId);
        values.put("hash", this.mHash);
        values.put("size", Long.valueOf(this.mSize));
        values.put("source", this.mSource);
        values.put("localThumbPath", this.mLocalThumbPath);
        values.put("localBigThumbPath", this.mLocalBigThumbPath);
        values.put("localRealPath", this.mLocalRealPath);
        values.put("videoThumbId", this.mVideoThumbId);
        values.put("fileType", String.valueOf(this.mFileType));
        values.put("expand", this.mExpand);
        values.put("ownerId", this.mOwnerId);
        values.put("createrId", this.mCreateId);
        values.put("createrAccount", this.mCreaterAccount);
        values.put("sdsTime", Long.valueOf(this.mSdsTime));
        values.put("batchId", Integer.valueOf(this.mBatchId));
        values.put("batchTime", Long.valueOf(this.mBatchTime));
        values.put("dirty", Integer.valueOf(this.mDirty));
        values.put("localBatchStatus", Integer.valueOf(this.mLocalBatchStatus));
        values.put("resource", this.mResource);
        values.put("thumbId", this.mThumbId);
        values.put("lcdThumbId", this.mLcdThumbId);
        return values;
    }

    /**
     * Holds only the fields that come from the cloud: no local paths, owner, creator, batch, dirty
     * or status columns. Unlike getValues, fileType goes in here as an Integer rather than a
     * string.
     */
    public ContentValues getCloudValues() {
        ContentValues values = new ContentValues();
        values.put("fileId", this.mFileId);
        values.put("videoThumbId", this.mVideoThumbId);
        values.put("source", this.mSource);
        values.put("expand", this.mExpand);
        values.put("shareId", this.mShareId);
        values.put("fileName", this.mFileName);
        values.put("sdsTime", Long.valueOf(this.mSdsTime));
        values.put("createTime", Long.valueOf(this.mCreateTime));
        values.put("fileType", Integer.valueOf(this.mFileType));
        values.put("hash", this.mHash);
        values.put("source", this.mSource);
        values.put("size", Long.valueOf(this.mSize));
        values.put("resource", this.mResource);
        values.put("thumbId", this.mThumbId);
        values.put("lcdThumbId", this.mLcdThumbId);
        return values;
    }

    /**
     * Being final, this method cannot be replaced by a subclass, even though the constructor calls
     * it. A null info changes nothing.
     */
    public final void updateWithFileInfo(FileData info) {
        if (info == null) {
            return;
        }
        this.mFileId = info.getFileId();
        this.mFileName = info.getFileName();
        this.mCreateTime = info.getCreateTime();
        this.mShareId = info.getAlbumId();
        this.mHash = info.getHash();
        this.mSize = info.getSize();
        this.mSource = info.getSource();
        this.mLocalThumbPath = info.getLocalThumbPath();
        this.mLocalBigThumbPath = info.getLocalBigThumbPath();
        this.mLocalRealPath = info.getLocalRealPath();
        this.mVideoThumbId = info.getVideoThumbId();
        this.mFileType = info.getFileType();
        this.mExpand = info.getExpandString();
        this.mOwnerId = info.getUserId();
        this.mResource = info.getResource();
        this.mThumbId = info.getThumbFileId();
        this.mLcdThumbId = info.getLcdFileId();
        // Creator and batch details exist only inside the expand JSON. Each one is applied only
        // when its key is present, so a missing key keeps the field's earlier value rather than
        // clearing it.
        ContentValues expandValues = getFileInfoExpandInfo(this.mExpand);
        if (expandValues.containsKey("createrId")) {
            this.mCreateId = expandValues.getAsString("createrId");
        }
        if (expandValues.containsKey("createrAccount")) {
            this.mCreaterAccount = expandValues.getAsString("createrAccount");
        }
        if (expandValues.containsKey("batchId")) {
            // getFileInfoExpandInfo stores batchId as an Integer and batchTime as a Long, so these
            // unboxings match the types put there.
            this.mBatchId = expandValues.getAsInteger("batchId").intValue();
        }
        if (expandValues.containsKey("batchTime")) {
            this.mBatchTime = expandValues.getAsLong("batchTime").longValue();
        }
    }

    /**
     * Copies the creator id and account into the caller's values only when they are non-empty, so
     * an existing entry there is never overwritten with an empty one.
     */
    public void updateCreateIdAndAccount(ContentValues values) {
        if (values == null) {
            return;
        }
        if (!TextUtils.isEmpty(this.mCreateId)) {
            values.put("createrId", this.mCreateId);
        }
        if (!TextUtils.isEmpty(this.mCreaterAccount)) {
            values.put("createrAccount", this.mCreaterAccount);
        }
    }

    public static int queryCount(String selection, String[] args) {
        return GalleryDatabaseUtils.queryCount(URI, selection, args);
    }

    /**
     * Counts rows whose given column is neither NULL nor the empty string. An empty column name is
     * logged and gives 0 without running a query. The name is joined straight into the selection
     * text.
     */
    public static int queryThumbCount(String filed) {
        if (TextUtils.isEmpty(filed)) {
            LOG.e(new StringBuilder().append("query share file column with wrong name ").append(
                    filed).toString());
            return 0;
        }
        String selection = filed + " IS NOT NULL AND " + filed + " != ''";
        return GalleryDatabaseUtils.queryCount(URI, selection, null);
    }

    /**
     * Same as the next overload, but with the full PROJECTIONS column list.
     */
    static Cursor query(int[] limitArgs, String selection, String[] args, String order) {
        return query(limitArgs, PROJECTIONS, selection, args, order);
    }

    /**
     * limitArgs[0] is the row offset and limitArgs[1] the page size, so the array needs at least
     * two elements. For example, {400, 200} becomes the limit parameter "400,200".
     */
    static Cursor query(int[] limitArgs, String[] projection, String selection, String[] args,
            String order) {
        Uri uri = URI.buildUpon().appendQueryParameter("limit",
                limitArgs[0] + "," + limitArgs[1]).build();
        return GalleryDatabaseUtils.query(uri, projection, selection, args, order);
    }

    public static Cursor query(String[] projection, String selection, String[] args) {
        return GalleryDatabaseUtils.query(URI, projection, selection, args, null);
    }

    /**
     * Passes Long.MAX_VALUE as the limit, so every matching row is read, page by page.
     */
    public static List<GalleryShareFileInfo> query(String selection, String[] args, String order) {
        return query(selection, args, order, 9223372036854775807L);
    }

    /**
     * Pages through the table with the caller's resolver rather than GalleryDatabaseUtils, and has
     * no row cap. A null resolver gives an empty list. A null cursor or any exception ends the
     * loop, and the rows gathered so far are returned.
     */
    public static List<GalleryShareFileInfo> query(ContentResolver resolver, String selection,
            String[] args, String order) {
        List<GalleryShareFileInfo> shareFileInfos = new ArrayList();
        if (resolver == null) {
            return shareFileInfos;
        }
        boolean isDone = false;
        int count = 0;
        Cursor cursor = null;
        // Read the table in pages of 200 rows; a short page is the last one.
        try {
            while (!isDone) {
                Uri uri = URI.buildUpon().appendQueryParameter("limit",
                        new StringBuilder().append(count).append(",").append(200).toString())
                        .build();
                // count is the number of rows read so far and serves as the next offset. With 450
                // matching rows, the pages are 0,200 then 200,200, and then 400,200, which returns
                // 50 rows and ends the loop.
                cursor = resolver.query(uri, PROJECTIONS, selection, args, order);
                if (cursor == null) {
                    break;
                }
                // When the last page holds exactly 200 rows, one more query is made; it returns no
                // rows and stops the loop.
                if (cursor.getCount() < 200) {
                    isDone = true;
                }
                while (cursor.moveToNext()) {
                    shareFileInfos.add(new GalleryShareFileInfo(cursor));
                    count++;
                }
                // Each page's cursor is closed before the next query reuses the variable; the
                // finally block closes whichever cursor is left if the loop exits early.
                Utils.closeSilently(cursor);
            }
        } catch (SQLException e) {
            LOG.e("query all gallery share info error SQLException");
        } catch (Exception e) {
            LOG.e("query all gallery share info error");
        } finally {
            Utils.closeSilently(cursor);
        }
        return shareFileInfos;
    }

    /**
     * A negative limit is logged and gives an empty list. Otherwise whole pages are read until one
     * is short or the collected rows reach the limit, and the list is then trimmed.
     */
    public static List<GalleryShareFileInfo> query(String selection, String[] args, String order,
            long limit) {
        List<GalleryShareFileInfo> shareFileInfos = new ArrayList();
        if (limit < 0) {
            LOG.e("query share file count < 0");
            return shareFileInfos;
        }
        boolean isDone = false;
        int count = 0;
        Cursor cursor = null;
        // Read pages of 200 rows until a short page or until enough rows are collected.
        try {
            while (!isDone) {
                cursor = query(new int[]{count, 200}, selection, args, order);
                if (cursor == null) {
                    break;
                }
                if (cursor.getCount() < 200) {
                    isDone = true;
                }
                while (cursor.moveToNext()) {
                    shareFileInfos.add(new GalleryShareFileInfo(cursor));
                    count++;
                }
                // The check runs only after a full page has been added, so the list can overshoot.
                // For limit 250, two pages give 400 rows and the loop stops. The break skips the
                // close below; finally closes that cursor.
                if (shareFileInfos.size() >= limit) {
                    break;
                }
                Utils.closeSilently(cursor);
            }
        } catch (SQLException e) {
            LOG.e("query gallery share info error SQLException");
        } catch (Exception e) {
            LOG.e("query gallery share info error");
        } finally {
            Utils.closeSilently(cursor);
        }
        // Trims the overshoot. In the 250 example, subList(0, 250) returns a view over the first
        // 250 of the 400 rows. With limit 0, one page is still read, then trimmed to nothing.
        if (shareFileInfos.size() > limit) {
            return shareFileInfos.subList(0, (int) limit);
        }
        return shareFileInfos;
    }

    public Uri insert() {
        return GalleryDatabaseUtils.insert(URI, getValues());
    }

    /**
     * Converts each object with getValues and sends them all in one bulk call. A null list is
     * logged and ignored; an empty list still makes the call with an empty array.
     */
    public static void bulkInsert(List<GalleryShareFileInfo> list) {
        if (list == null) {
            LOG.e("in bulkInsert : shareFileList is null");
            return;
        }
        List<ContentValues> values = new ArrayList(list.size());
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            values.add(list.get(i).getValues());
        }
        ContentValues[] valuesArray = new ContentValues[values.size()];
        values.toArray(valuesArray);
        GalleryDatabaseUtils.bulkInsert(URI, valuesArray);
    }

    /**
     * Rewrites every column of the rows matching this object's hash and shareId, so all of those
     * rows take on this object's values.
     */
    public int update() {
        return GalleryDatabaseUtils.update(URI, getValues(), "hash=? AND shareId=?", new String[]{
                this.mHash, this.mShareId});
    }

    /**
     * A null hash or albumId skips the update and returns 0. A SQLiteException is logged with both
     * keys, and 0 is returned.
     */
    public static int update(ContentValues value, String hash, String albumId) {
        int result = 0;
        if (!(hash == null || albumId == null)) {
            try {
                result = update(value, "hash=? AND shareId=?", new String[]{hash, albumId});
            } catch (SQLiteException e) {
                LOG.w(String.format(Locale.ENGLISH,
                        "SQLiteException for update(ContentValues, String = %s, String = %s).",
                        new Object[]{hash, albumId}));
            }
        }
        return result;
    }

    public static int update(ContentValues value, String selection, String[] args) {
        return GalleryDatabaseUtils.update(URI, value, selection, args);
    }

    /**
     * Removes both cached thumbnail files; the real file at mLocalRealPath is left in place.
     */
    private void deleteLocalThumb() {
        deleteFile(this.mLocalThumbPath);
        deleteFile(this.mLocalBigThumbPath);
    }

    /**
     * Empty paths are ignored, and only a path that names a regular file is deleted, so
     * directories and missing files are skipped.
     */
    private void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File srcFile = new File(filePath);
            if (srcFile.isFile()) {
                GalleryFileUtils.deleteFile(srcFile);
            }
        }
    }

    /**
     * Only rows whose dirty value is 4 are deleted. They are queried first, because their
     * thumbnail paths can no longer be read once the rows are gone.
     */
    public static int delete(String hash, String albumId) {
        String[] deleteArgs = new String[]{hash, albumId, String.valueOf(4)};
        List<GalleryShareFileInfo> result = query("hash=? AND shareId=? AND dirty=?", deleteArgs,
                null);
        int count = delete("hash=? AND shareId=? AND dirty=?", deleteArgs);
        // Thumbnails are removed only when at least one row was deleted, and only those of the
        // first matched row.
        if (count > 0 && !result.isEmpty()) {
            GalleryShareFileInfo info = result.get(0);
            if (info != null) {
                info.deleteLocalThumb();
            }
        }
        return count;
    }

    /**
     * Deletes by this object's hash and shareId, and removes its own thumbnails only when some row
     * was deleted.
     */
    public int delete() {
        int count = GalleryDatabaseUtils.delete(URI, "hash=? AND shareId=?", new String[]{
                this.mHash, this.mShareId});
        if (count > 0) {
            deleteLocalThumb();
        }
        return count;
    }

    public static int delete(String selection, String[] args) {
        return GalleryDatabaseUtils.delete(URI, selection, args);
    }

    /**
     * Moves every row whose shareId equals localShareId over to shareId, and returns the number of
     * rows changed.
     */
    public static int updateShareId(String shareId, String localShareId) {
        ContentValues cv = new ContentValues();
        cv.put("shareId", shareId);
        return update(cv, "shareId = ?", new String[]{localShareId});
    }

    /**
     * The keys are read in a fixed order, and each is read only when present, so an absent key is
     * simply left out. For example, JSON holding only batchId and batchCtime yields those two.
     * Malformed or empty input gives empty values.
     */
    private ContentValues getFileInfoExpandInfo(String expand) {
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(expand)) {
            LOG.e("getFileInfoExpandInfo with empty string");
            return values;
        }
        try {
            JSONObject jasonObject = new JSONObject(expand);
            if (jasonObject.has("createrId")) {
                values.put("createrId", jasonObject.getString("createrId"));
            }
            if (jasonObject.has("createrAccount")) {
                values.put("createrAccount", jasonObject.getString("createrAccount"));
            }
            if (jasonObject.has("batchId")) {
                values.put("batchId", Integer.valueOf(jasonObject.getInt("batchId")));
            }
            // The JSON key batchCtime is stored under the batchTime column name, which is the key
            // updateWithFileInfo reads.
            if (jasonObject.has("batchCtime")) {
                values.put("batchTime", Long.valueOf(jasonObject.getLong("batchCtime")));
            }
        } catch (JSONException e) {
            LOG.e("fail to get file info expand info from string JSONException");
        } catch (Exception e) {
            LOG.e("fail to get file info expand info from string");
        }
        return values;
    }

    /**
     * Returns expand unchanged when either batchId or batchTime is 0. Otherwise it builds a new
     * JSON with batchCtime and batchId as strings, and copies only position and rotate from
     * expand; every other key in expand is dropped.
     */
    public static String getJasonString(String expand, int batchId, long batchTime) {
        if (batchId == 0 || batchTime == 0) {
            return expand;
        }
        Map<String, String> keyValues = new HashMap();
        keyValues.put("batchCtime", String.valueOf(batchTime));
        keyValues.put("batchId", String.valueOf(batchId));
        try {
            JSONObject jObj = new JSONObject(expand);
            if (jObj.has("position")) {
                keyValues.put("position", jObj.getString("position"));
            }
            if (jObj.has("rotate")) {
                keyValues.put("rotate", jObj.getString("rotate"));
            }
        } catch (JSONException e) {
            LOG.e("fail to get jason string");
        }
        return PhotoShareDataUtils.getJasonString(keyValues);
    }

    /**
     * Collects the album, owner and batch id of rows whose localBatchStatus is not 0, one
     * CreateBatchData per row returned. "distinct" is placed in front of the first column so that
     * repeated triples collapse.
     */
    public static List<CreateBatchData> getLocalBatchInfo() {
        List<CreateBatchData> batchInfos = new ArrayList();
        String[] projection = new String[]{"distinct " + "shareId", "ownerId", "batchId"};
        String selection = "localBatchStatus!=?";
        String[] args = new String[]{String.valueOf(0)};
        boolean isContinued = true;
        int count = 0;
        Cursor cursor = null;
        try {
            while (isContinued) {
                // The offset advances by the number of rows read, in pages of 200 as in the list
                // query above. Errors are logged and end the read with what was collected.
                cursor = query(new int[]{count, 200}, projection, selection, args, null);
                if (cursor == null) {
                    break;
                }
                if (cursor.getCount() < 200) {
                    isContinued = false;
                }
                while (cursor.moveToNext()) {
                    String shareId = cursor.getString(cursor.getColumnIndex("shareId"));
                    String ownerId = cursor.getString(cursor.getColumnIndex("ownerId"));
                    int batchId = cursor.getInt(cursor.getColumnIndex("batchId"));
                    batchInfos.add(new CreateBatchData(ownerId, shareId, batchId));
                    count++;
                }
                Utils.closeSilently(cursor);
            }
        } catch (SQLException e) {
            LOG.e("query gallery share info error SQLException");
        } catch (Exception e) {
            LOG.e("query gallery share info error");
        } finally {
            Utils.closeSilently(cursor);
        }
        return batchInfos;
    }

    /**
     * The selection matches rows by their current, local batchId, so that id must be the one the
     * rows hold now. Those rows then get the server's batch id and creation time, with
     * localBatchStatus reset to 0. A null response changes nothing.
     */
    public static void updateBatchInfo(CreateBatchResponse batchCreator, String albumId,
            int batchId) {
        if (batchCreator == null) {
            return;
        }
        ContentValues value = new ContentValues();
        value.put("localBatchStatus", Integer.valueOf(0));
        value.put("batchId", Long.valueOf(batchCreator.getBatchId()));
        value.put("batchTime", Long.valueOf(batchCreator.getBatchCtime()));
        update(value, "shareId=? AND batchId=?", new String[]{albumId, String.valueOf(batchId)});
    }

    /**
     * The file name and real path are passed through LogUtils garbling before being shown; the
     * other fields appear as stored.
     */
    @Override
    public String toString() {
        return "ShareFileInfo{fileId='" + this.mFileId + '\'' + ", fileName='"
                + LogUtils.garbleFileName(this.mFileName) + '\'' + ", createTime='"
                + this.mCreateTime + '\'' + ", shareId=" + this.mShareId + ", hash='"
                + this.mHash + '\'' + ", size='" + this.mSize + '\'' + ", source="
                + this.mSource + ", localThumbPath='" + this.mLocalThumbPath + '\''
                + ", localBigThumbPath='" + this.mLocalBigThumbPath + '\''
                + ", localRealPath='" + LogUtils.garbleFilePath(this.mLocalRealPath) + '\''
                + ", videoThumbId='" + this.mVideoThumbId + '\'' + ", fileType=" + this.mFileType
                + ", createId='" + this.mCreateId + '\'' + ", sdsTime=" + this.mSdsTime
                + ", batchId='" + this.mBatchId + '\'' + ", batchTime=" + this.mBatchTime
                + ", dirty='" + this.mDirty + '\'' + ", localBatchStatus='" + this.mLocalBatchStatus
                + '\'' + ", resource='" + this.mResource + '\'' + '}';
    }

    /**
     * Builds an expand JSON from local media values. A null argument gives the JSON of an empty
     * map, while non-null values that yield no keys give the empty string.
     */
    public static String getExpandStringFromValues(ContentValues values) {
        Map<String, String> jsonValues = new HashMap();
        if (values == null) {
            return PhotoShareDataUtils.getJasonString(jsonValues);
        }
        if (values.containsKey("orientation")) {
            // The stored orientation is converted through ExifHelper.getExifOrientation before
            // being saved as rotate.
            jsonValues.put("rotate", String.valueOf(ExifHelper
                    .getExifOrientation(values.getAsInteger("orientation").intValue())));
        }
        double latitude = 0.0d;
        double longitude = 0.0d;
        if (values.containsKey("latitude")) {
            latitude = values.getAsDouble("latitude").doubleValue();
        }
        if (values.containsKey("longitude")) {
            longitude = values.getAsDouble("longitude").doubleValue();
        }
        // Position is added unless both coordinates are exactly 0. For example, latitude 0 and
        // longitude 12.5 still add a position of {x: "0.0", y: "12.5"}. The nested map is written
        // into position as a JSON string.
        if (!(latitude == 0.0d && longitude == 0.0d)) {
            Map<String, String> positioValues = new HashMap();
            positioValues.put("y", String.valueOf(longitude));
            positioValues.put("x", String.valueOf(latitude));
            jsonValues.put("position", PhotoShareDataUtils.getJasonString(positioValues));
        }
        if (values.containsKey("createrId")) {
            jsonValues.put("createrId", values.getAsString("createrId"));
        }
        if (jsonValues.size() <= 0) {
            return "";
        }
        return PhotoShareDataUtils.getJasonString(jsonValues);
    }

    /**
     * Removes rows that have no fileId (null or empty) and a dirty value of 4.
     */
    public static void deleteDeletedLocalPicturesDataBaseInfo() {
        delete("(fileId IS NULL OR fileId ='' ) AND dirty=?", new String[]{String.valueOf(4)});
    }

    /**
     * Renames only the local rows of this album and hash that have no fileId yet, inserting "_1"
     * before the last character with code 46 in the name.
     */
    public static void updateShareFileWithNewName(FileData fileInfo) {
        if (fileInfo == null) {
            return;
        }
        String fileName = fileInfo.getFileName();
        StringBuilder newFileName = new StringBuilder();
        if (!TextUtils.isEmpty(fileName)) {
            int pos = fileName.lastIndexOf(46);
            // A match at index 0, or no match at all, leaves the builder empty, so the fallback
            // below appends "_1" to the whole name.
            if (pos > 0) {
                newFileName.append(fileName.substring(0, pos)).append("_1").append(
                        fileName.substring(pos, fileName.length()));
            }
        }
        if (newFileName.length() == 0) {
            // StringBuilder.append writes "null" for a null String, so a null name becomes
            // "null_1".
            newFileName.append(fileName).append("_1");
        }
        ContentValues value = new ContentValues();
        value.put("fileName", newFileName.toString());
        update(value, "shareId=? AND hash = ? AND fileId IS NULL", new String[]{
                fileInfo.getAlbumId(), fileInfo.getHash()});
    }

    /**
     * True only when the real path is set, the file exists, and its length in bytes equals the
     * recorded mSize; a partly written file of a different size gives false.
     */
    public boolean haveOriginalFile() {
        if (TextUtils.isEmpty(this.mLocalRealPath)) {
            return false;
        }
        File file = new File(this.mLocalRealPath);
        if (file.exists() && this.mSize == file.length()) {
            return true;
        }
        return false;
    }

    /**
     * Column names of the table, spelled exactly as stored, including createrId and
     * createrAccount.
     */
    public interface ColumnName {
        String BATCH_ID = "batchId";
        String BATCH_TIME = "batchTime";
        String CREATE_ACCOUNT = "createrAccount";
        String CREATE_ID = "createrId";
        String CREATE_TIME = "createTime";
        String DIRTY = "dirty";
        String EXPAND = "expand";
        String FILE_ID = "fileId";
        String FILE_NAME = "fileName";
        String FILE_TYPE = "fileType";
        String HASH = "hash";
        String LCD_THUMB_ID = "lcdThumbId";
        String LOCAL_BATCH_STATUS = "localBatchStatus";
        String LOCAL_BIG_THUMB_PATH = "localBigThumbPath";
        String LOCAL_REAL_PATH = "localRealPath";
        String LOCAL_THUMB_PATH = "localThumbPath";
        String OWNER_ID = "ownerId";
        String RESOURCE = "resource";
        String SDS_TIME = "sdsTime";
        String SHARE_ID = "shareId";
        String SIZE = "size";
        String SOURCE = "source";
        String THUMB_ID = "thumbId";
        String VIDEO_THUMB_ID = "videoThumbId";
    }
}
