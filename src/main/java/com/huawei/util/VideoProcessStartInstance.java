/*
 * Sends one-shot commands to a local video service in the video player package by binding to it
 * and then unbinding right away. getInstance returns a lazily created process-wide singleton. Both
 * command methods are synchronized on that instance, so a start request and a finish request never
 * overlap. Each request builds an explicit intent for the service class, with an action that
 * selects activation or finish, and reuses one connection. Security and illegal-state failures are
 * logged rather than thrown, and each call logs how long it took.
 */
package com.huawei.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.app.singlephoto.video.VideoPackageManager;

public class VideoProcessStartInstance {
    private static final String TAG = "VideoProcessStartInstance";
    private static final String LOCAL_VIDEO_SERVICE = "com.huawei.localvideo.LocalVideoService";
    private static final String LOCAL_VIDEO_SERVICE_ACTION = "com.huawei.localvideo.activation";
    private static final String LOCAL_VIDEO_SERVICE_ACTION_FINISH = "com.huawei.localvideo.finish";
    private static final String LOCAL_VIDEO_FILE_PATH = "activationFilePath";
    public static final String INSET_MODE = "safeinset";
    public static final String BG_COLOR = "bgcolor";
    /**
     * Created lazily in getInstance; because creation is synchronized, only one instance exists.
     */
    private static VideoProcessStartInstance sVideoProcessStartInstance;

    /**
     * Shared by both commands. Its callbacks ignore the binder, so no interface to the service is
     * ever called.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private VideoProcessStartInstance() {

    }

    public static synchronized VideoProcessStartInstance getInstance() {
        if (sVideoProcessStartInstance == null) {
            sVideoProcessStartInstance = new VideoProcessStartInstance();
        }
        return sVideoProcessStartInstance;
    }

    /**
     * The file path travels in the activation extra, and isFullView sets the viewtype extra to 7
     * for full view and 4 otherwise. A null context returns without logging anything.
     */
    public synchronized void startLocalVideoProcess(Context context, String filePath,
                                                    boolean isFullView) {
        if (context == null) {
            return;
        }
        long start = System.currentTimeMillis();
        try {
            Intent intent = new Intent();
            // The target package depends on the Chinese-version flag passed to
            // VideoPackageManager, and only the first entry of the returned array is used.
            intent.setClassName(VideoPackageManager.getInstance()
                    .getPlayPackageName(context, GalleryUtils.IS_CHINESE_VERSION)[0],
                    LOCAL_VIDEO_SERVICE);
            intent.setAction(LOCAL_VIDEO_SERVICE_ACTION);
            intent.putExtra(LOCAL_VIDEO_FILE_PATH, filePath);
            intent.putExtra("viewtype", isFullView ? 7 : 4);
            GalleryLog.debug(TAG, "startLocalVideoProcess activationFilePath: "
                    + LogUtils.garbleFilePath(filePath));
            // BIND_AUTO_CREATE creates the service so it receives the intent. The connection is
            // unbound whether or not the bind succeeded, because a failed bind still leaves it
            // registered.
            boolean result = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            GalleryLog.debug(TAG, "startLocalVideoProcess bind result: " + result);
            context.unbindService(mServiceConnection);
        } catch (SecurityException sse) {
            GalleryLog.debug(TAG, "startLocalVideoProcess has count SecurityException");
        } catch (IllegalStateException ile) {
            GalleryLog.debug(TAG, "startLocalVideoProcess has count IllegalStateException");
        } finally {
            long current = System.currentTimeMillis();
            GalleryLog.debug(TAG, "startLocalVideoProcess take " + (current - start) + "ms");
        }
    }

    /**
     * Runs the same bind-then-unbind sequence as startLocalVideoProcess, but with the finish
     * action and no extras.
     */
    public synchronized void finishLocalVideoPlay(Context context) {
        if (context == null) {
            return;
        }
        long start = System.currentTimeMillis();
        try {
            Intent intent = new Intent();
            intent.setClassName(VideoPackageManager.getInstance()
                    .getPlayPackageName(context, GalleryUtils.IS_CHINESE_VERSION)[0],
                    LOCAL_VIDEO_SERVICE);
            intent.setAction(LOCAL_VIDEO_SERVICE_ACTION_FINISH);
            boolean result = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            GalleryLog.debug(TAG, "finishLocalVideoPlay is called, bind result: " + result);
            context.unbindService(mServiceConnection);
        } catch (SecurityException sse) {
            GalleryLog.debug(TAG, "finishLocalVideoPlay has count SecurityException");
        } catch (IllegalStateException ile) {
            GalleryLog.debug(TAG, "finishLocalVideoPlay has count IllegalStateException");
        } finally {
            long current = System.currentTimeMillis();
            GalleryLog.debug(TAG, "finishLocalVideoPlay take " + (current - start) + "ms");
        }
    }
}
