/*
 * Wraps the platform CuvaHdrTranscoder so that a missing or stubbed SDK logs an error and yields
 * false or nothing instead of throwing. The support check runs once per process and its result is
 * cached in static fields. doTranscode starts the SDK while holding a shared lock and then waits
 * on it until the callback calls notifyTransObjectContinue. Transcodes that go through this lock
 * therefore run one after another, each blocking its caller.
 */
package com.huawei.gallery.app.cuvahdrtrans;

import android.content.Context;
import android.media.CuvaHdrTranscoder;
import android.media.CuvaHdrUtils;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;

import java.util.Optional;

/**
 * cuva hdr trans功能
 *
 */
public class CuvaHdrTransSdkWapper {
    /**
     * The monitor that doTranscode holds while starting the SDK and then waits on.
     * notifyTransObjectContinue wakes threads through it.
     */
    public static final Object CUVA_HDR_TRANS_OBJ = new Object();
    private static final String TAG = "CuvaHdrTransSdkWapper";
    /**
     * A non-null value means the support check has run. sIsSupportTranscode then holds the result,
     * which is false if the check threw.
     */
    private static volatile Object sSupportFlag = null;
    private static volatile boolean sIsSupportTranscode = false;
    private static volatile boolean mIsRunning = false;
    private final Context mActivity;
    private CuvaHdrTranscoder mCuvaHdrTranscoder = null;

    public CuvaHdrTransSdkWapper(Context context) {
        this.mActivity = context;
        init();
    }

    private void init() {
        try {
            this.mCuvaHdrTranscoder = new CuvaHdrTranscoder();
        } catch (Exception e) {
            GalleryLog.error(TAG, "init error. CuvaHDRTranscoder stub error.");
        }
    }

    /**
     * Synchronized, so only one thread queries the SDK. The flag is set after the boolean, so an
     * unlocked reader that sees the flag also sees the final result.
     */
    public synchronized static boolean isSupportTranscode(Context context) {
        if (sSupportFlag != null) {
            return sIsSupportTranscode;
        }
        try {
            sIsSupportTranscode = CuvaHdrTranscoder.isTranscodeSupported(context);
        } catch (Throwable e) {
            sIsSupportTranscode = false;
            GalleryLog.error(TAG, "isSupportTranscode error. CuvaHDRTranscoder stub error.");
        }
        sSupportFlag = new Object();
        return sIsSupportTranscode;
    }

    /**
     * Lock-free fast path once the check has run. Otherwise it runs the check with the
     * application-wide context.
     */
    private static boolean isSupportTrans() {
        if (sSupportFlag != null) {
            return sIsSupportTranscode;
        }
        Context context = GalleryUtils.getContext();
        return isSupportTranscode(context);
    }

    /**
     * Returns false when transcoding is unsupported, when the item has no content URI, or when the
     * SDK throws. The SDK query time is logged.
     */
    public static boolean isCuvaHdrVideo(Context context, MediaItem mediaItem) {
        if (!isSupportTrans()) {
            GalleryLog.debug(TAG, "not Support Transcode");
            return false;
        }
        try {
            boolean isCuvaHdr = false;
            Optional<Uri> contentUri = mediaItem.getContentUri();
            if (contentUri.isPresent()) {
                long startTime = System.currentTimeMillis();
                isCuvaHdr = CuvaHdrUtils.isCuvaHDRVideo(context, contentUri.get());
                long costTime = System.currentTimeMillis() - startTime;
                GalleryLog.debug(TAG, "sdk isCuvaHDRVideo cost time:" + costTime);
            } else {
                GalleryLog.debug(TAG, "item's uri is none.");
            }
            GalleryLog.debug(TAG, "isCuvaHDRVideo: " + isCuvaHdr);
            return isCuvaHdr;
        } catch (Exception e) {
            GalleryLog.error(TAG, "isCuvaHdrVideo error. CuvaHDRTranscoder stub error.");
            return false;
        }
    }

    public void doTranscode(Uri uri, String outputPath, CuvaHdrTransSdkCallback cuvaHdrTransSdkCallback) {
        if (!isSupportTrans()) {
            GalleryLog.debug(TAG, "not Support Transcode");
            return;
        }
        if (this.mCuvaHdrTranscoder == null) {
            GalleryLog.error(TAG, "doTranscode error. CuvaHdrTransSdkWapper not init.");
            return;
        }
        // A callback on another thread must take this same lock to notify. It therefore cannot
        // notify before this thread reaches waitWithoutInterrupt. If the SDK throws, the method
        // returns without waiting.
        synchronized (CUVA_HDR_TRANS_OBJ) {
            try {
                this.mCuvaHdrTranscoder.doTranscode(this.mActivity, uri, outputPath, cuvaHdrTransSdkCallback);
            } catch (Exception e) {
                GalleryLog.error(TAG, "doTranscode error. CuvaHDRTranscoder stub error.");
                return;
            }
            GalleryLog.debug(TAG, "synchronized CUVA_HDR_TRANS_OBJ");
            Utils.waitWithoutInterrupt(CUVA_HDR_TRANS_OBJ);
        }
    }

    /**
     * Does nothing when transcoding is unsupported or the transcoder failed to construct. A
     * Throwable from the SDK is only logged.
     */
    public void stop() {
        if (!isSupportTrans()) {
            GalleryLog.debug(TAG, "not Support Transcode");
            return;
        }
        if (this.mCuvaHdrTranscoder == null) {
            GalleryLog.error(TAG, "stop error. CuvaHdrTransSdkWapper not init.");
            return;
        }
        GalleryLog.debug(TAG, "cuva hdr doTrans stop.");
        try {
            this.mCuvaHdrTranscoder.stop();
        } catch (Throwable e) {
            GalleryLog.error(TAG, "stop error. CuvaHDRTranscoder stub error.");
        }
    }

    /**
     * Called on every terminal path of CuvaHdrTransSdkCallback. notifyAll wakes every thread
     * waiting in doTranscode, not just one.
     */
    public static void notifyTransObjectContinue() {
        synchronized (CUVA_HDR_TRANS_OBJ) {
            mIsRunning = true;
            CUVA_HDR_TRANS_OBJ.notifyAll();
        }
    }
}
