/*
 * Converts gallery database rows, held as ContentValues or wrapped in gallery record objects, into
 * the cloud SDK's value objects, and turns an uploaded FileData back into ContentValues. Each
 * public static method builds a fresh object, or fills a caller's FileData. A null input logs an
 * error and yields an empty object instead of throwing. Both getFileInfo(ContentValues) overloads
 * delegate to updateFileInfo. That method sets the core fields unconditionally, then the optional
 * ones only when their keys exist, then the remaining local fields. Apart from the logger, no
 * state is shared between calls.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.CloudAlbumVersion;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.android.hicloud.album.service.vo.SmartTagData;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryShareReceiver;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDataConverter {
    private static final int CLOUD_ONLY_ID = -1;
    private static final String TAG = LogTags.getCloudTag("CloudDataConverter");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Private so the class is used only through its static methods.
     */
    private CloudDataConverter() {
    }

    /**
     * Copies album columns one to one, except four display fields that are packed into the album's
     * expand string instead.
     */
    public static GeneralAlbumData getAlbumInfo(ContentValues contentValues) {
        GeneralAlbumData generalAlbumData = new GeneralAlbumData();
        if (contentValues == null) {
            LOG.e("in getAlbumInfo : values is null");
            return generalAlbumData;
        }
        generalAlbumData.setAlbumId(contentValues.getAsString("albumId"));
        generalAlbumData.setAlbumName(contentValues.getAsString("albumName"));
        generalAlbumData.setCreateTime(contentValues.getAsLong("createTime"));
        generalAlbumData.setPhotoNum(contentValues.getAsInteger("photoNum"));
        generalAlbumData.setLpath(contentValues.getAsString("lPath"));
        generalAlbumData.setSource(contentValues.getAsString("source"));
        generalAlbumData.setSize(contentValues.getAsLong("totalSize"));
        generalAlbumData.setGarbage(contentValues.getAsInteger("garbage"));
        generalAlbumData.setTimeStamp(contentValues.getAsLong("timeStamp"));
        // Unlike the fields above, these four are unboxed to int, so the values must contain each
        // of them as an integer.
        int hide = contentValues.getAsInteger("hide").intValue();
        int emptyShow = contentValues.getAsInteger("emptyShow").intValue();
        int sortIndex = contentValues.getAsInteger("sortIndex").intValue();
        int sideStatus = contentValues.getAsInteger("sideStatus").intValue();
        // A separate ContentValues holding only these four keys means the expand string is built
        // from them alone, not from the whole album row.
        ContentValues values = new ContentValues();
        values.put("hide", Integer.valueOf(hide));
        values.put("emptyShow", Integer.valueOf(emptyShow));
        values.put("sortIndex", Integer.valueOf(sortIndex));
        values.put("sideStatus", Integer.valueOf(sideStatus));
        generalAlbumData.setExpandString(GalleryAlbum.getExpandString(values));
        return generalAlbumData;
    }

    /**
     * A missing version string becomes an empty string, while a missing latestVersion stays null
     * on the result.
     */
    public static CloudAlbumVersion getCloudAlbumVersion(ContentValues values) {
        if (values == null) {
            LOG.e("in getCloudAlbumVersion : values is null");
            return new CloudAlbumVersion();
        }
        String albumListVersion = values.getAsString("albumListVersion");
        if (albumListVersion == null) {
            albumListVersion = "";
        }
        String albumListVer = albumListVersion;
        String albumVersion = values.getAsString("albumVersion");
        if (albumVersion == null) {
            albumVersion = "";
        }
        String albumVer = albumVersion;
        String cleanVer = values.getAsString("clearVersion");
        if (cleanVer == null) {
            cleanVer = "";
        }
        Long latestVersion = values.getAsLong("latestVersion");
        CloudAlbumVersion cloudAlbumVersion = new CloudAlbumVersion();
        cloudAlbumVersion.setAlbumListVersion(albumListVer);
        cloudAlbumVersion.setAlbumVersion(albumVer);
        cloudAlbumVersion.setLatestVersion(latestVersion);
        cloudAlbumVersion.setClearVersion(cleanVer);
        return cloudAlbumVersion;
    }

    /**
     * Starts from a blank FileData, so any field the values lack stays unset.
     */
    public static FileData getFileInfo(ContentValues values) {
        return updateFileInfo(new FileData(), values);
    }

    /**
     * Fills the given FileData in place and returns that same instance.
     */
    public static FileData getFileInfo(FileData fileData, ContentValues values) {
        return updateFileInfo(fileData, values);
    }

    /**
     * Reads the share-file columns, whose names differ from media rows ("fileName", "size",
     * "ownerId"). The share id doubles as the album id.
     */
    public static FileData getFileInfo(GalleryShareFileInfo shareFileInfo) {
        FileData info = new FileData();
        if (shareFileInfo == null) {
            LOG.e("in getFileInfo : shareFileInfo is null");
            return info;
        }
        ContentValues values = shareFileInfo.getValues();
        info.setFileId(values.getAsString("fileId"));
        info.setFileName(values.getAsString("fileName"));
        info.setCreateTime(values.getAsLong("createTime"));
        String shareId = values.getAsString("shareId");
        info.setAlbumId(shareId);
        info.setHash(values.getAsString("hash"));
        info.setSize(values.getAsLong("size"));
        info.setSource(values.getAsString("source"));
        info.setLocalThumbPath(values.getAsString("localThumbPath"));
        info.setLocalBigThumbPath(values.getAsString("localBigThumbPath"));
        info.setLocalRealPath(values.getAsString("localRealPath"));
        info.setVideoThumbId(values.getAsString("videoThumbId"));
        info.setFileType(values.getAsInteger("fileType"));
        info.setExpandString(values.getAsString("expand"));
        info.setUserId(values.getAsString("ownerId"));
        info.setResource(values.getAsString("resource"));
        info.setThumbFileId(values.getAsString("thumbId"));
        info.setLcdFileId(values.getAsString("lcdThumbId"));
        // The album name comes from the first share record with the same share id. If none is
        // found, the name stays unset and the DFX print is skipped.
        List<GalleryShareInfo> list = GalleryShareInfo.query("shareId=?", new String[]{shareId}, null);
        if (list.isEmpty()) {
            LOG.e("FileData(GalleryShareFileInfo) Can't get albumName.");
        } else {
            info.setAlbumName(list.get(0).getValues().getAsString("shareName"));
            LOG.printDFXLog(PrintInfoUtils.getPrintInfo(info));
        }
        return info;
    }

    /**
     * A null FileData returns a new empty one and ignores the values. A null values returns the
     * FileData unchanged. Otherwise the given object is mutated and returned.
     */
    public static FileData updateFileInfo(FileData fileData, ContentValues values) {
        FileData info = fileData;
        if (info == null) {
            LOG.e("in updateFileInfo : info is null");
            return new FileData();
        }
        ContentValues contentValues = values;
        if (contentValues == null) {
            LOG.e("in updateFileInfo : values is null");
            return info;
        }
        // These core fields are always overwritten, so a key absent from the values writes null
        // over any earlier value.
        initInfoBasedOnValues(info, contentValues);
        // From here on, keys are checked first, so fields without a matching key keep whatever the
        // FileData already held.
        if (contentValues.containsKey("fileType")) {
            info.setFileType(contentValues.getAsInteger("fileType"));
        }
        if (contentValues.containsKey("recycledTime")) {
            info.setRecycletime(contentValues.getAsLong("recycledTime"));
        }
        if (contentValues.containsKey("is_hw_favorite")) {
            boolean isFavorite = true;
            // Only the exact value 1 counts as favorite; 0 or 2 both give false.
            if (contentValues.getAsInteger("is_hw_favorite").intValue() != 1) {
                isFavorite = false;
            }
            info.setFavorite(isFavorite);
        }
        // -1 marks "no local media row". For example, local_media_id = 42 makes the path come from
        // "_data" even when "sourcePath" is present.
        int mediaId = contentValues.containsKey("local_media_id") ? contentValues.getAsInteger("local_media_id").intValue() : -1;
        String sourcePath = "";
        if (contentValues.containsKey("sourcePath")) {
            sourcePath = contentValues.getAsString("sourcePath");
        }
        // Files backed by a local media entry use their media path instead
        if (-1 != mediaId) {
            sourcePath = contentValues.getAsString("_data");
        }
        // The relative path is derived from whichever path was chosen above, so the two always
        // agree.
        info.setLocalRealPath(sourcePath);
        info.setLpath(PhotoShareDataUtils.getRelativePath(sourcePath));
        info.setAlbumName(contentValues.getAsString("bucket_display_name"));
        // An explicit "expand" is set first. A non-empty merged result from GalleryMediaUtils then
        // replaces it, so the merged value wins when both exist.
        String expandString = contentValues.getAsString("expand");
        if (!TextUtils.isEmpty(expandString)) {
            info.setExpandString(expandString);
        }
        String inputExpand = GalleryMediaUtils.getExpandStringFromValues(expandString, contentValues);
        if (!TextUtils.isEmpty(inputExpand)) {
            info.setExpandString(inputExpand);
        }
        setOtherInfos(info, contentValues);
        return info;
    }

    /**
     * Fills local-only fields, each only when its key is present.
     */
    private static void setOtherInfos(FileData info, ContentValues values) {
        if (info == null || values == null) {
            LOG.e("setOtherInfos info or values is null");
            return;
        }
        if (values.containsKey("_id")) {
            // The row id is read as an integer and stored as its decimal string, e.g. 17 becomes
            // "17".
            info.setLocalId(String.valueOf(values.getAsInteger("_id").intValue()));
        }
        if (values.containsKey("sourceAlbumId")) {
            info.setSrcAlbumId(values.getAsString("sourceAlbumId"));
        }
        if (values.containsKey("timeStamp")) {
            info.setTimeStamp(values.getAsLong("timeStamp"));
        }
        if (values.containsKey("sds_modify_time")) {
            info.setSdsmtime(values.getAsString("sds_modify_time"));
        }
    }

    private static void initInfoBasedOnValues(FileData info, ContentValues values) {
        info.setFileId(values.getAsString("fileId"));
        info.setVideoThumbId(values.getAsString("videoThumbId"));
        info.setFileName(values.getAsString("_display_name"));
        info.setCreateTime(values.getAsLong("datetaken"));
        info.setAlbumId(values.getAsString("albumId"));
        info.setHash(values.getAsString("hash"));
        info.setSize(values.getAsLong("_size"));
        info.setSource(values.getAsString("source"));
        info.setUniqueId(values.getAsString("uniqueId"));
        info.setThumbFileId(values.getAsString("thumbId"));
        info.setLcdFileId(values.getAsString("lcdThumbId"));
        info.setLocalThumbPath(values.getAsString("localThumbPath"));
        info.setLocalBigThumbPath(values.getAsString("localBigThumbPath"));
    }

    /**
     * Maps a share row to ShareAlbumData. The receiver list and thumbnail paths are stored as
     * single strings and parsed into lists by the helpers.
     */
    public static ShareAlbumData getShareInfo(ContentValues values) {
        ShareAlbumData info = new ShareAlbumData();
        if (values == null) {
            LOG.e("in getShareInfo : values is null");
            return info;
        }
        info.setShareId(values.getAsString("shareId"));
        info.setOwnerId(values.getAsString("ownerId"));
        info.setShareName(values.getAsString("shareName"));
        info.setOwnerAcc(values.getAsString("ownerAcc"));
        info.setReceiverList(CloudAlbumSdkCallbackUtils.getShareReceiverListFromString(values.getAsString("receiverList")));
        info.setType(values.getAsInteger("type"));
        info.setCountNum(values.getAsInteger("countNum"));
        info.setLocalThumbPath(PhotoShareDataUtils.getListFromString(values.getAsString("localThumbPath")));
        info.setResource(values.getAsString("resource"));
        info.setCreateTime(values.getAsLong("createTime"));
        info.setSource(values.getAsString("source"));
        info.setPrivilege(values.getAsString("privilege"));
        info.setTotalSize(values.getAsLong("totalSize"));
        info.setFlversion(values.getAsLong("flVersion"));
        info.setExpandString(values.getAsString("expand"));
        // This flag is not a column of its own; it is read out of the expand JSON.
        info.setOnlyFrdCanBeShared(extractOnlyFrd(values));
        return info;
    }

    /**
     * Returns 0 when expand is absent, is not valid JSON, or lacks an integer "onlyFrdCanBeShared"
     * key, because JSONObject.getInt throws JSONException in the last two cases. For example,
     * {"onlyFrdCanBeShared":1} gives 1.
     */
    private static int extractOnlyFrd(ContentValues values) {
        int onlyFrd = 0;
        try {
            String expandString = values.getAsString("expand");
            if (expandString == null) {
                return 0;
            }
            onlyFrd = new JSONObject(expandString).getInt("onlyFrdCanBeShared");
        } catch (JSONException e) {
            LOG.e("fail to get album info from expand info JSONException, functionName: extractOnlyFrd");
        }
        return onlyFrd;
    }

    /**
     * Copies receiver columns straight across. "headPictureUrl" feeds setHeadPictureURL.
     */
    public static ShareReceiverData getShareReceiver(GalleryShareReceiver shareReceiver) {
        ShareReceiverData shareReceiverData = new ShareReceiverData();
        if (shareReceiver == null) {
            LOG.e("in getShareReceiver : shareReceiver is null");
            return shareReceiverData;
        }
        ContentValues values = shareReceiver.getValues();
        shareReceiverData.setReceiverId(values.getAsString("receiverId"));
        shareReceiverData.setReceiverAcc(values.getAsString("receiverAcc"));
        shareReceiverData.setStatus(values.getAsInteger("status"));
        shareReceiverData.setPrivilege(values.getAsInteger("privilege"));
        shareReceiverData.setShareId(values.getAsString("shareId"));
        shareReceiverData.setReceiverName(values.getAsString("receiverName"));
        shareReceiverData.setHeadPictureLocalPath(values.getAsString("headPictureLocalPath"));
        shareReceiverData.setHeadPictureURL(values.getAsString("headPictureUrl"));
        shareReceiverData.setLastUpdatePicTime(values.getAsLong("lastUpdatePicTime"));
        return shareReceiverData;
    }

    /**
     * The "fileNum" column supplies the tag's result count.
     */
    public static SmartTagData getTagInfo(ContentValues contentValues) {
        SmartTagData tagData = new SmartTagData();
        if (contentValues == null) {
            LOG.e("in getTagInfo : contentValues is null");
            return tagData;
        }
        tagData.setTagId(contentValues.getAsString("tagId"));
        tagData.setTagName(contentValues.getAsString("tagName"));
        tagData.setCreateTime(contentValues.getAsLong("createTime"));
        tagData.setCategoryId(contentValues.getAsString("categoryId"));
        tagData.setFaceFileId(contentValues.getAsString("faceFileId"));
        tagData.setVersion(contentValues.getAsLong("version"));
        tagData.setResultNum(contentValues.getAsInteger("fileNum"));
        tagData.setLocalPath(contentValues.getAsString("localPath"));
        return tagData;
    }

    /**
     * Works in reverse, writing cloud identifiers and paths after an upload under the same keys
     * that initInfoBasedOnValues reads, so the map can be stored back into the row. Getters that
     * return null put null values, which clear those columns.
     */
    public static ContentValues getUploadSuccessCallbackData(FileData fileData) {
        ContentValues map = new ContentValues();
        if (fileData == null) {
            LOG.e("in getUploadSuccessCallbackData : fileData is null");
            return map;
        }
        map.put("uniqueId", fileData.getUniqueId());
        map.put("fileId", fileData.getFileId());
        map.put("thumbId", fileData.getThumbFileId());
        map.put("lcdThumbId", fileData.getLcdFileId());
        map.put("videoThumbId", fileData.getVideoThumbId());
        map.put("localThumbPath", fileData.getLocalThumbPath());
        map.put("localBigThumbPath", fileData.getLocalBigThumbPath());
        map.put("source", fileData.getSource());
        map.put("expand", fileData.getExpandString());
        return map;
    }
}
