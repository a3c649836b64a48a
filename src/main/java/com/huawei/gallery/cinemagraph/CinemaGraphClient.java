/*
 * Connects to the in-app CinemaGraphService and drives processing for one media item at a time,
 * turning service replies into CinemaGraphListener callbacks. A submit binds the service if
 * needed, retries every 100 ms while it is not connected or the item has no gallery id, then sends
 * the item id and file path through a Messenger. Replies pass through ClientHandler, which drops
 * any whose id does not match the current item. A 5-second timeout, restarted by progress replies
 * and cancelled by final ones, marks the item's stored JSON as dirty. Database reads and writes,
 * folder cleanup, retries and timeouts all run on a private HandlerThread, which onDestroy stops.
 */
package com.huawei.gallery.cinemagraph;

import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_CINEMAGRAPH_PATH;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_CINEMA_GRAPH;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_FILE_PATH;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_ID;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_IS_CG;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_IS_LOOP;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_LOOPVIDEO_PATH;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_RESULT_CODE;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.MSG_CANCEL;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.MSG_CG_ENTRY;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.MSG_CINEMA_GRAPH;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.MSG_LOOP_ENTRY;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.MSG_LOOP_VIDEO;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.MSG_SUBMIT;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.PROCESS_DIRTY;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.PROCESS_FAILED;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.TEMP_FILE_SUBPATH;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.util.File;
import com.huawei.util.GalleryFileUtils;

