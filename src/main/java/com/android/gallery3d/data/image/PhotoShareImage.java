/*
 * Adds the large-image job to a shared cloud album photo. Tiles are decoded from whatever
 * getFilePath returns: the downloaded original when it is present, and a cloud thumbnail before
 * that.
 */
package com.android.gallery3d.data.image;

import android.graphics.BitmapRegionDecoder;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;

/**
 * A photo of a shared cloud album.
 */
public class PhotoShareImage extends PhotoShareMediaItem {
    public PhotoShareImage(Path path, GalleryApp application, FileData fileData) {
        super(path, application, fileData);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return new LocalMediaItem.LocalLargeImageRequest(getFilePath());
    }
}
