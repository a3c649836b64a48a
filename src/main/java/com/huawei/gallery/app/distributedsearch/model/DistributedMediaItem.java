/*
 * Wraps one media record from the distributed search index, an IndexData holding "d_" fields, as a
 * gallery media item, so results from other devices can be listed, detailed, shared and downloaded
 * like local ones. The record is either passed in or looked up by unique id through a search
 * session, and nearly every getter reads one field from it, turning missing or unparsable values
 * into 0, -1 or "". Thumbnails come from the nested request class, which packs the record into
 * ContentValues with getDecodeValues and fetches the bytes through
 * DistributeSearchOutterUtil.getThumbNonBlock. getRemoteUri carries almost the same fields as URI
 * query parameters. update advances the data version when the distribute-share feature reports the
 * thumbnail dirty.
 */
package com.huawei.gallery.app.distributedsearch.model;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.ImageCacheRequest;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.distributedsearch.DistributedSearchHelper;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.data.CommentInfo;
import com.huawei.gallery.data.Downloadable;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.DistributeUri;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.util.ListUtil;
import com.huawei.nb.searchmanager.client.SearchSession;
import com.huawei.nb.searchmanager.client.model.IndexData;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributedMediaItem extends GalleryMediaItem implements Downloadable, RemoteMedia, DistributeUri {
    private static final String TAG = LogTags.getDistributeSearchTag("DistributedMediaItem");
    private GalleryApp mApp;
    /**
     * The record the getters read. It can be null after the uniqueId constructor finds no session
     * or no match, and among the getters that read it only getCommentInfo and getDeviceId check
     * for that.
     */
    private IndexData mIndexData;

    public DistributedMediaItem(Path path, GalleryApp application, IndexData indexData) {
        super(path, application);
        this.mApp = application;
        this.mIndexData = indexData;
        // Calling size() here means indexData must not be null for this constructor.
        GalleryLog.d(TAG, "IndexData size:" + indexData.size());
    }

    /**
     * Looks up the record for uniqueId, sending {"query":{"<uniqueId>":["d_id"]}}. If there is no
     * session or no match, mIndexData stays null. The session is ended before the constructor
     * returns.
     */
    public DistributedMediaItem(Path path, GalleryApp app, String uniqueId) {
        super(path, app);
        this.mApp = app;
        SearchSession searchSession = DistributedSearchHelper.getInstance().getSearchSession();
        if (searchSession == null) {
            GalleryLog.d(TAG, "DistributedMediaItem constructor invalid search session!");
            return;
        }
        try {
            JSONObject searchItemJson = new JSONObject();
            searchItemJson.put(uniqueId,
                    new JSONArray(ListUtil.createArrayList(new String[]{"d_id"})));
            JSONObject searchJson = new JSONObject();
            searchJson.put("query", searchItemJson);
            // Only the first returned record is kept, even if the search yields more.
            List<IndexData> indexDataList = searchSession.search(searchJson.toString(), 0, 1);
            if (!ListUtil.isEmpty(indexDataList)) {
                mIndexData = indexDataList.get(0);
            } else {
                GalleryLog.d(TAG, "DistributedMediaItem constructor invalid query result!");
            }
        } catch (JSONException e) {
            GalleryLog.d(TAG, "DistributedMediaItem constructor exception:" + e.toString());
        }
        DistributedSearchHelper.getInstance().endSearch(searchSession);
    }

    @Override
    public int getId() {
        // The d_id string is converted to the numeric id by getIdFromOdmfKey.
        return DistributedSearchUtil.getIdFromOdmfKey(mIndexData.getAsString("d_id"));
    }

    @Override
    public String getName() {
        return mIndexData.getAsString("d_title");
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new DistributeSearchImageRequest(mApp, this, mPath, type);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        // No large-image job is offered for these records, so this returns null.
        return null;
    }

    @Override
    public String getMimeType() {
        return mIndexData.getAsString("d_mime_type");
    }

    @Override
    public void getLatLong(double[] latLong) {
        // Both coordinates must be present. Otherwise latLong keeps whatever the caller put in it,
        // which is why getDetails pre-fills zeros.
        Double latitude = mIndexData.getAsDouble("d_latitude");
        Double longitude = mIndexData.getAsDouble("d_longitude");
        if (latitude != null && longitude != null) {
            latLong[0] = latitude;
            latLong[1] = longitude;
        }
    }

    @Override
    public int getRotation() {
        return getIntSafely(mIndexData.getAsInteger("d_orientation"));
    }

    @Override
    public long getMiniThumbnailKey() {
        // The distribute-share feature supplies the name of the mini-thumbnail field. A missing or
        // unparsable value gives -1.
        return Utils.parseLongSafely(
                mIndexData.getAsString(DistributeSharePolicy.getDistributeShareFeatureInstance().getMiniThumbKey()), -1);
    }

    @Override
    public long getDateModified() {
        // Gives -1 when d_date_modified is missing or not a number. getDateModifiedInSec reads the
        // same field but defaults to 0.
        return Utils.parseLongSafely(mIndexData.getAsString("d_date_modified"), -1);
    }

    @Override
    public int getDbMediaType() {
        return Utils.parseIntSafely(mIndexData.getAsString("d_media_type"), 0);
    }

    @Override
    public CommentInfo getCommentInfo() {
        CommentInfo cmt = null;
        // Returns null both when no record was found and when the record has no d_comment.
        if (mIndexData != null && mIndexData.get("d_comment") != null) {
            cmt = new CommentInfo();
            cmt.setContent(mIndexData.getAsString("d_comment"));
        }
        return cmt;
    }

    @Override
    public long getSize() {
        return mIndexData.getAsLong("d_size");
    }

    @Override
    public String getFilePath() {
        return mIndexData.getAsString("d_file_path");
    }

    @Override
    public String getDisplayName() {
        return mIndexData.getAsString("d_display_name");
    }

    @Override
    public boolean isVoiceImage() {
        // Derived from the offset rather than a flag: a missing or zero d_voice_offset means no
        // voice data.
        return getVoiceOffset() > 0;
    }

    @Override
    public boolean isRefocusPhoto() {
        return getRefocusPhotoType() > 0;
    }

    @Override
    public boolean isRectifyImage() {
        String mime = getMimeType();
        // All three conditions must hold: native rectify support, a MIME type that BitmapUtils
        // accepts, and a positive d_rectify_offset, where a missing offset counts as 0.
        return PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().isRectifyNativeSupport()
                && BitmapUtils.isRectifySupported(mime) && (getRectifyOffset() > 0);
    }

    @Override
    public int getWidth() {
        return getIntSafely(mIndexData.getAsInteger("d_width"));
    }

    @Override
    public int getHeight() {
        return getIntSafely(mIndexData.getAsInteger("d_height"));
    }

    @Override
    public String getDeviceId() {
        // Returns "" instead of dereferencing a missing record.
        if (mIndexData == null) {
            return "";
        }
        return mIndexData.getAsString("d_device_id");
    }

    @Override
    public String getDeviceName() {
        // Not read from the record; this is the current device name that TagSearchHistory holds.
        return TagSearchHistory.getInstance().getCurrentDeviceName();
    }

    @Override
    public String getFileName() {
        return getDisplayName();
    }

    @Override
    public String getDownloadPath() {
        return getOriginFilePath();
    }

    @Override
    public Optional<Uri> getRemoteUri() {
        // An item whose device id equals the local device id from SearchFeatureWrapper gets no
        // remote URI.
        if (SearchFeatureWrapper.getInstanceInAppProcess(mApplication.getAndroidContext()).getLocalDeviceId()
                .equals(this.getDeviceId())) {
            return Optional.empty();
        }
        com.huawei.gallery.util.File file = new com.huawei.gallery.util.File(getFilePath());
        // A file URI of the remote path is the base, and distribute_flag is set to 1. media_type
        // uses the mapped getMediaType value, while getDecodeValues stores the raw code.
        Uri.Builder builder = Uri.fromFile(file).buildUpon();

        builder.appendQueryParameter("distribute_flag", "1");
        builder.appendQueryParameter("path", getFilePath());
        builder.appendQueryParameter("device_id", getDeviceId());
        builder.appendQueryParameter("media_type", String.valueOf(getMediaType()));
        builder.appendQueryParameter("_id", String.valueOf(getId()));
        builder.appendQueryParameter("date_modified", String.valueOf(getDateModifiedInSec()));
        builder.appendQueryParameter("relative_bucket_id", String.valueOf(getRelativeBucketId()));
        builder.appendQueryParameter("showDateToken", String.valueOf(getDetailShowTime()));
        builder.appendQueryParameter("datetaken", String.valueOf(getDateInMs()));
        builder.appendQueryParameter("_size", String.valueOf(getSize()));
        builder.appendQueryParameter("orientation", String.valueOf(getRotation()));
        return Optional.of(builder.build());
    }

    @Override
    public String getOriginFilePath() {
        // The distribute-share feature resolves device id, remote path and file key into a local
        // path. getContentUri and getDownloadPath both depend on this result.
        return DistributeSharePolicy.getDistributeShareFeatureInstance().getOriginFilePath(mApp.getAndroidContext(),
                this.getDeviceId(), this.getFilePath(), getFileKey());
    }

    @Override
    public String getRemotePath() {
        return this.getFilePath();
    }

    @Override
    public String getFileKey() {
        String fileKey = mIndexData.getAsString("key");
        // Rewrites a search_ prefix to file_, so the key "search_42" becomes "file_42". Null,
        // empty or other keys are returned unchanged.
        return !TextUtils.isEmpty(fileKey) && fileKey.startsWith("search_")
                ? "file_" + fileKey
                .substring("search_".length()) : fileKey;
    }

    @Override
    public Optional<Uri> getPlayUri() {
        return getContentUri();
    }

    @Override
    public Optional<Uri> getContentUri() {
        String path = getOriginFilePath();
        // An empty origin path gives Optional.empty(). Otherwise the file is exposed through the
        // com.android.gallery3d.provider FileProvider authority, and getPlayUri returns the same
        // URI.
        if (!TextUtils.isEmpty(path)) {
            return Optional.of(FileProvider.getUriForFile(mApp.getAndroidContext(),
                    "com.android.gallery3d.provider", new File(path)));
        }
        return Optional.empty();
    }

    @Override
    public String getUniqueId() {
        return mIndexData.getAsString("d_unique_id");
    }

    @Override
    public int getMediaType() {
        // Maps raw d_media_type codes: 1 to image, 3 to video, anything else to unknown. The
        // Integer is unboxed, so the field must be present.
        int type = mIndexData.getAsInteger("d_media_type");
        switch (type) {
        case 1:
            return MEDIA_TYPE_IMAGE;
        case 3:
            return MEDIA_TYPE_VIDEO;
        default:
            return MEDIA_TYPE_UNKNOWN;
        }
    }

    @Override
    public String getRelativeBucketId() {
        return mIndexData.getAsString("d_relative_bucket_id");
    }

    @Override
    public long getShowDateToken() {
        // Reads the unprefixed showDateToken key with default -1. getDetailShowTime reads
        // d_show_date_taken with default 0.
        return Utils.parseLongSafely(mIndexData.getAsString("showDateToken"), -1);
    }

    @Override
    public long getDateTaken() {
        return Utils.parseLongSafely(mIndexData.getAsString("datetaken"), -1);
    }

    @Override
    public long getDetailShowTime() {
        return Utils.parseLongSafely(mIndexData.getAsString("d_show_date_taken"), 0);
    }

    @Override
    public long getDateModifiedInSec() {
        return Utils.parseLongSafely(mIndexData.getAsString("d_date_modified"), 0);
    }

    @Override
    public long getDateInMs() {
        return Utils.parseLongSafely(mIndexData.getAsString("d_datetaken"), 0);
    }

    @Override
    public long getVoiceOffset() {
        return getLongSafely(mIndexData.getAsLong("d_voice_offset"));
    }

    @Override
    public int getRefocusPhotoType() {
        // The raw d_image_refocus value, 0 when missing, passes through the inherited
        // updateRefocusPhoto before it is returned.
        return updateRefocusPhoto(getIntSafely(mIndexData.getAsInteger("d_image_refocus")));
    }

    @Override
    public int getRectifyOffset() {
        return getIntSafely(mIndexData.getAsInteger("d_rectify_offset"));
    }

    @Override
    public int getSpecialFileType() {
        return getIntSafely(mIndexData.getAsInteger("d_special_file_type"));
    }

    @Override
    public long getSpecialFileOffset() {
        return getLongSafely(mIndexData.getAsLong("d_special_file_offset"));
    }

    @Override
    public boolean isMyFavorite() {
        return getIntSafely(mIndexData.getAsInteger("d_hw_favorite")) > 0;
    }
    @Override
    public boolean isBurstCover() {
        // The flag comes from the JSON in d_extra. Absent or malformed JSON, or a missing key,
        // gives 0 and so false.
        return getExtraIntValue("d_extra_is_burst_cover") == 1;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = new MediaDetails();
        // The title is added even when missing, as an empty string through getStringSafely.
        details.addDetail(1, getStringSafely("d_title"));
        details.addDetail(3, getDetailShowTime());
        details.addDetail(6, getWidth());
        details.addDetail(7, getHeight());
        // Pre-filled with zeros because getLatLong leaves the array untouched when either
        // coordinate is missing, so a missing location reaches isValidLocation as 0, 0.
        double latlng[] = new double[]{
                0, 0
        };
        getLatLong(latlng);
        if (GalleryUtils.isValidLocation(latlng[0], latlng[1])) {
            details.addDetail(4, latlng);
        }
        // Size is added only when positive. getSize unboxes d_size, so that field must be present.
        if (getSize() > 0) {
            details.addDetail(5, getSize());
        }
        details.addDetail(998, getRotation());
        // The duration is read from d_extra in milliseconds and turned into whole seconds by
        // getDurationInSecond before formatting.
        if (getMediaType() == 4) {
            details.addDetail(8,
                    GalleryUtils.formatDuration(mApp.getAndroidContext(),
                            getDurationInSecond(getExtraIntValue("d_extra_duration"))));
        }
        return details;
    }

    @Override
    /**
     * Base operations depend on the media type; items from the local device and
     * items with a unique id each get an extra operation bit.
     */
    public long getSupportedOperations() {
        long operation;
        if ((2 == getMediaType())) {
            operation = 0x180020024L;
        } else {
            operation = 0x180000004L;
        }
        if (TextUtils.equals(this.getDeviceId(), DistributeSearchOutterUtil.getLocalDeviceId())) {
            operation |= 1L;
        }
        // Tests the inherited mUniqueId field, not the d_unique_id value that getUniqueId returns.
        if (!TextUtils.isEmpty(mUniqueId)) {
            operation |= 0x10000000L;
        }
        return operation;
    }

    @Override
    public ContentValues getCloudValues() {
        return null;
    }

    @Override
    public ContentValues getLocalValues() {
        return null;
    }
    /**
     * Builds the values the thumbnail request sends to getThumbNonBlock. media_type holds the raw
     * d_media_type code, and the file key goes under the meta key that the distribute-share
     * feature names.
     */
    public ContentValues getDecodeValues() {
        ContentValues value = new ContentValues();
        value.put("path", getFilePath());
        value.put("device_id", getDeviceId());
        value.put("media_type", mIndexData.getAsInteger("d_media_type"));
        value.put("_id", getId());
        value.put("date_modified", getDateModifiedInSec());
        value.put("relative_bucket_id", getRelativeBucketId());
        value.put("showDateToken", getDetailShowTime());
        value.put("datetaken", getDateInMs());
        value.put("_size", getSize());
        value.put("orientation", getRotation());
        value.put(DistributeSharePolicy.getDistributeShareFeatureInstance().getMetaKey(), getFileKey());
        return value;
    }

    /**
     * Both null and empty become "", so callers never get null.
     */
    private String getStringSafely(String key) {
        String value = mIndexData.getAsString(key);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * A missing Integer field counts as 0. getLongSafely does the same for Long fields.
     */
    private int getIntSafely(final Integer value) {
        return value == null ? 0 : value;
    }

    private long getLongSafely(final Long value) {
        return value == null ? 0 : value;
    }

    public void update() {
        Boolean isDirty = isFileDirty();
        // isThumbnailDirty returns a Boolean that may be null. The null check stops unboxing from
        // throwing, and null counts as not dirty.
        boolean needUpdate = DistributeSharePolicy.isSupportDistributeShare() && isDirty != null && isDirty;
        if (needUpdate) {
            // mDataVersion advances only when the feature is supported and the thumbnail is dirty;
            // otherwise it is left as it is.
            mDataVersion = nextVersionNumber();
        }
    }

    private Boolean isFileDirty(){
        return DistributeSharePolicy.getDistributeShareFeatureInstance().isThumbnailDirty(this.getDeviceId(),
                this.getRemotePath());
    }

    private int getExtraIntValue(String key) {
        String extra = mIndexData.getAsString("d_extra");
        if (TextUtils.isEmpty(extra)) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // getInt throws JSONException when the key is absent or not numeric, and the catch
            // turns that into 0.
            return getIntSafely(jsonObject.getInt(key));
        } catch (JSONException e) {
            GalleryLog.d(TAG, "getExtraIntValue exception:" + e.toString());
        }
        return 0;
    }

    private static int getDurationInSecond(int durationInMs) {
        // Durations under one second round up: 1 to 1000 ms gives 1. Longer durations truncate, so
        // 2500 ms gives 2, and 0 gives 0.
        if (durationInMs > 0 && durationInMs <= 1000) {
            return 1;
        }
        return durationInMs / 1000;
    }

    private static class DistributeSearchImageRequest extends ImageCacheRequest {
        private DistributedMediaItem mItem;

        DistributeSearchImageRequest(GalleryApp application, DistributedMediaItem item, Path path, int type) {
            // The target size comes from the request type through MediaItem.getTargetSize.
            super(application, path, 0L, type, MediaItem.getTargetSize(type));
            GalleryLog.d(TAG, "request thumb type: " + type + " path: " + path);
            this.mItem = item;
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jobContext, int type) {
            // The item's decode values identify the remote file. getThumbNonBlock returns the
            // thumbnail bytes, or null when none are available.
            ContentValues value = mItem.getDecodeValues();
            GalleryLog.d(TAG, "onDecodeOriginal value:" + value.toString());
            byte[] bytes = DistributeSearchOutterUtil.getThumbNonBlock(mApplication.getAndroidContext(), value, type);
            if (bytes == null) {
                GalleryLog.d(TAG, "path:" + mItem.getFilePath() + " decode get null thumb!");
                return null;
            }
            GalleryLog.d(TAG, "path:" + mItem.getFilePath() + " decode get valid thumb");
            // BitmapFactory.decodeByteArray also returns null when the bytes cannot be decoded.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        @Override
        public String workContent() {
            return "decode thumb for distribute shared image";
        }
    }
}
