/*
 * Converts between rows of the share_info table, cloud ShareAlbumData objects and ContentValues,
 * and runs that table's provider operations through GalleryDatabaseUtils. An instance is filled
 * from a Cursor row or from ShareAlbumData, and getValues turns its fields back into columns for
 * insert, bulkInsert and update. The JSON expand column is parsed into TV-switch and
 * default-TV-album flags, and getValues writes the latter out as its own column. Static helpers
 * page through queries, delete rows together with their file records and directories, and compare
 * receiver lists to raise notifications. A static reentrant lock is exposed as a lock/unlock pair
 * that callers must balance themselves.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkCallbackUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareNotificationHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.GalleryFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryShareInfo implements DataBaseConstant {
    public static final String TABLE = "share_info";
    /**
     * Provider URI for the table, formed by appending share_info to MergedMedia.URI; every read
     * and write in this class goes through it or a copy with a limit parameter.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath("share_info").build();

    /**
     * Integer flags parsed from expand count as on only when they equal this value; any other
     * number, including the default 0, reads as off.
     */
    public static final int STATUS_TRUE = 1;
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_RECEIVE = 2;
    public static final int TYPE_FAMILY = 4;
    public static final String RESOURCE_TYPE_ALBUM = "album";
    public static final String RESOURCE_TYPE_GROUP = "group";
    public static final String DEFAULT_TV_ALBUM_SHARE_ID = "1234567890";
    public static final String EXPAND_TV_SWITCH = "tvSwitch";
    public static final String ONLY_FRD_CAN_BE_SHARED = "onlyFrdCanBeShared";

    /**
     * Columns fetched by the paged query. The Cursor constructor reads every one except
     * defaultTvAlbum, which it derives from the expand JSON instead.
     */
    public static final String[] PROJECTIONS = { ColumnName.SHARE_ID, ColumnName.OWNER_ID, ColumnName.SHARE_NAME,
            ColumnName.OWNER_ACC, ColumnName.RECEIVER_LIST, ColumnName.TYPE, ColumnName.COUNT_NUM, ColumnName.RESOURCE,
            ColumnName.LOCAL_THUMB_PATH, ColumnName.CREATE_TIME, ColumnName.SOURCE, ColumnName.PRIVILEGE,
            ColumnName.TOTAL_SIZE, ColumnName.DIRTY, ColumnName.FL_VERSION, ColumnName.EXPAND,
            ColumnName.DEFAULT_TV_ALBUM };
    private static final MyPrinter LOG = new MyPrinter("GalleryShareInfo");
    /**
     * Shared by all instances; none of this class's own methods take it, so callers guard their
     * share-info updates through lockForUpdateShareInfo and unlockShareInfo.
     */
    private static final ReentrantLock SHARE_ALBUM_REENTRANT_LOCK = new ReentrantLock();

    String mShareId;
    String mOwnerId;
    String mShareName;
    String mOwnerAcc;
    String mReceiverList;
    int mType;
    int mCountNum;
    /**
     * Holds the resource string, such as RESOURCE_TYPE_ALBUM or RESOURCE_TYPE_GROUP, and is
     * written to the resource column.
     */
    String mReource;
    String mLocalThumbPath;
    long mCreateTime;
    String mSource;
    String mPrivilege;
    long mTotalSize;
    int mDirty;
    long mFlVersion;
    String mExpand;
    /**
     * Derived from expand rather than read from a column, and only kept in memory: getValues does
     * not write it out.
     */
    int mTvSwitch;
    int mDefaultTvAlbum;

    public interface ColumnName {
        String SHARE_ID = "shareId";
        String OWNER_ID = "ownerId";
        String SHARE_NAME = "shareName";
        String OWNER_ACC = "ownerAcc";
        String RECEIVER_LIST = "receiverList";
        String TYPE = "type";
        String COUNT_NUM = "countNum";
        String RESOURCE = "resource";
        String LOCAL_THUMB_PATH = "localThumbPath";
        String CREATE_TIME = "createTime";
        String SOURCE = "source";
        String PRIVILEGE = "privilege";
        String TOTAL_SIZE = "totalSize";
        String DIRTY = "dirty";
        String FL_VERSION = "flVersion";
        String EXPAND = "expand";
        String DEFAULT_TV_ALBUM = "defaultTvAlbum";
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved it. Each name goes
     * through getColumnIndex, so the cursor must carry these columns, for example via PROJECTIONS.
     * A null cursor leaves every field at its Java default.
     */
    public GalleryShareInfo(Cursor cursor) {
        if (cursor == null) {
            LOG.e("in GalleryShareInfo : cursor is null");
            return;
        }
        mShareId = cursor.getString(cursor.getColumnIndex(ColumnName.SHARE_ID));
        mOwnerId = cursor.getString(cursor.getColumnIndex(ColumnName.OWNER_ID));
        mShareName = cursor.getString(cursor.getColumnIndex(ColumnName.SHARE_NAME));
        mOwnerAcc = cursor.getString(cursor.getColumnIndex(ColumnName.OWNER_ACC));
        mReceiverList = cursor.getString(cursor.getColumnIndex(ColumnName.RECEIVER_LIST));
        mType = cursor.getInt(cursor.getColumnIndex(ColumnName.TYPE));
        mCountNum = cursor.getInt(cursor.getColumnIndex(ColumnName.COUNT_NUM));
        mReource = cursor.getString(cursor.getColumnIndex(ColumnName.RESOURCE));
        mLocalThumbPath = cursor.getString(cursor.getColumnIndex(ColumnName.LOCAL_THUMB_PATH));
        mCreateTime = cursor.getLong(cursor.getColumnIndex(ColumnName.CREATE_TIME));
        mSource = cursor.getString(cursor.getColumnIndex(ColumnName.SOURCE));
        mPrivilege = cursor.getString(cursor.getColumnIndex(ColumnName.PRIVILEGE));
        mTotalSize = cursor.getLong(cursor.getColumnIndex(ColumnName.TOTAL_SIZE));
        mDirty = cursor.getInt(cursor.getColumnIndex(ColumnName.DIRTY));
        mFlVersion = cursor.getLong(cursor.getColumnIndex(ColumnName.FL_VERSION));
        mExpand = cursor.getString(cursor.getColumnIndex(ColumnName.EXPAND));

        // Sets the two TV flags from the expand JSON just read, because the defaultTvAlbum column
        // itself is not read here.
        refreshExpandInfo(mExpand);
    }

    /**
     * Sets flVersion to -1 after copying, so a record built from cloud data carries that marker
     * until a value is assigned elsewhere. Dirty stays 0.
     */
    public GalleryShareInfo(ShareAlbumData shareInfo) {
        updateFromShareInfoWithoutFlVersion(shareInfo);
        mFlVersion = -1;
    }

    /**
     * Overwrites the cloud-backed fields but keeps mFlVersion and mDirty. A null thumb path keeps
     * the previous local path rather than clearing it.
     */
    public final void updateFromShareInfoWithoutFlVersion(ShareAlbumData shareInfo) {
        if (shareInfo == null) {
            LOG.e("in updateFromShareInfoWithoutFlVersion : shareInfo is null");
            return;
        }
        mShareId = shareInfo.getShareId();
        mOwnerId = shareInfo.getOwnerId();
        mShareName = shareInfo.getShareName();
        mOwnerAcc = shareInfo.getOwnerAcc();
        mReceiverList = GalleryShareReceiver.getJasonString(shareInfo.getReceiverList());
        mType = shareInfo.getType();
        mCountNum = shareInfo.getCountNum();
        mReource = shareInfo.getResource();
        if (shareInfo.getLocalThumbPath() != null) {
            mLocalThumbPath = shareInfo.getLocalThumbPath().toString();
        }
        mCreateTime = shareInfo.getCreateTime();
        mSource = shareInfo.getSource();
        mPrivilege = shareInfo.getPrivilege();
        mTotalSize = shareInfo.getTotalSize();
        mExpand = shareInfo.getExpandString();

        // Only keys present in the new expand JSON overwrite the flags. If the JSON drops them,
        // the earlier flag values stay.
        refreshExpandInfo(mExpand);
    }

    /**
     * Copies only the resource string, leaving every other field, including flVersion, as it was.
     */
    public final void updateResourceFromShareInfoWithoutFlVersion(ShareAlbumData shareInfo) {
        if (shareInfo == null) {
            LOG.e("in updateResourceFromShareInfoWithoutFlVersion : shareInfo is null");
            return;
        }
        mReource = shareInfo.getResource();
    }

    /**
     * Writes every persisted field in PROJECTIONS order. defaultTvAlbum comes from the flag parsed
     * out of expand, so it stays consistent with the expand string.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnName.SHARE_ID, mShareId);
        values.put(ColumnName.OWNER_ID, mOwnerId);
        values.put(ColumnName.SHARE_NAME, mShareName);
        values.put(ColumnName.OWNER_ACC, mOwnerAcc);
        values.put(ColumnName.RECEIVER_LIST, mReceiverList);
        values.put(ColumnName.TYPE, mType);
        values.put(ColumnName.COUNT_NUM, mCountNum);
        values.put(ColumnName.RESOURCE, mReource);
        values.put(ColumnName.LOCAL_THUMB_PATH, mLocalThumbPath);
        values.put(ColumnName.CREATE_TIME, mCreateTime);
        values.put(ColumnName.SOURCE, mSource);
        values.put(ColumnName.PRIVILEGE, mPrivilege);
        values.put(ColumnName.TOTAL_SIZE, mTotalSize);
        values.put(ColumnName.DIRTY, mDirty);
        values.put(ColumnName.FL_VERSION, mFlVersion);
        values.put(ColumnName.EXPAND, mExpand);
        values.put(ColumnName.DEFAULT_TV_ALBUM, mDefaultTvAlbum);
        return values;
    }

    /**
     * Takes a flag only when its key made it into the parsed values, so a flag that fails to parse
     * keeps its current value.
     */
    private void refreshExpandInfo(String expandInfo) {
        final ContentValues expandValues = getAlbumInfoFromExpand(expandInfo);
        if (expandValues.containsKey(EXPAND_TV_SWITCH)) {
            mTvSwitch = expandValues.getAsInteger(EXPAND_TV_SWITCH);
        }
        if (expandValues.containsKey(ColumnName.DEFAULT_TV_ALBUM)) {
            mDefaultTvAlbum = expandValues.getAsInteger(ColumnName.DEFAULT_TV_ALBUM);
        }
    }

    /**
     * getInt throws when a key is missing, and defaultTvAlbum is put first. For example,
     * {"defaultTvAlbum":1} yields only defaultTvAlbum=1, while a JSON with only tvSwitch yields
     * nothing. Empty or malformed input returns empty values.
     */
    private ContentValues getAlbumInfoFromExpand(String expandInfo) {
        ContentValues result = new ContentValues();
        if (TextUtils.isEmpty(expandInfo)) {
            LOG.e("getAlbumInfoFromExpand with empty string");
            return result;
        }
        try {
            JSONObject object = new JSONObject(expandInfo);
            result.put(ColumnName.DEFAULT_TV_ALBUM, object.getInt(ColumnName.DEFAULT_TV_ALBUM));
            result.put(EXPAND_TV_SWITCH, object.getInt(EXPAND_TV_SWITCH));
        } catch (JSONException e) {
            LOG.e("fail to get album info from expand info JSONException, functionName: getAlbumInfoFromExpand");
        }
        return result;
    }

    /**
     * Merges a single key into the JSON and keeps the keys already there. For example,
     * {"tvSwitch":1} with value 1 becomes {"tvSwitch":1,"onlyFrdCanBeShared":1}. A null values
     * object is ignored.
     */
    public static void addOnlyFrdToExpand(ContentValues values, int value) {
        if (values == null) {
            return;
        }
        try {
            // The existing JSON is read from the expand column of the values, and the
            // result is written under the expand column.
            String expandInfo = values.getAsString(GalleryShareInfo.ColumnName.EXPAND);
            JSONObject object = TextUtils.isEmpty(expandInfo) ? new JSONObject() : new JSONObject(expandInfo);
            object.put(ONLY_FRD_CAN_BE_SHARED, value);
            values.put(GalleryShareInfo.ColumnName.EXPAND, object.toString());
        } catch (JSONException e) {
            // If the existing expand string is not valid JSON, the values object is left unchanged
            // and only an error is logged.
            LOG.e("fail to get album info from expand info JSONException, functionName: addOnlyFrdToExpand");
        }
    }

    public boolean isTvSwitchOn() {
        return (mTvSwitch == STATUS_TRUE);
    }

    public boolean isDefaultTvAlbum() {
        return (mDefaultTvAlbum == STATUS_TRUE);
    }

    /**
     * Parses the JSON directly without an instance. Empty input, malformed JSON or a missing key
     * all give false, because defaultTvAlbum stays 0.
     */
    public static boolean isDefaultTvAlbum(String expandInfo) {
        int defaultTvAlbum = 0;
        if (TextUtils.isEmpty(expandInfo)) {
            LOG.e("isDefaultTvAlbum with empty string");
            return false;
        }
        try {
            JSONObject object = new JSONObject(expandInfo);
            defaultTvAlbum = object.getInt(ColumnName.DEFAULT_TV_ALBUM);
        } catch (JSONException e) {
            LOG.e("fail to get album info from expand info JSONException, functionName: isDefaultTvAlbum");
        }
        return (defaultTvAlbum == STATUS_TRUE);
    }

    /**
     * Builds the expand JSON from the two flags and passes both values to PhotoShareDataUtils as
     * decimal strings.
     */
    public static String getJasonString(int tvSwitch, int defaultAlbum) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(EXPAND_TV_SWITCH, String.valueOf(tvSwitch));
        map.put(ColumnName.DEFAULT_TV_ALBUM, String.valueOf(defaultAlbum));
        return PhotoShareDataUtils.getJasonString(map);
    }

    public static int queryCount(String where, String[] selectionArgs) {
        return GalleryDatabaseUtils.queryCount(URI, where, selectionArgs);
    }

    /**
     * Adds a limit query parameter of the form "offset,count"; offset 400 with count 200 gives
     * "400,200". Visible only inside the package.
     */
    static Cursor query(int offset, int count, String where, String[] selectionArgs, String orderBy) {
        Uri uri = URI.buildUpon().appendQueryParameter("limit", offset + "," + count).build();
        return GalleryDatabaseUtils.query(uri, PROJECTIONS, where, selectionArgs, orderBy);
    }

    /**
     * Passes Long.MAX_VALUE as the limit, so reading stops only at the first page shorter than 200
     * rows.
     */
    public static List<GalleryShareInfo> query(String where, String[] selectionArgs, String orderBy) {
        return query(where, selectionArgs, orderBy, Long.MAX_VALUE);
    }

    /**
     * A negative limit returns an empty list without querying. Any exception ends the loop and
     * returns whatever rows were read, so callers cannot tell a partial read from a complete one.
     */
    public static List<GalleryShareInfo> query(String where, String[] selectionArgs, String orderBy, long limit) {
        List<GalleryShareInfo> galleryShareInfos = new ArrayList<GalleryShareInfo>();
        if (limit < 0) {
            LOG.e("query share info count < 0");
            return galleryShareInfos;
        }

        int offset = 0;
        boolean finish = false;
        Cursor cursor = null;
        try {
            // Reads the table in pages of 200 rows until a short page or the limit is reached
            while (!finish) {
                cursor = query(offset, 200, where, selectionArgs, orderBy);
                if (cursor != null) {
                    if (cursor.getCount() < 200) {
                        finish = true;
                    }
                    while (cursor.moveToNext()) {
                        GalleryShareInfo info = new GalleryShareInfo(cursor);
                        galleryShareInfos.add(info);
                        // The next page starts after the rows actually read, since offset counts
                        // rows rather than pages.
                        offset++;
                    }

                    // Leaves the loop with the cursor still open, and the finally block closes it.
                    // For example, with limit 250 the loop reads 200 and then 400 rows before
                    // stopping here.
                    if (galleryShareInfos.size() >= limit) {
                        break;
                    }
                    // Closes each finished page before the next query replaces the cursor
                    // reference. Otherwise every page but the last would stay open.
                    Utils.closeSilently(cursor);
                } else {
                    break;
                }
            }
        } catch (SQLException e) {
            LOG.e("query gallery share info error SQLException");
        } catch (Exception e) {
            LOG.e("query gallery share info error");
        } finally {
            Utils.closeSilently(cursor);
        }
        // Trims to the limit; in the 250 example the first 250 of the 400 rows are returned.
        // subList returns a view backed by the full list.
        if (galleryShareInfos.size() > limit) {
            return galleryShareInfos.subList(0, (int) limit);
        }
        return galleryShareInfos;
    }

    public Uri insert() {
        return GalleryDatabaseUtils.insert(URI, getValues());
    }

    /**
     * Converts every record with getValues and sends them in one provider bulkInsert call. A null
     * list is ignored.
     */
    public static void bulkInsert(List<GalleryShareInfo> galleryShareInfos) {
        if (galleryShareInfos == null) {
            return;
        }

        List<ContentValues> list = new ArrayList<ContentValues>(galleryShareInfos.size());
        int shareInfoSize = galleryShareInfos.size();
        for (int i = 0; i < shareInfoSize; i++) {
            GalleryShareInfo info = galleryShareInfos.get(i);
            list.add(info.getValues());
        }
        ContentValues[] values = new ContentValues[list.size()];
        list.toArray(values);
        GalleryDatabaseUtils.bulkInsert(URI, values);
    }

    public int update() {
        // Rewrites every column of the row whose shareId matches this record's, including
        // flVersion and dirty. A record built from ShareAlbumData therefore writes flVersion -1
        // unless that field was set since.
        return GalleryDatabaseUtils.update(URI, getValues(), ColumnName.SHARE_ID + " = ?", new String[] { mShareId });
    }

    public static int update(ContentValues values, String whereStr, String[] whereArgs) {
        return GalleryDatabaseUtils.update(URI, values, whereStr, whereArgs);
    }

    public int delete() {
        return delete(mShareId);
    }

    /**
     * An empty id returns 0 without touching the database. Files are removed only when at least
     * one row was deleted, so deleting a missing id leaves the disk unchanged.
     */
    public static int delete(String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            return 0;
        }
        int ret = GalleryDatabaseUtils.delete(URI, ColumnName.SHARE_ID + " = ?", new String[] { shareId });
        if (ret > 0) {
            deleteFile(shareId);
        }
        return ret;
    }

    /**
     * Clears the file-info rows for the share, then removes the share-named entries under the LCD
     * path and the thumbnail path.
     */
    private static void deleteFile(String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            return;
        }
        GalleryShareFileInfo.delete("shareId=?", new String[] { shareId });
        GalleryFileUtils.deleteFile(new File(PhotoShareUtils.getPhotoShareLcdPath(), shareId));
        GalleryFileUtils.deleteFile(new File(PhotoShareUtils.getPhotoShareThumbPath(), shareId));
    }

    /**
     * Returns the first row with that name, converted back to cloud data. orderBy is null, so
     * which row comes first when several share a name is not fixed by this code.
     */
    public static Optional<ShareAlbumData> getShareAlbumData(String shareName) {

        List<GalleryShareInfo> gallerInfos = query(ColumnName.SHARE_NAME + "=?", new String[] { shareName }, null);
        if (gallerInfos.size() > 0) {
            return Optional.ofNullable(CloudDataConverter.getShareInfo(gallerInfos.get(0).getValues()));
        }
        return Optional.empty();
    }

    /**
     * Fetches at most one row and parses its receiver JSON. A null cursor or no matching row gives
     * an empty list, and the cursor is closed on every path.
     */
    public static List<ShareReceiverData> getShareAlbumReceiverList(String shareId) {
        Cursor cursor = null;
        List<ShareReceiverData> receiverList = null;
        try {
            cursor = query(0, 1, ColumnName.SHARE_ID + "=?", new String[] { shareId }, null);
            if (cursor == null) {
                return new ArrayList<ShareReceiverData>();
            }

            while (cursor.moveToNext()) {
                String receiverListStr = cursor.getString(cursor.getColumnIndex(ColumnName.RECEIVER_LIST));
                receiverList = CloudAlbumSdkCallbackUtils.getShareReceiverListFromString(receiverListStr);
                return receiverList;
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return new ArrayList<ShareReceiverData>();
    }

    /**
     * Walks each stored receiver and looks it up in the new list by receiver id, ignoring case.
     * Receivers that appear only in the new list trigger nothing, and a stored receiver with a
     * null id never matches.
     */
    public static void compareReceiverState(ShareAlbumData shareAlbumData, GalleryShareInfo originalShareInfo) {
        if (shareAlbumData == null || originalShareInfo == null) {
            return;
        }
        List<ShareReceiverData> oldReceiversList = CloudAlbumSdkCallbackUtils
                .getShareReceiverListFromString(originalShareInfo.mReceiverList);
        List<ShareReceiverData> newReceiversList = shareAlbumData.getReceiverList();
        if (newReceiversList == null) {
            newReceiversList = new ArrayList<ShareReceiverData>();
        }
        if (oldReceiversList == null) {
            oldReceiversList = new ArrayList<ShareReceiverData>();
        }

        for (int index = 0,sizeOfOldShareList = oldReceiversList.size(); index < sizeOfOldShareList; index++) {
            ShareReceiverData oldReceiver = oldReceiversList.get(index);
            String receiverId = oldReceiver.getReceiverId();
            boolean isFound = false;
            for (int i = 0,sizeOfNewShareList = newReceiversList.size(); i < sizeOfNewShareList; i++) {
                ShareReceiverData newReceiver = newReceiversList.get(i);
                if (receiverId != null && receiverId.equalsIgnoreCase(newReceiver.getReceiverId())) {
                    // A status change from 0 to any nonzero value raises an invite-result
                    // notification with the new status. For example, old id "A" with status 0 and
                    // new id "a" with status 1 match, and the notification carries status 1.
                    if ((oldReceiver.getStatus() == 0)
                            && (newReceiver.getStatus() != 0)) {
                        PhotoShareNotificationHelper.dealInviteResult(shareAlbumData.getShareId(),
                                newReceiver.getReceiverAcc(), newReceiver.getStatus(), shareAlbumData.getShareName());
                    }
                    isFound = true;
                    break;
                }
            }
            // A stored receiver with status 1 that is missing from the new list raises an
            // owner-side receiver-changed notification.
            if (!isFound && (oldReceiver.getStatus() == 1)) {
                PhotoShareNotificationHelper.ownerReceiverChanged(shareAlbumData.getShareId(),
                        oldReceiver.getReceiverAcc(), shareAlbumData.getShareName());
            }
        }
    }

    /**
     * Changes the caller's object before inserting: it sets the type to family, the resource to
     * group and the creation time to now. The record goes in with flVersion -1 through a
     * one-element bulkInsert.
     */
    public static void insertLocalFamilyShareAlbum(ShareAlbumData shareAlbumData) {
        if (shareAlbumData == null) {
            LOG.e("in insertLocalFamilyShareAlbum : shareAlbumData is null");
            return;
        }
        shareAlbumData.setType(GalleryShareInfo.TYPE_FAMILY);
        shareAlbumData.setResource(GalleryShareInfo.RESOURCE_TYPE_GROUP);
        shareAlbumData.setCreateTime(System.currentTimeMillis());
        List<GalleryShareInfo> shareInfos = new ArrayList<GalleryShareInfo>();
        GalleryShareInfo shareInfo = new GalleryShareInfo(shareAlbumData);
        LOG.e("insertLocalFamilyShareAlbum galleryShareInfo. " + shareInfo);
        shareInfos.add(shareInfo);
        bulkInsert(shareInfos);
    }

    /**
     * Garbles the share name for logging but still includes the thumbnail path and the expand
     * JSON.
     */
    @Override
    public String toString() {
        return "GalleryShareInfo { shareId='" + mShareId + '\'' + ", shareName='"
                + LogUtils.garbleFileName(mShareName) + '\'' + ", type='" + mType + '\'' + ", countNum="
                + mCountNum + ", resource='" + mReource + '\'' + ", localThumbPath='" + mLocalThumbPath + '\''
                + ", createTime='" + mCreateTime + '\'' + ", privilege='" + mPrivilege + '\'' + ", totalSize="
                + mTotalSize + ", dirty='" + mDirty + '\'' + ", flVersion='" + mFlVersion + '\'' + ", expand ='"
                + mExpand + '\'' + '}';
    }

    /**
     * Leaves out the name, owner fields, receiver list, thumbnail path and expand, and keeps only
     * ids, counts, sizes and state.
     */
    public String toStringWithoutSensitiveInfo() {
        return "GalleryShareInfo { shareId='" + mShareId + '\'' + ", type='" + mType + '\'' + ", countNum="
                + mCountNum + ", resource='" + mReource + '\'' + ", createTime='" + mCreateTime + '\''
                + ", privilege='" + mPrivilege + '\'' + ", totalSize=" + mTotalSize + ", dirty='" + mDirty + '\''
                + ", flVersion='" + mFlVersion + '\'' + '}';
    }

    /**
     * Blocks until the shared lock is free and can be re-entered by the thread that holds it. Each
     * call needs a matching unlockShareInfo on the same thread.
     */
    public static void lockForUpdateShareInfo() {
        SHARE_ALBUM_REENTRANT_LOCK.lock();
    }
    
    /**
     * Must be called by the thread holding the lock; ReentrantLock throws
     * IllegalMonitorStateException otherwise.
     */
    public static void unlockShareInfo() {
        SHARE_ALBUM_REENTRANT_LOCK.unlock();
    }
}
