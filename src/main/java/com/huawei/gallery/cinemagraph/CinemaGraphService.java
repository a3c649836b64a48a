/*
 * Runs cinemagraph processing jobs for bound clients and stores their results. A client binds,
 * gets the binder of mMessenger and sends message 1 with a Bundle and a replyTo Messenger.
 * ServiceHandler hands both to submitJob, which checks them, makes a per-id folder and starts the
 * camera kit algorithm with a new AlgoCallback. The callbacks write into that same Bundle, send it
 * back as messages 3 to 7, and at result stages call updateProcessResult. That method posts a JSON
 * merge into the gallery media table onto the background HandlerThread. mIsAlgoReady, set by
 * initAlgo in onCreate, gates every submission.
 */
package com.huawei.gallery.cinemagraph;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.camera.camerakit.CameraKit;
import com.huawei.camera.camerakit.algo.Algo;
import com.huawei.camera.camerakit.algo.CinemaGraphAlgo;
import com.huawei.camera.camerakit.algo.CinemaGraphAlgoCallback;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.GalleryFileUtils;

import java.lang.ref.WeakReference;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class CinemaGraphService extends Service {
    private static final String TAG = LogTags.getLivePhotoTag("CinemaGraphService");

    /**
     * Created in a field initializer with the default constructor, so it handles messages on the
     * looper of the thread that constructed the service. The service is held weakly, so a message
     * that arrives after the service is gone is logged and dropped.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<CinemaGraphService> mServiceRef;

        ServiceHandler(CinemaGraphService service) {
            mServiceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            CinemaGraphService service = mServiceRef.get();
            if (service == null) {
                GalleryLog.warning(TAG, "ServiceHandler: service is null");
                return;
            }

            // If obj is not a Bundle, bundle stays null, and submitJob then logs and returns
            // without replying.
            Bundle bundle = null;
            if (msg.obj instanceof Bundle) {
                bundle = (Bundle) msg.obj;
            }

            // Only code 1 does any work. Code 2 is only logged and stops nothing in progress, and
            // any other code is logged as unknown.
            switch (msg.what) {
                case 1:
                    GalleryLog.info(TAG, "ServiceHandler: MSG_SUBMIT");
                    service.submitJob(bundle, msg.replyTo);
                    break;

                case 2:
                    GalleryLog.info(TAG, "ServiceHandler: MSG_STOP");
                    break;

                default:
                    GalleryLog.warning(TAG, "ServiceHandler: unknown msg = " + msg.what);
                    break;
            }
        }
    }

    /**
     * One instance exists per submitted job, tied to that job's Bundle and reply Messenger. Every
     * callback changes the same Bundle object and sends it back, so keys written at an earlier
     * stage, such as key_is_loop, are seen by later ones. Reply codes are 3 for the loop entry
     * decision, 4 for the loop video, 5 for the cinemagraph entry decision, 6 for the cinemagraph
     * file and 7 for the end of the task.
     */
    private static class AlgoCallback extends CinemaGraphAlgoCallback {
        private Bundle mBundle;
        private Messenger mMessenger;
        private WeakReference<CinemaGraphService> mServiceRef;

        private AlgoCallback(Bundle bundle, Messenger messenger, CinemaGraphService service) {
            mBundle = bundle;
            mMessenger = messenger;
            mServiceRef = new WeakReference<>(service);
        }

        /**
         * 动态静态判断是否完成
         *
         * @param result YES 动态, 其他 静态
         */
        @Override
        public void onLoopVideoEntryDone(LoopVideoEntryResult result) {
            try {
                GalleryLog.info(TAG, "onLoopVideoEntryDone: result = " + result);
                if (mBundle == null) {
                    GalleryLog.error(TAG, "onLoopVideoEntryDone: bundle is null");
                    return;
                }
                // Stored so onLoopVideoDone can choose the processed value. If that callback runs
                // without this one first, the flag reads as false.
                mBundle.putBoolean("key_is_loop", result == LoopVideoEntryResult.YES);
                Message msg = Message.obtain(null, 3, mBundle);
                mMessenger.send(msg);
            } catch (RemoteException e) {
                GalleryLog.warning(TAG, "onLoopVideoEntryDone: RemoteException");
            }
        }

        /**
         * 保存LoopVideo(动态视频文件)回调
         *
         * @param result LoopVideo结果
         */
        @Override
        public void onLoopVideoDone(LoopVideoResult result) {
            GalleryLog.info(TAG, "onLoopVideoDone");
            try {
                if (mBundle == null) {
                    GalleryLog.error(TAG, "onLoopVideoDone: bundle is null");
                    return;
                }
                boolean isLoop = mBundle.getBoolean("key_is_loop", false);
                mBundle.putString("LoopVideo_path", result.getFile());
                // processed is 0 for a looping result and 1 otherwise. For example, YES at entry
                // gives key_is_loop true and processed 0 here; onCinemaGraphDone, or a NO in
                // onCinemaGraphEntryDone, later writes 1.
                mBundle.putInt("processed", isLoop ? 0 : 1);
                Optional.ofNullable(mServiceRef.get()).ifPresent(service -> service.updateProcessResult(mBundle));
                Message msg = Message.obtain(null, 4, mBundle);
                mMessenger.send(msg);
            } catch (RemoteException e) {
                GalleryLog.warning(TAG, "onLoopVideoDone: RemoteException");
            }
        }

        /**
         * Cinemagraph入口接口回调
         *
         * @param result YES执行, NO不执行
         */
        @Override
        public void onCinemaGraphEntryDone(CinemaGraphEntryResult result) {
            GalleryLog.info(TAG, "onCinemaGraphEntryDone");
            try {
                if (mBundle == null) {
                    GalleryLog.error(TAG, "onCinemaGraphEntryDone: bundle is null");
                    return;
                }
                // A NO answer finishes the job: processed becomes 1 and any cinemagraph path is
                // removed, so the stored record gets an empty cinemagraph path.
                if (result == CinemaGraphEntryResult.NO) {
                    mBundle.putInt("processed", 1);
                    mBundle.remove("CinemaGraph_path");
                    Optional.ofNullable(mServiceRef.get()).ifPresent(service -> service.updateProcessResult(mBundle));
                }
                // key_is_cg travels only in the reply message; updateProcessResult does not read
                // it.
                mBundle.putBoolean("key_is_cg", result == CinemaGraphEntryResult.YES);
                Message msg = Message.obtain(null, 5, mBundle);
                mMessenger.send(msg);
                GalleryLog.info(TAG, "onCinemaGraphEntryDone: result = " + result);
            } catch (RemoteException e) {
                GalleryLog.warning(TAG, "onCinemaGraphEntryDone: RemoteException");
            }
        }

        /**
         * 保存Cinemagraph(cinemaGraph图片文件)回调
         *
         * @param ret Cinemagraph结果
         */
        @Override
        public void onCinemaGraphDone(CinemaGraphResult ret) {
            GalleryLog.info(TAG, "CinemaGraphResult");
            try {
                if (mBundle == null) {
                    GalleryLog.error(TAG, "onCinemaGraphDone: bundle is null");
                    return;
                }
                mBundle.putString("CinemaGraph_path", ret.getFile());
                mBundle.putInt("processed", 1);
                Optional.ofNullable(mServiceRef.get()).ifPresent(service -> service.updateProcessResult(mBundle));
                Message msg = Message.obtain(null, 6, mBundle);
                mMessenger.send(msg);
            } catch (RemoteException e) {
                GalleryLog.warning(TAG, "onCinemaGraphDone: RemoteException");
            }
        }

        /**
         * Job执行接口回调
         */
        @Override
        public void onTaskStart() {
            GalleryLog.info(TAG, "onTaskStart");
        }

        @Override
        public void onTaskDelete(TaskDeleteResult ret) {
            GalleryLog.info(TAG, "onTaskDelete: result = " + ret);
            if (mBundle == null) {
                GalleryLog.error(TAG, "onTaskDelete: bundle is null");
                return;
            }
            try {
                // Result code 0 means the delete succeeded and 2 means anything else. sendCancel
                // sends the same message 7 with codes 1 and 2.
                if (ret == TaskDeleteResult.DELETE_SUCCESS) {
                    mBundle.putInt("key_result_code", 0);
                } else {
                    mBundle.putInt("key_result_code", 2);
                }
                Message msg = Message.obtain(null, 7, mBundle);
                mMessenger.send(msg);
            } catch (RemoteException e) {
                GalleryLog.warning(TAG, "onTaskDelete: RemoteException");
            }
        }
    }

    /**
     * Built during construction, before onCreate runs, so the binder returned by onBind exists as
     * soon as the service does.
     */
    private Messenger mMessenger = new Messenger(new ServiceHandler(this));
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Written by initAlgo and by the uncaught exception handler, and read by submitJob before
     * every job.
     */
    private boolean mIsAlgoReady = false;
    private CinemaGraphAlgo mCinemaGraphAlgo;
    /**
     * Saved in onCreate so the replacement handler can pass throwables on to it and onDestroy can
     * put it back.
     */
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that has not started.
        mHandlerThread = new HandlerThread("CinemaGraphThread-Service");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Installed on the thread running onCreate. Any uncaught throwable there marks the algo
        // not ready and is then passed on to the handler that was installed before.
        mPreviousHandler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, throwable) -> {
            GalleryLog.error(TAG, "UncaughtException: " + throwable.getMessage());
            mIsAlgoReady = false;
            if (mPreviousHandler != null) {
                mPreviousHandler.uncaughtException(thread, throwable);
            }
        });

        // Runs after the handlers exist. If any check in initAlgo fails, mIsAlgoReady stays false
        // and every submitted job is answered with result code 1.
        initAlgo();
        GalleryLog.info(TAG, "CinemaGraphService created");
    }

    @Override
    public IBinder onBind(Intent intent) {
        GalleryLog.info(TAG, "onBind");
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        GalleryLog.info(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GalleryLog.info(TAG, "onDestroy");
        Thread.currentThread().setUncaughtExceptionHandler(mPreviousHandler);
        // Database merges still waiting in the queue are removed first; then the background looper
        // stops after its current work.
        Optional.ofNullable(mHandler).ifPresent(handler -> handler.removeCallbacksAndMessages(null));
        Optional.ofNullable(mHandlerThread).ifPresent(HandlerThread::quitSafely);
    }

    public boolean isAlgoReady() {
        return mIsAlgoReady;
    }

    /**
     * Leaves mIsAlgoReady false at the first of three failures: no camera kit instance, no cinema
     * graph support, or no algorithm object.
     */
    private void initAlgo() {
        CameraKit cameraKit = CameraKit.getInstance(this);
        if (cameraKit == null) {
            GalleryLog.error(TAG, "initAlgo: cameraKit is null");
            return;
        }

        if (!cameraKit.isAlgoSupported(Algo.CINEMA_GRAPH)) {
            GalleryLog.error(TAG, "initAlgo: cinema graph not supported");
            return;
        }

        mCinemaGraphAlgo = cameraKit.createAlgo(Algo.CINEMA_GRAPH);
        if (mCinemaGraphAlgo == null) {
            GalleryLog.error(TAG, "initAlgo: CinemaGraphAlgo is null");
            return;
        }

        mIsAlgoReady = true;
    }

    /**
     * Checks run in a fixed order. A null bundle or messenger is dropped, since there is nowhere
     * to reply. An algorithm that is not ready gets result code 1. A bad id or an empty file path
     * is only logged, with no reply.
     */
    private void submitJob(Bundle bundle, Messenger messenger) {
        if (bundle == null || messenger == null) {
            GalleryLog.warning(TAG, "submitJob: not Bundle or messenger is null");
            return;
        }

        if (!isAlgoReady()) {
            GalleryLog.warning(TAG, "submitJob: algo init failed");
            sendCancel(messenger, bundle, 1);
            return;
        }

        // A missing key_id reads as 0 and, like any negative value, is rejected.
        int id = bundle.getInt("key_id", 0);
        if (id <= 0) {
            GalleryLog.warning(TAG, "submitJob: invalid id");
            return;
        }

        String filePath = bundle.getString("key_file_path", "");
        if (TextUtils.isEmpty(filePath)) {
            GalleryLog.warning(TAG, "submitJob: filePath is empty");
            return;
        }

        // For id 42 this is <files dir>/CinemaGraph/42, the per-id folder layout that
        // CinemaGraphUtils cleans up.
        String path = getFilesDir() + "/CinemaGraph/" + id;
        GalleryFileUtils.createDirIfNeed(new File(path));

        GalleryLog.debug(TAG, "submitJob: filePath = " + LogUtils.garbleFilePath(filePath));
        // Results arrive later through the callback. The return code only decides whether a
        // failure reply is sent now.
        CinemaGraphAlgo.FPReturnCode ret = mCinemaGraphAlgo.preProcess(filePath, path,
                new AlgoCallback(bundle, messenger, this));
        GalleryLog.info(TAG, "submitJob: mCinemaGraphAlgo.onProcess called, itemId = " + id + ", ret = " + ret);

        if (ret == CinemaGraphAlgo.FPReturnCode.FPReturnCode_FAIL) {
            sendCancel(messenger, bundle, 2);
        }
    }

    /**
     * Writes the result code into the caller's own Bundle and replies with message 7, the same
     * message onTaskDelete sends. A send failure is only logged.
     */
    private void sendCancel(Messenger reply, Bundle bundle, int client) {
        bundle.putInt("key_result_code", client);
        try {
            reply.send(Message.obtain(null, 7, bundle));
        } catch (RemoteException e) {
            GalleryLog.warning(TAG, "submitJob: RemoteException");
        }
    }

    /**
     * Copies processed and both paths out of the Bundle on the calling thread before posting, so
     * later callbacks that change the Bundle do not alter this write. A missing path reads as an
     * empty string.
     */
    private void updateProcessResult(Bundle bundle) {
        if (bundle == null) {
            GalleryLog.error(TAG, "updateProcessResult: bundle is null");
            return;
        }
        int itemId = bundle.getInt("key_id", 0);
        GalleryLog.info(TAG, "updateProcessResult: itemId = " + itemId);
        CinemaGraphData data = new CinemaGraphData(bundle.getInt("processed", 0), 0);
        data.setLoopVideoPath(bundle.getString("LoopVideo_path", ""));
        data.setCinemaGraphPath(bundle.getString("CinemaGraph_path", ""));
        mHandler.post(() -> updateDataBase(itemId, data));
    }

    /**
     * Read-modify-write of the record's contenturi JSON on the background thread. Other top-level
     * keys are kept, the CinemaGraph entry is replaced, and the stored selected value is carried
     * into the new entry.
     */
    private void updateDataBase(int itemId, CinemaGraphData data) {
        ContentResolver resolver = getContentResolver();
        if (resolver == null) {
            GalleryLog.error(TAG, "updateDataBase: resolver is null");
            return;
        }

        // The query returns an empty string when the row is missing or the query fails. The
        // JSONObject constructor then throws on it, and the fresh object below is used.
        String json = CinemaGraphUtils.queryGalleryDataBase(itemId, resolver);
        GalleryLog.debug(TAG, "updateDataBase: json from db = " + json);
        JSONObject object = null;
        try {
            if (json == null) {
                object = new JSONObject();
            } else {
                object = new JSONObject(json);
                // object is already assigned when this runs, so a record without a CinemaGraph
                // entry keeps its other keys and only selected stays at its default.
                JSONObject cgData = object.getJSONObject("CinemaGraph");
                data.setSelected(cgData.optInt("selected", 0));
            }
        } catch (JSONException e) {
            GalleryLog.error(TAG, "updateDataBase: get JSONObject failed, json = " + json);
        }

        if (object == null) {
            object = new JSONObject();
        }

        try {
            object.put("CinemaGraph", data.toJson().orElse(new JSONObject()));
            CinemaGraphUtils.updateGalleryDataBase(object.toString(), itemId, resolver);
        } catch (JSONException e) {
            GalleryLog.error(TAG, "updateDataBase: update CinemaGraph failed, data = " + data.toString());
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "updateDataBase: SQLiteException");
        }
    }
}
