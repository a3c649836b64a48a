package com.android.gallery3d.data.album;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.filter.LocalPullBlackAlbumUtils;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.util.GalleryFileUtils;

import java.io.File;
import java.util.Optional;

/**
 * An album the user pulled black ("/local/pullblack/<relative bucket id>"): its folder, given by
 * relative path, is kept out of the album lists until it is pushed back.
 */
public class LocalPullBlackAlbum extends MediaSet {
    private static final String TAG = LogTags.getGarbageAlbumTag("LocalPullBlackAlbum");

    private final GalleryApp mApplication;
    private final int mRelativeBucketId;

    public LocalPullBlackAlbum(Path path, GalleryApp application, int relativeBucketId) {
        super(path, nextVersionNumber());
        mApplication = application;
        mRelativeBucketId = relativeBucketId;
    }

    /**
     * The folder's path relative to the storage root, such as "/Pictures/Garbage"; null when it
     * is not known.
     */
    public String getLPath() {
        return AlbumListUtils.getRelativePathByBucketId(mRelativeBucketId);
    }

    @Override
    public String getName() {
        String relativePath = getLPath();
        return relativePath == null ? "" : new File(relativePath).getName();
    }

    @Override
    public int getBucketId() {
        return mRelativeBucketId;
    }

    @Override
    public String getBucketPath() {
        String relativePath = getLPath();
        return relativePath == null ? "" : relativePath;
    }

    /**
     * The note on the app whose files the folder holds; null when the folder is no known one.
     */
    public String getGarbageTips() {
        return GarbageAlbum.getInstance().getGarbageTips(getLPath()).orElse(null);
    }

    @Override
    public int getMediaItemCount() {
        return LocalPullBlackAlbumUtils.getMediaItemCount(getLPath());
    }

    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        return LocalPullBlackAlbumUtils.getCoverMediaItem(mApplication, getLPath());
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    /**
     * Puts the folder back into the album lists: its .nomedia file, written when it was blocked,
     * goes, and its files are scanned and synced again.
     */
    public void pushBack() {
        GalleryLog.info(TAG, "pushBack " + mRelativeBucketId);
        LocalPullBlackAlbumUtils.pushBack(String.valueOf(mRelativeBucketId));
        GalleryFileUtils.deleteExtraFile(mApplication.getContentResolver(), getLPath(), ".nomedia");
        LocalPullBlackAlbumUtils.sendMediaScanBroadcast(mApplication.getAndroidContext(), getLPath());
        MediaSyncerHelper.startMediaSyncerService(mApplication.getAndroidContext());
        mDataVersion = nextVersionNumber();
    }
}
