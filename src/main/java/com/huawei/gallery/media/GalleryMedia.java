package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.DistributedDataMapUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row of the gallery_media table: the gallery's own record of a photo or video, whether it
 * comes from the media store (local), the cloud or the home data center (HDC). It converts to and
 * from a Cursor, ContentValues, cloud FileData and distributed data, and writes itself back by _id.
 */
public class GalleryMedia implements DataBaseConstant {
    public static final String TABLE = "gallery_media";
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    public static final String LOCAL_ID = "local_media_id";
    public static final String HDC_LOCAL_ID = "hdc_local_media_id";
    private static final String TAG = LogTags.getAppTag("GalleryMedia");
    private static final String WHERE_ID = "_id = ?";
    private static final int INVALID_ID = -1;

    /**
     * Column names of gallery_media that this record reads and writes.
     */
    public interface ColumnName {
        String ID = "_id";
        String LOCAL_MEDIA_ID = "local_media_id";
        String DATA = "_data";
        String SIZE = "_size";
        String DISPLAY_NAME = "_display_name";
        String MEDIA_TYPE = "media_type";
        String MIME_TYPE = "mime_type";
        String ALBUM_ID = "albumId";
        String UNIQUE_ID = "uniqueId";
        String DIRTY = "dirty";
        String RECYCLE_FLAG = "recycleFlag";
        String RELATIVE_BUCKET_ID = "relative_bucket_id";
        String HDC_LOCAL_MEDIA_ID = "hdc_local_media_id";
        String HDC_UNIQUE_ID = "hdc_unique_id";

        /**
         * The name of the media that the implementing column set describes.
         */
        String getGalleryMediaName();
    }

    /**
     * Column URIs (merge/media_column_name/column[/value]) that observers of one column listen to.
     */
    public static class ColumnUri extends GalleryMediaUtils.ColumnUri {
    }

    int id = INVALID_ID;
    int localMediaId = INVALID_ID;
    String data;
    long size;
    long dateAdded;
    long dateModified;
    String mimeType;
    String title;
    String description;
    String displayName;
    int orientation;
    double latitude;
    double longitude;
    long datetaken;
    String bucketId;
    String bucketDisplayName;
    int duration;
    String resolution;
    int mediaType;
    int storageId;
    int width;
    int height;
    int isHdr;
    int isHwPrivacy;
    int hwVoiceOffset;
    int isHwFavorite;
    int hwImageRefocus;
    int isHwBurst;
    int hwRectifyOffset;
    String contentUri;
    String hash;
    int fileType;
    int specialFileList;
    int specialFileType;
    long specialFileOffset;
    int dirty = 1;
    String relativeBucketId;
    String albumId;
    int recycleFlag;
    long recycleTime;
    String sourcePath;
    String sourceFileName;
    String sourceAlbumId;
    int garbage;
    String uniqueId;
    String expand;
    int thumbType;
    String localThumbPath;
    String localBigThumbPath;
    String localKey;
    String fileId;
    String videoThumbId;
    String thumbId;
    String lcdThumbId;
    String source;
    String albumName;
    long firstUpdateTime;
    long timeStamp;
    long showDateTaken;
    String detailTime;
    String sdsModifyTime;
    long kvKey;
    int hdcLocalMediaId = INVALID_ID;
    long hdcUniqueid;
    String hdcFileId;
    String hdcThumbId;
    String hdcLcdThumbId;

    // Not stored: filled while reading HDC rows, where the album move is told by flags.
    boolean isHidden;
    boolean isRecycle;
    String relativePath;

    public GalleryMedia() {
    }

    /**
     * Reads the current row by column name. Columns missing from the cursor keep their defaults,
     * so any projection of gallery_media may be passed.
     */
    public GalleryMedia(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        ContentValues values = new ContentValues();
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(names[i], cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(names[i], cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(names[i]);
                    break;
                default:
                    values.put(names[i], cursor.getString(i));
                    break;
            }
        }
        updateWithNewValue(values);
    }

    /**
     * A cloud file not yet on this device: no local media id, local dirty state synced (0).
     */
    public GalleryMedia(FileData fileData) {
        dirty = 0;
        updateWithFileInfo(fileData);
    }

