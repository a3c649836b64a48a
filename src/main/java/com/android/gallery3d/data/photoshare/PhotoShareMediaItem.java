/*
 * Base for files of shared cloud albums, built around the FileData record the cloud service gave.
 * Whether the original has been downloaded is decided on each call by checking its local path on
 * disk; until it exists, the file path points at a cloud thumbnail, with the big one preferred.
 * Thumbnail jobs decode whatever path was current when the job was made, and deletion only marks
 * the record for the sync to carry out.
 */
package com.android.gallery3d.data.photoshare;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.CacheInfo;
import com.android.gallery3d.data.ImageCacheRequest;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.photoshare.download.DownLoadContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A file of a shared cloud album. Until its original is downloaded, only the thumbnails the
 * cloud sent are on the device, and the item shows those.
 */
public abstract class PhotoShareMediaItem extends MediaItem {
    private static final String TAG = LogTags.getAppTag("PhotoShareMediaItem");
    private static final int DIRTY_DELETED = 4;

    protected final GalleryApp mApplication;
    protected final FileData mFileData;

    public PhotoShareMediaItem(Path path, GalleryApp application, FileData fileData) {
        super(path, nextVersionNumber());
        mApplication = application;
        mFileData = fileData;
    }

    @Override
    public FileData getFileInfo() {
        return mFileData;
    }

    @Override
    public String getName() {
        return mFileData.getFileName();
    }

    @Override
    public String getDisplayName() {
        return mFileData.getFileName();
    }

    @Override
    public long getSize() {
        return mFileData.getSize();
    }

    @Override
    public long getDateInMs() {
        return mFileData.getCreateTime();
    }

    @Override
    public String getFilePath() {
        // Switches from thumbnail to original as soon as the original file exists, so callers may
        // get different paths over the item's life.
        return isThumbNail() ? getThumbPath() : mFileData.getLocalRealPath();
    }

    @Override
    public boolean isContainLocal() {
        return !isThumbNail();
    }

    @Override
    public boolean isContainCloud() {
        // Always true: every item of this kind belongs to a cloud album.
        return true;
    }

    /**
     * True while only thumbnails of the file are on the device.
     */
    public boolean isThumbNail() {
        String realPath = mFileData.getLocalRealPath();
        return TextUtils.isEmpty(realPath) || !new File(realPath).exists();
    }

    private String getThumbPath() {
        String big = mFileData.getLocalBigThumbPath();
        // The big thumbnail is preferred; the small one is used when the big path is empty.
        return TextUtils.isEmpty(big) ? mFileData.getLocalThumbPath() : big;
    }

    /**
     * Removes the file from its shared album; the deletion reaches the cloud with the next sync.
     */
    public void deletePhotoShareFile() {
        ContentValues values = new ContentValues();
        // The row is flagged with dirty state 4 instead of being removed, matched by the file's
        // hash and album id; the logged count shows how many rows were flagged.
        values.put("dirty", DIRTY_DELETED);
        int count = GalleryShareFileInfo.update(values, mFileData.getHash(),
                mFileData.getAlbumId());
        GalleryLog.debug(TAG, "deletePhotoShareFile rows: " + count);
    }

    /**
     * Starts downloading the original of the file; returns whether the download was queued.
     */
    public boolean photoShareDownLoadOperation(Context context, boolean isAllowMobile) {
        List<FileData> files = new ArrayList<>(1);
        files.add(mFileData);
        // The download service takes a list, so the single file is wrapped in one; a return code
        // of 0 means the request was accepted.
        return DownLoadContext.getInstance().downloadShareFiles(files, 0, 0, isAllowMobile, true)
                == 0;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new PhotoShareImageRequest(mApplication, this, type);
    }

    /**
     * Decodes the downloaded original, or the cloud thumbnail while there is none.
     */
    private static class PhotoShareImageRequest extends ImageCacheRequest {
        private final String mDecodePath;

        PhotoShareImageRequest(GalleryApp application, PhotoShareMediaItem item, int type) {
            // Path and cache key are fixed when the job is made. The key pairs the current file
            // path with the create time, so it differs once the original replaces the thumbnail.
            super(application, new CacheInfo(item, item.getFilePath(),
                    item.mFileData.getCreateTime(), type, getTargetSize(type)));
            mDecodePath = item.getFilePath();
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            // Null when the path is null or the file is gone, for instance a thumbnail removed
            // after the job was created; otherwise the whole file is decoded without sampling.
            return Optional.ofNullable(mDecodePath).filter(p -> new File(p).exists())
                    .map(BitmapFactory::decodeFile).orElse(null);
        }

        @Override
        public String workContent() {
            return "decode photo share thumbnail";
        }
    }
}
