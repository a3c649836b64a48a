/*
 * Hands out cached background jobs that decode thumbnails of MP4 videos, through one shared
 * instance per process. The Context overload checks the path, records whether requests are allowed
 * and forwards to the GalleryApp overload. That overload reuses a Future keyed by path plus fold
 * display mode, or submits a new VideoThumbnailRequest to the app thread pool. The support flag
 * and the future map are shared state; clearCache turns requests off and empties the map until a
 * later call passes isSupport true.
 */
package com.huawei.gallery.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.FoldDisplayModeManager;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.util.DataUtils;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class VideoThumbnailHelper {

    private static final String TAG = LogTags.getAppTag(VideoThumbnailHelper.class.getSimpleName());

    private static final Object LOCK = new Object();

    private static final int NOT_FOUND = -1;

    private static final int DEFAULT_MAP_SIZE = 8;

    private static VideoThumbnailHelper sInstance = null;

    private boolean mIsSupport = false;

    private Map<String, Future<Bitmap>> mFutureMap;

    private VideoThumbnailHelper() {
        mFutureMap = new ConcurrentHashMap<>(DEFAULT_MAP_SIZE);
    }

    public static VideoThumbnailHelper getInstance() {
        // Lazy creation under LOCK so concurrent first calls get the same instance.
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new VideoThumbnailHelper();
            }
            return sInstance;
        }
    }

    public Optional<Future<Bitmap>> requestVideoThumbnail(GalleryApp galleryApp, String filePath) {
        if (!isSupportRequest() || filePath == null) {
            return Optional.empty();
        }

        // Appending the display mode keeps separate thumbnails per fold state: the same file in
        // two modes makes two entries and two decodes.
        String cacheKey = filePath + FoldDisplayModeManager.getInstance().getDisplayMode();
        Future<Bitmap> futureTask = mFutureMap.get(cacheKey);
        // A hit returns the same Future, finished or still running, without starting a new job.
        if (futureTask != null) {
            return Optional.ofNullable(futureTask);
        }
        if (galleryApp == null) {
            return Optional.empty();
        }
        ThreadPool threadPool = galleryApp.getThreadPool();
        if (threadPool == null) {
            GalleryLog.debug(TAG, "Failed to get thread pool");
            return Optional.empty();
        }
        futureTask = threadPool.submit(new VideoThumbnailRequest(filePath));
        mFutureMap.put(cacheKey, futureTask);
        return Optional.ofNullable(futureTask);
    }

    public Optional<Future<Bitmap>> requestVideoThumbnail(Context context, Uri videoUri,
            boolean isSupport) {
        if (context == null || videoUri == null) {
            return Optional.empty();
        }
        String filePath = DataUtils.convertUriToPath(context, videoUri).orElse(null);
        // Only paths containing ".mp4" anywhere, matched case-sensitively, are served.
        if (filePath == null || filePath.indexOf(".mp4") == NOT_FOUND) {
            return Optional.empty();
        }
        // Set before the request so this call's isSupport decides whether it may go ahead; the
        // flag stays set for later calls on the shared instance.
        mIsSupport = isSupport;
        Context contextApp = context.getApplicationContext();
        if (contextApp instanceof GalleryApp) {
            return requestVideoThumbnail((GalleryApp) contextApp, filePath);
        }
        return Optional.empty();
    }

    private boolean isSupportRequest() {
        // Allows requests while the map has eight or fewer entries, so it can grow to nine; from
        // then on every request, cached ones included, returns empty until clearCache.
        return mIsSupport && mFutureMap.size() <= DEFAULT_MAP_SIZE;
    }

    public void clearCache() {
        mIsSupport = false;
        mFutureMap.clear();
    }

    private static class VideoThumbnailRequest extends BaseJob<Bitmap> {

        private final String mFilePath;

        VideoThumbnailRequest(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            TraceControllerUtils.traceBegin("VideoThumbnailRequest");
            Bitmap bitmap = null;
            if (mFilePath != null) {
                // Runs on the pool thread; a failed decode yields null, which the Future returns
                // as its result.
                bitmap = BitmapUtils.createVideoThumbnail(mFilePath).orElse(null);
            }
            TraceControllerUtils.traceEnd();
            return bitmap;
        }

        @Override
        public boolean needDecodeVideoFromOrigin() {
            return true;
        }

        @Override
        public String workContent() {
            return "request video thumbnail, filePath = " + mFilePath;
        }
    }
}
