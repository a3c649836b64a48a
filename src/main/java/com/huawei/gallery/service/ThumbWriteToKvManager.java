package com.huawei.gallery.service;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.InsertKvStatus;

public class ThumbWriteToKvManager implements ThumbWriteToKvService.ThumbWriteCompleteListener {
    static final String TAG = LogTags.getAppTag("ThumbWriteToKvManager");
    private static ThumbWriteToKvManager sInstance = null;
    /**
     * A null value means there is no usable connection, either before connecting, after a
     * disconnect, or after a completed write.
     */
    ThumbWriteToKvService.ThumbWriteToKvBinder mBinder;
    ServiceConnection mConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only an in-process binder of the service's own class can be used here. Any other
            // binder is logged and ignored, and no write starts.
            if (!(iBinder instanceof ThumbWriteToKvService.ThumbWriteToKvBinder)) {
                GalleryLog.info(ThumbWriteToKvManager.TAG, "onServiceConnected: bind is not instanceof");
                return;
            }
            ThumbWriteToKvManager.this.mBinder = (ThumbWriteToKvService.ThumbWriteToKvBinder) iBinder;
            // Registering before starting lets a write that finishes report back to writeComplete.
            ThumbWriteToKvManager.this.mBinder.register(ThumbWriteToKvManager.this);
            ThumbWriteToKvManager.this.mBinder.startThumbWrite();
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
            ThumbWriteToKvManager.this.mBinder = null;
        }
    };
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the single instance lazily under the class lock, so concurrent callers all get the
     * same object.
     */
    public static synchronized ThumbWriteToKvManager getInstance() {
        ThumbWriteToKvManager thumbWriteToKvManager;
        synchronized (ThumbWriteToKvManager.class) {
            if (sInstance == null) {
                sInstance = new ThumbWriteToKvManager();
            }
            thumbWriteToKvManager = sInstance;
        }
        return thumbWriteToKvManager;
    }

    public void startThumbWriteTask(Context context) {
        if (context != null) {
            ThumbWriteToKvService.ThumbWriteToKvBinder binder = this.mBinder;
            // While no binder is held, this call only binds. The write itself starts later, in
            // onServiceConnected.
            if (binder == null) {
                Intent intent = new Intent(context, ThumbWriteToKvService.class);
                // The application context is used so the binding does not depend on the caller's
                // lifetime, and writeComplete unbinds through the same application context.
                context.getApplicationContext().bindService(intent, this.mConnection, 1);
                GalleryLog.info(TAG, "startThumbWriteTask first time");
                return;
            }
            binder.startThumbWrite();
            GalleryLog.info(TAG, "startThumbWriteTask");
        }
    }

    public void stopThumbWriteTask(Context context) {
        ThumbWriteToKvService.ThumbWriteToKvBinder binder = this.mBinder;
        // Before the connection arrives, stop does nothing but log, so a write started later by
        // onServiceConnected is not stopped by it.
        if (context == null || binder == null) {
            GalleryLog.error(TAG, "context or mBinder is null");
            return;
        }
        binder.stopThumbWrite();
        GalleryLog.info(TAG, "stopThumbWriteTask");
    }

    @Override // com.huawei.gallery.service.ThumbWriteToKvService.ThumbWriteCompleteListener
    public void writeComplete(final Context context) {
        // Posting to the main looper puts teardown on the thread where ServiceConnection callbacks
        // arrive, so the binder is not cleared between the check and its use.
        this.mHandler.post(new Runnable() {
            public void run() {
                if (ThumbWriteToKvManager.this.mBinder == null) {
                    GalleryLog.error(ThumbWriteToKvManager.TAG, "writeComplete: mBinder is null");
                    return;
                }
                ThumbWriteToKvManager.this.mBinder.unregister();
                ThumbWriteToKvManager.this.mBinder.destroy();
                context.getApplicationContext().unbindService(ThumbWriteToKvManager.this.mConnection);
                // Clearing the binder makes the next startThumbWriteTask bind again instead of
                // reusing the destroyed binder.
                ThumbWriteToKvManager.this.mBinder = null;
                GalleryLog.info(ThumbWriteToKvManager.TAG, "writeComplete");
            }
        });
    }

    public static void updateKvFlag(ContentValues contentValues) {
        if (contentValues != null) {
            contentValues.put("is_hw_privacy", Integer.valueOf(InsertKvStatus.TODO.getStatus()));
        }
    }
}
