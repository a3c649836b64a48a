/*
 * Loads and caches cover thumbnails for the album grid of a remote device. A grid index maps to
 * one of 64 AlbumEntry slots (index modulo 64), and every lookup refills that slot from the
 * GridAlbumSetDataLoader. A refill reuses a GalleryPool bitmap when one is cached under the
 * cover's path and its date plus rotation. On a miss, a LoaderJob runs through
 * DistributeShareUtils.runAsync: it decodes the cover from the remote device, crops it to a
 * centred square and rotates it. It then posts to the main looper, which stores the bitmap and
 * notifies the adapter, but only if the slot still holds the same index.
 */
package com.huawei.gallery.distributeshare.devicealbumset;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.DistributeShareItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.distributeshare.DistributeSharePhotoKitHelper;
import com.huawei.gallery.distributeshare.DistributeShareUtils;
import com.huawei.gallery.distributeshare.DistributedDataApAccelerateHelper;
import com.huawei.gallery.distributeshare.DistributedDataSyncHelper;
import com.huawei.gallery.distributeshare.utils.SharedDataUtils;
import com.huawei.gallery.util.GalleryPool;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Map;

/**
 * Loads album cover thumbnails for DeviceAlbumSetDataAdapter.
 * Loaded results are delivered on the main thread.
 */
