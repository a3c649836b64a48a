/*
 * Runs background vision work on one HandlerThread. Intents from onStartCommand and calls from
 * bound clients are all queued to mServiceHandler, and process() handles them one at a time.
 * process() checks each intent and registers the phone and screen receivers once. When the HiAI
 * VisionBase connection is up, it hands classification to VisionServiceBinder. When the connection
 * is down, it stores the intent and connects first, and onServiceConnect queues that intent again.
 * ProcessorRunState holds the shared receiver and connection flags, and onDestroy resets both, so
 * the next service instance starts from a clean state.
 */
package com.huawei.vision.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.featureimpl.GalleryVisionFeatureImpl;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.galleryvision.IGalleryVisionFeature;
import com.huawei.gallery.feature.galleryvision.basemodel.IProcessListenerParcel;
import com.huawei.gallery.feature.galleryvision.utils.PortraitCoverUtils;
import com.huawei.gallery.feature.galleryvision.utils.VisionVideoHelper;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.vision.model.AiEngine;
import com.huawei.vision.model.ets.EtsInfo;
import com.huawei.vision.server.classify.processor.VideoSemanticProcessor;
import com.huawei.vision.server.classify.source.VideoHashDbCache;
import com.huawei.vision.server.common.processor.ProcessorRunState;
import com.huawei.vision.server.policy.PhoneStateReceiver;
import com.huawei.vision.server.policy.ScreenStateReceiver;

public class VisionService extends Service {
    /**
     * Event id passed to every debugToDfs call in this class.
     */
    public static final String EVENT_ID = "VISION_SERVICE";

    /**
     * Static, so any VisionService object sees the same list. Clients add themselves through
     * register on the bound stub, and notifyBackgroundDetectEnd iterates this list.
     */
    static RemoteCallbackList<IVisionServiceCallback> sRemoteCallbackList = new RemoteCallbackList();
    static final String TAG = LogTags.getAppTag("VisionService");

    private static VisionService sInstance = null;
    /**
     * Created in onCreate on mHandlerThread's looper. Every entry point posts to it, so intents
     * are processed one after another off the main thread.
     */
    Handler mServiceHandler;
    /**
     * Taken from VisionManager in onCreate. It stays null if the feature is not
     * GalleryVisionFeatureImpl or the manager is null, and then process() drops every intent.
     */
    private VisionServiceBinder mBinder;
    private IProcessListener mProcessListener;
    private HandlerThread mHandlerThread;
    /**
     * Intent that triggered the last connect attempt; onServiceConnect queues it again once
     * VisionBase is connected.
     */
    Intent mLastIntent = null;

    public VisionService() {
        GalleryLog.debug(TAG, "VisionService Constructor");
    }

    /**
     * START_NOT_STICKY keeps the system from recreating the service with a null intent after it is
     * killed.
     */
    public int onStartCommand(Intent intent, int flag, int startId) {
        GalleryLog.debug(TAG, "VisionService onStartCommand");
        Message msg = mServiceHandler.obtainMessage();
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        return Service.START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        GalleryLog.debug(TAG, "VisionService onBind");
        // Each bind returns a new stub whose methods run on binder threads. Work is only posted to
        // mServiceHandler, so the caller returns at once.
        return new IVisionBinder.Stub() {
            @Override
            public void callProcess(String task, String file, String key, long fileLength,
                    IProcessListener listener) {
                // The listener is wrapped in IProcessListenerParcel so it can be put in an intent
                // extra; process() itself reads only the task extra.
                Intent intent = getIntentByData(task, file, key, fileLength, listener);
                Message msg = mServiceHandler.obtainMessage();
                msg.obj = intent;
                mServiceHandler.sendMessage(msg);
            }

            public void startService(Intent startIntent) {
                // Goes through onStartCommand so the intent joins the same handler queue as system
                // starts; flag and startId are unused.
                onStartCommand(startIntent, 0, 0);
            }

            public void stopService() {
                VisionService.this.stopSelf();
            }

            public void register(IVisionServiceCallback callback) {
                if (callback != null) {
                    GalleryLog.debug(TAG, "onBind register" + callback);
                    sRemoteCallbackList.register(callback);
                }
            }

            public void unregister(IVisionServiceCallback callback) {
                if (callback != null) {
                    GalleryLog.debug(TAG, "onBind unregister" + callback);
                    sRemoteCallbackList.unregister(callback);
                }
            }
        };
    }