    public String getData() {
        return data;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getLocalMediaId() {
        return localMediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Keeps the share info string (the selection of a share) in the expand column.
     */
    public void setShareFileInfo(String shareFileInfo) {
        this.expand = shareFileInfo;
    }

    /**
     * The key of this item's mini thumbnail in the thumbnail store, derived from its local id,
     * modification time and media type. 0 when one of them is unknown.
     */
    public long getMiniThumbKey() {
        return DistributedMedia.generateThumbnailKey(getDistributedValues());
    }

    /**
     * Copies every known column that values contains; other keys are ignored. Null values do
     * nothing.
     */
    public final void updateWithNewValue(ContentValues values) {
        if (values == null) {
            return;
        }
        id = getInt(values, "_id", id);
        localMediaId = getInt(values, "local_media_id", localMediaId);
        data = getString(values, "_data", data);
        size = getLong(values, "_size", size);
        dateAdded = getLong(values, "date_added", dateAdded);
        dateModified = getLong(values, "date_modified", dateModified);
        mimeType = getString(values, "mime_type", mimeType);
        title = getString(values, "title", title);
        description = getString(values, "description", description);
        displayName = getString(values, "_display_name", displayName);
        orientation = getInt(values, "orientation", orientation);
        latitude = getDouble(values, "latitude", latitude);
        longitude = getDouble(values, "longitude", longitude);
        datetaken = getLong(values, "datetaken", datetaken);
        bucketId = getString(values, "bucket_id", bucketId);
        bucketDisplayName = getString(values, "bucket_display_name", bucketDisplayName);
        duration = getInt(values, "duration", duration);
        resolution = getString(values, "resolution", resolution);
        mediaType = getInt(values, "media_type", mediaType);
        storageId = getInt(values, "storage_id", storageId);
        width = getInt(values, "width", width);
        height = getInt(values, "height", height);
        isHdr = getInt(values, "is_hdr", isHdr);
        isHwPrivacy = getInt(values, "is_hw_privacy", isHwPrivacy);
        hwVoiceOffset = getInt(values, "hw_voice_offset", hwVoiceOffset);
        isHwFavorite = getInt(values, "is_hw_favorite", isHwFavorite);
        hwImageRefocus = getInt(values, "hw_image_refocus", hwImageRefocus);
        isHwBurst = getInt(values, "is_hw_burst", isHwBurst);
        hwRectifyOffset = getInt(values, "hw_rectify_offset", hwRectifyOffset);
        contentUri = getString(values, "contenturi", contentUri);
        hash = getString(values, "hash", hash);
        fileType = getInt(values, "fileType", fileType);
        specialFileList = getInt(values, "special_file_list", specialFileList);
        specialFileType = getInt(values, "special_file_type", specialFileType);
        specialFileOffset = getLong(values, "special_file_offset", specialFileOffset);
        dirty = getInt(values, "dirty", dirty);
        relativeBucketId = getString(values, "relative_bucket_id", relativeBucketId);
        albumId = getString(values, "albumId", albumId);
        recycleFlag = getInt(values, "recycleFlag", recycleFlag);
        recycleTime = getLong(values, "recycledTime", recycleTime);
        sourcePath = getString(values, "sourcePath", sourcePath);
        sourceFileName = getString(values, "sourceFileName", sourceFileName);
        sourceAlbumId = getString(values, "sourceAlbumId", sourceAlbumId);
        garbage = getInt(values, "garbage", garbage);
        uniqueId = getString(values, "uniqueId", uniqueId);
        expand = getString(values, "expand", expand);
        thumbType = getInt(values, "thumbType", thumbType);
        localThumbPath = getString(values, "localThumbPath", localThumbPath);
        localBigThumbPath = getString(values, "localBigThumbPath", localBigThumbPath);
        localKey = getString(values, "localKey", localKey);
        fileId = getString(values, "fileId", fileId);
        videoThumbId = getString(values, "videoThumbId", videoThumbId);
        thumbId = getString(values, "thumbId", thumbId);
        lcdThumbId = getString(values, "lcdThumbId", lcdThumbId);
        source = getString(values, "source", source);
        albumName = getString(values, "album_name", albumName);
        firstUpdateTime = getLong(values, "first_update_time", firstUpdateTime);
        timeStamp = getLong(values, "timeStamp", timeStamp);
        showDateTaken = getLong(values, "showDateToken", showDateTaken);
        detailTime = getString(values, "detail_time", detailTime);
        sdsModifyTime = getString(values, "sds_modify_time", sdsModifyTime);
        kvKey = getLong(values, "kv_key", kvKey);
        updateWithHdcInfo(values);
    }

    /**
     * Takes over the cloud side of a file: ids, thumbnails, hash, album and the fields carried in
     * the expand JSON. The local side (local id, _data) is left as it is.
     */
    public final void updateWithFileInfo(FileData info) {
        if (info == null) {
            return;
        }
        uniqueId = info.getUniqueId();
        fileId = info.getFileId();
        videoThumbId = info.getVideoThumbId();
        thumbId = info.getThumbFileId();
        lcdThumbId = info.getLcdFileId();
        displayName = info.getFileName();
        title = getTitle(displayName);
        datetaken = info.getCreateTime();
        showDateTaken = datetaken;
        albumId = info.getAlbumId();
        hash = info.getHash();
        size = info.getSize();
        source = info.getSource();
        fileType = info.getFileType();
        localThumbPath = info.getLocalThumbPath();
        localBigThumbPath = info.getLocalBigThumbPath();
        expand = info.getExpandString();
        isHwFavorite = info.isFavorite() ? 1 : 0;
        sourceAlbumId = info.getSrcAlbumId();
        sdsModifyTime = info.getSdsmtime();
        if ("default-album-3".equalsIgnoreCase(info.getRecycleAlbumId())) {
            recycleTime = info.getRecycletime();
        }
        if (TextUtils.isEmpty(mimeType) || mediaType == 0) {
            mediaType = (fileType == 4) ? 3 : 1;
        }
        updateWithNewValue(GalleryMediaUtils.getValuesFromExpandString(expand), false);
        if (TextUtils.isEmpty(data) && !TextUtils.isEmpty(uniqueId)) {
            data = "cloud-" + albumId + "-" + uniqueId;
        }
    }

    /**
     * Takes over the HDC side: its ids and thumbnails. Only keys present are copied.
     */
    public void updateWithHdcInfo(ContentValues values) {
        if (values == null) {
            return;
        }
        hdcLocalMediaId = getInt(values, "hdc_local_media_id", hdcLocalMediaId);
        hdcUniqueid = getLong(values, "hdc_unique_id", hdcUniqueid);
        hdcFileId = getString(values, "hdcFileId", hdcFileId);
        hdcThumbId = getString(values, "hdcThumbId", hdcThumbId);
        hdcLcdThumbId = getString(values, "hdcLcdThumbId", hdcLcdThumbId);
    }

    /**
     * Takes over what an HDC record says about the file, keeping this row's id, local id and
     * cloud state.
     */
    public void updateWithHdcMedia(GalleryMedia hdcMedia) {
        if (hdcMedia == null) {
            return;
        }
        ContentValues hdcValues = hdcMedia.getHdcValues();
        hdcValues.remove("_data");
        hdcValues.remove("dirty");
        updateWithNewValue(hdcValues);
        updateWithHdcInfo(hdcMedia.getHdcValues());
        albumId = hdcMedia.albumId;
        recycleTime = hdcMedia.recycleTime;
        sourcePath = hdcMedia.sourcePath;
        relativePath = hdcMedia.relativePath;
    }

    /**
     * Keys of the shared map override fields; other fields stay. Returns this.
     */
    public GalleryMedia updateWithDistributedValues(Map<String, Object> value) {
        if (value == null) {
            return this;
        }
        ContentValues values = new ContentValues();
        for (String key : getDistributedValues().keySet()) {
            if (value.containsKey(key)) {
                values.put(key, DistributedDataMapUtils.getAsString(value, key));
            }
        }
        updateWithNewValue(values);
        return this;
    }

    /**
     * Reads the reduced column set of GalleryMediaConstants.getDeleteProjections().
     */
    public GalleryMedia updateWithDeletionInfo(Cursor cursor) {
        return readColumns(cursor);
    }

    /**
     * Reads the reduced column set of GalleryMediaConstants.getHdcDeleteProjections().
     */
    public GalleryMedia updateHdcWithDeletionInfo(Cursor cursor) {
        return readColumns(cursor);
    }

    private GalleryMedia readColumns(Cursor cursor) {
        if (cursor != null) {
            GalleryMedia row = new GalleryMedia(cursor);
            ContentValues rowValues = row.getValues();
            ContentValues values = new ContentValues();
            for (String name : cursor.getColumnNames()) {
                if (rowValues.containsKey(name)) {
                    putValue(values, name, rowValues.get(name));
                }
            }
            updateWithNewValue(values);
        }
        return this;
    }

    /**
     * All columns of the row. _id is left out while the record has none, so the values can be
     * inserted as a new row.
     */
    public ContentValues getValues() {
        ContentValues values = getLocalValues();
        values.putAll(getCloudValues());
        if (id != INVALID_ID) {
            values.put("_id", id);
        }
        values.put("special_file_list", specialFileList);
        values.put("dirty", dirty);
        values.put("recycleFlag", recycleFlag);
        values.put("sourceAlbumId", sourceAlbumId);
        values.put("garbage", garbage);
        values.put("localKey", localKey);
        values.put("album_name", albumName);
        values.put("first_update_time", firstUpdateTime);
        values.put("timeStamp", timeStamp);
        values.put("detail_time", detailTime);
        values.put("kv_key", kvKey);
        values.putAll(getHdcIdValues());
        return values;
    }

    /**
     * The columns that the media store gives for a file.
     */
    public ContentValues getLocalValues() {
        ContentValues values = getMediaValues();
        values.put("local_media_id", localMediaId);
        values.put("bucket_id", bucketId);
        values.put("storage_id", storageId);
        values.put("contenturi", contentUri);
        return values;
    }

    /**
     * The columns that the cloud keeps for a file; compared by isSameWithCloud.
     */
    public ContentValues getCloudValues() {
        ContentValues values = new ContentValues();
        values.put("uniqueId", uniqueId);
        values.put("albumId", albumId);
        values.put("hash", hash);
        values.put("fileId", fileId);
        values.put("videoThumbId", videoThumbId);
        values.put("thumbId", thumbId);
        values.put("lcdThumbId", lcdThumbId);
        values.put("source", source);
        values.put("expand", expand);
        values.put("fileType", fileType);
        values.put("thumbType", thumbType);
        values.put("localThumbPath", localThumbPath);
        values.put("localBigThumbPath", localBigThumbPath);
        values.put("_display_name", displayName);
        values.put("title", title);
        values.put("_size", size);
        values.put("datetaken", datetaken);
        values.put("showDateToken", showDateTaken);
        values.put("is_hw_favorite", isHwFavorite);
        values.put("recycledTime", recycleTime);
        values.put("sourcePath", sourcePath);
        values.put("sourceFileName", sourceFileName);
        values.put("relative_bucket_id", relativeBucketId);
        values.put("media_type", mediaType);
        values.put("sds_modify_time", sdsModifyTime);
        return values;
    }

    /**
     * The columns an HDC record gives for a file, compared by isSameWithHdc.
     */
    public ContentValues getHdcValues() {
        ContentValues values = getMediaValues();
        values.put("sourceFileName", sourceFileName);
        values.put("fileType", fileType);
        values.put("thumbType", thumbType);
        values.put("dirty", dirty);
        values.putAll(getHdcIdValues());
        return values;
    }

    /**
     * What an HDC update writes back: the record's values less the ones the gallery owns (local
     * id, _data and dirty state).
     */
    public ContentValues getHdcValuesForUpdate() {
        ContentValues values = getHdcValues();
        values.put("albumId", albumId);
        values.put("recycledTime", recycleTime);
        values.put("sourcePath", sourcePath);
        values.put("recycleFlag", recycleFlag);
        values.remove("_data");
        values.remove("dirty");
        return values;
    }

    /**
     * The subset shared with distributed peers.
     */
    public ContentValues getDistributedValues() {
        ContentValues values = getMediaValues();
        if (id != INVALID_ID) {
            values.put("_id", id);
        }
        values.put("local_media_id", localMediaId);
        values.put("hash", hash);
        return values;
    }

    private ContentValues getMediaValues() {
        ContentValues values = new ContentValues();
        values.put("_data", data);
        values.put("_size", size);
        values.put("date_added", dateAdded);
        values.put("date_modified", dateModified);
        values.put("mime_type", mimeType);
        values.put("title", title);
        values.put("description", description);
        values.put("_display_name", displayName);
        values.put("orientation", orientation);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("datetaken", datetaken);
        values.put("showDateToken", showDateTaken);
        values.put("bucket_display_name", bucketDisplayName);
        values.put("duration", duration);
        values.put("resolution", resolution);
        values.put("media_type", mediaType);
        values.put("width", width);
        values.put("height", height);
        values.put("is_hdr", isHdr);
        values.put("is_hw_privacy", isHwPrivacy);
        values.put("hw_voice_offset", hwVoiceOffset);
        values.put("is_hw_favorite", isHwFavorite);
        values.put("hw_image_refocus", hwImageRefocus);
        values.put("is_hw_burst", isHwBurst);
        values.put("hw_rectify_offset", hwRectifyOffset);
        values.put("special_file_type", specialFileType);
        values.put("special_file_offset", specialFileOffset);
        values.put("relative_bucket_id", relativeBucketId);
        return values;
    }

    private ContentValues getHdcIdValues() {
        ContentValues values = new ContentValues();
        values.put("hdc_local_media_id", hdcLocalMediaId);
        values.put("hdc_unique_id", hdcUniqueid);
        values.put("hdcFileId", hdcFileId);
        values.put("hdcThumbId", hdcThumbId);
        values.put("hdcLcdThumbId", hdcLcdThumbId);
        return values;
    }

    /**
     * Returns the cloud values that differ from the given local ones; empty when the row already
     * matches the cloud.
     */
    public ContentValues isSameWithCloud(ContentValues localValues) {
        return getDifference(getCloudValues(), localValues);
    }

    /**
     * Returns the HDC values that differ from the given row values; empty when nothing changed.
     */
    public ContentValues isSameWithHdc(ContentValues galleryValues) {
        ContentValues values = getHdcValuesForUpdate();
        values.remove("hdc_local_media_id");
        return getDifference(values, galleryValues);
    }

    private static ContentValues getDifference(ContentValues newValues, ContentValues oldValues) {
        ContentValues diff = new ContentValues();
        for (String key : newValues.keySet()) {
            String newValue = newValues.getAsString(key);
            String oldValue = (oldValues == null) ? null : oldValues.getAsString(key);
            if (TextUtils.isEmpty(newValue) && TextUtils.isEmpty(oldValue)) {
                continue;
            }
            if (!TextUtils.equals(newValue, oldValue) && !isSameNumber(newValue, oldValue)) {
                putValue(diff, key, newValues.get(key));
            }
        }
        return diff;
    }

    private static boolean isSameNumber(String newValue, String oldValue) {
        if (newValue == null || oldValue == null) {
            return false;
        }
        try {
            return Double.parseDouble(newValue) == Double.parseDouble(oldValue);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public Uri insert() {
        return insert(getValues());
    }

    /**
     * Inserts the given values as a new gallery_media row; the record itself is not changed.
     */
    public Uri insert(ContentValues values) {
        return GalleryDatabaseUtils.insert(URI, values);
    }

    /**
     * Inserts this record as a row that an HDC scan found, through the provider's HDC merge.
     */
    public Uri insertWithFileInfo() {
        ContentValues values = getValues();
        values.put("from-hdc", Boolean.TRUE);
        return insert(values);
    }

    /**
     * Writes all columns back to the row with this _id. Returns the rows changed.
     */
    public int update() {
        ContentValues values = getValues();
        values.remove("_id");
        return update(values);
    }

    public int update(ContentValues values) {
        if (id == INVALID_ID || values == null || values.size() == 0) {
            GalleryLog.warning(TAG, "update without id or values");
            return 0;
        }
        return GalleryDatabaseUtils.update(URI, values, WHERE_ID, new String[]{String.valueOf(id)});
    }

    /**
     * Marks this row's record in the distributed (shared with other devices) data as changed, so
     * the next distributed sync sends it again. Nothing happens for a row not yet in the table.
     */
    public void updateDistributedData() {
        if (id == INVALID_ID) {
            return;
        }
        DistributeSharePolicy.getDistributeShareFeatureInstance()
                .updateDistributedData(GalleryUtils.getContext(), "gallery_id", id);
    }

    /**
     * Writes what the HDC record changed back to the row with this _id.
     */
    public int updateHdc() {
        return updateHdc(getHdcValuesForUpdate());
    }

    public int updateHdc(ContentValues values) {
        return update(values);
    }

    /**
     * Records that the local copy now carries the cloud values given (a cloud copy of a local
     * file).
     */
    public int updateLocalCloudCopy(ContentValues values) {
        updateWithNewValue(values);
        return update(values);
    }

    /**
     * The cloud copy is gone but the local file stays: the row drops its cloud identity.
     */
    public int updateCloudItemToLocal() {
        ContentValues values = PhotoShareDataUtils.createDefaultCloudValues(false);
        updateWithNewValue(values);
        return update(values);
    }

    /**
     * The HDC copy is gone but the local file stays: the row drops its HDC identity.
     */
    public int updateHdcItemToLocal() {
        ContentValues values = PhotoShareDataUtils.createDefaultHdcValues();
        updateWithNewValue(values);
        return update(values);
    }

    public int delete() {
        return delete(GalleryDatabaseUtils.getContentResolver());
    }

    public int delete(ContentResolver resolver) {
        if (id == INVALID_ID) {
            return 0;
        }
        return GalleryDatabaseUtils.delete(resolver, URI, WHERE_ID, new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the rows that stand for this HDC record.
     */
    public int deleteHdc() {
        if (hdcLocalMediaId == INVALID_ID) {
            return delete();
        }
        return GalleryDatabaseUtils.delete(URI, "hdc_local_media_id = ?",
                new String[]{String.valueOf(hdcLocalMediaId)});
    }

    /**
     * True when the row belongs to the recycle bin or a hidden state (recycleFlag 2, -1, 1, -2,
     * -4): such rows are not deleted when their media store entry goes, because the file was moved
     * away by the gallery itself. With unlinkLocal the row's link to the media store is cleared.
     */
    public boolean checkRecycle(ContentResolver resolver, boolean unlinkLocal) {
        boolean isRecycled = recycleFlag == 2 || recycleFlag == -1 || recycleFlag == 1
                || recycleFlag == -2 || recycleFlag == -4;
        if (!isRecycled) {
            return false;
        }
        if (unlinkLocal && localMediaId > 0 && resolver != null) {
            ContentValues values = new ContentValues();
            values.put("local_media_id", INVALID_ID);
            values.put("contenturi", "");
            localMediaId = INVALID_ID;
            GalleryDatabaseUtils.update(resolver, URI, values, WHERE_ID, new String[]{String.valueOf(id)});
        }
        return true;
    }

    /**
     * "column IN (a,b)" style clause for the given values, which are used as they are.
     */
    public static String getRangeWhereClause(List<String> values, String connector, String columnName) {
        ArrayList<String> list = (values == null) ? null : new ArrayList<String>(values);
        return GalleryMediaUtils.getRangeWhereClause(list, connector, columnName);
    }

    private void updateWithNewValue(ContentValues values, boolean overrideEmpty) {
        if (overrideEmpty) {
            updateWithNewValue(values);
            return;
        }
        ContentValues present = new ContentValues();
        for (String key : values.keySet()) {
            if (values.get(key) != null) {
                putValue(present, key, values.get(key));
            }
        }
        updateWithNewValue(present);
    }

    private static String getTitle(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return (dot > 0) ? name.substring(0, dot) : name;
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else {
            values.put(key, value.toString());
        }
    }

    private static String getString(ContentValues values, String key, String defaultValue) {
        return values.containsKey(key) ? values.getAsString(key) : defaultValue;
    }

    private static int getInt(ContentValues values, String key, int defaultValue) {
        if (!values.containsKey(key)) {
            return defaultValue;
        }
        Long value = getAsLong(values, key);
        return (value == null) ? 0 : value.intValue();
    }

    private static long getLong(ContentValues values, String key, long defaultValue) {
        if (!values.containsKey(key)) {
            return defaultValue;
        }
        Long value = getAsLong(values, key);
        return (value == null) ? 0 : value;
    }

    private static double getDouble(ContentValues values, String key, double defaultValue) {
        if (!values.containsKey(key)) {
            return defaultValue;
        }
        try {
            Double value = values.getAsDouble(key);
            return (value == null) ? 0 : value;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Long getAsLong(ContentValues values, String key) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return null;
        }
        try {
            return (long) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "GalleryMedia{id=" + id + ", localMediaId=" + localMediaId + ", uniqueId=" + uniqueId
                + ", albumId=" + albumId + ", relativeBucketId=" + relativeBucketId + ", dirty=" + dirty
                + ", recycleFlag=" + recycleFlag + "}";
    }
}
