/*
 * Stores, reads, checks and deletes thumbnail bytes through a media library proxy, behind the
 * KvManager interface, as a lazily built singleton. The constructor creates the proxy only when
 * the media library is enabled. The proxy's connection callback runs on a single-thread executor
 * and releases a one-shot latch. Every public operation first waits up to two seconds on that
 * latch and returns its failure value (false, an empty array, empty set or empty string) if no
 * connection has arrived by then. The latch is never reset and the disconnect callback does
 * nothing, so once it opens, later calls no longer wait.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.multimedia.camerakit.MediaLibraryProxy;
import com.huawei.multimedia.camerakit.MediaLibraryProxyFactory;
import com.huawei.multimedia.camerakit.MediaChangeListener;
import com.huawei.multimedia.camerakit.MediaChangeEvent;
import com.huawei.multimedia.camerakit.ThumbnailFailure;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class MediaLibraryKvManager extends KvManager {
    static final String TAG = LogTags.getAppTag(MediaLibraryKvManager.class.getSimpleName());

    /**
     * Seconds each operation waits on the connection latch before giving up.
     */
    private static final int WAIT_TIMEOUT = 2;
    /**
     * Media types passed when registering the change listener, whose onChange ignores every event.
     */
    private static final String[] MEDIA_TYPE = new String[] { "device" };
    /**
     * Holds either this manager or an UnsupportedKvManager when construction threw one of the
     * caught errors.
     */
    private static volatile KvManager sInstance = null;
    private Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counted down once by onServiceConnected and never reset, so after the first connection every
     * await returns true at once.
     */
    final CountDownLatch mCountDownLatch = new CountDownLatch(1);
    /**
     * Stays null when the media library is disabled. In that case the latch is never released, and
     * every operation fails after its two-second wait.
     */
    private MediaLibraryProxy mMediaLibraryProxy;

    private MediaLibraryKvManager() {
        // Returning here leaves the proxy null and the latch closed.
        if (!KvFactory.isMediaLibraryEnabled()) {
            return;
        }
        mMediaLibraryProxy = MediaLibraryProxyFactory.create(GalleryUtils.getContext(),
                new MediaLibraryProxy.ConnectionCallback() {
                    @Override
                    public void onServiceConnected() {
                        GalleryLog.debug(TAG, "onServiceConnected:MediaLibrary ServiceConnected.");
                        mCountDownLatch.countDown();
                    }

                    @Override
                    public void onServiceDisconnected() {
                        // do nothing
                    }
                }, mExecutor);
        mMediaLibraryProxy.registerChangeListener(MEDIA_TYPE, new MediaChangeListener() {
            @Override
            public void onChange(MediaChangeEvent changeEvent) {
                // do nothing
            }
        });
    }

    /**
     * Synchronized so concurrent first callers build only one instance; after the first call the
     * result is never null.
     */
    public static synchronized KvManager getInstance() {
        if (sInstance == null) {
            initInstance();
        }
        return sInstance;
    }

    /**
     * Only the three caught error types lead to the fallback manager; any other exception from the
     * constructor propagates out of getInstance.
     */
    private static void initInstance() {
        try {
            sInstance = new MediaLibraryKvManager();
        } catch (NoSuchMethodError | IllegalStateException | IllegalArgumentException e) {
            sInstance = new UnsupportedKvManager();
        }
    }

    /**
     * Returns true only when putThumbnails reports no failures; a failing setReferences afterwards
     * is only logged and does not change the result. An empty key, or a null or empty value,
     * returns false without calling the proxy.
     */
    @Override
    public boolean insert(String key, byte[] value) {
        boolean isConnected = false;
        try {
            isConnected = mCountDownLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "insert InterruptedException");
        }
        if (!isConnected) {
            GalleryLog.error(TAG, "insert: service not connected");
            return false;
        }
        if (mMediaLibraryProxy == null || TextUtils.isEmpty(key) || value == null || value.length == 0) {
            return false;
        }

        long startTime = 0;
        // The garbled key is used only for tracing and timing. When it is empty, no trace section
        // is opened here and none is closed below, so the two checks must stay paired.
        String uniqueKey = KvUtils.garbleKey(key);
        if (!TextUtils.isEmpty(uniqueKey)) {
            startTime = SystemClock.uptimeMillis();
            TraceControllerUtils.beginSection("putKey: " + uniqueKey);
        }

        String[] keys = {key};
        List<ThumbnailFailure> results = mMediaLibraryProxy.putThumbnails(keys, Collections.singletonList(value));
        if (!ListUtil.isEmpty(results)) {
            GalleryLog.debug(TAG, "insert putThumbnails fail, key:" + key + " ,"
                    + " errorCode:" + results.get(0).getErrorCode());
        } else {
            // References are set only after a put that reported no failures.
            List<ThumbnailFailure> references = mMediaLibraryProxy.setReferences(keys);
            if (!ListUtil.isEmpty(references)) {
                GalleryLog.debug(TAG, "insert setReferences fail,"
                                + "key:" + key + " ," + " errorCode:" + references.get(0).getErrorCode());
            }
        }

        if (!TextUtils.isEmpty(uniqueKey)) {
            long afterInsert = SystemClock.uptimeMillis();
            long spanTime = afterInsert - startTime;
            // Only puts that took longer than 15 ms are logged.
            if (spanTime > 15L) {
                GalleryLog.debug(TAG, "after putting key: "
                        + spanTime + " ms, " + uniqueKey);
            }
            TraceControllerUtils.endSection();
        }
        return ListUtil.isEmpty(results);
    }

    /**
     * Decodes the thumbnail file into a Bitmap and re-encodes it with BitmapUtils.compressToBytes.
     * Returns an empty array, never null, when not connected, when the proxy is null or when no
     * descriptor comes back.
     */
    @Override
    public byte[] getBytes(String key) {
        boolean isConnected = false;
        try {
            isConnected = mCountDownLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "getBytes InterruptedException");
        }
        if (!isConnected) {
            GalleryLog.error(TAG, "getBytes: service not connected");
            return new byte[0];
        }
        if (mMediaLibraryProxy == null) {
            return new byte[0];
        }
        ParcelFileDescriptor fileDescriptor = mMediaLibraryProxy.getThumbnail(key);
        if (fileDescriptor == null) {
            GalleryLog.debug(TAG, "getBytes fileDescriptor == null key:" + key);
            return new byte[0];
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor());
            return BitmapUtils.compressToBytes(bitmap);
        } finally {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                GalleryLog.error(TAG, "getBytes close fileDescriptor IOException");
            }
        }
    }

    /**
     * Waits on the connection only so that a missing one is logged, and always returns an empty
     * immutable set.
     */
    @Override
    public Set<String> getKeys() {
        boolean isConnected = false;
        try {
            isConnected = mCountDownLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "getKeys InterruptedException");
        }
        if (!isConnected) {
            GalleryLog.error(TAG, "getKeys: service not connected");
        }
        return Collections.emptySet();
    }

    /**
     * Returns false when not connected or the proxy is null; otherwise it returns the proxy's
     * answer.
     */
    @Override
    public boolean has(String key) {
        boolean isConnected = false;
        try {
            isConnected = mCountDownLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "has InterruptedException");
        }
        if (!isConnected) {
            GalleryLog.error(TAG, "has: service not connected");
            return false;
        }
        return mMediaLibraryProxy != null && mMediaLibraryProxy.hasThumbnail(key);
    }

    /**
     * Wraps the key in a one-element array and defers to delete(String[]), which awaits the latch
     * again. Because the latch is already open by then, that second wait returns at once.
     */
    @Override
    public boolean delete(String key) {
        boolean isConnected = false;
        try {
            isConnected = mCountDownLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "delete InterruptedException");
        }
        if (!isConnected) {
            GalleryLog.error(TAG, "delete: service not connected");
            return false;
        }
        if (mMediaLibraryProxy == null) {
            return false;
        }
        return delete(new String[] {key});
    }

    /**
     * Returns true only when deleteThumbnails reports no failures. If it reports any, references
     * are removed for all the given keys as a second step. The result stays false whatever that
     * step returns. Empty keys also return false.
     */
    @Override
    public boolean delete(String[] keys) {
        boolean isConnected = false;
        try {
            isConnected = mCountDownLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "delete keys InterruptedException");
        }
        if (!isConnected) {
            GalleryLog.error(TAG, "delete keys: service not connected");
            return false;
        }
        if (mMediaLibraryProxy == null || ListUtil.isEmpty(keys)) {
            return false;
        }
        List<ThumbnailFailure> results = mMediaLibraryProxy.deleteThumbnails(keys);
        if (!ListUtil.isEmpty(results)) {
            GalleryLog.debug(TAG, String.valueOf(results.get(0)));
            List<ThumbnailFailure> failKeys = mMediaLibraryProxy.removeReferences(keys);
            if (!ListUtil.isEmpty(failKeys)) {
                GalleryLog.info(TAG, "delete removeReferences fail");
            }
        }
        return ListUtil.isEmpty(results);
    }

    /**
     * Waits only to log a missing connection and always returns false, whatever the connection
     * state.
     */
    @Override
    public boolean deleteAll() {
        boolean isConnected = false;
        try {
            isConnected = mCountDownLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "deleteAll InterruptedException");
        }
        if (!isConnected) {
            GalleryLog.error(TAG, "deleteAll: service not connected");
        }
        return false;
    }

    /**
     * Returns the first path the proxy maps to the key. It returns an empty string for an empty
     * key, no connection, a null proxy or a null or empty path list. The empty-key check runs
     * before the latch wait, so that case returns at once.
     */
    public String getPathByThumbnailKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        boolean isConnected = false;
        try {
            isConnected = mCountDownLatch.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "getPathByThumbnailKey InterruptedException");
        }
        if (!isConnected) {
            GalleryLog.error(TAG, "getPathByThumbnailKey: service not connected");
            return "";
        }
        if (mMediaLibraryProxy == null) {
            return "";
        }
        List<String> paths = mMediaLibraryProxy.getPathByThumbnailKey(new String[] {
                key
        });
        if (paths != null && paths.size() >= 1) {
            return paths.get(0);
        }
        return "";
    }
}