class AlbumCoverLoader {
    /**
     * Number of entry slots; grid indexes that differ by a multiple of this share a slot and evict
     * each other's thumbnails.
     */
    private static final int DATA_CACHE_SIZE = 64;
    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag("AlbumCoverLoader"));

    private Context mContext;
    private final AlbumEntry[] mDataArray;
    private GridAlbumSetDataLoader mDataLoader;
    private Handler mHandler;
    private DeviceAlbumSetDataAdapter mDataAdapter;

    AlbumCoverLoader(Context context, GridAlbumSetDataLoader loader,
            DeviceAlbumSetDataAdapter adapter) {
        mContext = context;
        mDataLoader = loader;
        mDataAdapter = adapter;

        mDataArray = new AlbumEntry[DATA_CACHE_SIZE];
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * getThumb and isLoaded both go through getAlbumEntry, so calling either can start a load as a
     * side effect.
     */
    Bitmap getThumb(int index) {
        AlbumEntry entry = getAlbumEntry(index);
        return entry.mThumb;
    }

    boolean isLoaded(int index) {
        AlbumEntry entry = getAlbumEntry(index);
        return entry.mIsLoaded;
    }

    private AlbumEntry getAlbumEntry(int index) {
        // Example: index 70 maps to slot 6, the same slot as index 6, so asking for 70 after 6
        // makes fillEntry recycle the thumbnail of 6.
        int cacheIndex = index % DATA_CACHE_SIZE;
        AlbumEntry entry = mDataArray[cacheIndex];
        if (entry == null) {
            entry = new AlbumEntry();
            mDataArray[cacheIndex] = entry;
        }
        entry.loadThumb(index);
        return entry;
    }

    private class AlbumEntry {
        private DistributeShareAlbum mMediaSet;
        private DistributeShareItem mMediaItem;
        private SharedData mAlbumSharedData;
        private Bitmap mThumb;
        private int mIndex;
        private int mRotation;
        private long mMediaSetVersion;
        private long mMediaItemVersion;
        private boolean mIsLoaded;

        private void loadThumb(int index) {
            if (!fillEntry(index)) {
                return;
            }
            // if entry version has not change, and the thumb already load.
            // no need to do it again.
            if (mThumb != null) {
                return;
            }
            // The cache key is the modification value plus the rotation, e.g. 1000 with rotation
            // 90 gives key 1090, so different rotations of one cover use different keys.
            Bitmap bitmap = null;
            if (mAlbumSharedData != null &&
                    DistributedDataApAccelerateHelper.getsInstance().isHm20AlbumSharedData(mAlbumSharedData)) {
                Path albumCoverPath = DistributedDataApAccelerateHelper.getsInstance().getAlbumCoverPath(mAlbumSharedData);
                // This call comes before getCoverDateModified, whose value feeds the cache key on
                // the next line.
                mMediaSet.updateCoverInfo();
                bitmap = GalleryPool.get(albumCoverPath, mMediaSet.getCoverDateModified() + mRotation);
            } else if (mMediaItem != null) {
                bitmap = GalleryPool.get(mMediaItem.getPath(), mMediaItem.getDateModifiedInSec() + mRotation);
            } else {
                LOG.e("loadThumb() has nothing to load, no media nor albumSharedData");
            }
            if (bitmap == null) {
                // The job captures the current index and rotation; its result is applied only if
                // this entry still holds that index when the main-thread callback runs.
                DistributeShareUtils.runAsync(new LoaderJob(this, mMediaSet, mMediaItem, index, mRotation));
            } else {
                mThumb = bitmap;
            }
        }

        /**
         * Returns the thumbnail to GalleryPool under the same key loadThumb used to look it up and
         * clears the loaded flag; it does nothing when no thumbnail is held.
         */
        private void recycleBitmap() {
            if (mThumb == null) {
                return;
            }
            Bitmap bitmap = mThumb;
            mThumb = null;
            mIsLoaded = false;
            if (mAlbumSharedData != null &&
                    DistributedDataApAccelerateHelper.getsInstance().isHm20AlbumSharedData(mAlbumSharedData)) {
                GalleryPool.recycle(DistributedDataApAccelerateHelper.getsInstance().getAlbumCoverPath(mAlbumSharedData),
                        mMediaSet.getCoverDateModified() + mRotation, bitmap, false);
            } else if (mMediaItem != null) {
                GalleryPool.recycle(mMediaItem.getPath(), mMediaItem.getDateModifiedInSec() + mRotation, bitmap, false);
            } else {
                LOG.e("loadThumb() has nothing to load, no media nor albumSharedData");
            }
        }

        /**
         * Fill entry info, include MediaSet that set info and Media item(first item under MediaSet)
         * that set thumb info.
         *
         */
        private boolean fillEntry(int index) {
            // A slot that is reassigned to a different grid index drops its old thumbnail first.
            if (mIndex != index) {
                recycleBitmap();
            }
            mIndex = index;
            MediaSet set = mDataLoader.getMediaSet(index);
            // Any set that is not a DistributeShareAlbum leaves the entry unfilled, and loadThumb
            // stops.
            if (!(set instanceof DistributeShareAlbum)) {
                return false;
            }
            MediaItem[] items = mDataLoader.getCoverItem(index);
            fillEntryWithAlbumSharedData(set);
            // For shared data of this kind the cover comes from the shared data, so the media item
            // is cleared and the version check below is skipped.
            if (DistributedDataApAccelerateHelper.getsInstance().isHm20AlbumSharedData(mAlbumSharedData)) {
                mMediaItem = null;
                return true;
            }

            if (items == null || items.length <= 0 || !(items[0] instanceof DistributeShareItem)) {
                return false;
            }
            // When both versions are unchanged and a thumbnail is held, nothing has changed, and
            // false stops loadThumb from reloading.
            if (mMediaSetVersion == set.getDataVersion() && mMediaItemVersion == items[0].getDataVersion()
                    && mThumb != null) {
                return false;
            }
            recycleBitmap();
            mMediaSet = (DistributeShareAlbum) set;
            mMediaItem = (DistributeShareItem) items[0];
            mRotation = items[0].getRotation();
            mMediaSetVersion = set.getDataVersion();
            mMediaItemVersion = items[0].getDataVersion();
            return true;
        }

        private void fillEntryWithAlbumSharedData(MediaSet set) {
            // The album's shared data is looked up by album id, and the rotation taken from its
            // "orientation" value, only when the set version changed or no thumbnail is held;
            // otherwise the earlier lookup stays.
            if (mMediaSetVersion != set.getDataVersion() || mThumb == null) {
                recycleBitmap();
                mMediaSet = (DistributeShareAlbum) set;
                mMediaSetVersion = set.getDataVersion();
                Map<String, SharedData> albumDataMap = mDataLoader.getDistributedAlbumMap();
                mAlbumSharedData = null;
                if (albumDataMap.size() > 0 && albumDataMap.containsKey(mMediaSet.getAlbumId())) {
                    mAlbumSharedData = albumDataMap.get(mMediaSet.getAlbumId());
                }
                if (mAlbumSharedData != null) {
                    mRotation = SharedDataUtils.safeGetAsInteger(mAlbumSharedData, "orientation");
                }
            }
        }

        public SharedData getAlbumSharedData() {
            return mAlbumSharedData;
        }
    }

    private class LoaderJob implements Runnable {
        private DistributeShareAlbum mAlbum;
        private DistributeShareItem mItem;
        private AlbumEntry mAlbumEntry;
        private int mRotation;
        private int mIndex;
        private SharedData mAlbumSharedData;

        LoaderJob(AlbumEntry entry, DistributeShareAlbum album, DistributeShareItem item, int index,
                int rotation) {
            mAlbumEntry = entry;
            mAlbum = album;
            mItem = item;
            mIndex = index;
            mRotation = rotation;
            // The shared data is captured at construction, so a later refill of the entry does not
            // change what this job decodes.
            mAlbumSharedData = entry.getAlbumSharedData();
        }

        @Override
        public void run() {
            /* Step 1. decode the cover bitmap from the remote device */
            ContentValues registerData;
            // The media item is preferred. Without it, the album's shared data supplies the
            // content values, device id and cover path. With neither, the job ends without posting
            // anything.
            if (mItem != null) {
                registerData = mItem.getDistributeValues();
                registerData.put("path", mItem.getFilePath());
            } else if (mAlbumSharedData != null) {
                registerData = DistributedDataSyncHelper.getContentData(mAlbumSharedData);
                registerData.put("device_id", mAlbum.getDeviceId());
                registerData.put("path", mAlbumSharedData.getAsString("coverPath"));
            } else {
                return;
            }
            Bitmap originBitmap = DistributeSharePhotoKitHelper.getInstance(mContext)
                        .decodeBitmap(mAlbum.getDeviceId(), registerData, 2).orElse(null);
            Bitmap bitmap = null;
            if (originBitmap != null) {
                // The bitmap is cropped to a centred square whose side is the shorter edge, e.g.
                // 400x300 becomes 300x300, and then rotated by the captured rotation.
                int length = Math.min(originBitmap.getWidth(), originBitmap.getHeight());
                Bitmap temp = BitmapUtils.resizeAndCropCenter(originBitmap, length, true).orElse(null);
                bitmap = BitmapUtils.rotateBitmap(temp, mRotation, true);
            }

            final Bitmap rotated = bitmap;
            /* Step 2. update data to UI from the UI thread */
            mHandler.post(() -> {
                // The index check discards results for a slot that was reused for another grid
                // index while the decode ran. A failed decode still posts, storing a null
                // thumbnail marked as loaded.
                if (mAlbumEntry.mIndex == mIndex) {
                    mAlbumEntry.mThumb = rotated;
                    mAlbumEntry.mIsLoaded = true;
                    mDataAdapter.notifyItemChanged(mIndex);
                }
            });
        }
    }
}
