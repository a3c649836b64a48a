/*
 * Builds and reads the per-device summary record shared through the distributed data service. Its
 * key is device_ followed by the local device id, and it holds the number of shareable albums, the
 * number of shareable media and, when one is found, details of a cover picture.
 * generateDeviceSharedData gathers the non-blocked local albums once, takes the cover from the
 * first album after sorting, and fills the counts from that list plus a media count query. The
 * query methods fetch the record back by device id, and the constructor and getValues map its
 * fields to and from the same key names.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributedDataBatchQueryHelper;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.DistributedDataVerifyHelper;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.utils.DistributedDataUtils;
import com.huawei.gallery.distributeshare.utils.SharedDataUtils;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class DistributedDevice implements DataBaseConstant {
    public static final String ALBUM_COUNT = "album_count";
    public static final String FILE_COUNT = "file_count";
    public static final String COVER_PATH = "path";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_Device"));
    int mAlbumCount;
    String mCoverFilePath;
    String mDeviceId;
    int mFileCount;
    int mLocalMediaId;
    long mMiniKey;
    int mMediaType;
    int mOrientation;
    String mRelativeBucketId;
    String mDistributedKey;
    String mKey;

    /**
     * Reads each field from the shared record, using the SharedDataUtils safe getters for numbers;
     * the bucket id comes from the key relativeBucketId, which is the key generateDeviceSharedData
     * writes.
     */
    public DistributedDevice(SharedData sharedData) {
        this.mDeviceId = sharedData.getAsString("device_id");
        this.mAlbumCount = SharedDataUtils.safeGetAsInteger(sharedData, ALBUM_COUNT);
        this.mFileCount = SharedDataUtils.safeGetAsInteger(sharedData, FILE_COUNT);
        this.mDistributedKey = sharedData.getAsString("distributed_key");
        this.mCoverFilePath = sharedData.getAsString(COVER_PATH);
        this.mMiniKey = SharedDataUtils.safeGetAsLong(sharedData, "mini_key");
        this.mMediaType = SharedDataUtils.safeGetAsInteger(sharedData, "media_type");
        this.mOrientation = SharedDataUtils.safeGetAsInteger(sharedData, "orientation");
        this.mRelativeBucketId = sharedData.getAsString("relativeBucketId");
        this.mLocalMediaId = SharedDataUtils.safeGetAsInteger(sharedData, "local_media_id");
        this.mKey = sharedData.getAsString("key");
    }

    /**
     * Uses the same key names the constructor reads, so a record read and then written back keeps
     * its field names.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("device_id", this.mDeviceId);
        values.put(ALBUM_COUNT, Integer.valueOf(this.mAlbumCount));
        values.put(FILE_COUNT, Integer.valueOf(this.mFileCount));
        values.put("distributed_key", this.mDistributedKey);
        values.put(COVER_PATH, this.mCoverFilePath);
        values.put("mini_key", Long.valueOf(this.mMiniKey));
        values.put("media_type", Integer.valueOf(this.mMediaType));
        values.put("orientation", Integer.valueOf(this.mOrientation));
        values.put("relativeBucketId", this.mRelativeBucketId);
        values.put("local_media_id", Integer.valueOf(this.mLocalMediaId));
        values.put("key", this.mKey);
        return values;
    }

    public int getFileCount() {
        return this.mFileCount;
    }

    // Counts the shareable media, leaving out blocked albums and non-cover burst shots.
    public static int calculateDistributedFileCount(Context context) {
        if (context == null) {
            return 0;
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        // Blocked bucket ids become bind arguments, so two ids give relative_bucket_id NOT IN
        // (?,?) with the ids as arguments. With none, the selection " 1 = 1" keeps the AND clause
        // valid and no arguments are passed.
        Set<String> blockAlbumIds = DistributedDataUtils.getBlockAlbumBucketId(cr);
        int blockAlbumCount = blockAlbumIds.size();
        String blockAlbumSelection = " 1 = 1";
        String[] selectionArg = null;
        if (blockAlbumCount > 0) {
            blockAlbumSelection = "relative_bucket_id NOT IN (" + TextUtils.join(",", Collections.nCopies(blockAlbumIds.size(), "?")) + ")";
            selectionArg = blockAlbumIds.toArray(new String[blockAlbumIds.size()]);
        }
        int itemCount = 0;
        try {
            cursor = cr.query(GalleryMedia.URI, new String[]{"count(*)"}, DistributedDataVerifyHelper.EXCLUDE_BURST_NOT_COVER_WHERE
                    + " AND " + blockAlbumSelection, selectionArg, null);
            // count(*) returns one row; the loop keeps the last value read, and a query failure
            // leaves 0.
            while (cursor != null && cursor.moveToNext()) {
                itemCount = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            LOG.e("query file count by album fail");
        } finally {
            Utils.closeSilently(cursor);
        }
        return itemCount;
    }

    public static int calculateDistributedAlbumCount(Context context, List<GalleryAlbum> distributedAlbumList) {
        if (context == null) {
            return 0;
        }
        int count;
        // A null or empty list counts as not supplied, so the albums are looked up again and
        // counted; otherwise the list size is used.
        if (ListUtil.isEmpty(distributedAlbumList)) {
            count = getDistributedAlbums(context).size();
        } else {
            count = distributedAlbumList.size();
        }
        return count;
    }

    private static List<GalleryAlbum> getDistributedAlbums(Context context) {
        List<GalleryAlbum> distributedAlbums = new ArrayList();
        if (context == null) {
            return distributedAlbums;
        }
        // Takes every local album from GalleryAlbum.getLocalAlbumMap and keeps those that
        // AlbumListUtils.isBlockAlbumIgnoreCloud does not flag.
        Map<?, GalleryAlbum> bucketIdAlbumsMap = GalleryAlbum.getLocalAlbumMap(null, context.getContentResolver());
        for (Map.Entry<?, GalleryAlbum> entry : bucketIdAlbumsMap.entrySet()) {
            if (!AlbumListUtils.isBlockAlbumIgnoreCloud(entry.getValue())) {
                distributedAlbums.add(entry.getValue());
            }
        }
        return distributedAlbums;
    }

    public static Optional<GalleryAlbum> getDistributedCoverAlbum(Context context, List<GalleryAlbum> distributedAlbums) {
        // A null or empty list is replaced by a fresh lookup; if that is empty too, the result is
        // empty. Otherwise the cover album is element 0 after sortAlbums.
        if (ListUtil.isEmpty(distributedAlbums)) {
            distributedAlbums = getDistributedAlbums(context);
        }
        if (ListUtil.isEmpty(distributedAlbums)) {
            return Optional.empty();
        }
        DistributedDataBatchQueryHelper.getInstance().sortAlbums(distributedAlbums);
        return Optional.ofNullable(distributedAlbums.get(0));
    }

    public static Optional<GalleryMedia> getDistributedCover(Context context, List<GalleryAlbum> distributedAlbums) {
        if (context == null) {
            return Optional.empty();
        }
        Optional<GalleryAlbum> galleryAlbumOptional = getDistributedCoverAlbum(context, distributedAlbums);
        if (!galleryAlbumOptional.isPresent()) {
            LOG.e("getDistributedCover fail ! null galleryAlbum");
            return Optional.empty();
        }
        // Reads the album's bucket id field directly; an empty value ends the search.
        String relativeBucketId = galleryAlbumOptional.get().mRelativeBucketId;
        if (TextUtils.isEmpty(relativeBucketId)) {
            LOG.e("getDistributedCover fail ! null relativeBucketId");
            return Optional.empty();
        }
        // Picks the newest media in that album by showDateToken, then title, then _id, all
        // descending. Only rows with a positive local_media_id, a recycleFlag outside the listed
        // values or null, and no non-cover burst shots qualify.
        List<GalleryMedia> mediaList = GalleryMediaUtils.query("local_media_id > 0 AND relative_bucket_id =? AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) AND " + BurstUtils.getExcludeBurstNotCoverInSet(),
                new String[]{relativeBucketId}, "showDateToken DESC, title DESC, _id DESC", 0, 1);
        if (!ListUtil.isEmpty(mediaList)) {
            return Optional.ofNullable(mediaList.get(0));
        }
        LOG.e("query cover media fail !");
        return Optional.empty();
    }

    public static Optional<SharedData> generateDeviceSharedData(Context context) {
        if (context == null) {
            // A null context falls back to the one from GalleryUtils.
            context = GalleryUtils.getContext();
        }
        List<GalleryAlbum> distributedAlbums = getDistributedAlbums(context);
        Optional<GalleryMedia> coverMedia = getDistributedCover(context, distributedAlbums);
        String deviceId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        // A record is built when there is a cover or a non-empty device id; the key is still made
        // by concatenating the id, even when it is empty.
        if (coverMedia.isPresent() || !TextUtils.isEmpty(deviceId)) {
            GalleryMedia media = null;
            if (coverMedia.isPresent()) {
                media = coverMedia.get();
            }
            SharedData sharedData = new SharedData();
            sharedData.put("key", "device_" + deviceId);
            sharedData.put("device_id", deviceId);
            // The album count reuses the list fetched above, so a second lookup happens only when
            // that list is empty.
            int albumCount = calculateDistributedAlbumCount(context, distributedAlbums);
            sharedData.put(ALBUM_COUNT, Integer.valueOf(albumCount));
            int fileCount = calculateDistributedFileCount(context);
            sharedData.put(FILE_COUNT, Integer.valueOf(fileCount));
            // Without a cover, the record carries only the key, the device id and the two counts.
            if (media == null) {
                return Optional.ofNullable(sharedData);
            }
            sharedData.put(COVER_PATH, media.data);
            sharedData.put("media_type", Integer.valueOf(media.getMediaType()));
            // The distributed key is derived from the cover's distributed values by
            // DistributedMedia.generateDistributedKey.
            sharedData.put("distributed_key", DistributedMedia.generateDistributedKey(media.getDistributedValues()));
            sharedData.put("mini_key", Long.valueOf(media.getMiniThumbKey()));
            sharedData.put("orientation", Integer.valueOf(media.orientation));
            sharedData.put("relativeBucketId", media.relativeBucketId);
            sharedData.put("local_media_id", Integer.valueOf(media.localMediaId));
            LOG.i("sharedDataInsert deviceSharedData generated albumCount" + "：" + albumCount + " fileCount" + "：" + fileCount);
            return Optional.ofNullable(sharedData);
        }
        // Reached only when no cover was found and the device id is null or empty.
        LOG.e("generateDeviceSharedData fail ! deviceId : " + deviceId + " coverMedia is null");
        return Optional.empty();
    }

    public static Optional<DistributedDevice> queryDistributedDevice(String deviceId) {
        SharedData sharedData = null;
        Optional<SharedData> sharedDataOptional = queryDistributedDeviceSharedData(deviceId);
        if (sharedDataOptional.isPresent()) {
            sharedData = sharedDataOptional.get();
        }
        if (sharedData == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(new DistributedDevice(sharedData));
    }

    public static Optional<SharedData> queryDistributedDeviceSharedData(String deviceId) {
        // Asks the SDK helper for the device's records, passing the same device_ string that
        // begins the generated key, and takes the first result; a null or empty answer gives an
        // empty Optional.
        List<SharedData> sharedDataList = DistributedDataSdkHelper.getsInstance().querySharedData(deviceId, "device_");
        if (ListUtil.isEmpty(sharedDataList)) {
            return Optional.empty();
        }
        return Optional.ofNullable(sharedDataList.get(0));
    }

    public static boolean isDistributedDevicePresent() {
        // True when a record is found for the local device id.
        return queryDistributedDeviceSharedData(DistributedDeviceFactory.getInstance().getLocalDeviceId()).isPresent();
    }
}
