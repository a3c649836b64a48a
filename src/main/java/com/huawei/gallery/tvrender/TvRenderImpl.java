/*
 * Runs image display on a remote TV render through a dedicated display-priority handler thread.
 * viewImage and destroy only post messages, and onHandleMessage, driven by that thread's looper,
 * makes the remote init, show and destroy calls, so mIsInit is read and written only on that
 * thread. Remote init happens lazily on the first view request after construction or after each
 * destroy, sized from the video layer format the remote reports. Results reach listeners by
 * posting to the main looper, so callbacks run on the main thread.
 */
package com.huawei.gallery.tvrender;

import static android.os.Process.THREAD_PRIORITY_DISPLAY;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Locale;

final class TvRenderImpl extends TvRenderInterface {
    private static final String TAG = LogTags.getAppTag("TvRenderImpl");

    private static final int MSG_GL_DESTROY = 1;
    private static final int MSG_GL_VIEW_IMAGE = 2;

    /**
     * Decode memory cap passed to remoteInit: 200 * 1024 * 1024 = 209,715,200 bytes.
     */
    private static final int MAX_DECODE_MEMORY_SIZE = 200 * 1024 * 1024;

    private static final int VIEW_MODE_FULLSCREEN = 1;

    /**
     * Whether remoteInit has succeeded since construction or the last destroy; only the GL-thread
     * handlers touch it.
     */
    private boolean mIsInit = false;

    // volatile make sure multi-thread visibly
    private volatile String mWantShow = null;

