/*
 * A process-wide singleton that mirrors the photo browser onto a virtual display when the
 * AirSharing player reports cast mode. tvVirtualCastStart registers a cast-status observer. A
 * change to status 1 either connects the PlayerClient or launches TvVirtualCastActivity on the
 * display id returned by a capability request, and a change to status 0 runs finish, which
 * releases that display and clears the listener. The cast screen registers as the single
 * TvVirtualCastListener, and the phone-side browser then forwards page, rotation, live-photo and
 * touch events through the manager; most are posted to a main-looper handler, while touch events
 * are delivered at once. setExtras stores the model, bundle and index that the cast screen reads
 * back.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.airsharing.api.CapabilityResponse;
import com.huawei.android.airsharing.api.ERequestedCapability;
import com.huawei.android.airsharing.api.Event;
import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.api.ProjectionDevice;
import com.huawei.android.airsharing.client.PlayerClient;
import com.huawei.android.content.IntentExEx;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.multiscreen.DeviceStateManager;
import com.huawei.gallery.multiscreen.MultiScreenManager;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.ui.PhotoBrowseEventBus;

import java.util.Optional;
import java.util.function.Consumer;

public class TvVirtualCastManager implements PhotoBrowseEventBus.OnRotateChangeListener {
    private static final String TAG = LogTags.getMultiScreen(TvVirtualCastManager.class.getSimpleName());
    /**
     * Created lazily in getInstance and never reset, so every field below keeps its value from one
     * cast session to the next.
     */
    private static TvVirtualCastManager sInstance;
    /**
     * Last cast status the observer acted on; it starts at 0 and each new report is compared with
     * it, so repeated reports of the same status are ignored.
     */
    private int mCastModeStatus;
    /**
     * Stays -1 until setExtras supplies an index; startTvVirtualCastActivity forwards this value
     * through onPhotoChanged right after launching.
     */
    private int mCurrentIndex;
    private Bundle mData;
    /**
     * Bound to the main looper in the constructor, so posted listener callbacks run on the UI
     * thread in posting order, whatever thread the caller is on.
     */
    private final SyncOperationHandler mSyncOperationHandler;
    private PhotoBrowserContract.Model mModel;
    /**
     * Holds at most one listener; replacing or clearing it first sends onExit to the previous one,
     * and isExist only reports whether one is set.
     */
    private TvVirtualCastListener mTvVirtualCastListener;

    /**
     * Handed to PlayerClient.init when the player service is disconnected, so the cast activity is
     * launched later, once the service reports one of the two event types checked in onEvent.
     */
    private class VirtualCastEventListener implements IEventListener {
        private final Context mActivity;

        VirtualCastEventListener(Context activity) {
            this.mActivity = activity;
        }

        public void onEventHandle(Event event) {
        }

        public void onProjectionDeviceUpdate(int eventType, ProjectionDevice projectionDevice) {
        }

        public boolean onEvent(int eventType, String eventMessage) {
            // Every event is reported as handled by returning true; an IllegalArgumentException
            // from an older AirSharing SDK is logged rather than rethrown.
            if (eventType == 2010 || eventType == 3700) {
                try {
                    TvVirtualCastManager.this.startTvVirtualCastActivity(this.mActivity);
                } catch (IllegalArgumentException e) {
                    GalleryLog.debug(TvVirtualCastManager.TAG, "AirSharing sdk version is lower than required.");
                }
            }
            return true;
        }
    }

    /**
     * Overrides no message handling and is only used to post Runnables onto the main looper.
     */
    public static class SyncOperationHandler extends Handler {
        SyncOperationHandler(Looper lOoper) {
            super(lOoper);
        }
    }

    public interface TvVirtualCastListener {
        void onClearRotate();

        void onExit();

        void onPageSelected(int i);

        void onPhotoChanged(int i);

        void onPlayLivePhoto();

        void onRotateUpdate(int i);

        void onStopLivePhoto();

        void onSyncTouchEvent(MotionEvent motionEvent);

        void onSyncViewPagerTouchEvent(MotionEvent motionEvent);
    }

    private TvVirtualCastManager() {
        this.mTvVirtualCastListener = null;
        this.mModel = null;
        this.mData = null;
        this.mCurrentIndex = -1;
        this.mCastModeStatus = 0;
        this.mSyncOperationHandler = new SyncOperationHandler(Looper.getMainLooper());
    }

    /**
     * DeviceStateManager.init runs only on the call that creates the instance, before any
     * connectable check made through this manager.
     */
    public static synchronized TvVirtualCastManager getInstance() {
        TvVirtualCastManager tvVirtualCastManager;
        synchronized (TvVirtualCastManager.class) {
            if (sInstance == null) {
                sInstance = new TvVirtualCastManager();
                DeviceStateManager.getInstance().init();
            }
            tvVirtualCastManager = sInstance;
        }
        return tvVirtualCastManager;
    }

    /**
     * The outgoing listener gets onExit before the new one is stored, even when the same object or
     * null is passed.
     */
    public void setTvVirtualCastListener(TvVirtualCastListener tvVirtualCastListener) {
        Optional.ofNullable(this.mTvVirtualCastListener).ifPresent(TvVirtualCastListener::onExit);
        this.mTvVirtualCastListener = tvVirtualCastListener;
    }

    public void clearTvVirtualCastListener() {
        Optional.ofNullable(this.mTvVirtualCastListener).ifPresent(TvVirtualCastListener::onExit);
        this.mTvVirtualCastListener = null;
    }

    public boolean isExist() {
        return Optional.ofNullable(this.mTvVirtualCastListener).isPresent();
    }

    /**
     * When the device is not connectable, only the player service is de-initialised and the
     * listener cleared. Otherwise the listener is told to exit, the cast observer is unregistered,
     * the virtual display is released, and the player is de-initialised unless a DLNA connection
     * is still active.
     */
    public void finish() {
        GalleryLog.debug(TAG, "Finish the virtual cast activity.");
        if (!DeviceStateManager.getInstance().isConnectable()) {
            if (PlayerClient.getInstance().isServiceConnected()) {
                PlayerClient.getInstance().deInit();
            }
            if (isExist()) {
                clearTvVirtualCastListener();
            }
            return;
        }
        Optional.ofNullable(this.mTvVirtualCastListener).ifPresent(TvVirtualCastListener::onExit);
        PlayerClient.getInstance().unregisterCastStatusObserver();
        // Older AirSharing SDKs throw IllegalArgumentException for this capability; catching it
        // lets the rest of the teardown still run.
        try {
            PlayerClient.getInstance().requestCapability(ERequestedCapability.RELEASE_RENDERING_ON_VIRTUAL_DISPLAY);
        } catch (IllegalArgumentException e) {
            GalleryLog.debug(TAG, "AirSharing sdk is too low.");
        }
        if (!MultiScreenManager.getInstance().isConnectedDlna()) {
            PlayerClient.getInstance().deInit();
        }
        clearTvVirtualCastListener();
    }

    /**
     * A null model or bundle keeps the previous value, but the index is always overwritten; for
     * example setExtras(null, null, 3) keeps the old model and data and sets the index to 3.
     */
    public void setExtras(PhotoBrowserContract.Model model, Bundle data, int currentIndex) {
        if (model != null) {
            this.mModel = model;
        }
        if (data != null) {
            this.mData = data;
        }
        this.mCurrentIndex = currentIndex;
    }

    public PhotoBrowserContract.Model getPhotosModel() {
        return this.mModel;
    }

    public Bundle getPhotosData() {
        return this.mData;
    }

    public int getCurrentIndex() {
        return this.mCurrentIndex;
    }

    /**
     * The index is captured now and delivered later on the main thread; if the listener is cleared
     * before the Runnable runs, the update is dropped.
     */
    public void onPhotoChanged(final int index) {
        this.mSyncOperationHandler.post(new Runnable() {
            public void run() {
                Optional.ofNullable(TvVirtualCastManager.this.mTvVirtualCastListener).ifPresent(new Consumer<TvVirtualCastListener>() {
                    public void accept(TvVirtualCastListener listener) {
                        listener.onPhotoChanged(index);
                    }
                });
            }
        });
    }

    public void onRotateUpdate(final int rotation) {
        this.mSyncOperationHandler.post(new Runnable() {
            public void run() {
                Optional.ofNullable(TvVirtualCastManager.this.mTvVirtualCastListener).ifPresent(new Consumer<TvVirtualCastListener>() {
                    public void accept(TvVirtualCastListener listener) {
                        listener.onRotateUpdate(rotation);
                    }
                });
            }
        });
    }

    public void onClearRotate() {
        this.mSyncOperationHandler.post(new Runnable() {
            public void run() {
                Optional.ofNullable(TvVirtualCastManager.this.mTvVirtualCastListener).ifPresent(TvVirtualCastListener::onClearRotate);
            }
        });
    }

    /**
     * Delivered synchronously, unlike the posted callbacks, because the copy from
     * MotionEvent.obtain is recycled as soon as the listener returns; a listener must not keep the
     * event after onSyncTouchEvent returns.
     */
    public void onTouchEvent(MotionEvent event) {
        GalleryLog.debug(TAG, "sync touch event to Virtual Cast PhotoBrowse View.");
        final MotionEvent motionEvent = MotionEvent.obtain(event);
        Optional.ofNullable(this.mTvVirtualCastListener).ifPresent(new Consumer<TvVirtualCastListener>() {
            public void accept(TvVirtualCastListener listener) {
                listener.onSyncTouchEvent(motionEvent);
            }
        });
        // Only the copy goes back to the pool; the caller still owns the original event.
        motionEvent.recycle();
    }

    /**
     * Same copy, dispatch and recycle order as onTouchEvent, routed to the view pager handler
     * instead.
     */
    public void onViewPagerTouchEvent(MotionEvent event) {
        GalleryLog.debug(TAG, "sync touch event to Virtual Cast View Pager.");
        final MotionEvent motionEvent = MotionEvent.obtain(event);
        Optional.ofNullable(this.mTvVirtualCastListener).ifPresent(new Consumer<TvVirtualCastListener>() {
            public void accept(TvVirtualCastListener listener) {
                listener.onSyncViewPagerTouchEvent(motionEvent);
            }
        });
        motionEvent.recycle();
    }

    /**
     * Posted like the other state callbacks, so start and stop requests reach the listener in the
     * order they were made.
     */
    public void onPlayLivePhoto() {
        this.mSyncOperationHandler.post(new Runnable() {
            public void run() {
                Optional.ofNullable(TvVirtualCastManager.this.mTvVirtualCastListener).ifPresent(TvVirtualCastListener::onPlayLivePhoto);
            }
        });
    }

    public void onStopLivePhoto() {
        this.mSyncOperationHandler.post(new Runnable() {
            public void run() {
                Optional.ofNullable(TvVirtualCastManager.this.mTvVirtualCastListener).ifPresent(TvVirtualCastListener::onStopLivePhoto);
            }
        });
    }

    /**
     * The cast-status observer also writes this after every change, so setting it directly changes
     * which status the observer treats as a repeat.
     */
    public void setCastModeStatus(int status) {
        this.mCastModeStatus = status;
    }

    public int getCastModeStatus() {
        return this.mCastModeStatus;
    }

    public void tvVirtualCastStart(final Context activity) {
        // The observer is registered only when no cast screen exists, a context is given and the
        // device is connectable; otherwise the failing conditions are logged.
        if (!getInstance().isExist() && activity != null && DeviceStateManager.getInstance().isConnectable()) {
            PlayerClient.getInstance().registerCastStatusObserver(activity, map -> {
                // Worked trace: stored 0, report 1 connects or launches and stores 1; a second
                // report of 1 returns early; a later 0 runs finish and stores 0.
                int status = (Integer) map.get(1);
                if (status == TvVirtualCastManager.getInstance().getCastModeStatus()) {
                    return;
                }
                if (status == 1) {
                    // With the service disconnected, the launch waits for the
                    // VirtualCastEventListener callback; with it connected, the activity starts
                    // right away.
                    if (PlayerClient.getInstance().isServiceDisconnected()) {
                        PlayerClient.getInstance().init(activity.getApplicationContext(), new VirtualCastEventListener(activity));
                    } else {
                        TvVirtualCastManager.this.startTvVirtualCastActivity(activity);
                    }
                }
                if (status == 0) {
                    TvVirtualCastManager.getInstance().finish();
                }
                // Stored after handling so the next identical report is skipped; values other than
                // 0 and 1 are stored without any other action.
                TvVirtualCastManager.getInstance().setCastModeStatus(status);
            });
            return;
        }
        GalleryLog.debug(TAG, "activity is null :" + (activity == null) + " DeviceStateManager isConnectable:" + DeviceStateManager.getInstance().isConnectable());
    }

    /**
     * Returns early while a listener is registered, so a second cast activity is not started on
     * top of the first.
     */
    private void startTvVirtualCastActivity(Context activity) {
        if (getInstance().isExist()) {
            return;
        }
        try {
            CapabilityResponse response = PlayerClient.getInstance().requestCapability(ERequestedCapability.RENDERING_ON_VIRTUAL_DISPLAY_TRANSIENT);
            // Launches only when a response exists, its result code is 1 and its display id is
            // positive; anything else is logged and abandoned.
            if (response == null || response.getResultCode() != 1 || response.getDisplayId() <= 0) {
                GalleryLog.debug(TAG, "startTvVirtualCastActivity Failed, res is null:" + (response == null));
                return;
            }
            Intent intent = new Intent(activity, TvVirtualCastActivity.class);
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_MULTIPLE_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            IntentExEx.addHwFlags(intent, 16);
            // The launch options place the new activity on the virtual display id returned by the
            // capability request.
            Bundle options = ActivityOptions.makeBasic().setLaunchDisplayId(response.getDisplayId()).toBundle();
            // Activity contexts start it through the GalleryUtils helper; any other context calls
            // startActivity directly, which Android allows here because FLAG_ACTIVITY_NEW_TASK is
            // set.
            if (activity instanceof Activity) {
                GalleryUtils.startActivityCatchSecurityEx((Activity) activity, intent, options);
            } else {
                activity.startActivity(intent, options);
            }
            LayoutHelper.initContext(activity);
            // Goes through the posted onPhotoChanged, so the index reaches whichever listener is
            // registered when the Runnable runs, or is dropped if none is registered yet.
            getInstance().onPhotoChanged(getCurrentIndex());
        } catch (IllegalArgumentException e) {
            GalleryLog.debug(TAG, "airsharing sdk is too low");
        }
    }
}
