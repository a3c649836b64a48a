/*
 * Bound service that receives gesture intents through the IVideoPlayGesture binder and forwards
 * them, wrapped in SafeIntent, to a callback registered through static methods. Each bind creates
 * a new stub, but every stub reads the same volatile static field, so one registration serves all
 * bound clients. Events that arrive while no callback is registered are logged and dropped.
 */
package com.huawei.gallery.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.util.SafeIntent;

/**
 * Class for video play to have a gesture service
 */
public class VideoPlayGestureService extends Service {
    private static final String TAG = "VideoPlayGestureService";
    /**
     * Static and volatile, so a callback set from any thread is seen by binder threads in any
     * service instance.
     */
    private static volatile VideoPlayGestureCallback mGestureCallback;

    private class VideoPlayGestureImpl extends IVideoPlayGesture.Stub {
        @Override
        public void onGestureEvent(Intent intent) throws RemoteException {
            SafeIntent safeIntent = new SafeIntent(intent);
            // Reading the field once keeps the null check and the call on the same callback if
            // another thread unregisters in between.
            VideoPlayGestureCallback callback = mGestureCallback;
            GalleryLog.debug(TAG, "onGestureEvent enter>> " + callback);
            if (callback != null) {
                callback.processVideoPlayGesture(safeIntent);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = new VideoPlayGestureImpl();
        GalleryLog.debug(TAG, "onBind intent:" + intent + " binder:" + binder);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        GalleryLog.debug(TAG, " onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GalleryLog.debug(TAG, " onStartCommand");
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        GalleryLog.debug(TAG, " onDestroy");
        super.onDestroy();
    }

    public static void registerGestureCallback(VideoPlayGestureCallback callback) {
        GalleryLog.debug(TAG, " registerGestureCallback:" + callback);
        mGestureCallback = callback;
    }

    public static void unregisterGestureCallback() {
        GalleryLog.debug(TAG, " unregisterGestureCallback");
        mGestureCallback = null;
    }
}
