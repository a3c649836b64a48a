package com.android.gallery3d.data.video;

import android.graphics.BitmapRegionDecoder;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;

/**
 * A video of a shared cloud album.
 */
public class PhotoShareVideo extends PhotoShareMediaItem implements IVideo {
    private final String mOwnerId;

    /**
     * @param ownerId the owner of the shared album the video is in; null for an album of the user
     */
    public PhotoShareVideo(Path path, GalleryApp application, FileData fileData, String ownerId) {
        super(path, application, fileData);
        mOwnerId = ownerId;
    }

    /**
     * The user the file belongs to: the shared album's owner, else the file's own user.
     */
    public String getOwnerId() {
        return mOwnerId != null ? mOwnerId : mFileData.getUserId();
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        throw new UnsupportedOperationException("cannot do large image for video " + mPath);
    }
}
