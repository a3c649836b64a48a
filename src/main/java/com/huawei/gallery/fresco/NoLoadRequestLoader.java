/*
 * Runs a request through the Fresco decode pipeline without keeping the image, and reports to the
 * listener whether a bitmap arrived. load subscribes on the UI-thread immediate executor, then
 * blocks the calling thread on a latch for up to MAX_WAIT_TIME seconds. A bitmap leads to
 * onSuccess. A null bitmap, a failure, a timeout or an interrupt leads to onFailure.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.huawei.gallery.view.ImageRequestLoader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 不加载图片，请求图片，写入kV
 *
 */
public class NoLoadRequestLoader implements ImageRequestLoader<FrescoImageRequest> {
    private static final String TAG = LogTags.getAppTag(NoLoadRequestLoader.class.getSimpleName());
    /**
     * Timeout for load's wait, in seconds.
     */
    private static final int MAX_WAIT_TIME = 5;
    private ImageRequestLoader.Listener mListener;
    /**
     * Not used by load; each load tracks its own result.
     */
    AtomicBoolean mResult = new AtomicBoolean(false);

    public NoLoadRequestLoader(ImageRequestLoader.Listener listener) {
        mListener = listener;
    }

    public void load(FrescoImageRequest imageRequest) {
        if (imageRequest == null || imageRequest.request == null) {
            return;
        }
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest.request, null);
        CountDownLatch latch = new CountDownLatch(1);
        // Written on the callback thread and read on the waiting thread, hence atomic. It stays
        // false if neither callback runs before the timeout.
        AtomicBoolean result = new AtomicBoolean(false);

        BaseBitmapDataSubscriber bitmapDataSubscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // A null bitmap counts as failure.
                result.set(bitmap != null);
                latch.countDown();
            }
            @Override
            protected void onFailureImpl(@Nonnull DataSource<CloseableReference<CloseableImage>> dataSource) {
                result.set(false);
                latch.countDown();
            }
        };
        // Both callbacks count down the latch, so either one releases the wait.
        dataSource.subscribe(bitmapDataSubscriber, UiThreadImmediateExecutorService.getInstance());
        try {
            // A false result here means the wait timed out. That value is only logged, and success
            // is decided by result.
            boolean isSucceed = latch.await(MAX_WAIT_TIME, TimeUnit.SECONDS);
            if (mListener != null) {
                if (result.get()) {
                    mListener.onSuccess();
                } else {
                    GalleryLog.error(TAG, "failed to write kv: " + isSucceed);
                    mListener.onFailure();
                }
            }
        } catch (InterruptedException exception) {
            if (mListener != null) {
                mListener.onFailure();
            }
        }
    }
}