    public void onDestroy() {
        GalleryLog.debug(TAG, "VisionService onDestroy()");
        // Pending intents are dropped before the looper quits, so none runs after teardown.
        mServiceHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quitSafely();
        // Cleared so that the next onCreate registers the receivers again.
        ProcessorRunState.getInstance().setReceiverRegistered(false);
        VideoHashDbCache.getInstance().clear();
        if (ProcessorRunState.getInstance().isHiAiServiceConnected()) {
            GalleryLog.debug(TAG, "now it is disconnected from remote Visionbase");
            try {
                // An IllegalArgumentException here means the connection was already gone, so it is
                // logged and teardown continues.
                VisionBase.destroy();
            } catch (IllegalArgumentException e) {
                GalleryLog.warning(TAG, "it has disconnected from remote VisionBase before this.");
            }

            // Cleared so that a later task reconnects through initVisionBase.
            ProcessorRunState.getInstance().setHiAiServiceConnect(false);
        }

        super.onDestroy();
    }

    public void onCreate() {
        super.onCreate();
        GalleryLog.debug(TAG, "VisionService onCreate");
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mServiceHandler = new Handler(mHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                if (msg.obj instanceof Intent) {
                    Intent intent = (Intent) msg.obj;
                    process(intent);
                }
            }
        };
        // Starts as disconnected, so the first classifyInBackend or ets task triggers
        // initVisionBase.
        ProcessorRunState.getInstance().setHiAiServiceConnect(false);
        IGalleryVisionFeature feature = GalleryVisionPolicy.getInstance();
        if (feature instanceof GalleryVisionFeatureImpl) {
            VisionManager visionManager = ((GalleryVisionFeatureImpl) feature).getVisionManager();
            if (visionManager != null) {
                mBinder = visionManager.getVisionBinder();
            }
        }

