/*
 * Keeps one process-wide link to the vision system service and hands out its `IVisionService`
 * proxy. The binder is found by a reflective `ServiceManager` lookup. Connecting first calls
 * `bindService` so the server process gets started, then polls that lookup until the binder
 * appears or about a second has passed. The proxy is cached in a static field that all callers
 * share. When the remote process dies, the death recipient tells the registered listeners, drops
 * the cached proxy and reconnects right away. The connection callback itself only logs, so the
 * cache is filled only by the lookup.
 */
package com.huawei.eai.vision.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.eai.vision.IVisionService;
import com.huawei.vision.utils.Reflect;

import java.util.HashSet;

/**
 * Manager of binder framework.
 */
public class VisionManager {
    private static final String TAG = VisionManager.class.getSimpleName();

    /**
     * Static and shared by every caller. It is null until a lookup succeeds, and it is set back to
     * null on disconnect or binder death.
     */
    private static IVisionService sVisionService;
    private Context mContext;
    private static volatile VisionManager INSTANCE = null;
    private final HashSet<VisionServiceListener> mListenerList = new HashSet<VisionServiceListener>();

    /**
     * Used only to start the server through `bindService`; the proxy comes from the
     * `ServiceManager` lookup in `hasBinder`, not from `onServiceConnected`.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Vision service connected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "service disconnected " + name);
            sVisionService = null;
        }
    };

    /**
     * Ordering matters here: listeners are told first, then this recipient is unlinked from the
     * old binder, the cache is cleared, and a new connection is attempted on the binder death
     * thread.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "binderDied");
            onServiceDied();
            IVisionService service = sVisionService;
            if (service != null) {
                service.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            sVisionService = null;
            connectBinderService();
        }
    };

    /**
     * Uses the application context so that the singleton does not hold on to the context of
     * whichever caller created it first. It connects at once, so the first `getInstance` call can
     * block for up to about 1.1 seconds.
     */
    private VisionManager(Context context) {
        mContext = context.getApplicationContext();
        connectBinderService();
    }

    /**
     * Iteration holds the set's own lock, so listener callbacks run while that lock is held.
     */
    private void onServiceDied() {
        synchronized (mListenerList) {
            Log.i(TAG, "onServiceDied: listener size = " + mListenerList.size());
            for (VisionServiceListener listener : mListenerList) {
                listener.onVisionServiceDied();
            }
        }
    }

    /**
     * Get VisionManager INSTANCE.
     * There is just one VisionManager instance is allowed in process.
     *
     * @param context caller context
     * @return VisionManager instance
     */
    public static final VisionManager getInstance(Context context) {
        // The manager is built once; when no service is cached, getVisionService reconnects.
        if (INSTANCE == null) {
            synchronized (VisionManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VisionManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Get IVisionService instance, connecting to the service if needed.
     *
     * @return IVisionService instance
     */
    public IVisionService getVisionService() {
        if (sVisionService != null) {
            return sVisionService;
        }
        // After a failed or timed-out connect, this still returns null, so callers must check the
        // result.
        connectBinderService();
        return sVisionService;
    }

    private boolean hasBinder() {
        // Returns true whenever a binder is found, even when `linkToDeath` throws. In that case
        // the proxy is cached but has no death notification.
        IBinder visionBinder = (IBinder) Reflect.on("android.os.ServiceManager")
                .call("getService", "com.huawei.vision").get();

        if (visionBinder != null) {
            Log.d(TAG, "Vision Binder has been register into ServiceManager.");
            sVisionService = IVisionService.Stub.asInterface(visionBinder);

            try {
                sVisionService.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "Link to death error." + e);
            }
            return true;
        } else {
            Log.d(TAG, "Vision Binder is not add into ServiceManager.");
            return false;
        }
    }

    /**
     * Synchronized on the manager, so overlapping reconnect attempts from callers and from binder
     * death run one at a time.
     */
    private synchronized void connectBinderService() {
        int i = 0;
        while (!hasBinder()) {
            int delay = 100;
            // Timeout trace: `i` goes 0 to 10 with 100 ms sleeps. At `i` = 11, 1100 > 1000, so the
            // method returns after about 1.1 s without a proxy.
            if (i * delay > 1000) {
                Log.e(TAG, "connectBinderService time out !");
                return;
            }
            // `bindService` is issued only on the first failed lookup. Later iterations only poll
            // the lookup.
            if (i == 0) {
                Intent intent = new Intent();
                intent.setAction("com.huawei.vision.service");
                intent.setPackage("com.huawei.vision.server");
                Log.d(TAG, "to call bindService");
                mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            try {
                Thread.sleep(delay);
                i++;
                Log.d(TAG, "sleep total : " + i * delay + " ms ");
            } catch (InterruptedException e) {
                Log.e(TAG, "wait err: " + e.getMessage());
            }
        }
    }

    /**
     * VisionService listener.
     */
    public static interface VisionServiceListener {
        void onVisionServiceDied();
    }

}