import java.lang.ref.WeakReference;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class CinemaGraphClient implements LifecycleObserver {

    static final String TAG = LogTags.getLivePhotoTag("CinemaGraphClient");

    /**
     * Submit retries run for times 0 through 15: 16 attempts spaced 100 ms apart, which spans
     * about 1.5 s before the client gives up.
     */
    private static final int RETRY_THRESH_HOLD = 15; // about 1.5s

    private static final int RETRY_DELAY = 100; // 100ms

    /**
     * Milliseconds the service may stay silent before MarkDirtyTask runs for the submitted item.
     * Entry replies restart this window.
     */
    private static final int TIMEOUT = 5000;

    /**
     * Returned by getIdFromMediaItem for items that carry no gallery media id. The private submit
     * treats any negative id as not ready and retries.
     */
    private static final int INVALID = -1;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected. The submit methods read
     * it to choose between sending and deferring or retrying.
     */
    Messenger mService;
    // service client
    private WeakReference<Context> mContextRef;

    private CinemaGraphListener mListener;

    private MediaItem mCurrentItem;

    /**
     * Reply endpoint sent as replyTo with each submit. ClientHandler is built with the no-argument
     * Handler constructor, so it runs on the looper of the thread that constructs this client, not
     * on mHandlerThread.
     */
    private Messenger mMessenger = new Messenger(new ClientHandler(this));
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            GalleryLog.info(TAG, "onServiceConnected");
            // A submit that came in while disconnected is sent as soon as the connection is up.
            // Only the last such item is kept.
            if (mItemToSubmit != null) {
                submit(mItemToSubmit);
                mItemToSubmit = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            // Losing the service cancels the pending timeout, so an in-flight item is not marked
            // dirty by it.
            removeTimeOutTask();
            GalleryLog.info(TAG, "onServiceDisconnected");
        }
    };

    // client
    MediaItem mItemToSubmit;
    /**
     * At most one MarkDirtyTask is pending at a time. The field is null when no timeout is armed,
     * and refresh and remove do nothing in that case.
     */
    private Runnable mTimeOutTask;
    /**
     * Set once bindService has been requested, so unbindService only unbinds a connection that was
     * asked for.
     */
    private boolean mIsBound;

    /**
     * Worker thread shared by submit retries, timeouts, database updates and clean-up tasks.
     * onDestroy quits it.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * When the context is a LifecycleOwner, ON_DESTROY calls onDestroy automatically. Otherwise
     * the caller must call onDestroy itself to unbind and stop the thread. The context is held
     * weakly, so later calls that need it only log and return once it is gone.
     */
    public CinemaGraphClient(Context context, CinemaGraphListener listener) {
        if (context instanceof LifecycleOwner) {
            LifecycleOwner eventOwner = (LifecycleOwner) context;
            eventOwner.getLifecycle().addObserver(this);
        }
        mContextRef = new WeakReference<>(context);
        mListener = listener;
        mHandlerThread = new HandlerThread("CinemaGraphThread-Client");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        GalleryLog.info(TAG, "onDestroy, unbind service");
        unbindService();
        // Drops pending retries, the timeout and queued clean-up or database tasks before the
        // thread quits.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quitSafely();
    }

    /**
     * Switching to a different item cancels the old item's timeout so it is not marked dirty.
     * Pending retries for the old item stop on their own, because the private submit checks
     * mCurrentItem.
     */
    public void setCurrentItem(MediaItem item) {
        if (item != mCurrentItem) {
            removeTimeOutTask();
        }
        mCurrentItem = item;
    }

    public void cleanUpAndRetry(MediaItem item) {
        if (item == null) {
            GalleryLog.error(TAG, "cleanUpAndRetry: item is null");
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            GalleryLog.error(TAG, "cleanUpAndRetry: context is null");
            return;
        }
        int itemId = getIdFromMediaItem(item);
        GalleryLog.info(TAG, "cleanUpAndRetry: id = " + itemId);
        // The bind is started first so the connection can come up while clean-up runs. The
        // resubmission then retries until mService is set or the threshold is reached.
        bindService();
        mCurrentItem = item;
        // The callback runs on the worker thread after the temp folder and stored data have been
        // cleared. If the id is negative, CleanUpTask returns before calling it, so nothing is
        // resubmitted.
        CleanUpTask cleanUpTask = new CleanUpTask(itemId, context, () -> {
            submit(item, 0);
        });
        mHandler.post(cleanUpTask);
    }

    public void submit(MediaItem item) {
        if (!CinemaGraphUtils.isSupportCinemaGraph()) {
            GalleryLog.error(TAG, "submit: feature not supported");
            return;
        }
        if (item == null) {
            GalleryLog.error(TAG, "item is null");
            return;
        }
        // Defers instead of retrying: the item is parked in mItemToSubmit and sent from
        // onServiceConnected.
        if (mService == null) {
            GalleryLog.warning(TAG, "submit: service is null");
            mItemToSubmit = item;
            bindService();
            return;
        }
        GalleryLog.info(TAG, "submit: itemId = " + getIdFromMediaItem(item));
        mCurrentItem = item;
        submit(item, 0);
    }

    private void submit(MediaItem item, int times) {
        // Stops once another item has become current or after the 16th attempt (times 0 to 15).
        if (item != mCurrentItem || times > RETRY_THRESH_HOLD) {
            GalleryLog.info(TAG, "item changed or over tried, times = " + times);
            return;
        }
        int id = getIdFromMediaItem(item);
        // For example, while still disconnected at times = 3, the next attempt is posted 100 ms
        // later with times = 4.
        if (mService == null || id < 0) {
            GalleryLog.info(TAG, "not connected or invalid id, retry: " + (times + 1)
                    + ", id = " + id);
            mHandler.postDelayed(() -> {
                submit(item, times + 1);
            }, RETRY_DELAY);
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_ID, id);
            bundle.putString(KEY_FILE_PATH, item.getFilePath());
            Message msg = Message.obtain(null, MSG_SUBMIT, bundle);
            // Service replies come back through mMessenger into ClientHandler.
            msg.replyTo = mMessenger;
            mService.send(msg);

            // begin timeoutCheck
            removeTimeOutTask();
            // The timeout is armed only while the context still exists, because MarkDirtyTask
            // needs its ContentResolver. Any previous timeout has already been removed above.
            Context context = mContextRef.get();
            if (context != null) {
                mTimeOutTask = new MarkDirtyTask(id, context.getContentResolver());
                mHandler.postDelayed(mTimeOutTask, TIMEOUT);
            }
        } catch (RemoteException e) {
            GalleryLog.warning(TAG, "submit: RemoteException");
        }
    }

    /**
     * Does nothing when the feature is unsupported or the context is gone, leaving mIsBound
     * unchanged.
     */
    private void bindService() {
        if (!CinemaGraphUtils.isSupportCinemaGraph()) {
            GalleryLog.error(TAG, "bindService: feature not supported");
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            GalleryLog.warning(TAG, "bindService: context is null");
            return;
        }
        Intent intent = new Intent(context, CinemaGraphService.class);
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * When the context has been collected, the flag stays true and no unbind is attempted.
     */
    private void unbindService() {
        if (mIsBound) {
            Context context = mContextRef.get();
            if (context == null) {
                GalleryLog.warning(TAG, "unbindService: context is null");
                return;
            }
            context.unbindService(mConnection);
            mIsBound = false;
        }
    }

    public void updateSelected(MediaItem item, int index) {
        if (!CinemaGraphUtils.isSupportCinemaGraph()) {
            GalleryLog.error(TAG, "updateSelected: feature not supported");
            return;
        }
        if (item == null) {
            GalleryLog.error(TAG, "item is null");
            return;
        }
        // The resolver is obtained on the calling thread. The JSON rewrite itself runs on the
        // worker thread.
        ContentResolver resolver = Optional.ofNullable(mContextRef.get())
                .map(context -> context.getContentResolver())
                .orElse(null);
        if (resolver == null) {
            GalleryLog.error(TAG, "updateDataBase: resolver is null");
            return;
        }
        mHandler.post(() -> updateDataBase(resolver, item, index));
    }

    /**
     * Reads the item's stored JSON, sets the selected index inside its "CinemaGraph" object and
     * writes the whole root back. Any other top-level keys are preserved. Missing stored JSON, a
     * missing nested object, or a nested object without processed and selected values leaves the
     * database untouched.
     */
    private void updateDataBase(ContentResolver resolver, MediaItem item, int index) {
        int itemId = getIdFromMediaItem(item);
        // get json content from db
        String storedJson = CinemaGraphUtils.queryGalleryDataBase(itemId, resolver);
        GalleryLog.debug(TAG, "updateDataBase: json from db = " + storedJson);
        if (storedJson == null) {
            return;
        }
        JSONObject root;
        CinemaGraphData data;
        JSONObject json;
        try {
            // parse json
            root = new JSONObject(storedJson);
            // getJSONObject throws when the "CinemaGraph" key is absent. That lands in the catch
            // below, so no update is written.
            data = CinemaGraphData.fromJson(root.getJSONObject(KEY_CINEMA_GRAPH)).orElse(null);
            if (data == null) {
                GalleryLog.error(TAG, "updateDataBase: get CinemaGraphData failed");
                return;
            }
            data.setSelected(index);

            // construct json
            json = data.toJson().orElse(null);
            if (json == null) {
                GalleryLog.error(TAG, "updateDataBase: generate CinemaGraph Object failed");
                return;
            }
            root.put(KEY_CINEMA_GRAPH, json);
        } catch (JSONException e) {
            GalleryLog.error(TAG, "updateDataBase: get JSONObject failed");
            return;
        }

        CinemaGraphUtils.updateGalleryDataBase(root.toString(), itemId, resolver);
    }

    /**
     * A reply without KEY_ID reads as id 0, so it matches only a current item whose id is 0.
     */
    private boolean checkCurrent(Bundle data) {
        if (mCurrentItem == null) {
            GalleryLog.warning(TAG, "checkCurrent: currentItem is null");
            return false;
        }
        int id = data.getInt(KEY_ID, 0);
        GalleryLog.info(TAG, "checkCurrent: input id = " + id + ", current id = "
                + getIdFromMediaItem(mCurrentItem));
        return (getIdFromMediaItem(mCurrentItem) == id);
    }

    /**
     * Even when the service reports no loop video, the timeout is restarted and the listener is
     * still told, with false.
     */
    private void onLoopVideoEntry(Bundle data) {
        boolean isLoop = data.getBoolean(KEY_IS_LOOP, false);
        if (!isLoop) {
            GalleryLog.error(TAG, "onLoopVideoEntry: no loopVideo");
        }
        // reset timeout check
        refreshTimeOutTask();
        if (mListener != null) {
            mListener.onLoopVideoEntry(isLoop);
        }
    }

    /**
     * The timeout keeps running only while the service reports the item as looping. Otherwise this
     * is treated as the end of processing.
     */
    private void onLoopVideoDone(Bundle data) {
        String path = data.getString(KEY_LOOPVIDEO_PATH, "");
        if (TextUtils.isEmpty(path)) {
            GalleryLog.warning(TAG, "onLoopVideoDone: video path is empty");
        }

        if (data.getBoolean(KEY_IS_LOOP, false)) {
            refreshTimeOutTask();
        } else {
            removeTimeOutTask();
        }
        if (mListener != null) {
            mListener.onLoopVideoDone(path);
        }
    }

    /**
     * A negative answer ends processing, so the timeout is dropped. A positive answer keeps it
     * alive for the final result.
     */
    private void onCinemaGraphEntry(Bundle data) {
        boolean isCg = data.getBoolean(KEY_IS_CG, false);
        GalleryLog.info(TAG, "onCinemaGraphEntry: can generate CinemaGraph? " + isCg);
        // reset timeout check
        if (isCg) {
            refreshTimeOutTask();
        } else {
            removeTimeOutTask();
        }
        if (mListener != null) {
            mListener.onCinemaGraphEntry(isCg);
        }
    }

    /**
     * Final reply for the item: the timeout is always removed, even when the path is empty.
     */
    private void onCinemaGraphDone(Bundle data) {
        String path = data.getString(KEY_CINEMAGRAPH_PATH, "");
        if (TextUtils.isEmpty(path)) {
            GalleryLog.warning(TAG, "onCinemaGraphDone: video path is empty");
        }
        removeTimeOutTask();
        if (mListener != null) {
            mListener.onCinemaGraphDone(path);
        }
    }

    /**
     * Only PROCESS_FAILED cancels the timeout. For other reasons it stays armed, so MarkDirtyTask
     * can still run for the item.
     */
    private void onCancel(int reason) {
        if (reason == PROCESS_FAILED) {
            removeTimeOutTask();
        }

        if (mListener != null) {
            mListener.onCanceled(reason);
        }
    }

    private int getIdFromMediaItem(MediaItem item) {
        if (item instanceof GalleryMediaIdInfo) {
            return ((GalleryMediaIdInfo) item).getGalleryMediaId();
        }
        return INVALID;
    }

    /**
     * Restarts the full 5-second window from now, without creating a new task.
     */
    private void refreshTimeOutTask() {
        if (mTimeOutTask != null) {
            mHandler.removeCallbacks(mTimeOutTask);
            mHandler.postDelayed(mTimeOutTask, TIMEOUT);
        }
    }

    final void removeTimeOutTask() {
        if (mTimeOutTask != null) {
            mHandler.removeCallbacks(mTimeOutTask);
            mTimeOutTask = null;
        }
    }

    /**
     * Filters every reply in three steps: the client must still exist, msg.obj must be a Bundle,
     * and the Bundle id must match the current item. Only then does it dispatch on msg.what.
     */
    private static class ClientHandler extends Handler {

        private WeakReference<CinemaGraphClient> mClientRef;

        private ClientHandler(CinemaGraphClient client) {
            mClientRef = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            CinemaGraphClient client = mClientRef.get();
            if (client == null) {
                GalleryLog.warning(TAG, "ClientHandler: client is null");
                return;
            }

            if (!(msg.obj instanceof Bundle)) {
                GalleryLog.warning(TAG, "ClientHandler: no bundle");
                return;
            }

            Bundle data = (Bundle) msg.obj;
            if (!client.checkCurrent(data)) {
                GalleryLog.info(TAG, "ClientHandler: not current");
                return;
            }

            switch (msg.what) {
                case MSG_LOOP_ENTRY:
                    GalleryLog.info(TAG, "ClientHandler: MSG_LOOP_ENTRY");
                    client.onLoopVideoEntry(data);
                    break;
                case MSG_CG_ENTRY:
                    GalleryLog.info(TAG, "ClientHandler: MSG_CG_ENTRY");
                    client.onCinemaGraphEntry(data);
                    break;
                case MSG_LOOP_VIDEO:
                    GalleryLog.info(TAG, "ClientHandler: MSG_LOOP_VIDEO");
                    client.onLoopVideoDone(data);
                    break;
                case MSG_CINEMA_GRAPH:
                    GalleryLog.info(TAG, "ClientHandler: MSG_CINEMA_GRAPH");
                    client.onCinemaGraphDone(data);
                    break;
                case MSG_CANCEL:
                    GalleryLog.info(TAG, "ClientHandler: MSG_CANCEL");
                    // A cancel without KEY_RESULT_CODE is reported with reason 0.
                    client.onCancel(getResultCode(data));
                    break;
                default:
                    GalleryLog.error(TAG, "ClientHandler: unknown msg = " + msg.what);
            }
        }

        private int getResultCode(Bundle data) {
            return data.getInt(KEY_RESULT_CODE, 0);
        }
    }

    /**
     * Runs when the service stays silent past TIMEOUT. It replaces the item's "CinemaGraph" object
     * with a fresh CinemaGraphData whose processed is PROCESS_DIRTY and selected is 0, and keeps
     * the other top-level keys. Empty or unparsable stored JSON is replaced by a new object.
     */
    private static class MarkDirtyTask implements Runnable {

        private int mItemId;

        private ContentResolver mContentResolver;

        private MarkDirtyTask(int itemId, ContentResolver contentResolver) {
            mItemId = itemId;
            mContentResolver = contentResolver;
        }

        @Override
        public void run() {
            GalleryLog.info(TAG, "MarkDirtyTask: task start, id = " + mItemId);
            String oldJson = CinemaGraphUtils.queryGalleryDataBase(mItemId, mContentResolver);
            JSONObject obj;
            if (TextUtils.isEmpty(oldJson)) {
                obj = new JSONObject();
            } else {
                try {
                    obj = new JSONObject(oldJson);
                } catch (JSONException e) {
                    GalleryLog.warning(TAG, "MarkDirtyTask: JSONException, can't resolve json from db");
                    obj = new JSONObject();
                }
            }

            CinemaGraphData data = new CinemaGraphData();
            data.setProcessed(PROCESS_DIRTY);
            JSONObject json = data.toJson().orElse(null);
            try {
                obj.put(KEY_CINEMA_GRAPH, json);
            } catch (JSONException e) {
                GalleryLog.warning(TAG, "MarkDirtyTask: JSONException, put json failed");
                return;
            }
            CinemaGraphUtils.updateGalleryDataBase(obj.toString(), mItemId, mContentResolver);
        }
    }

    /**
     * Deletes the item's temporary folder and clears its stored CinemaGraph data, then calls the
     * listener, which resubmits the item.
     */
    private static class CleanUpTask implements Runnable {

        private Context mContext;

        private int mItemId;

        private TaskListener mListener;

        private CleanUpTask(int id, Context context, TaskListener listener) {
            mItemId = id;
            mContext = context;
            mListener = listener;
        }

        private void onTaskDone() {
            if (mListener != null) {
                mListener.onTaskDone();
            }
        }

        @Override
        public void run() {
            GalleryLog.info(TAG, "CleanUpTask: start clean up, id = " + mItemId);
            // check itemId
            if (mItemId < 0) {
                GalleryLog.error(TAG, "CleanUpTask: invalid item id");
                return;
            }

            // delete old files
            String cachePath = Optional.ofNullable(mContext)
                    .map(context -> context.getFilesDir())
                    .map(file -> file.getPath())
                    .orElse("");
            if (TextUtils.isEmpty(cachePath)) {
                GalleryLog.warning(TAG, "CleanUpTask: files path is empty");
                onTaskDone();
                return;
            }
            // For example, files dir "/data/x/files" and id 42 give
            // "/data/x/files/CinemaGraph/42".
            String folderPath = cachePath + TEMP_FILE_SUBPATH + mItemId;
            File folder = new File(folderPath);
            if (folder.exists()) {
                // delete
                GalleryFileUtils.deleteDir(folder);
            }

            ContentResolver resolver = mContext.getContentResolver();
            if (resolver == null) {
                GalleryLog.error(TAG, "CleanUpTask: contentResolver is null");
                onTaskDone();
                return;
            }

            String oldJson = CinemaGraphUtils.queryGalleryDataBase(mItemId, resolver);
            if (TextUtils.isEmpty(oldJson)) {
                GalleryLog.info(TAG, "oldJson is empty");
                onTaskDone();
                return;
            }

            // update database
            String newJson = CinemaGraphUtils.clearCgDataFromJson(oldJson);
            boolean suc = CinemaGraphUtils.updateGalleryDataBase(newJson, mItemId, resolver);
            if (!suc) {
                GalleryLog.warning(TAG, "CleanUpTask: updateGalleryDataBase failed");
            }
            // Called whether or not the database update succeeded, so the item is resubmitted
            // either way.
            onTaskDone();
        }
    }

    interface TaskListener {
        void onTaskDone();
    }
}
