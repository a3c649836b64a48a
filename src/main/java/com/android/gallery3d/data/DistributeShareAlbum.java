/*
 * Presents one album shared from a remote device as a MediaSet, keeping its cover path, cover time
 * and photo count from the album's SharedData when isHm20AlbumSharedData accepts that data. Items
 * are read lazily through the nested FetchCache, which loads pages of up to 128 items from a
 * DistributeFileWindow and reuses item objects already stored on their paths. reload() drops the
 * page cache and bumps the data version when the notifier, the thumbnail notifier or a change in
 * album info reports dirty. updateAlbum() bumps the version on a name, local path or info change.
 */
package com.android.gallery3d.data;

import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.utils.AlbumUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.UpdateHelper;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributeShareUtils;
import com.huawei.gallery.distributeshare.DistributedDataApAccelerateHelper;
import com.huawei.gallery.distributeshare.utils.SharedDataUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

public class DistributeShareAlbum extends MediaSet {
    /**
     * Marks mPhotoNum as unknown, so that getMediaItemCount asks FetchCache instead.
     */
    private static final int DEFAULT_COUNT = -1;
    private static final String TAG = LogTags.getDistributeSharedTag("DistributeShareAlbum");
    private String mAlbumId;
    private String mAlbumName;
    private SharedData mAlbumSharedData;
    private GalleryApp mApp;
    private long mCoverDateModified;
    private String mCoverPath;
    private String mDeviceId;
    private final DistributeShareNotifier mNotifier;
    private FetchCache mItemFetch;
    private String mLocalPath;
    /**
     * Stays at DEFAULT_COUNT until accepted shared data supplies "PhotoNum".
     */
    private int mPhotoNum = -1;
    /**
     * Together with mLastPrefetchTime this forms the time window used by isPrefetchFinish; the
     * initial time of 0 makes the first call take the reset branch.
     */
    private boolean mPrefetchFinish = false;
    private long mLastPrefetchTime = 0;

    public DistributeShareAlbum(Path path, GalleryApp application,
            String deviceId, String albumId, @Nonnull GalleryAlbum album) {
        super(path, nextVersionNumber());
        mApp = application;
        mDeviceId = deviceId;
        mAlbumId = albumId;
        mAlbumName = album.getAlbumName();
        mLocalPath = album.getLocalPath();
        // Runs before any count request so that a known "PhotoNum" lets getMediaItemCount answer
        // without opening a window.
        initAlbumSharedData();
        mItemFetch = new FetchCache(mApp, mDeviceId, mAlbumId);
        TraceControllerUtils.beginSection(TAG + ".createDataNotifier");
        mNotifier = new DistributeShareNotifier(this, 18);
        TraceControllerUtils.endSection();
        // Registers this album so that reload() can ask ThumbDownloadNotifier.isDirty(this) about
        // thumbnail changes.
        ThumbDownloadNotifier.addObserver(this);
    }

    /**
     * Keeps the fetched data only if isHm20AlbumSharedData accepts it; otherwise mAlbumSharedData
     * stays null, mPhotoNum stays -1 and counts come from the window.
     */
    private void initAlbumSharedData() {
        DistributedDataApAccelerateHelper.getsInstance().getAlbumSharedData(mDeviceId, mAlbumId)
                .ifPresent(sharedData -> {
                    if (DistributedDataApAccelerateHelper.getsInstance().
                            isHm20AlbumSharedData(sharedData)) {
                        mAlbumSharedData = sharedData;
                    }
                });
        if (mAlbumSharedData != null) {
            mCoverDateModified = SharedDataUtils.safeGetAsLong(mAlbumSharedData,
                    "date_modified");
            mCoverPath = mAlbumSharedData.getAsString("coverPath");
            mPhotoNum = SharedDataUtils.safeGetAsInteger(mAlbumSharedData,
                    "PhotoNum");
        }
    }

    public void updateAlbum(GalleryAlbum album, SharedData latestAlbumData) {
        if (album == null) {
            return;
        }
        UpdateHelper uh = new UpdateHelper();
        mAlbumName = uh.update(mAlbumName, album.getAlbumName());
        mLocalPath = uh.update(mLocalPath, album.getLocalPath());
        // Evaluated on its own line so that it always runs, storing the latest data and PhotoNum
        // even when the name or path already changed; inside the condition, || would skip it.
        boolean isAlbumInfoChanged = isAlbumInfoChanged(latestAlbumData);
        if (uh.isUpdated() || isAlbumInfoChanged) {
            mDataVersion = nextVersionNumber();
        }
    }

    public Optional<SharedData> getLatestAlbumInfo() {
        return DistributedDataApAccelerateHelper.getsInstance().
                getAlbumSharedData(mDeviceId, mAlbumId);
    }

