/*
 * Reads family-share file rows from share_file_info, either through a ContentResolver or a raw
 * SQLiteDatabase, and turns them into batch groups, per-share cover files and FileData lists. The
 * paging methods append a limit query parameter of the form start,count to a provider URI.
 * getBatchGroup and queryShareFile build the raw SQL statements for grouped and cover queries.
 * Every query leaves out rows whose dirty column is 4. Creator nicknames come from a
 * userId-to-name map that GetFamilyShareNickNameJob fetches from the cloud SDK and hands to the
 * album; getFileInfoGroupListLimit takes such a map from its caller.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.data.album.PhotoShareTimeBucketAlbum;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.GroupMemberInfo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ShareBatchHelper {

    private static final String TAG = LogTags.getCloudTag("ShareBatchHelper");

    /**
     * count(distinct(batchTime)) gives how many different batch times a share has, so two batches
     * with the same batchTime are counted once.
     */
    private static final String[] BATCH_COUNT_PROJECTIONS = new String[] {
            "count(distinct(batchTime))", };

    /**
     * Columns read by getFileInfo: the ones setCommonShareFileInfo needs, plus createTime and
     * videoThumbId.
     */
    private static final String[] QUERY_FILE_IN_BATCH_PROJECTIONS = new String[] {
            "fileId", "fileName", "createTime",
            "shareId", "hash", "size",
            "source", "localThumbPath",
            "localBigThumbPath", "localRealPath",
            "videoThumbId", "fileType",
            "ownerId", "expand",
            "lcdThumbId", "thumbId"};

    /**
     * Newest batch first, then newest file within a batch, so paging with start,count walks the
     * files from the latest batch backwards.
     */
    private static final String QUERY_BATCH_ORDER_BY = "batchId desc, createTime desc";

    /**
     * Serves both as the query parameter name for paging and as the SQL keyword that ends
     * SQL_QUERY_BATCH_BY_SHARE_ID.
     */
    private static final String LIMIT = "limit";

    private static final int INITIAL_CAPACITY = 16;

    /**
     * The cursor names this aggregate column by the same text, which is why getFileInfoMap finds
     * its index through this constant.
     */
    private static final String MAX_COVER_TIME = "MAX(createTime)";

    /**
     * queryShareFile removes shareId from this list and adds a.shareId instead. Both the table and
     * the joined subquery have a shareId column, so an unqualified name would be ambiguous.
     */
    private static final String[] QUERY_COVER_PROJECTIONS = new String[] {
            "fileId", "fileName",
            MAX_COVER_TIME, "shareId",
            "hash", "size", "source",
            "localThumbPath", "localBigThumbPath",
            "localRealPath", "fileType",
            "ownerId", "expand",
            "lcdThumbId", "thumbId"};

    /**
     * Sql for query family share data.
     */
    public static final String SQL_QUERY_BATCH_BY_SHARE_ID =
            "select a.shareId,ownerId,createrId,batchId,batchTime,photoNum,videonum,"
                    + "createrAccount,receiverName "
                    + "from (select shareId,ownerId,createrId,createrAccount,batchId,batchTime,count(1) as photoNum,"
                    + "sum(videotype) as videonum "
                    + "from (SELECT shareId,ownerId,createrId,createrAccount,batchId,batchTime,hash,filename,"
                    + "instr(fileType,4) as videotype "
                    + "from share_file_info"
                    + " where shareId = ? and dirty !=4) "
                    + "group by shareId,ownerId,createrId,createrAccount,batchId,batchTime) a "
                    + "left join share_receiver"
                    + " b on a.createrId = b.receiverId "
                    + "order by batchTime desc "
                    + LIMIT + " ";

    /**
     * Together with STRING_QUESTION_SEGMENT this builds selections such as shareId=? AND dirty!=?,
     * whose placeholders are bound in order from the args array.
     */
    private static final String STRING_AND_SEGMENT = "=? AND ";

    private static final String STRING_QUESTION_SEGMENT = "!=?";

    private ShareBatchHelper() {
    }

    /**
     * Get batch count for a cloud family share.
     *
     * @return batch count.
     */
    public static int getBatchCount(ContentResolver contentResolver, String shareId) {
        // A null resolver or share id gives 0, the same result as a share with no batches.
        if (contentResolver == null || shareId == null) {
            return 0;
        }
        String where = "shareId" + STRING_AND_SEGMENT
                + "dirty" + STRING_QUESTION_SEGMENT;
        String[] args = new String[] {
                shareId, String.valueOf(4)};
        return GalleryDatabaseUtils.queryInt(contentResolver,
                GalleryShareFileInfo.URI, BATCH_COUNT_PROJECTIONS, where, args);
    }

    /**
     * Get photo share batch group data with limit.
     *
     * @param contentResolver content resolver from media provider.
     * @param shareId share id for a family share.
     * @param start start offset.
     * @param count item count.
     * @return a list of batch group data.
     */
    public static List<PhotoShareTimeBucketAlbum.CloudShareGroupData> getFileInfoGroupListLimit(
            ContentResolver contentResolver, String shareId, int start, int count, Map<String,String> nickNameList) {
        // The result is never null: null inputs or a failed query give an empty list, and rows
        // read before an exception are kept.
        List<PhotoShareTimeBucketAlbum.CloudShareGroupData> groupList =
                new ArrayList<PhotoShareTimeBucketAlbum.CloudShareGroupData>(INITIAL_CAPACITY);
        if (contentResolver == null || shareId == null) {
            return groupList;
        }
        Cursor groupCursor = null;
        try {
            Uri.Builder uri = PhotoShareConstants.QUERY_BATCH_GROUP_URI.buildUpon();
            // A value such as 20,10 skips the first 20 groups and returns at most the next 10.
            uri.appendQueryParameter(LIMIT, start + "," + count);
            String where = "shareId=?";
            String[] args = new String[] {shareId};
            // With a null projection and a null sort order, the provider behind
            // QUERY_BATCH_GROUP_URI chooses the columns and their order. getDataFromCursor expects
            // batchTime, photoNum, createrAccount, createrId, receiverName, videonum and batchId.
            groupCursor = contentResolver.query(uri.build(), null, where, args, null);
            if (groupCursor != null) {
                while (groupCursor.moveToNext()) {
                    // nickNameList must be non-null, because getDataFromCursor calls get on it for
                    // every row.
                    groupList.add(getDataFromCursor(groupCursor, nickNameList));
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG, "sqlite exception in getBatchCount");
        } catch (Exception e) {
            GalleryLog.warning(TAG, "exception in getBatchCount");
        } finally {
            Utils.closeSilently(groupCursor);
        }
        return groupList;
    }

    /**
     * Turns one row of the batch-group query into group data; batchTime is used both as the batch
     * creation time and as the date taken.
     */
    private static PhotoShareTimeBucketAlbum.CloudShareGroupData getDataFromCursor(Cursor groupCursor,
            Map<String,String> nickNameList) {
        PhotoShareTimeBucketAlbum.CloudShareGroupData groupData = new PhotoShareTimeBucketAlbum.CloudShareGroupData();
        groupData.batchCreateTime = groupCursor.getLong(groupCursor
                .getColumnIndex("batchTime"));
        groupData.setDateTaken(groupCursor.getLong(groupCursor
                .getColumnIndex("batchTime")));
        groupData.setCount(groupCursor.getInt(groupCursor.getColumnIndex("photoNum")));
        final String createrAccount = groupCursor.getString(groupCursor
                .getColumnIndex("createrAccount"));
        // The creator name is chosen in this order: the SDK nickname keyed by createrId, then the
        // joined receiverName, then the raw createrAccount. For example, with no map entry and an
        // empty receiverName, the account string is shown.
        String createrNickName = nickNameList.get(groupCursor
                .getString(groupCursor.getColumnIndex("createrId")));
        if (TextUtils.isEmpty(createrNickName)) {
            createrNickName = groupCursor.getString(groupCursor
                .getColumnIndex("receiverName"));
        }
        if (!TextUtils.isEmpty(createrNickName)) {
            groupData.createrNickName = createrNickName;
        } else {
            groupData.createrNickName = createrAccount;
        }
        groupData.videoCount = groupCursor.getInt(groupCursor
                .getColumnIndex("videonum"));
        groupData.batch = groupCursor.getInt(groupCursor
                .getColumnIndex("batchId"));
        // A new SimpleDateFormat is made for each row and uses the default time zone, so the day
        // shown depends on the device setting.
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        String date = format.format(new Date(groupData.batchCreateTime));
        // batch id 0 marks history data without a batch
        if (groupData.batch == 0) {
            groupData.setTitle("");
            groupData.setIsCloudHistoryData(true);
        } else {
            // The title puts the same yyyyMMdd day on both sides of the dash, so each batch reads
            // as a one-day range.
            groupData.setTitle(date + "-" + date);
        }
        return groupData;
    }

    /**
     * Keys are userIds as strings, which match the createrId text read in getDataFromCursor. A
     * null member list gives an empty map, and if a userId repeats, its last display name wins.
     */
    private static HashMap<String,String> getFamilyShareNickName(String shareId) {
        HashMap<String,String> nickNameList = new HashMap<String,String>(INITIAL_CAPACITY);
        List<GroupMemberInfo> memberList = CloudAlbumSdkHelper.getGroupMemberInfoList(shareId);
        if (memberList != null) {
            for (GroupMemberInfo info : memberList) {
                nickNameList.put(String.valueOf(info.getUserId()), info.getDisplayName());
            }
        }
        return nickNameList;
    }

    /**
     * Appends limitClause after the trailing limit keyword of SQL_QUERY_BATCH_BY_SHARE_ID, so
     * limitClause must be the limit value itself (e.g. 0,20) and selectionArgs must hold exactly
     * the shareId. For each row whose dirty is not 4, instr(fileType,4) gives the 1-based position
     * of the digit 4 in fileType, or 0 if it is absent. Grouping then counts the files as photoNum
     * and sums those values as videonum. The left join to share_receiver supplies receiverName,
     * and rows come newest batchTime first.
     */
    public static Cursor getBatchGroup(
            SQLiteDatabase database, String[] selectionArgs, String limitClause) {
        return GalleryDatabaseUtils.rawQuery(
            database, SQL_QUERY_BATCH_BY_SHARE_ID + limitClause, selectionArgs);
    }

    /**
     * Get fileinfo list by group and batch id with limit.
     *
     * @param contentResolver content resolver for query media provider.
     * @param shareId share id for a family share.
     * @param albumName album name for a fileinfo.
     * @param batchId batchId for a fileinfo.
     * @param start start offset of fileinfo list.
     * @param count item count.
     * @return a list of fileinfo data.
     */
    public static List<FileData> getFileInfoListByGroupBatchLimit(ContentResolver contentResolver,
            String shareId, String albumName, int batchId, int start, int count) {
        // Limits results to one batch of one share; the three args line up with the selection's
        // three placeholders.
        Uri.Builder uriBuilder = GalleryShareFileInfo.URI.buildUpon();
        uriBuilder.appendQueryParameter(LIMIT, start + "," + count);
        String where = "shareId" + STRING_AND_SEGMENT
                + "batchId" + STRING_AND_SEGMENT
                + "dirty" + STRING_QUESTION_SEGMENT;
        String[] args = new String[] {
                shareId, String.valueOf(batchId), String.valueOf(4)
        };
        return getFileInfo(contentResolver, albumName, uriBuilder.build(), where, args);
    }

    /**
     * Get fileinfo list by group limit.
     *
     * @param contentResolver content resolver for query media provider.
     * @param shareId share id for a family share.
     * @param albumName album name for a fileinfo.
     * @param start start offset of fileinfo list.
     * @param count item count.
     * @return a list of fileinfo data.
     */
    public static List<FileData> getFileInfoListByGroupLimit(ContentResolver contentResolver,
            String shareId, String albumName, int start, int count) {
        Uri.Builder uriBuilder = GalleryShareFileInfo.URI.buildUpon();
        uriBuilder.appendQueryParameter(LIMIT, start + "," + count);
        // Same as the batch variant but without batchId, so paging runs across all batches of the
        // share in QUERY_BATCH_ORDER_BY order.
        String where = "shareId" + STRING_AND_SEGMENT
                + "dirty" + STRING_QUESTION_SEGMENT;
        String[] args = new String[] {
                shareId, String.valueOf(4)
        };
        return getFileInfo(contentResolver, albumName, uriBuilder.build(), where, args);
    }

    /**
     * Get fileinfo list with limit.
     *
     * @param contentResolver content resolver to query fileinfo.
     * @param where where clause to query fileinfo table.
     * @param args where args.
     * @param start start offset.
     * @param count item count.
     * @return a list of file data.
     */
    public static List<FileData> getFileInfoByLimit(ContentResolver contentResolver,
            String where, String[] args, int start, int count) {
        Uri.Builder uriBuilder = GalleryShareFileInfo.URI.buildUpon();
        uriBuilder.appendQueryParameter(LIMIT, start + "," + count);
        // With no album here, every returned item gets an empty album name.
        return getFileInfo(contentResolver, "", uriBuilder.build(), where, args);
    }

    /**
     * Shared reader behind the three paging methods. Null input or a failure gives an empty list,
     * never null, and rows read before an exception are kept. Each row fills the common fields,
     * then createTime, videoThumbId and the given album name.
     */
    public static List<FileData> getFileInfo(ContentResolver contentResolver,
            String albumName, Uri uri, String where, String[] args) {
        List<FileData> infoList = new ArrayList<FileData>(INITIAL_CAPACITY);
        if (contentResolver == null || uri == null) {
            return infoList;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, QUERY_FILE_IN_BATCH_PROJECTIONS, where, args,
                    QUERY_BATCH_ORDER_BY);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FileData data = new FileData();
                    setCommonShareFileInfo(data, cursor);
                    data.setCreateTime(cursor.getLong(cursor.getColumnIndex(
                            "createTime")));
                    data.setVideoThumbId(cursor.getString(cursor.getColumnIndex(
                            "videoThumbId")));
                    data.setAlbumName(albumName);
                    infoList.add(data);
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG, "sqlite exception in getFileInfo");
        } catch (Exception e) {
            GalleryLog.warning(TAG, "exception in getFileInfo");
        } finally {
            Utils.closeSilently(cursor);
        }
        return infoList;
    }

    /**
     * Fills the fields shared by file rows and cover rows. The cursor must carry every column
     * named here, because getColumnIndex returns -1 for a column that is absent.
     */
    private static void setCommonShareFileInfo(FileData data, Cursor cursor) {
        data.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
        data.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        data.setAlbumId(cursor.getString(cursor.getColumnIndex("shareId")));
        data.setHash(cursor.getString(cursor.getColumnIndex("hash")));
        data.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        data.setSource(cursor.getString(cursor.getColumnIndex("source")));
        data.setLocalThumbPath(cursor.getString(cursor.getColumnIndex(
                "localThumbPath")));
        data.setLocalBigThumbPath(cursor.getString(cursor.getColumnIndex(
                "localBigThumbPath")));
        data.setLocalRealPath(cursor.getString(cursor.getColumnIndex(
                "localRealPath")));
        data.setFileType(cursor.getInt(cursor.getColumnIndex(
                "fileType")));
        data.setUserId(cursor.getString(cursor.getColumnIndex("ownerId")));
        data.setExpandString(cursor.getString(cursor.getColumnIndex("expand")));
        data.setLcdFileId(cursor.getString(cursor.getColumnIndex("lcdThumbId")));
        data.setThumbFileId(cursor.getString(cursor.getColumnIndex("thumbId")));
    }

    /**
     * Query latest share file.
     *
     * @param db database.
     * @return share file cursor.
     */
    public static Cursor queryShareFile(SQLiteDatabase db) {
        // The finished SQL selects the cover columns with MAX(createTime) and a.shareId from
        // share_file_info a. It joins the per-share max-batchId subquery b, keeps rows in that
        // latest batch whose dirty is not 4, and groups by a.shareId. In SQLite, the bare columns
        // in such a group come from the row that holds MAX(createTime), so each share gives its
        // newest file from its newest batch.
        StringBuilder sql = new StringBuilder(INITIAL_CAPACITY);
        List<String> projection = new ArrayList<String>(Arrays.asList(QUERY_COVER_PROJECTIONS));
        projection.remove("shareId");
        sql.append(" select ")
                .append(TextUtils.join(",", projection))
                .append(" , a.shareId from share_file_info a left join (select max(batchId) batchId ,shareId"
                        + " from share_file_info where dirty != 4 group by shareId) as b ")
                .append(" where ( a.shareId = b.shareId and a.batchId = b.batchId) and dirty ")
                .append(" != ? ")
                .append(" group by a.shareId");
        return GalleryDatabaseUtils.rawQuery(
                db, sql.toString(), new String[] {String.valueOf(4)});
    }

    /**
     * Get file info map.
     *
     * @param contentResolver content resolver which fileinfo table attached.
     * @return latest file info map.
     */
    public static HashMap<String, FileData> getFileInfoMap(ContentResolver contentResolver, String shareId) {
        // Maps each shareId to that share's cover file; a null resolver or a failed query gives an
        // empty map.
        HashMap<String, FileData> filedatasMap = new HashMap<String, FileData>(INITIAL_CAPACITY);
        if (contentResolver == null) {
            return filedatasMap;
        }
        Cursor cursor = null;
        try {
            Uri uri = PhotoShareConstants.QUERY_SHARE_FILE_URI.buildUpon().build();
            // With a null projection, the provider's columns are used as they come, including the
            // MAX(createTime) column read below.
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FileData data = new FileData();
                    data.setCreateTime(cursor.getLong(cursor.getColumnIndex(MAX_COVER_TIME)));
                    setCommonShareFileInfo(data, cursor);
                    // Keyed by shareId, so if two rows share an id, the later row wins.
                    filedatasMap.put(cursor.getString(cursor.getColumnIndex(
                            "shareId")), data);
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.warning(TAG, "sqlite exception in getFileInfo");
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "exception in getFileInfo" + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return filedatasMap;
    }

    /**
     * Get family share nickName list Job.
     */
    public static class GetFamilyShareNickNameJob extends BaseJob<Optional<Void>> {

        /**
         * The album that receives the fetched map. It may be null, in which case the fetch still
         * runs and its result is dropped.
         */
        private PhotoShareAlbum mShareAlbum;

        private String mShareId;

        public GetFamilyShareNickNameJob(PhotoShareAlbum shareAlbum,String shareId) {
            mShareAlbum = shareAlbum;
            mShareId = shareId;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jobContext) {
            // The cloud SDK member lookup runs on the pool thread that executes this job.
            HashMap<String,String> nickNameList = getFamilyShareNickName(mShareId);
            if (mShareAlbum != null) {
                mShareAlbum.updateNickNameList(nickNameList);
            }
            // The job returns no value; its only effect is the album update above.
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "Get FamilyShare NickName Job";
        }
    }

}