        // Registration happens only while the shared flag is false, which stops duplicate
        // receivers for as long as the flag stays set.
        if (!ProcessorRunState.getInstance().isReceiverRegistered()) {
            GalleryLog.debug(TAG, "recever is registered already");
            registerReceivers(this);
            ProcessorRunState.getInstance().setReceiverRegistered(true);
        }
    }

    private void initVisionBase(final Context context) {
        GalleryLog.debug(TAG, "enter registerReceivers enter registerReceivers ");
        // Connects asynchronously; the result arrives later in one of the two callbacks below.
        VisionBase.init(context, new ConnectionCallback() {
            public void onServiceConnect() {
                GalleryLog.debugToDfs(EVENT_ID, TAG, "onServiceConnect success");
                // Set before the re-run below, so that the replayed intent takes the connected
                // branch in process().
                ProcessorRunState.getInstance().setHiAiServiceConnect(true);
                try {
                    GalleryLog.info(TAG, "init Whether Support VideoDetect");
                    // An exception from any support check, or from queuing the stored intent, is
                    // caught and logged; the connected flag stays true.
                    VisionVideoHelper.getInstance().initWhetherSupportVideoDetect(context);
                    GalleryLog.info(TAG, "init Whether Support PortraitCoverSelection");
                    PortraitCoverUtils.initWhetherSupportPortraitCoverSelection(context);
                    GalleryLog.info(TAG, "init Whether Support VideoSemantic");
                    VideoSemanticProcessor.initWhetherSupportVideoSemantic(context);
                    // re-run the task that arrived while the remote service was not connected
                    VisionService.this.onStartCommand(mLastIntent,0,0);
                } catch (Exception e) {
                    GalleryLog.debug(TAG, "connect success start vision service exception:");
                }
            }

            public void onServiceDisconnect() {
                GalleryLog.debugToDfs(EVENT_ID, TAG, "onServiceDisconnect failed");
                // While disconnected, the next classifyInBackend or ets task calls initVisionBase
                // again.
                ProcessorRunState.getInstance().setHiAiServiceConnect(false);
            }
        });
    }

    /**
     * Packs a bound client's request into the extras that process() reads. For example, task
     * "classifyInBackend" with key "abc" yields task="classifyInBackend" and
     * detect_file_hash="abc".
     */
    final Intent getIntentByData(String task, String file, String key, long fileLength, IProcessListener listener) {
        Intent intent = new Intent();
        intent.putExtra("task", task);
        intent.putExtra("detect_file_path", file);
        intent.putExtra("detect_file_hash", key);
        intent.putExtra("detect_file_duration", fileLength);
        intent.putExtra("detect_file_listener", new IProcessListenerParcel(listener));
        return intent;
    }

    /**
     * Only two task strings are acted on and any other task is just logged. "classifyInBackend"
     * asks for IPU, which the binder may switch to GPU, and the binder's return code is ignored.
     */
    private void tryStartTask(final Intent intent, String task) {
        GalleryLog.debugToDfs(EVENT_ID, TAG, "task:" + task);
        try {
            if ("classifyInBackend".equals(task)) {
                GalleryLog.debug(TAG, "startClassifyInBackend");
                mBinder.startClassifyInBackend(AiEngine.AiPlatform.IPU.getValue());
            } else if ("stopClassifyInBackend".equals(task)) {
                GalleryLog.debug(TAG, "stopClassifyInBackend");
                mBinder.stopClassifyInBackend();
            } else {
                GalleryLog.debug(TAG, "process invalid task.");
            }
        } catch (RemoteException e) {
            GalleryLog.debug(TAG, "onStartCommand execute task exception:" + e.toString());
        }
    }

    /**
     * Runs on the handler thread. It checks in order: intent present, binder present, receivers
     * registered, task not empty, then connection state.
     */
    final void process(Intent intent) {
        GalleryLog.debugToDfs(EVENT_ID, TAG, "VisionService process");
        if (intent == null) {
            GalleryLog.debug(TAG, "onstartCommand passed intent is null");
            return;
        }
        if (mBinder == null) {
            GalleryLog.info(TAG, "process mBinder is null");
            return;
        }
        // Covers the case where the shared flag is still false at this point, just as onCreate
        // does.
        if (!ProcessorRunState.getInstance().isReceiverRegistered()) {
            GalleryLog.debug(TAG, "recever is registered already");
            registerReceivers(this);
            ProcessorRunState.getInstance().setReceiverRegistered(true);
        }

        // Task extras are read through SafeIntent.
        SafeIntent safeIntent = new SafeIntent(intent);
        String task = safeIntent.getStringExtra("task");
        GalleryLog.debug(TAG, "task:" + task);
        if (TextUtils.isEmpty(task)) {
            GalleryLog.debug(TAG, "return because of null task");
            return;
        }
        if (!ProcessorRunState.getInstance().isHiAiServiceConnected()) {
            processWhenHiAiServiceDisconnected(task, intent);
        } else {
            // In ETS mode, set by the ets_start_multideetect task, every task that arrives while
            // connected starts IPU background classification, whatever the task string is.
            if (EtsInfo.getInstance().isEts()) {
                try {
                    mBinder.startClassifyInBackend(AiEngine.AiPlatform.IPU.getValue());
                } catch (Exception e) {
                    GalleryLog.debug(TAG, "startClassifyInBackend from ets exception:");
                }
            } else {
                tryStartTask(intent, task);
            }
        }
    }

    /**
     * Only these two tasks start a connection and store the intent. Any other task that arrives
     * while disconnected is dropped; for example, stopClassifyInBackend does nothing here.
     */
    private void processWhenHiAiServiceDisconnected(String task, Intent lastIntent) {
        if ("classifyInBackend".equals(task)){
            GalleryLog.debug(TAG, "background task is coming, start to bind remote service");
            mLastIntent = lastIntent;
            initVisionBase(this);
        } else if ("ets_start_multideetect".equals(task)) {
            EtsInfo.getInstance().setEts(true);
            mLastIntent = lastIntent;
            initVisionBase(this);
        }
    }

    /**
     * Reads the current charge and screen state before the dynamic receivers are registered.
     */
    private void registerReceivers(Context context) {
        GalleryLog.debug(TAG, "begin registerReceivers");
        PhoneStateReceiver.initChargeBatteryState(context);
        ScreenStateReceiver.initScreenStatus(context);
        PhoneStateReceiver.registerDynamicReceivers(context);
        GalleryLog.debug(TAG, "end registerReceivers");
    }

    /**
     * On the first call it builds a VisionService with its constructor, and sInstance is not set
     * anywhere else. The object returned is therefore not the one the framework created;
     * notifyBackgroundDetectEnd on it uses only the static callback list.
     */
    public synchronized static VisionService getInstance() {
        if (sInstance == null) {
            sInstance = new VisionService();
        }
        return sInstance;
    }

    public synchronized void notifyBackgroundDetectEnd(boolean killProcess) {
        try {
            // Every beginBroadcast is paired with finishBroadcast. A RemoteException from one
            // callback, such as a dead client, is logged and the loop goes on to the next
            // callback.
            int count = sRemoteCallbackList.beginBroadcast();
            GalleryLog.debug(TAG, "notifyBackgroundDetectEnd size=" + count);
            for (int i = 0; i < count; i++) {
                try {
                    IVisionServiceCallback callback = sRemoteCallbackList.getBroadcastItem(i);
                    if (callback != null) {
                        callback.backgroundDetectEnd();
                    }
                } catch (RemoteException e) {
                    GalleryLog.error(TAG, "notifyBackgroundDetectEnd Exception" + e.getMessage());
                }
            }
            sRemoteCallbackList.finishBroadcast();
        } catch (IllegalStateException e) {
            GalleryLog.error(TAG, "notifyBackgroundDetectEnd IllegalStateException" + e.getMessage());
        }

        // Callbacks are notified before the process is killed, so clients learn that detection has
        // ended.
        if (killProcess) {
            GalleryLog.debugToDfs(EVENT_ID, TAG, "notifyBackgroundDetectEnd killProcess");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
