/*
 * Models a gallery-table video whose operation flags and thumbnail source depend on whether a
 * local copy exists. getSupportedOperations picks one of two fixed flag sets by isContainLocal and
 * adds a DRM flag when isDrm is set. requestImage builds a GalleryVideoRequest, which copies the
 * file path, the thumbnail path and the local state when it is created, so a job already made does
 * not see later changes to the item. Large-image decoding is refused for every video.
 */
package com.android.gallery3d.data.video;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.CacheInfo;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.ImageCacheRequest;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ThreadPool;

import java.io.File;

/**
 * A video of the gallery media table, under "/gallery/video/item/<row id>"; a video opened for
 * playing from a grid is also reached under "/gallery/slot/play/video/item/<row id>". Its
 * thumbnails are frames of the local file, or the downloaded cloud thumbnail.
 */
public class GalleryVideo extends GalleryMediaItem implements IVideo {
    public static final Path VIDEO_PATH = Path.fromString("/gallery/video/item");
    public static final Path SLOT_PLAY_VIDEO_PATH = Path.fromString("/gallery/slot/play/video/item");

    private static final long LOCAL_OPERATIONS = 0x1L | 0x4L | 0x400L | 0x1000L | 0x800000L
            | 0x1000000L | 0x2000000L | 0x20000000L | 0x40000000L | (1L << 32);
    private static final long CLOUD_OPERATIONS = 0x1L | 0x4L | 0x400L | 0x10000000L
            | 0x20000000L;
    private static final long DRM_PROTECTED = 0x80L;

    public GalleryVideo(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    public GalleryVideo(Path path, GalleryApp application, int id) {
        super(path, application, id);
    }

    public GalleryVideo(Path path, GalleryApp application, String filePath) {
        super(path, application, filePath);
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public long getSupportedOperations() {
        long operations = isContainLocal() ? LOCAL_OPERATIONS : CLOUD_OPERATIONS;
        // Example: a cloud-only video with isDrm set gets CLOUD_OPERATIONS | 0x80.
        return isDrm ? operations | DRM_PROTECTED : operations;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new GalleryVideoRequest(mApplication, this, type);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        // Callers must not ask a video for a region decoder; this always throws.
        throw new UnsupportedOperationException("cannot do large image for video " + mPath);
    }

    /**
     * Takes a frame of the local video, or decodes the downloaded cloud thumbnail.
     */
    private static class GalleryVideoRequest extends ImageCacheRequest {
        private final String mFilePath;
        private final String mThumbPath;
        private final boolean mIsLocal;

        GalleryVideoRequest(GalleryApp application, GalleryVideo video, int type) {
            // The cache info is built from filePath and dateModifiedInSec, together with the type
            // and its target size.
            super(application, new CacheInfo(video, video.filePath, video.dateModifiedInSec, type,
                    getTargetSize(type, true)));
            mFilePath = video.filePath;
            // The big thumbnail path is preferred; the small one is used only when the big path is
            // null or empty.
            mThumbPath = !TextUtils.isEmpty(video.mLocalBigThumbPath) ? video.mLocalBigThumbPath
                    : video.mLocalThumbPath;
            mIsLocal = video.isContainLocal();
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            // Falls back to the thumbnail file when the item is not local, has no path, or its
            // file is gone; a local item whose file was deleted still shows the downloaded
            // thumbnail.
            if (!mIsLocal || TextUtils.isEmpty(mFilePath) || !new File(mFilePath).exists()) {
                // Gives null when no thumbnail path is known; BitmapFactory.decodeFile also
                // returns null for a file it can't decode.
                return TextUtils.isEmpty(mThumbPath) ? null : BitmapFactory.decodeFile(mThumbPath);
            }
            // Shares the frame grab with LocalVideo; a failed grab yields null and does not fall
            // back to the thumbnail.
            return LocalVideo.LocalVideoRequest.decodeFrame(mFilePath);
        }

        @Override
        public String workContent() {
            return "decode video thumbnail";
        }
    }
}
