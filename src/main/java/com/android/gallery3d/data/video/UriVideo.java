/*
 * Wraps a video reached through a Uri as an image item that supplies bitmaps. The Uri is turned
 * into a file path once, when the object is built, and that path is reused by every image request
 * along with the file's last-modified time.
 */
package com.android.gallery3d.data.video;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.UriImage;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.util.DataUtils;

import java.io.File;

/**
 * UriVideo represents a video with a Uri.
 */
public class UriVideo extends UriImage {

    private final String mFilePath;
    private GalleryApp mApplication;

    /**
     * UriVideo constructor.
     *
     * @param application    GalleryApp which this belongs to
     * @param path           path
     * @param uri            uri
     * @param contentType    content type
     */
    public UriVideo(GalleryApp application, Path path, Uri uri, String contentType) {
        super(application, path, uri, contentType);
        mApplication = Utils.checkNotNull(application);
        // The path can be null when the Uri does not resolve to one, so requestImage must tolerate
        // a null mFilePath.
        mFilePath = DataUtils.convertUriToPath(mApplication.getAndroidContext(), uri).orElse(null);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // timeModified stays 0 when there is no path or the file does not exist, and 0 is what the
        // request receives in those cases.
        long timeModified = 0;
        File file = mFilePath == null ? null : new File(mFilePath);
        if (file != null && file.exists()) {
            timeModified = file.lastModified();
        }
        // Both the timestamp and the possibly null path go to the request together with the
        // requested type.
        return new LocalVideo.LocalVideoRequest(mApplication, this, timeModified,
                type, mFilePath);
    }
}
