/*
 * Converts gallery data into HdcFileData for the HDC SDK, and delegates album conversion to
 * CloudDataConverter. updateFileInfo is the core path. It fills the general fields, then the HDC
 * ids, then the original, thumb and relative paths, generating thumb paths from the album id and
 * unique id when none are stored. The ContentValues overloads reuse or create the target object
 * and all go through updateFileInfo. The share-file overload instead copies columns from
 * GalleryShareFileInfo directly.
 */
package com.huawei.gallery.photoshare.homestorage;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumIdUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.nemo.sdk.vo.HdcFileData;

public class HdcDataConverter {
    private static final String TAG = LogTags.getCloudTag("HdcDataConverter");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * The local_media_id of a record with no local copy. It is also assumed when the key is
     * absent.
     */
    private static final int HDC_ONLY_ID = -1;

    public static GeneralAlbumData getAlbumInfo(ContentValues values) {
        return CloudDataConverter.getAlbumInfo(values);
    }

    public static HdcFileData getFileInfo(ContentValues values) {
        return updateFileInfo(new HdcFileData(), values);
    }

    /**
     * Fills the given object in place and returns that same object.
     */
    public static HdcFileData getFileInfo(HdcFileData hdcFileInfo, ContentValues values) {
        return updateFileInfo(hdcFileInfo, values);
    }

    /**
     * A null share file yields an empty HdcFileData rather than null. Only the nine listed columns
     * are copied.
     */
    public static HdcFileData getFileInfo(GalleryShareFileInfo shareFileInfo) {
        HdcFileData fileInfo = new HdcFileData();
        if (shareFileInfo == null) {
            LOG.e("in getFileInfo : shareFileInfo is null");
            return fileInfo;
        }
        ContentValues value = shareFileInfo.getValues();
        fileInfo.setFileId(value.getAsString("fileId"));
        fileInfo.setDisplayName(value.getAsString("fileName"));
        fileInfo.setDateAdded(value.getAsLong("createTime"));
        fileInfo.setSize(value.getAsLong("size"));
        fileInfo.setLocalThumbPath(value.getAsString("localThumbPath"));
        fileInfo.setLocalBigThumbPath(value.getAsString("localBigThumbPath"));
        fileInfo.setLocalOriginalPath(value.getAsString("localRealPath"));
        fileInfo.setThumbId(value.getAsString("thumbId"));
        fileInfo.setLcdThumbId(value.getAsString("lcdThumbId"));
        return fileInfo;
    }

    /**
     * A null target returns a new empty object and ignores the values. Null values return the
     * target unchanged.
     */
    public static HdcFileData updateFileInfo(HdcFileData fileInfo, ContentValues values) {
        if (fileInfo == null) {
            LOG.e("in updateFileInfo : info is null");
            return new HdcFileData();
        }
        if (values == null) {
            LOG.e("in updateFileInfo : values is null");
            return fileInfo;
        }

        // setHdcValues runs second and replaces the file id with hdcFileId, or with an empty
        // string when that key is absent. The plain fileId column therefore never survives this
        // path.
        initInfoBasedOnValues(fileInfo, values);

        setHdcValues(fileInfo, values);
        if (values.containsKey("_id")) {
            fileInfo.setId(values.getAsLong("_id"));
        }
        // Picks the original path: sourcePath (or "") for HDC-only rows, and _data for rows with
        // any other local_media_id. For example, local_media_id 5 uses _data, while a missing key
        // counts as -1 and uses sourcePath.
        int localId = values.containsKey("local_media_id")
                ? values.getAsInteger("local_media_id") : HDC_ONLY_ID;
        String groupId = values.containsKey("sourcePath")
                ? values.getAsString("sourcePath") : "";
        groupId = localId == HDC_ONLY_ID ? groupId : values.getAsString("_data");
        fileInfo.setLocalOriginalPath(groupId);
        String thumbPath = values.containsKey("localThumbPath")
                ? values.getAsString("localThumbPath") : "";
        fileInfo.setLocalThumbPath(thumbPath);
        String bigThumbPath = values.containsKey("localBigThumbPath")
                ? values.getAsString("localBigThumbPath") : "";
        fileInfo.setLocalBigThumbPath(bigThumbPath);
        // The relative path comes from the album id when that mapping gives a non-empty result.
        // Otherwise it is derived from the chosen original path.
        String albumId = values.getAsString("albumId");
        String relativePath = CloudAlbumIdUtils.getLPath(albumId);
        fileInfo.setRelativePath(TextUtils.isEmpty(relativePath)
                ? PhotoShareDataUtils.getRelativePath(groupId) : relativePath);
        // This is the hdc_unique_id set just above by setHdcValues.
        long uniqueId = fileInfo.getUniqueId();
        // A missing or empty thumb path is replaced by a generated one. false asks for the small
        // thumb, and true for the big one.
        if (TextUtils.isEmpty(thumbPath)) {
            fileInfo.setLocalThumbPath(HdcUtils.getThumbPath(albumId, uniqueId, false));
        }
        if (TextUtils.isEmpty(bigThumbPath)) {
            fileInfo.setLocalBigThumbPath(HdcUtils.getThumbPath(albumId, uniqueId, true));
        }
        return fileInfo;
    }

    private static void initInfoBasedOnValues(HdcFileData fileInfo, ContentValues values) {
        fileInfo.setFileId(values.getAsString("fileId"));
        fileInfo.setDisplayName(values.getAsString("_display_name"));
        fileInfo.setDateTaken(values.getAsLong("datetaken"));
        fileInfo.setSize(values.getAsLong("_size"));
        fileInfo.setMimeType(values.getAsString("mime_type"));
        // A missing media_type falls back to 1 and is logged.
        Integer mediaType = values.getAsInteger("media_type");
        if (mediaType == null) {
            mediaType = 1;
            LOG.e("initInfoBasedOnValues:mediaType is null");
        }

        fileInfo.setMediaType(mediaType);
    }

    /**
     * The thumb and file ids become empty strings when their keys are absent, so earlier values on
     * a reused object are overwritten.
     */
    private static void setHdcValues(HdcFileData fileInfo, ContentValues values) {
        fileInfo.setUniqueId(values.getAsLong("hdc_unique_id"));
        fileInfo.setLcdThumbId(values.containsKey("hdcLcdThumbId")
                ? values.getAsString("hdcLcdThumbId") : "");
        fileInfo.setThumbId(values.containsKey("hdcThumbId")
                ? values.getAsString("hdcThumbId") : "");
        fileInfo.setFileId(values.containsKey("hdcFileId")
                ? values.getAsString("hdcFileId") : "");
    }
}
