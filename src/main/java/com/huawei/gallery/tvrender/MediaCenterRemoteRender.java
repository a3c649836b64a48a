/*
 * Forwards rendering calls to a gallery core service in another package and binds to that service
 * on demand. Each remote method asks GalleryCoreServiceManager for the current IGalleryCore,
 * forwards the call, and logs and returns false or -1 when the service is missing or a
 * RemoteException occurs. The manager keeps one shared service reference under a lock and clears
 * it when the remote binder dies or disconnects. After a successful remoteDestroy it unbinds, so
 * the next call binds again.
 */
package com.huawei.gallery.tvrender;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

import java.util.concurrent.CountDownLatch;

class MediaCenterRemoteRender
{
    static final String TAG = LogTags
            .getAppTag(MediaCenterRemoteRender.class.getSimpleName());

    /**
     * Returned by remoteGetFormat when no format could be obtained, so callers must not read it as
     * a format.
     */
    private final static int INVALID_VALUE = -1;

    private final static String PKG_NAME = "com.huawei.mediacenter";

    private final static String CLS_NAME = "com.hisilicon.higallery.core.GalleryCoreService";

    private final static String SERVICE_NULL = "service is null!";

    private final static String METHOD_NULL = "method is null!";

    private static MediaCenterRemoteRender sInstance = null;

    private MediaCenterRemoteRender()
    {

    }

