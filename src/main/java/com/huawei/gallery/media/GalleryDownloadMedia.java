/*
 * Represents one row of the downloadfileinfo table, which lists media to be downloaded from a
 * cloud album or from an HDC source. An object can be built from a cloud FileData, from an
 * HdcFileData or from the current row of a Cursor. getValues turns the fields into ContentValues
 * for insert. getFileData and getHdcFileData turn them back into SDK objects and cache the result.
 * The static query helpers read the table in pages of 200 rows. The instance update and delete
 * methods find their row by uniqueId, or by hash plus share id when uniqueId is empty.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumIdUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkUtils;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@SuppressWarnings("PMD")
public class GalleryDownloadMedia extends FileData implements DataBaseConstant {
    /**
     * Values of the data_source column; isFromCloud and isFromHdc compare mDataSource against
     * these two.
     */
    public static final int DATA_SOURCE_CLOUD = 0;
    public static final int DATA_SOURCE_HDC = 1;
    public static final String TABLE = "downloadfileinfo";
    /**
     * MergedMedia.URI with the table name added as a path segment; every insert, query, update,
     * delete and count here targets it.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    /**
     * EMPTY and EQUAL build selections such as "uniqueId =?" in update and delete; toString also
     * uses EQUAL.
     */
    private static final String EMPTY = " ";
    private static final String EQUAL = "=";
    /**
     * Columns read by the paged query. VIDEO_THUMB_ID is written by getValues but is not listed
     * here, so an object built from this projection keeps videoThumbId at its default.
     */
    private static final String[] PROJECTIONS = new String[]{
            ColumnName.ADD_TIME,
            ColumnName.ALBUM_ID,
            ColumnName.CREATE_TIME,
            ColumnName.EXPAND,
            ColumnName.FILE_ID,
            ColumnName.FILE_NAME,
            ColumnName.FILE_STATUS,
            ColumnName.FILE_TYPE,
            ColumnName.FINISH_TIME,
            ColumnName.HASH,
            ColumnName.LOCAL_BIGTHUMB_PATH,
            ColumnName.LOCAL_REAL_PATH,
            ColumnName.LOCAL_THUMB_PATH,
            ColumnName.PATH,
            ColumnName.PRIORITY,
            ColumnName.SHARE_ID,
            ColumnName.USER_ID,
            ColumnName.SIZE,
            ColumnName.SOURCE,
            ColumnName.UNIQUE_ID,
            ColumnName.FORCE_DOWNLOAD,
            ColumnName.ERR_CODE,
            ColumnName.PROGRESS,
            ColumnName.DATA_SOURCE
    };
    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getCloudDownloadListTag("GalleryDownloadMedia"));
    /**
     * Stored as the foredownload column; set through setForceDownload.
     */
    int mForceDownload;
    /**
     * Holds the album id of shared-album items whose uniqueId is empty; it replaces uniqueId as
     * part of the row key in update and delete.
     */
    String mShareId;
    long mFinishTime;
    int mErrCode;
    /**
     * Zero means not yet known; getProgress then asks DownloadProgress and keeps the answer.
     */
    int mProgress = 0;
    int mDataSource = DATA_SOURCE_CLOUD;
    int mFileStatus;
    /**
     * Caches built by getFileData and getHdcFileData; once built, they do not follow later field
     * changes.
     */
    FileData mFileData;
    HdcFileData mHdcFileData;
    int mPriority;

    /**
     * Returns with all defaults when fileData is null, so callers get an empty object rather than
     * an exception.
     */
    public GalleryDownloadMedia(FileData fileData) {
        if (fileData == null) {
            return;
        }
        this.uniqueId = fileData.getUniqueId();
        this.fileId = fileData.getFileId();
        this.fileName = fileData.getFileName();
        this.createTime = fileData.getCreateTime();
        // Without a uniqueId, the album id goes into mShareId and albumId stays unset; getValues
        // then writes a null albumid and a non-empty shareid.
        if (TextUtils.isEmpty(uniqueId)) { //如果是相册共同分享 uniqueId为空 并且shareId和albumId相同
            this.mShareId = fileData.getAlbumId();
        } else {
            this.albumId = fileData.getAlbumId();
        }
        this.userId = fileData.getUserId();
        this.hash = fileData.getHash();
        this.size = fileData.getSize();
        this.source = fileData.getSource();
        this.localThumbPath = fileData.getLocalThumbPath();
        this.localBigThumbPath = fileData.getLocalBigThumbPath();
        this.videoThumbId = fileData.getVideoThumbId();
        this.fileType = fileData.getFileType();
        this.expandString = fileData.getExpandString();
        // addTime is the moment this object is created, not a time taken from the source.
        this.addTime = System.currentTimeMillis();
        this.mPriority = 2;
        // A FileDownloadStatus already carries its status, finish time and paths, so they are
        // copied as they are. Any other FileData starts with status 3 and finish time 0, and its
        // paths are derived if either one is missing.
        if (fileData instanceof FileDownloadStatus) {
            FileDownloadStatus fileDownloadStatus = (FileDownloadStatus) fileData;
            this.mFileStatus = fileDownloadStatus.getFileStatus();
            this.mFinishTime = fileDownloadStatus.getFinishTime();
            this.localRealPath = fileData.getLocalRealPath();
            if (!TextUtils.isEmpty(fileData.getLpath())) {
                this.lpath = fileData.getLpath();
            }
        } else {
            this.mFileStatus = 3;
            this.mFinishTime = 0;
            if (!TextUtils.isEmpty(fileData.getLocalRealPath())) {
                this.localRealPath = fileData.getLocalRealPath();
            }
            if (!TextUtils.isEmpty(fileData.getLpath())) {
                this.lpath = fileData.getLpath();
            }
            // computeRealPath runs when either path is empty. It overwrites localRealPath, but it
            // changes lpath only if lpath is still empty or "/".
            if (TextUtils.isEmpty(this.localRealPath) || TextUtils.isEmpty(this.lpath)) {
                computeRealPath(fileData);
            }
        }
    }

    /**
     * Returns with defaults when hdcFileData is null. albumId, userId, createTime and source are
     * never set on this path.
     */
    public GalleryDownloadMedia(HdcFileData hdcFileData) {
        if (hdcFileData == null) {
            return;
        }
        this.hash = "";
        this.fileName = hdcFileData.getDisplayName();
        this.uniqueId = String.valueOf(hdcFileData.getUniqueId());
        this.fileId = hdcFileData.getFileId();
        this.size = hdcFileData.getSize();
        this.localThumbPath = hdcFileData.getLocalThumbPath();
        this.localBigThumbPath = hdcFileData.getLocalBigThumbPath();
        // Media type 3 becomes file type 4; every other value becomes 1.
        this.fileType = transferMediaTypeToFileType(hdcFileData.getMediaType());
        this.addTime = System.currentTimeMillis();
        this.mPriority = 2;
        this.mFileStatus = 3;
        this.mFinishTime = 0;
        // Marking the item as HDC makes isFromHdc true and isFromCloud false.
        this.mDataSource = DATA_SOURCE_HDC;
        if (!TextUtils.isEmpty(hdcFileData.getLocalOriginalPath())) {
            this.localRealPath = hdcFileData.getLocalOriginalPath();
        }
        if (!TextUtils.isEmpty(hdcFileData.getRelativePath())) {
            this.lpath = hdcFileData.getRelativePath();
        }
    }

    /**
     * Reads only the row the cursor is on, so the caller must position it first. Columns are
     * matched by name, so any projection order works and unknown columns are skipped. The cursor
     * is not closed here.
     */
    public GalleryDownloadMedia(Cursor cursor) {
        if (cursor == null) {
            LOG.e("Cursor is null.");
            return;
        }

        for (int index = 0; index < cursor.getColumnCount(); index++) {
            String columnName = cursor.getColumnName(index);
            switch (columnName) {
                case ColumnName.ADD_TIME:
                    this.addTime = cursor.getLong(index);
                    break;
                case ColumnName.ALBUM_ID:
                    this.albumId = cursor.getString(index);
                    break;
                case ColumnName.CREATE_TIME:
                    this.createTime = cursor.getLong(index);
                    break;
                case ColumnName.EXPAND:
                    this.expandString = cursor.getString(index);
                    break;
                case ColumnName.FILE_ID:
                    this.fileId = cursor.getString(index);
                    break;
                case ColumnName.FILE_NAME:
                    this.fileName = cursor.getString(index);
                    break;
                case ColumnName.FILE_STATUS:
                    this.mFileStatus = cursor.getInt(index);
                    break;
                case ColumnName.FILE_TYPE:
                    this.fileType = cursor.getInt(index);
                    break;
                case ColumnName.FINISH_TIME:
                    this.mFinishTime = cursor.getLong(index);
                    break;
                case ColumnName.HASH:
                    this.hash = cursor.getString(index);
                    break;
                default:
                    matchOthers(columnName, cursor, index);
                    break;
            }
        }
    }

    /**
     * Second half of the column switch, called from the Cursor constructor's default branch.
     */
    private void matchOthers(String columnName, Cursor cursor, int index) {
        switch (columnName) {
            case ColumnName.ERR_CODE:
                this.mErrCode = cursor.getInt(index);
                break;
            case ColumnName.DATA_SOURCE:
                this.mDataSource = cursor.getInt(index);
                break;
            case ColumnName.PRIORITY:
                this.mPriority = cursor.getInt(index);
                break;
            case ColumnName.PROGRESS:
                this.mProgress = cursor.getInt(index);
                break;
            case ColumnName.SOURCE:
                this.source = cursor.getString(index);
                break;
            case ColumnName.USER_ID:
                this.userId = cursor.getString(index);
                break;
            case ColumnName.UNIQUE_ID:
                this.uniqueId = cursor.getString(index);
                break;
            case ColumnName.SIZE:
                this.size = cursor.getLong(index);
                break;
            case ColumnName.PATH:
                this.lpath = cursor.getString(index);
                break;
            case ColumnName.FORCE_DOWNLOAD:
                this.mForceDownload = cursor.getInt(index);
                break;
            case ColumnName.LOCAL_BIGTHUMB_PATH:
                this.localBigThumbPath = cursor.getString(index);
                break;
            case ColumnName.LOCAL_REAL_PATH:
                this.localRealPath = cursor.getString(index);
                break;
            case ColumnName.LOCAL_THUMB_PATH:
                this.localThumbPath = cursor.getString(index);
                break;
            // A non-empty shareid overwrites albumId. In PROJECTIONS, albumid comes before
            // shareid, so the share id wins. With albumid "A" and shareid "S", albumId ends as
            // "S".
            case ColumnName.SHARE_ID:
                this.mShareId = cursor.getString(index);
                if (!TextUtils.isEmpty(this.mShareId)) {
                    albumId = mShareId;
                }
                break;
            default:
                break;
        }
    }

    /**
     * progress and errcode are not written, so a fresh insert leaves them to the table's defaults.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnName.UNIQUE_ID, this.uniqueId);
        values.put(ColumnName.FILE_ID, this.fileId);
        values.put(ColumnName.FILE_NAME, this.fileName);
        values.put(ColumnName.CREATE_TIME, this.createTime);
        values.put(ColumnName.ALBUM_ID, this.albumId);
        // shareid is included only when non-empty. An insert leaves it unset otherwise, and an
        // update through these values leaves it unchanged.
        if (!TextUtils.isEmpty(this.mShareId)) {
            values.put(ColumnName.SHARE_ID, this.mShareId);
        }
        values.put(ColumnName.USER_ID, this.userId);
        values.put(ColumnName.HASH, this.hash);
        values.put(ColumnName.SIZE, this.size);
        values.put(ColumnName.SOURCE, this.source);
        values.put(ColumnName.LOCAL_THUMB_PATH, this.localThumbPath);
        values.put(ColumnName.LOCAL_BIGTHUMB_PATH, this.localBigThumbPath);
        values.put(ColumnName.LOCAL_REAL_PATH, this.localRealPath);
        values.put(ColumnName.VIDEO_THUMB_ID, this.videoThumbId);
        values.put(ColumnName.FILE_TYPE, this.fileType);
        values.put(ColumnName.EXPAND, this.expandString);
        values.put(ColumnName.ADD_TIME, this.addTime);
        values.put(ColumnName.FINISH_TIME, this.mFinishTime);
        values.put(ColumnName.FILE_STATUS, this.mFileStatus);
        values.put(ColumnName.PATH, this.lpath);
        values.put(ColumnName.PRIORITY, this.mPriority);
        values.put(ColumnName.FORCE_DOWNLOAD, this.mForceDownload);
        values.put(ColumnName.DATA_SOURCE, this.mDataSource);
        return values;
    }

    /**
     * Returns a copy so callers cannot change the shared array used by every paged query.
     */
    public static String[] copyProjection() {
        return PROJECTIONS.clone();
    }

    /**
     * Builds localRealPath as download root + relative directory + "/" + fileName. It returns
     * without changes when fileData or the inner storage is null, or when the album id or the file
     * name is empty.
     */
    private void computeRealPath(FileData fileData) {
        String realPath;
        String downloadPath;
        String relativePath;
        GalleryStorageManager storageManager = GalleryStorageManager.getInstance();
        GalleryStorage galleryStorage = storageManager.getInnerGalleryStorage();
        if ((fileData == null) || (galleryStorage == null)) {
            LOG.e("empty fileData while update downloadPath or galleryStorage is null");
            return;
        }
        String albumId = fileData.getAlbumId();
        if (TextUtils.isEmpty(albumId)) {
            return;
        }
        if (TextUtils.isEmpty(this.fileName)) {
            return;
        }
        String storagePoint = galleryStorage.getPath();
        ArrayList<GalleryStorage> allGalleryStorage = storageManager.getOuterGalleryStorageListMountedOnCurrentUser();
        // Album ids starting with "default-album-" take their relative directory from
        // CloudAlbumIdUtils.getLPath. Every other album goes under /PhotoShareDownload/<album
        // name>, as the comment below states.
        if (albumId.startsWith("default-album-")) {
            relativePath = CloudAlbumIdUtils.getLPath(albumId);
            // The root comes from getDownloadRootPath, given the file size, the inner storage path
            // and the outer storages mounted for the current user.
            downloadPath = CloudAlbumSdkUtils.getDownloadRootPath(
                fileData.getSize(), storagePoint, allGalleryStorage);
            realPath = downloadPath.concat(relativePath).concat("/").concat(this.fileName);
        } else {
            // 实现共享相册下载文件存放到：内部存储（外部存储）/PhotoShareDownload /相册名
            relativePath = "/PhotoShareDownload".concat("/");
            if (!TextUtils.isEmpty(fileData.getAlbumName())) {
                relativePath = relativePath.concat(fileData.getAlbumName());
            }
            downloadPath = CloudAlbumSdkUtils.getDownloadRootPath(
                fileData.getSize(), storagePoint, allGalleryStorage);
            // With root R, album name "Trip" and fileName "a.jpg", realPath is
            // R/PhotoShareDownload/Trip/a.jpg and the relative path is /PhotoShareDownload/Trip.
            realPath = downloadPath.concat(relativePath).concat("/").concat(this.fileName);
        }
        if (TextUtils.isEmpty(this.lpath) || TextUtils.equals("/", this.lpath)) {
            this.lpath = relativePath;
        }
        this.localRealPath = realPath;
    }

    /**
     * Asks the paged query for at most one row. Returns empty when nothing matches.
     */
    public static Optional<GalleryDownloadMedia> query(String selection,
                                                       String[] selectionArgs) {
        //只取一个，order不重要
        List<GalleryDownloadMedia> downloadMediaList = query(selection, selectionArgs, null, 1);
        if (downloadMediaList.size() <= 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(downloadMediaList.get(0));
    }

    /**
     * 分页查询数据库，每次最多查询200行
     * 可单独使用
     * @param maxQueryNum 最多查询出数据的条数
     */
    public static List<GalleryDownloadMedia> query(String selection, String[] selectionArgs,
                                                   String sortOrder, long maxQueryNum) {
        int startIndex = 0;
        int eachQueryNum = 200; // 每次查询支持最大数
        int resultCount = 0;
        List<GalleryDownloadMedia> downloadMedias = new ArrayList<>();

        boolean lastQuery = false;
        // A non-positive maximum returns an empty list without touching the database.
        if (maxQueryNum <= 0) {
            LOG.e("query media count <= 0");
            return downloadMedias;
        }

        while (!lastQuery) {
            Cursor dbCursor = null;
            try {
                //每次查询支持limit条
                String limit = startIndex + ","+ eachQueryNum;
                Uri uri = URI.buildUpon().appendQueryParameter("limit", limit).build();
                dbCursor = query(uri, PROJECTIONS, selection, selectionArgs, sortOrder);
                if (dbCursor != null) {
                    // A page shorter than 200 ends the loop, but its rows are still added first.
                    if (dbCursor.getCount() < eachQueryNum)  {
                        lastQuery = true;  // 已经查询到最后
                    }
                    while (dbCursor.moveToNext()) {
                        downloadMedias.add(new GalleryDownloadMedia(dbCursor));
                        startIndex++;
                    }
                    //如果已经够了最大查询数，则不再查
                    if (downloadMedias.size() >= maxQueryNum) {
                        // A null cursor or any exception also ends the loop, keeping the rows
                        // already collected.
                        break;
                    }
                } else {
                    break;
                }
            } catch (IndexOutOfBoundsException ex) {
                LOG.d("query GalleryDownloadMedia error IndexOutOfBoundsException");
                break;
            } catch (Exception e) {
                LOG.e("query GalleryDownloadMedia error");
                break;
            } finally {
                // Each page's cursor is closed before the next page is requested.
                Utils.closeSilently(dbCursor);
            }
        }
        // subList returns a view that is backed by the larger list, not a separate copy.
        if (downloadMedias.size() > maxQueryNum) {
            resultCount = (int) maxQueryNum;
            //截取最大查询数
            downloadMedias = downloadMedias.subList(0, resultCount);
        }
        return downloadMedias;
    }

    /**
     * Returns the raw cursor; the caller must close it.
     */
    public static Cursor query(Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return GalleryDatabaseUtils.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Inserts the fields as given by getValues.
     */
    public Uri insert() {
        ContentValues values = getValues();
        return GalleryDatabaseUtils.insert(URI, values);
    }

    /**
     * An empty selection returns 0 and never reaches the database, so this method cannot update
     * every row.
     */
    public static int update(ContentValues values, String selection, String[] selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            LOG.e("selection is null.");
            return 0;
        }
        return GalleryDatabaseUtils.update(URI, values, selection, selectionArgs);
    }

    /**
     * The row key is uniqueId when present, otherwise hash plus shareid. For example, empty
     * uniqueId, hash h and share id s give "hash =? and shareid =? " bound to {h, s}.
     */
    public int update(ContentValues values) {
        if (!TextUtils.isEmpty(this.uniqueId)) {
            return GalleryDatabaseUtils.update(URI, values,
                    ColumnName.UNIQUE_ID + EMPTY + EQUAL + "?", new String[]{this.uniqueId});
        } else {
            return GalleryDatabaseUtils.update(URI, values,
                    ColumnName.HASH + EMPTY + EQUAL + "? and "
                            + ColumnName.SHARE_ID + EMPTY + EQUAL + "? ",
                    new String[]{this.hash, this.mShareId});
        }
    }

    /**
     * Uses the same key rule as the instance update.
     */
    public int delete() {
        if (!TextUtils.isEmpty(this.uniqueId)) {
            return GalleryDatabaseUtils.delete(URI,
                    ColumnName.UNIQUE_ID + EMPTY + EQUAL + "?", new String[]{this.uniqueId});
        } else {
            return GalleryDatabaseUtils.delete(URI,
                    ColumnName.HASH + EMPTY + EQUAL + "? and "
                            + ColumnName.SHARE_ID + EMPTY + EQUAL + "? ",
                    new String[]{this.hash, this.mShareId});
        }
    }

    /**
     * An empty selection returns 0 without deleting anything.
     */
    public static int delete(String selection, String[] selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return 0;
        }
        return GalleryDatabaseUtils.delete(URI, selection, selectionArgs);
    }

    /**
     * Counts with the context from GalleryUtils; a null context gives 0.
     */
    public static int getMediaCount(String selection) {
        return getMediaCount(GalleryUtils.getContext(), selection);
    }

    public static int getMediaCount(Context context, String selection) {
        if (context == null) {
            LOG.d("query media count fail.");
            return 0;
        }
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), URI, selection, null);
    }

    /**
     * Built once and then reused. The album id is the share id when one exists, otherwise albumId.
     */
    public FileData getFileData() {
        if (mFileData != null) {
            return mFileData;
        }
        mFileData = new FileData();
        mFileData.setFileId(fileId);
        mFileData.setFileName(fileName);
        mFileData.setCreateTime(createTime);
        mFileData.setAlbumId(!TextUtils.isEmpty(mShareId) ? mShareId : albumId);
        mFileData.setHash(hash);
        mFileData.setSize(size);
        mFileData.setSource(source);
        mFileData.setLocalThumbPath(localThumbPath);
        mFileData.setLocalBigThumbPath(localBigThumbPath);
        mFileData.setLocalRealPath(localRealPath);
        mFileData.setVideoThumbId(videoThumbId);
        mFileData.setFileType(fileType);
        mFileData.setExpandString(expandString);
        mFileData.setAddTime(addTime);
        mFileData.setLpath(lpath);
        mFileData.setLocalRealPath(localRealPath);
        mFileData.setUniqueId(uniqueId);
        mFileData.setUserId(userId);
        return mFileData;
    }

    /**
     * Built once and then reused. uniqueId is parsed as a long, with 0L as the fallback.
     */
    public HdcFileData getHdcFileData() {
        if (mHdcFileData != null) {
            return mHdcFileData;
        }
        mHdcFileData = new HdcFileData();
        mHdcFileData.setFileId(fileId);
        mHdcFileData.setDisplayName(fileName);
        mHdcFileData.setSize(size);
        mHdcFileData.setLocalThumbPath(localThumbPath);
        mHdcFileData.setLocalBigThumbPath(localBigThumbPath);
        mHdcFileData.setLocalOriginalPath(localRealPath);
        mHdcFileData.setMediaType(fileType);
        mHdcFileData.setDateAdded(addTime);
        mHdcFileData.setRelativePath(lpath);
        mHdcFileData.setLocalOriginalPath(localRealPath);
        mHdcFileData.setUniqueId(Utils.parseLongSafely(uniqueId, 0L));
        return mHdcFileData;
    }

    public String getShareId() {
        return mShareId;
    }

    public int getFileStatus() {
        return mFileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.mFileStatus = fileStatus;
    }

    public long getFinishTime() {
        return mFinishTime;
    }

    public void setForceDownload(int forceDownload) {
        this.mForceDownload = forceDownload;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public int getDataSource() {
        return mDataSource;
    }

    public void setDataSource(int dataSource) {
        this.mDataSource = dataSource;
    }

    /**
     * A stored progress of 0 causes a lookup on every call. Items without a uniqueId are looked up
     * by fileId as shared media; all other items by uniqueId.
     */
    public int getProgress() {
        if (mProgress == 0) {
            if (TextUtils.isEmpty(uniqueId)) {
                mProgress = DownloadProgress.getInstance().getProgressShareMedia(fileId);
            } else {
                mProgress = DownloadProgress.getInstance().getProgressMedia(uniqueId);
            }
        }
        return mProgress;
    }

    @Override
    public String toString() {
        return ColumnName.UNIQUE_ID + EQUAL + uniqueId
                + " " + ColumnName.SOURCE + EQUAL + source
                + " " + ColumnName.HASH + EQUAL + hash
                + " " + ColumnName.PRIORITY + EQUAL + mPriority
                + " " + ColumnName.FILE_STATUS + EQUAL + mFileStatus
                + " " + ColumnName.FORCE_DOWNLOAD + EQUAL + mForceDownload
                + " " + ColumnName.ERR_CODE + EQUAL + mErrCode;
    }

    /**
     * Requires either a uniqueId or a share id, and the cloud data source.
     */
    public boolean isFromCloud() {
        return ((!TextUtils.isEmpty(uniqueId) || !TextUtils.isEmpty(mShareId))
                && mDataSource == DATA_SOURCE_CLOUD);
    }

    /**
     * Requires a uniqueId and the HDC data source.
     */
    public boolean isFromHdc() {
        return (!TextUtils.isEmpty(uniqueId) && mDataSource == DATA_SOURCE_HDC);
    }

    /**
     * Used only by the HdcFileData constructor.
     */
    private int transferMediaTypeToFileType(int type) {
        return type == 3 ? 4 : 1;
    }

    /**
     * Column names of the downloadfileinfo table. Interface fields are implicitly public static
     * final, so callers use them as constants.
     */
    public interface ColumnName {
        String ALBUM_ID = "albumid";
        String UNIQUE_ID = "uniqueId";
        String SHARE_ID = "shareid";
        String USER_ID = "userid";
        String FILE_ID = "fileid";
        String FILE_NAME = "filename";
        String HASH = "hash";
        String SIZE = "size";
        String PATH = "lpath";
        String LOCAL_THUMB_PATH = "localthumbpath";
        String LOCAL_BIGTHUMB_PATH = "localbigthumbpath";
        String LOCAL_REAL_PATH = "localrealpath";
        String VIDEO_THUMB_ID = "videothumbid";
        String SOURCE = "source";
        String CREATE_TIME = "createtime";
        String FILE_TYPE = "filetype";
        String EXPAND = "expand";
        String FILE_STATUS = "filestatus";
        String ADD_TIME = "addtime";
        String FINISH_TIME = "finishtime";
        String PRIORITY = "priority";
        String FORCE_DOWNLOAD = "foredownload";
        String ERR_CODE = "errcode";
        String PROGRESS = "progress";
        String DATA_SOURCE = "data_source";

        String getDownloadMediaName();
    }
}
