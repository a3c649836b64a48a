package com.huawei.gallery.service;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A service that does its work on its own handler thread. Each start command becomes one message
 * (decorateMsg fills it) that handleMessage processes in order.
 *
 * The app keeps one instance of each such service (their getInstance()) and starts it in its own
 * process with startAsyncService: the instance is attached to the application context, created
 * once and given the command, so its state (isJobRunning) is the state of the running work. While
 * it works, it stays bound to its declared component, which keeps the process alive, until
 * stopAsyncService (or unbindAsyncService) ends the binding. Bound from elsewhere, a declared
 * instance takes the commands it receives through IAsyncService itself.
 */
public abstract class AsyncService extends Service implements Handler.Callback {
    private static final String TAG = LogTags.getAppTag("AsyncService");

    protected HandlerThread mHandlerThread;
    protected Handler mServiceHandler;
    protected final AtomicBoolean mHasJob = new AtomicBoolean(false);

    private final Object mLock = new Object();
    private boolean mIsAttached;
    private boolean mIsCreated;
    private boolean mIsBound;
    private int mStartId;
    private Context mBindContext;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GalleryLog.debug(TAG, getServiceTag() + " connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GalleryLog.debug(TAG, getServiceTag() + " disconnected");
        }
    };

    private final IAsyncService.Stub mBinder = new IAsyncService.Stub() {
        @Override
        public void startService(Intent intent) {
            startAsyncService(intent);
        }

        @Override
        public void stopService() {
            stopAsyncService();
        }
    };

    /**
     * The name of the handler thread.
     */
    protected abstract String getServiceTag();

    /**
     * Fills the message for one start command.
     */
    protected abstract void decorateMsg(Message msg, Intent intent, int startId);

    @Override
    public void onCreate() {
        super.onCreate();
        mHandlerThread = new HandlerThread(getServiceTag());
        mHandlerThread.start();
        mServiceHandler = new Handler(mHandlerThread.getLooper(), this);
        mIsCreated = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mServiceHandler == null) {
            GalleryLog.error(TAG, getServiceTag() + " started before it was created");
            return START_NOT_STICKY;
        }
        Message msg = mServiceHandler.obtainMessage();
        decorateMsg(msg, intent, startId);
        sendMessage(msg);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (isHandlerThreadRunning()) {
            mServiceHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quitSafely();
        }
        mHasJob.set(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    protected void sendMessage(Message msg) {
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Queues a message with the given what and object, after delayMillis.
     */
    protected void sendHandlerMessage(int what, long delayMillis, Object obj) {
        if (mServiceHandler == null) {
            GalleryLog.warning(TAG, getServiceTag() + " has no handler for message " + what);
            return;
        }
        Message msg = mServiceHandler.obtainMessage(what, obj);
        mServiceHandler.sendMessageDelayed(msg, delayMillis);
    }

    protected boolean isHandlerThreadRunning() {
        return mHandlerThread != null && mHandlerThread.isAlive() && mServiceHandler != null;
    }

    public boolean isJobRunning() {
        return mHasJob.get();
    }

    public void startAsyncService(Intent intent) {
        startAsyncService(GalleryUtils.getContext(), intent);
    }

    /**
     * Runs the command on this instance: attaches it to the application context and creates it on
     * first use, binds it to its declared component while it works, then hands it the command.
     */
    public void startAsyncService(Context context, Intent intent) {
        if (context == null) {
            GalleryLog.error(TAG, getServiceTag() + " start without context");
            return;
        }
        synchronized (mLock) {
            if (!mIsAttached && getBaseContext() == null) {
                Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
                if (appContext instanceof Application) {
                    // Gives the instance its application as well, as a started service has.
                    attach(appContext, null, getClass().getName(), null, (Application) appContext, null);
                } else {
                    attachBaseContext(appContext);
                }
            }
            mIsAttached = true;
            if (!mIsCreated || !isHandlerThreadRunning()) {
                onCreate();
            }
            bindAsyncService(context, intent);
            mStartId++;
        }
        onStartCommand(intent, 0, mStartId);
    }

    private void bindAsyncService(Context context, Intent intent) {
        if (mIsBound || intent == null || intent.getComponent() == null) {
            return;
        }
        try {
            Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
            mIsBound = appContext.bindService(new Intent().setComponent(intent.getComponent()), mConnection,
                    Context.BIND_AUTO_CREATE);
            mBindContext = mIsBound ? appContext : null;
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, getServiceTag() + " cannot bind: " + e.getMessage());
        }
    }

    /**
     * Ends the work of this instance: its binding goes and its handler thread stops (onDestroy).
     */
    public void stopAsyncService() {
        unbindAsyncService();
        synchronized (mLock) {
            if (!mIsCreated) {
                return;
            }
            mIsCreated = false;
        }
        onDestroy();
    }

    public void unbindAsyncService() {
        synchronized (mLock) {
            if (!mIsBound) {
                return;
            }
            mIsBound = false;
            try {
                mBindContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                GalleryLog.warning(TAG, getServiceTag() + " was not bound");
            }
            mBindContext = null;
        }
    }
}
