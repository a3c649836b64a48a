/*
 * Hands media-scanner work to a single background thread and broadcasts a folder-scan request when
 * a paste batch ends. executeDirectly creates one shared BatchMediaScannerClient on first use and
 * submits addFileIntoDatabase to a one-thread executor, so tasks run one at a time in submission
 * order. Requests that carry a batch_notify value reuse the shared client, connecting it at a
 * batch start and disconnecting it at the next other value. Requests without that value get their
 * own MediaScannerClient.
 */
package com.huawei.gallery.recycle.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.util.PriorityThreadFactory;
import com.android.gallery3d.util.media.BatchMediaScannerClient;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.android.content.IntentExEx;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.util.BroadcastUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BatchExternalOperation {
    private static final String KEY_FILE_SCANNER = "key-file-scanner";
    private static final String BATCH_START = "0";
    /**
     * One core thread, one maximum thread and an unbounded queue make scans run strictly one after
     * another, in submission order.
     */
    private static final int CORE_POOL_THREADS = 1;
    private static final int MAX_POOL_THREADS = 1;
    private static final int KEEP_ALIVE_TIME = 10;
    private Context mContext;
    private BatchMediaScannerClient mClient = null;
    private final ThreadPoolExecutor mExecutor;
    private boolean mIsBatchNotifyFirst = true;

    public BatchExternalOperation() {
        mExecutor = new ThreadPoolExecutor(CORE_POOL_THREADS, MAX_POOL_THREADS, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new PriorityThreadFactory("thread-pool-recycle-external", Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * Synchronized so that the lazy creation of mClient and mContext happens only once when
     * callers race.
     */
    public synchronized void executeDirectly(Context context, MediaObject mediaObject, Bundle bundle) {
        if (mClient == null) {
            mClient = new BatchMediaScannerClient(context);
        }
        setContextIfNecessary(context);
        executeInner(mediaObject, bundle);
    }

    private void setContextIfNecessary(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
    }

    private void executeInner(final MediaObject object, final Bundle bundle) {
        mExecutor.execute(() -> addFileIntoDatabase(mContext, object, bundle));
    }

    /**
     * Runs on the executor thread and does nothing unless the object is a MediaItem and the bundle
     * holds a non-empty key-file-scanner path. Example for batch values "0", "0", "1": the first
     * call connects, waits and scans, the second only scans, and the third scans and then
     * disconnects, which resets mIsBatchNotifyFirst for the next batch.
     */
    private void addFileIntoDatabase(Context context, MediaObject object, Bundle bundle) {
        if (!(object instanceof MediaItem)) {
            return;
        }
        String filePath = bundle.getString(KEY_FILE_SCANNER, null);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        String batchStr = BundleUtils.getString(bundle, "batch_notify", null);
        if (TextUtils.isEmpty(batchStr)) {
            // not batch and scan directly
            new MediaScannerClient(context, file, (MediaItem) object);
        } else {
            mClient.setFileAndItem(file, (MediaItem) object);
            boolean isTheBatchStart = BATCH_START.equals(batchStr);
            if (isTheBatchStart && mIsBatchNotifyFirst) {
                mClient.connect();
                mClient.waitForConnected();
                mIsBatchNotifyFirst = false;
            }
            mClient.scannerScanFile();
            if (!isTheBatchStart) {
                mClient.disconnect();
                mIsBatchNotifyFirst = true;
            }
        }
    }

    public synchronized void executePasteDirectly(Context context, Bundle bundle) {
        setContextIfNecessary(context);
        notifyScanFolder(bundle);
    }

    private void notifyScanFolder(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String targetPath = bundle.getString("key-targetpath", null);
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }
        String batchStr = bundle.getString("batch_notify", null);
        if (RecycleUtils.isBatchEnd(batchStr)) {
            Intent scanIntent = new Intent();
            scanIntent.setAction("huawei.intent.action.MEDIA_SCANNER_SCAN_FOLDER");
            if (!targetPath.startsWith("/storage")) {
                targetPath = Environment.getExternalStorageDirectory() + targetPath;
            }
            scanIntent.setData(Uri.parse("content://" + targetPath));
            IntentExEx.addHwFlags(scanIntent, 0x00000010);
            BroadcastUtils.sendBroadcastSafely(mContext, scanIntent,
                    "com.android.providers.media.permission.SCAN_FOLDER");
        }
    }
}
