/*
 * Links the single-photo browser to multi-screen casting through a MultiScreenStub. The
 * constructor registers the presenter on the browser's lifecycle, so create, resume, pause and
 * destroy initialize, enter, exit and detach the stub in step with the browser. Stub callbacks and
 * the action-bar doAction both lead to play, which needs a DLNA connection. Until grabbing is
 * allowed it asks the view for confirmation first. The resume flag is shared state: the uninit
 * timeout callback sets it, and resume consumes it.
 */
package com.huawei.gallery.multiscreen.presenter;

import android.os.Handler;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.multiscreen.DeviceStateHelper;
import com.huawei.gallery.multiscreen.MultiScreen;
import com.huawei.gallery.multiscreen.MultiScreenManager;
import com.huawei.gallery.multiscreen.MultiScreenStub;
import com.huawei.gallery.multiscreen.MultiScreenUtils;
import com.huawei.gallery.multiscreen.contract.Contract;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.photos.R;

import java.util.Locale;

public class MultiScreenPresenter implements LifecycleObserver,
        Contract.MultiScreenActionPresenter, Contract.MultiScreenFeaturePresenter {
    private static final String TAG = LogTags.getAppTag(MultiScreenPresenter.class.getSimpleName());

    /**
     * Created eagerly but usable only after create() has called initialize.
     */
    MultiScreenStub mMultiScreenStub = new MultiScreenStub();

    PhotoBrowser mPhotoBrowser;

    /**
     * Set by the uninit-timeout callback; resume re-initializes the stub once when it is set and
     * the service is not inited.
     */
    boolean mIsShouldInitMultiScreenOnResume = false;

    private AbstractGalleryActivity mActivity;

    private Handler mHandler;

    private DeviceStateHelper mDeviceStateHelper;

    private Contract.MultiScreenActionView mView;

    /**
     * Added to the stub in create and removed in destroy.
     */
    private MultiScreen.Listener mMultiScreenListener = new MultiScreen.Listener() {
        @Override
        public void onServerUpdate(boolean isConnected, boolean isReadyPush) {
            // Auto-pushes only when the browser is active, not in plugin or editor mode, and the
            // server reports both connected and ready; the push passes isRequest false.
            if (mPhotoBrowser.isActive() && !mPhotoBrowser.isInPluginMode()) {
                if (!mPhotoBrowser.inEditorMode() && isConnected && isReadyPush) {
                    play(false);
                }
            }
        }

        @Override
        public void requestMedia() {
            // A media request from the remote side pushes with isRequest true and skips the
            // browser-state checks that onServerUpdate applies.
            play(true);
        }

        @Override
        public void onMediaPositionChange() {
        }

        @Override
        public void onMediaPlay() {
        }

        @Override
        public void onMediaPause() {
        }

        @Override
        public void onMediaStop(String name) {
        }

        @Override
        public void onUnInitServiceTimeOut() {
            // The flag is set before the reset so that the next resume re-initializes the stub if
            // hasServiceInited reports false.
            mIsShouldInitMultiScreenOnResume = true;
            mMultiScreenStub.resetService();
        }
    };

    public MultiScreenPresenter(AbstractGalleryActivity activity, PhotoBrowser photoBrowser,
            Handler handler) {
        mActivity = activity;
        mHandler = handler;
        this.mPhotoBrowser = photoBrowser;
        // The browser must be non-null here, and from this point the annotated lifecycle methods
        // below run on its lifecycle events.
        mPhotoBrowser.getLifecycle().addObserver(this);
    }

    @Override
    public void setView(ActionContract.View view) {
        // Views of any other type are ignored, leaving mView as it was; while it is null, doAction
        // returns false without doing anything.
        if (view instanceof Contract.MultiScreenActionView) {
            mView = (Contract.MultiScreenActionView) view;
        }
    }

    @Override
    public boolean doAction() {
        return doAction(null);
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        if (mView == null) {
            return false;
        }
        ReportToBigDataUtils.report(100,
                String.format(Locale.ROOT, "{MultiScreenAction:%s}", "On"));
        if (!MultiScreenManager.getInstance().isConnectedDlna()) {
            mView.showDeviceListDialog();
            return false;
        }
        if (MultiScreenManager.getInstance().isGrabAllowed()) {
            playInternal(true);
            mView.showDeviceListDialog();
        } else {
            // Accepting the dialog shows the device list and allows grabbing but does not push the
            // photo; later plays then skip the dialog.
            mView.popPushCheckDialog(true, () -> {
                mView.showDeviceListDialog();
                MultiScreenManager.getInstance().setGrabAllowed();
            });
        }
        return false;
    }

    @Override
    public void setModel(ActionContract.Model model) {
        // not support, ignore
    }

    @Override
    public void play() {
        play(false);
    }

    /**
     * Returns silently without a DLNA connection. If grabbing is not yet allowed, it shows the
     * dialog with isCastedBefore false, and on confirmation pushes with isRequest false whatever
     * argument was passed.
     */
    final void play(boolean isRequest) {
        if (!MultiScreenManager.getInstance().isConnectedDlna()) {
            return;
        }
        if (MultiScreenManager.getInstance().isGrabAllowed()) {
            playInternal(isRequest);
        } else {
            mView.popPushCheckDialog(false, () -> playInternal(false));
        }
    }

    /**
     * The connection is checked again because this may run later from a dialog confirmation. A
     * push happens if auto-push is enabled in settings or the item itself is pushable. The push
     * also allows grabbing. The unsupported-format toast appears after the push and does not
     * prevent it.
     */
    private void playInternal(boolean isRequest) {
        MediaItem mediaItem = mPhotoBrowser.getCurrentPhoto();
        if (MultiScreenManager.getInstance().isConnectedDlna()
                && (MultiScreenUtils.isAutoPushEnabled(mActivity) || MultiScreenUtils
                .isPushable(mediaItem))) {
            mMultiScreenStub.play(mediaItem, isRequest);
            MultiScreenManager.getInstance().setGrabAllowed();
            if (!MultiScreenUtils.isSupportedFormat(mediaItem.getDisplayName())) {
                Toast.makeText(mActivity, mActivity.getString(R.string.format_unsupported_tip),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void refresh() {
        mMultiScreenStub.requestRefreshInfo();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // The helper is created on each create event and is only logged in this class.
        mDeviceStateHelper = new DeviceStateHelper(mActivity, mPhotoBrowser);
        GalleryLog.debug(TAG, mDeviceStateHelper.toString());
        // The stub is initialized before the listener is added, so callbacks reach this presenter
        // only after initialization.
        mMultiScreenStub.initialize(mActivity, mHandler);
        mMultiScreenStub.addListener(mMultiScreenListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // If the flag is set but the service is already inited, the flag stays set and is checked
        // again on the next resume.
        if (mIsShouldInitMultiScreenOnResume && !mMultiScreenStub.hasServiceInited()) {
            mIsShouldInitMultiScreenOnResume = false;
            mMultiScreenStub.initialize(mActivity, mHandler);
        }
        // Every resume enters the stub and then requests a refresh, whether or not
        // re-initialization happened.
        mMultiScreenStub.enter();
        mMultiScreenStub.requestRefreshInfo();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        // Pause only exits. Destroy calls exit again and also removes the listener, so callbacks
        // stop only after destroy.
        mMultiScreenStub.exit();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        mMultiScreenStub.exit();
        mMultiScreenStub.removeListener(mMultiScreenListener);
    }
}