    /**
     * Null or unaccepted data leaves all state unchanged and returns false; accepted data replaces
     * the stored data and mPhotoNum whatever the comparison says.
     */
    private boolean isAlbumInfoChanged(SharedData latestAlbumData) {
        if (latestAlbumData == null) {
            return false;
        }
        boolean isChanged = false;
        if (DistributedDataApAccelerateHelper.getsInstance()
                .isHm20AlbumSharedData(latestAlbumData)) {
            isChanged = DistributedDataApAccelerateHelper.getsInstance().
                    albumInfoChanged(mAlbumSharedData, latestAlbumData);
            mAlbumSharedData = latestAlbumData;
            mPhotoNum = SharedDataUtils.safeGetAsInteger(latestAlbumData, "PhotoNum");
        }
        return isChanged;
    }

    public void updateCoverInfo() {
        if (mAlbumSharedData == null || !DistributedDataApAccelerateHelper.getsInstance().
                isHm20AlbumSharedData(mAlbumSharedData)) {
            GalleryLog.error(TAG, "updateCoverModifiedTime() mAlbumSharedData is null or "
                    + "is not hm2.0 album sharedData");
            return;
        }
        // Nothing to refresh when both the known and the shared cover paths are empty.
        if (TextUtils.isEmpty(mCoverPath)
                && TextUtils.isEmpty(mAlbumSharedData.getAsString("coverPath"))) {
            return;
        }
        // Only a different cover path adopts the new date_modified; with the same path, a changed
        // date in the shared data is ignored. Example: mCoverPath "a" and shared "b" update both
        // fields.
        if (!TextUtils.equals(mCoverPath, mAlbumSharedData.getAsString("coverPath"))) {
            mCoverPath = mAlbumSharedData.getAsString("coverPath");
            mCoverDateModified = SharedDataUtils.safeGetAsLong(mAlbumSharedData,
                    "date_modified");
            GalleryLog.warning(TAG, "updateCoverModifiedTime() thumb changed " + mAlbumName
                    + " key: " + mAlbumSharedData.getAsString("coverKey"));
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public long getCoverDateModified() {
        return mCoverDateModified;
    }

    public SharedData getAlbumSharedData() {
        return mAlbumSharedData;
    }

    @Override
    public int getMediaItemCount() {
        // A known stored count wins even if the window now holds a different number;
        // getRealItemCount always asks FetchCache.
        if (mPhotoNum != DEFAULT_COUNT) {
            return mPhotoNum;
        }
        return mItemFetch.getCount();
    }

    public int getRealItemCount() {
        return mItemFetch.getCount();
    }

    /**
     * Inside 5000 ms of the last stamp, an unfinished state refreshes the stamp, so steady polling
     * keeps the window open, while a finished state leaves it. Example: finished with stamp 0, a
     * call at 1000 returns true, and a call at 6000 takes the reset branch, clears the flag,
     * stamps 6000 and returns false so a prefetch is retried.
     */
    public boolean isPrefetchFinish() {
        if (System.currentTimeMillis() - mLastPrefetchTime < 5000) {
            if (!mPrefetchFinish) {
                mLastPrefetchTime = System.currentTimeMillis();
            }
            return mPrefetchFinish;
        } else {
            GalleryLog.info(TAG, "isPrefetchFinish() album: " + getAlbumId()
                    + " retry prefetch after 10 sec");
            mPrefetchFinish = false;
            mLastPrefetchTime = System.currentTimeMillis();
            return mPrefetchFinish;
        }
    }

    public void setPrefetchFinish(boolean prefetchFinish) {
        mPrefetchFinish = prefetchFinish;
    }

    /**
     * Positions FetchCache cannot supply are skipped, so the list may be shorter than count and
     * later items shift down.
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        TraceControllerUtils.beginSection(TAG + ".getMediaItem(" + start + ", " + count + ")");
        ArrayList<MediaItem> itemRefList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Optional<MediaItem> item = mItemFetch.getItem(start + i);
            MediaItem itemRef = item.orElse(null);
            if (itemRef == null) {
                GalleryLog.warning(TAG, "can't find item at position " + (start + i));
            } else {
                itemRefList.add(itemRef);
            }
        }
        TraceControllerUtils.endSection();
        return itemRefList;
    }

    @Override
    public String getName() {
        // A null name yields "" before any resource lookup.
        if (mAlbumName == null) {
            GalleryLog.debug(TAG, "album name is null, id: " + mAlbumId);
            return "";
        }
        // An album id that does not parse as an int is treated as bucket 0.
        int resId = MediaSetUtils.relativeBucketId2ResourceId(Utils.parseIntSafely(mAlbumId, 0));
        // A resource replaces the raw name only for names starting with "."; the multi-root string
        // is formatted with an empty argument.
        if (resId != 0 && mAlbumName.startsWith(".")) {
            String name = mApp.getResources().getString(resId);
            return resId == R.string.external_storage_multi_root_directory
                    ? mApp.getResources().getString(resId, "") : name;
        }

        int preferentialResId = MediaSetUtils.getPreferentialAlbumName(mAlbumId);
        if (preferentialResId != 0) {
            return mApp.getResources().getString(preferentialResId);
        }

        if (GalleryUtils.IS_CHINESE_VERSION) {
            String name = AlbumUtils.getAlbumNickName(resId, mAlbumName, mLocalPath, mApp);
            return TextUtils.isEmpty(name) ? mAlbumName : name;
        }
        return mAlbumName;
    }

    @Override
    public long reload() {
        boolean isTileChanged = ThumbDownloadNotifier.isDirty(this);
        // Fetches the latest shared data on every reload, which also refreshes mPhotoNum as a side
        // effect.
        boolean isAlbumInfoChanged = isAlbumInfoChanged(getLatestAlbumInfo().orElse(null));
        if (mNotifier.isDirty() || isTileChanged || isAlbumInfoChanged) {
            GalleryLog.debug(TAG, "reload distribute album when "
                    + (isTileChanged ? "thumb changed" : " data dirty"));
            // Sets the cached count to -1, so the next getCount or getItem reopens a window;
            // mPhotoNum is not reset here.
            mItemFetch.invalidate();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    /**
     * Caches one page of up to PAGE_SIZE items starting at mStartPos plus the total count; all
     * public access is synchronized on this object.
     */
    private static class FetchCache {
        private static final int PAGE_SIZE = 128;
        private String mAlbumId;
        private ArrayList<MediaItem> mCacheRefList;
        private GalleryApp mApp;
        /**
         * Starts at 0, and only invalidate() sets -1, which is the value that makes getCount and
         * reloadItem query the window for the count.
         */
        private int mCount = 0;
        private String mDeviceId;
        private int mStartPos;

        FetchCache(GalleryApp application, String deviceId, String albumId) {
            mApp = application;
            mDeviceId = deviceId;
            mAlbumId = albumId;
        }

        synchronized void invalidate() {
            mCacheRefList = null;
            mCount = -1;
        }

        synchronized int getCount() {
            if (mCount == -1) {
                TraceControllerUtils.beginSection("ItemFetch.getCount");
                // Reloads at the current page start, so this refills the page as well as the
                // count.
                reloadItem(mStartPos);
                TraceControllerUtils.endSection();
            }
            return mCount;
        }

        synchronized Optional<MediaItem> getItem(int index) {
            if (needReload(index)) {
                TraceControllerUtils.beginSection("ItemFetch.reloadItem");
                reloadItem(index);
                TraceControllerUtils.endSection();
            }
            // Converts the album position to an index into the cached page; a short or empty page
            // yields Optional.empty().
            int realIndex = index - mStartPos;
            if (realIndex >= 0 && realIndex < mCacheRefList.size()) {
                return Optional.of(mCacheRefList.get(realIndex));
            }
            return Optional.empty();
        }

        private boolean needReload(int index) {
            // The page covers [mStartPos, mStartPos + 128); for example, with mStartPos 128, index
            // 300 reloads a page starting at 300.
            boolean notContained = !(index < mStartPos + PAGE_SIZE) || !(index >= mStartPos);
            return mCacheRefList == null || notContained;
        }

        private void reloadItem(int startPos) {
            // Try-with-resources closes the window on the early return and on exceptions too.
            try (DistributeFileWindow window = new DistributeFileWindow(mDeviceId, mAlbumId)) {
                mStartPos = startPos;
                if (mCount == -1) {
                    mCount = window.getCount();
                }
                ArrayList<MediaItem> itemsRefList = new ArrayList<>(PAGE_SIZE);
                List<GalleryMedia> files =
                        window.getItems(startPos, Utils.clamp(mCount - startPos, 0, PAGE_SIZE));
                if (DistributeShareUtils.isNulOrEmpty(files)) {
                    // Caches an empty list rather than null so that getItem can index it safely.
                    mCacheRefList = itemsRefList;
                    return;
                }
                TraceControllerUtils.beginSection(TAG + ".createItems");
                Path itemSetPath = Path.fromString("/distribute/item").getChild(mDeviceId);
                for (GalleryMedia file : files) {
                    Path itemPath =
                            itemSetPath.getChild(file.getDistributedValues().getAsString("key"));
                    MediaObject itemRef = itemPath.getObject();
                    // Locks the path while checking and replacing its object; an existing
                    // DistributeShareItem is updated in place, and any other object is cleared
                    // before a new item is created.
                    synchronized (itemPath) {
                        DistributeShareItem item;
                        if (itemRef instanceof DistributeShareItem) {
                            TraceControllerUtils.beginSection(TAG + ".updateItem");
                            item = (DistributeShareItem) itemRef;
                            item.updateContent(file.getDistributedValues());
                            TraceControllerUtils.endSection();
                        } else {
                            TraceControllerUtils.beginSection(TAG + ".createItem");
                            itemPath.clearObject();
                            item = new DistributeShareItem(
                                    itemPath, mApp, mDeviceId, file);
                            TraceControllerUtils.endSection();
                        }
                        itemsRefList.add(item);
                    }
                }
                TraceControllerUtils.endSection();
                mCacheRefList = itemsRefList;
            }
        }
    }
}
