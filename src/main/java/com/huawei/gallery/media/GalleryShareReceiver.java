/*
 * Mirrors rows of the share_receiver table as GalleryShareReceiver objects and moves receiver data
 * between that table and the cloud album SDK types. Rows come in through the cursor constructor,
 * which reads each column by name, and go out through getValues, so both must keep the same column
 * set as PROJECTIONS. The list query reads the table in pages of 200 rows, and getUserId and
 * getShareReceiverDetail build on it. Writes go through GalleryDatabaseUtils against the table
 * URI. bulkInsert and requestHeadPic also pass user ids to CloudAlbumSdkHelper.getAvatar.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryShareReceiver implements DataBaseConstant {
    public static final String TABLE = "share_receiver";

    /**
     * Content URI of the table: MergedMedia.URI with the path segment share_receiver appended.
     * Every read and write in this class targets it, and the paged query adds a limit parameter to
     * it.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    /**
     * Columns fetched by the paged query. The cursor constructor looks up each of these by name,
     * so a column added to the constructor must also be added here.
     */
    static final String[] PROJECTIONS = new String[]{ColumnName.RECEIVER_ID,
        ColumnName.RECEIVER_ACC, ColumnName.STATUS, ColumnName.PRIVILEGE, ColumnName.SHARE_ID,
        ColumnName.RECEIVER_NAME, ColumnName.HEAD_PICTURE_LOCAL_PATH, ColumnName.HEAD_PICTURE_URL,
        ColumnName.LAST_UPDATE_PIC_TIME
    };

    private static final String TAG = LogTags.getCloudShareTag("ShareReceiverInfo");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    String mReceiverId;
    String mReceiverAcc;
    int mStatus;
    int mPrivilege;
    String mShareId;
    String mReceiverName;
    String mHeadPictureLocalPath;
    String mHeadPictureUrl;
    long mLastUpdatePicTime;

    public interface ColumnName {
        String RECEIVER_ID = "receiverId";
        String RECEIVER_ACC = "receiverAcc";
        String STATUS = "status";
        String PRIVILEGE = "privilege";
        String SHARE_ID = "shareId";
        String RECEIVER_NAME = "receiverName";
        String HEAD_PICTURE_LOCAL_PATH = "headPictureLocalPath";
        String HEAD_PICTURE_URL = "headPictureUrl";
        String LAST_UPDATE_PIC_TIME = "lastUpdatePicTime";
    }

    /**
     * Copies one cursor row into the fields, so the cursor must already be positioned on a row and
     * carry every column in PROJECTIONS. A null cursor is only logged and leaves all fields at
     * their defaults: null strings and zero numbers.
     */
    public GalleryShareReceiver(Cursor cursor) {
        if (cursor == null) {
            LOG.e("in GalleryShareReceiver : cursor is null");
            return;
        }
        mReceiverId = cursor.getString(cursor.getColumnIndex(ColumnName.RECEIVER_ID));
        mReceiverAcc = cursor.getString(cursor.getColumnIndex(ColumnName.RECEIVER_ACC));
        mStatus = cursor.getInt(cursor.getColumnIndex(ColumnName.STATUS));
        mPrivilege = cursor.getInt(cursor.getColumnIndex(ColumnName.PRIVILEGE));
        mShareId = cursor.getString(cursor.getColumnIndex(ColumnName.SHARE_ID));
        mReceiverName = cursor.getString(cursor.getColumnIndex(ColumnName.RECEIVER_NAME));
        mHeadPictureLocalPath = cursor.getString(cursor
                .getColumnIndex(ColumnName.HEAD_PICTURE_LOCAL_PATH));
        mHeadPictureUrl = cursor.getString(cursor.getColumnIndex(ColumnName.HEAD_PICTURE_URL));
        mLastUpdatePicTime = cursor.getLong(cursor.getColumnIndex(ColumnName.LAST_UPDATE_PIC_TIME));
    }

    /**
     * Builds the full column map for insert and update, one entry per field with null strings
     * included. An update therefore writes every column and can clear ones this object never read.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnName.RECEIVER_ID, mReceiverId);
        values.put(ColumnName.RECEIVER_ACC, mReceiverAcc);
        values.put(ColumnName.STATUS, mStatus);
        values.put(ColumnName.PRIVILEGE, mPrivilege);
        values.put(ColumnName.SHARE_ID, mShareId);
        values.put(ColumnName.RECEIVER_NAME, mReceiverName);
        values.put(ColumnName.HEAD_PICTURE_LOCAL_PATH, mHeadPictureLocalPath);
        values.put(ColumnName.HEAD_PICTURE_URL, mHeadPictureUrl);
        values.put(ColumnName.LAST_UPDATE_PIC_TIME, mLastUpdatePicTime);
        return values;
    }

    static Cursor query(int offset, int limit, String selection, String[] selectionArgs,
            String sortOrder) {
        // Encodes paging as a limit query parameter in the form offset,limit; for example, offset
        // 400 and limit 200 give limit=400,200.
        Uri uri = URI.buildUpon().appendQueryParameter("limit", offset + "," + limit).build();
        return GalleryDatabaseUtils.query(uri, PROJECTIONS, selection, selectionArgs, sortOrder);
    }

    /**
     * Return all matching share receiver info, read page by page.
     */
    public static List<GalleryShareReceiver> query(String selection, String[] selectionArgs,
            String sortOrder) {
        List<GalleryShareReceiver> shareReceiver = new ArrayList<GalleryShareReceiver>();
        Cursor cursor = null;
        boolean isOver = false;
        int i = 0;
        int QUERY_LIMIT = 200;
        try {
            // Pages of 200 rows are fetched with i as the running offset, since i grows by one per
            // row read. With 450 matching rows the pages start at 0, 200 and 400; the last holds
            // 50, fewer than 200, so the loop stops. With exactly 400 rows a third, empty page is
            // needed to end it.
            while (!isOver) {
                cursor = query(i, QUERY_LIMIT, selection, selectionArgs, sortOrder);
                if (cursor != null) {
                    if (cursor.getCount() < QUERY_LIMIT) {
                        isOver = true;
                    }
                    while (cursor.moveToNext()) {
                        shareReceiver.add(new GalleryShareReceiver(cursor));
                        i++;
                    }
                } else {
                    // A null cursor ends the loop and returns whatever rows earlier pages
                    // produced.
                    break;
                }
                // Each page's cursor is closed before the next one is opened.
                Utils.closeSilently(cursor);
            }
        } catch (SQLException e) {
            LOG.e("query gallery share receiver error");
        } catch (Exception e) {
            LOG.e("query gallery share receiver error");
        } finally {
            Utils.closeSilently(cursor);
        }
        return shareReceiver;
    }

    /**
     * insert local ShareReceiver to the localdb;
     */
    public Uri insert() {
        // Inserts one row with every column from getValues and returns the URI that
        // GalleryDatabaseUtils reports for it.
        Uri result = GalleryDatabaseUtils.insert(URI, getValues());
        return result;
    }

    /**
     * batch insert ShareReceiver;
     */
    public static void bulkInsert(List<ShareReceiverData> shareReceiver, boolean needAvatar) {
        // Null or empty input returns before any database or SDK call.
        if (shareReceiver == null || shareReceiver.size() == 0) {
            return;
        }
        List<String> userIdList = new ArrayList<String>(shareReceiver.size());
        List<ContentValues> values = new ArrayList<ContentValues>(shareReceiver.size());
        for (int i = 0, size = shareReceiver.size(); i < size; i++) {
            ShareReceiverData info = shareReceiver.get(i);
            ContentValues value = new ContentValues();
            // Only receiverId, receiverAcc and shareId are written; the other columns are not set
            // by this insert.
            value.put(ColumnName.RECEIVER_ID, info.getReceiverId());
            value.put(ColumnName.RECEIVER_ACC, info.getReceiverAcc());
            value.put(ColumnName.SHARE_ID, info.getShareId());
            // Receiver ids are collected in input order for the avatar request below.
            userIdList.add(info.getReceiverId());
            values.add(value);
        }

        ContentValues[] insertValues = new ContentValues[values.size()];
        values.toArray(insertValues);

        GalleryDatabaseUtils.bulkInsert(URI, insertValues);
        // The avatar request runs only after the insert, and its return code is only logged, so a
        // failure there leaves the inserted rows in place.
        if (needAvatar) {
            int ret = CloudAlbumSdkHelper.getAvatar(userIdList);
            GalleryLog.warning(TAG, "get Avatar ret " + ret);
        }
    }

    /**
     * Update ShareReceiver mapping with the receiverId to the localdb;
     */
    public int update() {
        String selection = ColumnName.RECEIVER_ID + " = ?";
        // Matches rows by this object's receiverId and overwrites all their columns from
        // getValues. Returns the number of changed rows as reported by GalleryDatabaseUtils.
        int result = GalleryDatabaseUtils.update(URI, getValues(), selection,
                new String[] {
                    mReceiverId
                });
        return result;
    }

    /**
     * update with ContentValues
     */
    public static int update(ContentValues values, String selection, String[] selectionArgs) {
        int result = GalleryDatabaseUtils.update(URI, values, selection, selectionArgs);
        return result;
    }

    /**
     * Delete ShareReceiver mapping with the receiverId to the localdb;
     */
    public int delete() {
        String selection = ColumnName.RECEIVER_ID + " = ?";
        // Deletes every row whose receiverId equals this object's and returns the count reported.
        int result = GalleryDatabaseUtils.delete(URI, selection, new String[] {mReceiverId});
        return result;
    }

    public static int delete(ContentResolver resolver, String where, String[] selectionArgs) {
        // A null resolver yields -1, which no row count can equal, without touching the database.
        if (resolver == null) {
            LOG.e("in delete : resolver is null");
            return -1;
        }
        int result = GalleryDatabaseUtils.delete(resolver, URI, where, selectionArgs);
        return result;
    }

    /**
     * Reads the whole table through the paged query with no filter or sort and returns each row's
     * receiverId in the order read. An empty table or a failed query gives an empty list, and
     * duplicate ids are kept.
     */
    public static List<String> getUserId() {
        List<GalleryShareReceiver> shareSenderInfos = query(null, null, null);
        List<String> receiverIds = new ArrayList<String>();
        if (shareSenderInfos != null && shareSenderInfos.size() > 0) {
            for (int i = 0, size = shareSenderInfos.size(); i < size; i++) {
                GalleryShareReceiver shareReceiver = shareSenderInfos.get(i);
                receiverIds.add(shareReceiver.mReceiverId);
            }
        }
        return receiverIds;
    }

    /**
     * Turns each receiver into a map of column name to text, converting status, privilege and
     * lastUpdatePicTime with String.valueOf, then passes the list to
     * PhotoShareDataUtils.getJasonString. Null or empty input gives an empty string without that
     * call.
     */
    public static String getJasonString(List<ShareReceiverData> receiverInfos) {
        if (receiverInfos == null || receiverInfos.size() == 0) {
            return "";
        }
        List<Map<String, String>> shareReceivers = new ArrayList<Map<String, String>>(
                receiverInfos.size());
        for (int i = 0, size = receiverInfos.size(); i < size; i++) {
            ShareReceiverData info = receiverInfos.get(i);
            Map<String, String> values = new HashMap<String, String>();
            values.put(ColumnName.RECEIVER_ID, info.getReceiverId());
            values.put(ColumnName.RECEIVER_ACC, info.getReceiverAcc());
            values.put(ColumnName.STATUS, String.valueOf(info.getStatus()));
            values.put(ColumnName.PRIVILEGE, String.valueOf(info.getPrivilege()));
            values.put(ColumnName.SHARE_ID, info.getShareId());
            values.put(ColumnName.RECEIVER_NAME, info.getReceiverName());
            values.put(ColumnName.HEAD_PICTURE_LOCAL_PATH, info.getHeadPictureLocalPath());
            values.put(ColumnName.HEAD_PICTURE_URL, info.getHeadPictureURL());
            values.put(ColumnName.LAST_UPDATE_PIC_TIME, String.valueOf(info.getLastUpdatePicTime()));

            shareReceivers.add(values);
        }
        return PhotoShareDataUtils.getJasonString(shareReceivers);
    }

    /**
     * Fills receiver names and local head picture paths in the given list from stored rows, then
     * changes and returns that same list. Null or empty input comes back as it is.
     */
    public static List<ShareReceiverData> getShareReceiverDetail(List<ShareReceiverData> senderList) {
        if (senderList == null || senderList.size() == 0) {
            return senderList;
        }
        final String RECEIVER_COLUMN = ColumnName.RECEIVER_ID;
        // Builds "receiverId IN (?,?,...)" with one placeholder per receiver
        StringBuilder selection = new StringBuilder();
        selection.append(RECEIVER_COLUMN);
        selection.append(" IN (");
        List<String> userIdList = new ArrayList<String>(senderList.size());
        for (int i = 0, size = senderList.size(); i < size; i++) {
            ShareReceiverData info = senderList.get(i);
            if (i == 0) {
                selection.append("?");
            } else {
                selection.append(",?");
            }
            userIdList.add(info.getReceiverId());
        }
        selection.append(")");
        // The ids fill the placeholders in input order; for example, three receivers give three
        // args for IN (?,?,?).
        String[] selectionArgs = userIdList.toArray(new String[userIdList.size()]);
        List<GalleryShareReceiver> shareReceivers = query(selection.toString(), selectionArgs, null);
        // For each input entry, the first stored row whose receiverId matches ignoring case is
        // used. Entries with a null id or no matching row are left as they are. The scan is
        // nested, so cost grows with input size times rows returned.
        for (int j = 0, size = senderList.size(); j < size; j++) {
            ShareReceiverData senderInfo = senderList.get(j);
            if (shareReceivers != null && shareReceivers.size() > 0) {
                int size1 = shareReceivers.size();
                for (int k = 0; k < size1; k++) {
                    GalleryShareReceiver shareReceiver = shareReceivers.get(k);
                    if (senderInfo.getReceiverId() != null
                            && senderInfo.getReceiverId().equalsIgnoreCase(shareReceiver.mReceiverId)) {
                        // A stored name replaces the input name only when it is non-empty, while
                        // the local head picture path is copied even when it is null.
                        if (!TextUtils.isEmpty(shareReceiver.mReceiverName)) {
                            senderInfo.setReceiverName(shareReceiver.mReceiverName);
                        }
                        senderInfo.setHeadPictureLocalPath(shareReceiver.mHeadPictureLocalPath);
                        break;
                    }
                }
            }
        }
        return senderList;
    }

    /**
     * Gathers the owner id and every receiver id of the first share info row for shareId and
     * passes them to CloudAlbumSdkHelper.getAvatar. A nonzero return is only logged.
     */
    public static void requestHeadPic(String shareId) {
        List<GalleryShareInfo> giList = GalleryShareInfo.query("shareId=?",
                new String[] {
                    shareId
                }, null);
        // No matching share row means no request is made.
        if (giList.size() == 0) {
            return;
        }
        GalleryShareInfo gi = giList.get(0);
        ShareAlbumData info = CloudDataConverter.getShareInfo(gi.getValues());
        // Nothing is requested when the stored values cannot be converted to a ShareAlbumData.
        if (info != null) {
            List<String> userIds = new ArrayList<String>();
            List<ShareReceiverData> receiverList = info.getReceiverList();
            // The owner id goes first, followed by the receivers in list order.
            userIds.add(info.getOwnerId());
            if (receiverList != null && receiverList.size() > 0) {
                for (ShareReceiverData shareReceiver : receiverList) {
                    userIds.add(shareReceiver.getReceiverId());
                }
            }
            int ret = CloudAlbumSdkHelper.getAvatar(userIds);
            if (ret != 0) {
                GalleryLog.warning(TAG, "get Avatar fail");
            }
        }
    }

}