    /**
     * Routes GL-thread messages to onHandleMessage; returning false for unknown codes lets Handler
     * fall back to its own handleMessage.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return onHandleMessage(msg);
        }
    };

    private HandlerThread mGlThread = new HandlerThread("GlThread", THREAD_PRIORITY_DISPLAY);

    private Handler mGlHandler;

    private Handler mMainHandler;

    /**
     * Starts the thread before asking for its looper; getLooper blocks until the thread has
     * created one, so mGlHandler is bound to the running thread.
     */
    TvRenderImpl() {
        mGlThread.start();
        mGlHandler = new Handler(mGlThread.getLooper(), mCallback);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    boolean destroy(OnDestroyCompletedInterface odci) {
        Message msg = mGlHandler.obtainMessage(MSG_GL_DESTROY);
        msg.obj = odci;
        // Drops every pending view request, whose listeners are then never called, before queueing
        // destroy; the clear must come before the send or the destroy message itself would be
        // removed.
        mGlHandler.removeCallbacksAndMessages(null);
        mGlHandler.sendMessage(msg);
        return true;
    }

    @Override
    void viewImage(int gwidth, int gheight, String path, int rotate, OnViewCompletedInterface listener) {
        // A non-positive layer size or an empty path is only logged: no message is sent and the
        // listener is never called.
        boolean validParam = gwidth > 0 && gheight > 0;
        if (!TextUtils.isEmpty(path) && validParam) {
            // Recorded before queueing so the GL thread can tell whether this path is still the
            // latest request when it reaches it.
            mWantShow = path;
            Message msg = mGlHandler.obtainMessage(MSG_GL_VIEW_IMAGE);
            msg.obj = new ViewImageParams(gwidth, gheight, path, rotate, listener);
            // Keeps at most one pending view request: calling with path A then B before the GL
            // thread runs A drops A's message, so only B is shown and A's listener gets no
            // callback.
            mGlHandler.removeMessages(MSG_GL_VIEW_IMAGE);
            mGlHandler.sendMessage(msg);
        } else {
            String warning = String.format(Locale.ENGLISH,
                    "invalid path or graphic params[graphicLayerWidth=%d,graphicLayerHeight=%d]",
                    gwidth, gheight);
            GalleryLog.warning(TAG, warning);
        }
    }

    /**
     * Maps the remote output format code to a layer size; an unknown code yields INVALID_SIZE with
     * width and height of -1.
     */
    private VideoLayerSize getVideoLayerSize() {
        int outFormat = MediaCenterRemoteRender.getInstance().remoteGetFormat();
        return VideoLayerSize.ofType(outFormat);
    }

    private boolean init(int graphicLayerWidth, int graphicLayerHeight) {
        VideoLayerSize videoLayerSize = getVideoLayerSize();
        int videoLayerWidth = videoLayerSize.width;
        int videoLayerHeight = videoLayerSize.height;
        // For example, format 3 gives 4096x2160 and passes; an unknown format gives -1x-1, so init
        // returns false without calling remoteInit.
        boolean validParam = videoLayerWidth > 0 && videoLayerHeight > 0;
        if (!validParam) {
            String warning = String.format(Locale.ENGLISH,
                    "invalid params[videoLayerWidth=%d,videoLayerHeight=%d",
                    videoLayerWidth, videoLayerHeight);
            GalleryLog.warning(TAG, warning);
            return false;
        }
        return MediaCenterRemoteRender.getInstance().remoteInit(
                videoLayerWidth, videoLayerHeight,
                graphicLayerWidth, graphicLayerHeight,
                MAX_DECODE_MEMORY_SIZE);
    }

    private void handleOnViewCompleted(
            final OnViewCompletedInterface listener,
            final boolean success, final String path, final int rotation) {
        if (null == listener) {
            return;
        }
        // Posts to the main looper with zero delay, so listener code runs on the main thread, not
        // the GL thread.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onInnerViewCompleted(success, path, rotation);
            }
        }, 0);
    }

    private void handleViewImage(Message msg) {
        if (!(msg.obj instanceof ViewImageParams)) {
            return;
        }

        ViewImageParams params = (ViewImageParams) msg.obj;
        int rotateDegree = params.rotateDegree;
        int graphicLayerWidth = params.graphicLayerWidth;
        int graphicLayerHeight = params.graphicLayerHeight;
        String path = params.path;
        OnViewCompletedInterface oci = params.listener;

        // A failed init leaves mIsInit false, so the next request retries it; this request's
        // listener is told it failed.
        if (!mIsInit) {
            if (!init(graphicLayerWidth, graphicLayerHeight)) {
                GalleryLog.warning(TAG, "init failed");
                handleOnViewCompleted(oci, false, path, rotateDegree);
                return;
            }
            mIsInit = true;
        }
        // A request handled after a newer viewImage call has changed mWantShow is reported as
        // failed without rendering.
        if (mWantShow.equals(path)) {
            long start = System.currentTimeMillis();
            // Runs synchronously on the GL thread; the elapsed time is logged at debug level.
            boolean result = MediaCenterRemoteRender.getInstance()
                    .remoteShowImage(path, VIEW_MODE_FULLSCREEN, rotateDegree);
            long cost = System.currentTimeMillis() - start;
            String debugText = String.format(Locale.ENGLISH,
                    "handleOnViewCompleted, path=%s rotateDegree=%d, cost %dms",
                    path, rotateDegree, cost);
            GalleryLog.debug(TAG, debugText);
            handleOnViewCompleted(oci, result, path, rotateDegree);
        } else {
            handleOnViewCompleted(oci, false, path, rotateDegree);
        }
    }

    private void handleOnDestroyCompleted(final OnDestroyCompletedInterface odci) {
        if (null == odci) {
            return;
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                odci.onInnerDestroyCompleted();
            }
        }, 0);
    }

    private void handleDestroy(Message msg) {
        MediaCenterRemoteRender.getInstance().remoteDestroy();
        // Forces the next view request to call remoteInit again.
        mIsInit = false;
        if (msg.obj instanceof OnDestroyCompletedInterface) {
            handleOnDestroyCompleted((OnDestroyCompletedInterface) msg.obj);
        }
    }

    /**
     * Returns true for the two known message codes and false otherwise.
     */
    final boolean onHandleMessage(Message msg) {
        boolean ret = true;

        switch (msg.what) {
            case MSG_GL_DESTROY:
                handleDestroy(msg);
                break;

            case MSG_GL_VIEW_IMAGE:
                handleViewImage(msg);
                break;

            default:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Video layer sizes keyed by the format code the remote reports; type is the key ofType
     * matches on.
     */
    enum VideoLayerSize {
        INVALID_SIZE(-1, -1, -1),
        LAYER_2K_SIZE(1, 1920, 1080),
        LAYER_S4K_SIZE(2, 3840, 2160),
        LAYER_4K_SIZE(3, 4096, 2160),
        LAYER_8K_SIZE(4, 7680, 4320);

        final int type;

        final int width;

        final int height;

        VideoLayerSize(int type, int width, int height) {
            this.type = type;
            this.width = width;
            this.height = height;
        }

        /**
         * Linear scan over values(); the first constant whose type matches is returned, and no
         * match returns INVALID_SIZE.
         */
        static VideoLayerSize ofType(int type) {
            for (VideoLayerSize size : VideoLayerSize.values()) {
                if (size.type == type) {
                    return size;
                }
            }
            return INVALID_SIZE;
        }
    }

    /**
     * Carries one view request from the caller's thread to the GL thread through Message.obj.
     */
    private static class ViewImageParams {
        int graphicLayerWidth;

        int graphicLayerHeight;

        String path;

        int rotateDegree;

        OnViewCompletedInterface listener;

        ViewImageParams(int graphicLayerWidth, int graphicLayerHeight,
                String path, int rotateDegree, OnViewCompletedInterface listener) {
            this.graphicLayerWidth = graphicLayerWidth;
            this.graphicLayerHeight = graphicLayerHeight;
            this.path = path;
            this.rotateDegree = rotateDegree;
            this.listener = listener;
        }
    }
}