    /**
     * Creates the one instance on first use; the method is synchronized, so concurrent first calls
     * get the same object.
     */
    public static synchronized MediaCenterRemoteRender getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MediaCenterRemoteRender();
        }
        return sInstance;
    }

    boolean remoteInit(int windowId, int x, int y, int width, int height)
    {
        GalleryLog.debug(TAG, "remoteInit");
        try
        {
            // This call may bind and block the thread until the service connects.
            IGalleryCore service = GalleryCoreServiceManager.getInstance()
                    .getGalleryCore();
            if (service == null)
            {
                GalleryLog.error(TAG, SERVICE_NULL);
                return false;
            }
            return service.init(windowId, x, y, width, height);
        }
        catch (RemoteException e)
        {
            GalleryLog.error(TAG, METHOD_NULL);
        }
        return false;
    }

    boolean remoteShowImage(String pPath, int windowId, int format)
    {
        GalleryLog.debug(TAG, "remoteShowImage");
        try
        {
            IGalleryCore service = GalleryCoreServiceManager.getInstance()
                    .getGalleryCore();
            if (service == null)
            {
                GalleryLog.error(TAG, SERVICE_NULL);
                return false;
            }
            return service.showImage(pPath, windowId, format);
        }
        catch (RemoteException e)
        {
            GalleryLog.error(TAG, METHOD_NULL);
        }
        return false;
    }

    boolean remoteDestroy()
    {
        GalleryLog.debug(TAG, "remoteDestroy");
        try
        {
            IGalleryCore service = GalleryCoreServiceManager.getInstance()
                    .getGalleryCore();
            if (service == null)
            {
                GalleryLog.error(TAG, SERVICE_NULL);
                return false;
            }
            // Only a successful destroy unbinds. When destroy returns false the binding is kept
            // and the next call reuses it.
            boolean result = service.destroy();
            if (result)
            {
                GalleryCoreServiceManager.getInstance().disconnect();
            }
            return result;
        }
        catch (RemoteException e)
        {
            GalleryLog.error(TAG, METHOD_NULL);
        }
        return false;
    }

    int remoteGetFormat()
    {
        GalleryLog.debug(TAG, "remoteGetFormat");
        try
        {
            IGalleryCore service = GalleryCoreServiceManager.getInstance()
                    .getGalleryCore();
            if (service == null)
            {
                GalleryLog.error(TAG, SERVICE_NULL);
                return INVALID_VALUE;
            }
            return service.getFormat();
        }
        catch (RemoteException e)
        {
            GalleryLog.error(TAG, METHOD_NULL);
        }
        return INVALID_VALUE;
    }

    boolean remoteIsSupport()
    {
        GalleryLog.debug(TAG, "remoteIsSupport");
        try
        {
            IGalleryCore service = GalleryCoreServiceManager.getInstance()
                    .getGalleryCore();
            if (service == null)
            {
                GalleryLog.error(TAG, SERVICE_NULL);
                return false;
            }
            return service.isSupport();
        }
        catch (RemoteException e)
        {
            GalleryLog.error(TAG, METHOD_NULL);
        }
        return false;
    }

    static class GalleryCoreServiceManager
    {
        private static GalleryCoreServiceManager sInstance;

        /**
         * A new latch is made for each connect attempt, and the connection callbacks count it down
         * so that connect stops waiting.
         */
        CountDownLatch mLatch;

        /**
         * Guards mService across callers, the connection callbacks and the death notice.
         */
        final Object mServiceLock = new Object();

        /**
         * Local binder that connect hands to the service through addCallback after every
         * successful bind.
         */
        private IBinder mCallback = new Binder();

        volatile IGalleryCore mService = null;

        /**
         * When the remote process dies, this unlinks itself and clears the reference under the
         * lock, so the next getGalleryCore binds again.
         */
        IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied()
            {
                GalleryLog.warning(TAG, "GalleryCoreService dead");
                synchronized (mServiceLock)
                {
                    if (mService != null)
                    {
                        mService.asBinder().unlinkToDeath(this, 0);
                        mService = null;
                    }
                    return;
                }
            }
        };

        private GalleryCoreServiceManager()
        {
        }

        static synchronized GalleryCoreServiceManager getInstance()
        {
            if (sInstance == null)
            {
                sInstance = new GalleryCoreServiceManager();
            }
            return sInstance;
        }

        /**
         * Starts a bind and blocks the calling thread until onServiceConnected or
         * onServiceDisconnected runs. Android delivers those callbacks on the main thread, so
         * calling this on the main thread would never return.
         */
        private IGalleryCore connect()
        {
            GalleryLog.info(TAG, "connect");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PKG_NAME, CLS_NAME));
            // The latch is created before bindService, so a callback that arrives quickly still
            // finds it.
            mLatch = new CountDownLatch(1);
            Context context = GalleryUtils.getContext();
            // Without a context no bind happens and null is returned.
            if (context == null)
            {
                return null;
            }
            context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            try
            {
                // If the wait is interrupted, execution falls through and returns whatever
                // mService holds at that moment, which may be null.
                mLatch.await();
            }
            catch (InterruptedException e)
            {
                GalleryLog.error(TAG, "thread is interrupted.");
            }
            synchronized (mServiceLock)
            {
                // Registers mCallback on each successful connect; if that fails, only a log line
                // is written and the service is still returned.
                if (mService != null)
                {
                    try
                    {
                        mService.addCallback(mCallback);
                    }
                    catch (RemoteException e)
                    {
                        GalleryLog.error(TAG, "can't add callback");
                    }
                }
                return mService;
            }
        }

        /**
         * Acts only while a service is held. It removes the death notice, unbinds and clears the
         * reference, so a later getGalleryCore binds anew.
         */
        private void disconnect()
        {
            GalleryLog.info(TAG, "disconnect");
            synchronized (mServiceLock)
            {
                if (mService != null)
                {
                    // remove deathRecipient
                    mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                    GalleryUtils.getContext().unbindService(serviceConnection);
                    mService = null;
                }
            }
        }

        private ServiceConnection serviceConnection = new ServiceConnection() {
            
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder browser)
            {
                // Links the death notice so that binderDied can clear the reference if the remote
                // process dies.
                if (browser != null)
                {
                    try
                    {
                        // add death recipient
                        browser.linkToDeath(mDeathRecipient, 0);
                    }
                    catch (RemoteException e)
                    {
                        GalleryLog.error(TAG, "can't add death listener");
                    }
                }
                synchronized (mServiceLock)
                {
                    // asInterface yields a Proxy for a binder in another process, and null when
                    // the binder is null.
                    mService = IGalleryCore.Stub.asInterface(browser);
                }
                // Releases the thread waiting in connect.
                mLatch.countDown();
            }
            
            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                synchronized (mServiceLock)
                {
                    mService = null;
                }
                // Counting down a latch that has already reached zero has no effect, so a
                // disconnect after a connect is harmless here.
                mLatch.countDown();
            }
        };

        /**
         * Returns the held service without binding when there is one. Otherwise it calls connect
         * after releasing the lock, because connect waits for callbacks that need the same lock.
         */
        public IGalleryCore getGalleryCore()
        {
            IGalleryCore service = null;
            synchronized (mServiceLock)
            {
                if (mService != null)
                {
                    service = mService;
                    return service;
                }
            }
            return connect();
        }
    }
}
