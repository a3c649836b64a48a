/*
 * Drives the single-photo viewing page: it builds the detail action bar and its menu, routes each
 * menu action to an action executor, a helper or the menu executor, shows and hides the bars, and
 * hands images to an embedded editor. Action clicks enter through onActionItemClicked, which asks
 * the interceptors first and then passes the action to three switch-based dispatchers and to the
 * ActionManager. The lifecycle methods register and release receivers, listeners, plugin and
 * editor state. Most UI work runs on mHandler, including callables that background threads post
 * through executeAndWait. waitForDataLoad makes a caller thread wait on EDIT_OBJ, which the
 * handler wakes through MSG_NOTIFY_WAIT_THREAD.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.app.TransitionStore;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.discover.DiscoverLocation;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.data.utils.DataSourceTypeUtils;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.data.video.PhotoShareVideo;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataAboutVideo;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.google.gson.JsonObject;
import com.huawei.android.content.IntentExEx;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarBaseContainerManager;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.DetailActionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.app.HwCameraPhotoActivity;
import com.huawei.gallery.app.IPhotoPage;
import com.huawei.gallery.app.SinglePhotoActivity;
import com.huawei.gallery.app.SlotAlbumActivity;
import com.huawei.gallery.app.TvVirtualCastManager;
import com.huawei.gallery.app.clipboard.presenter.ClipboardPresenter;
import com.huawei.gallery.app.clipboard.view.ClipboardView;
import com.huawei.gallery.app.cuvahdrtrans.CuvaHdrTransPresenter;
import com.huawei.gallery.app.cuvahdrtrans.CuvaHdrTransSdkWapper;
import com.huawei.gallery.app.cuvahdrtrans.CuvaHdrTransView;
import com.huawei.gallery.app.cuvahdrtrans.CuvaTransFinishCallback;
import com.huawei.gallery.app.picker.utils.AlbumCoverUtils;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.app.timebucket.TimeBucketFragment;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.editor.app.IEditorCallerDelegate;
import com.huawei.gallery.feature.BundleFeatureLoader;
import com.huawei.gallery.feature.BundleFeatureWrapper;
import com.huawei.gallery.feature.burst.BurstPolicy;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.feature.editor.EditorFeatureWrapper;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.media.FavoriteOperation;
import com.huawei.gallery.multiscreen.contract.Contract;
import com.huawei.gallery.multiscreen.utils.MultiScreenPresenterFactory;
import com.huawei.gallery.photoshare.PhotoShareItem;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.utils.ClassifyFileOperation;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrivacyProtectionAdviceUtils;
import com.huawei.gallery.presenter.ActivityResultReceiver;
import com.huawei.gallery.presenter.SharePresenter;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.AgeUtils;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.util.KeyguardUtil;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.MnoteDetail;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.SlideshowUtil;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.VideoEditorController;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.view.actionview.ShareView;
import com.huawei.gallery.view.app.singlephoto.photomenu.ActionExecutorManager;
import com.huawei.gallery.view.app.singlephoto.photomenu.ActionType;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoExtraButtonAndCommentHelper;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoMenuHelper;
import com.huawei.gallery.view.app.singlephoto.photomenu.UpdateExtraButtonParameters;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContext;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContextBuilder;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.DownloadActionContext;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.RenameActionContext;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.SaveVideoOrGifActionContext;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.MenuStyleParams;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.OnDownloadOriginListener;
import com.huawei.gallery.view.app.singlephoto.video.BasicVideoController;
import com.huawei.gallery.view.app.singlephoto.video.VideoController;
import com.huawei.gallery.view.app.singlephoto.video.VideoPlayParam;
import com.huawei.gallery.view.ui.ScreenNail;
import com.huawei.gallery.view.ui.TiledScreenNail;
import com.huawei.hitouch.RecognizeProxy;
import com.huawei.photos.R;
import com.huawei.util.BroadcastUtils;
import com.huawei.util.MenuUtils;
import com.huawei.util.PlayVideoUtils;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Acts as the click listener for the extra buttons, the photo-page host, the editor's caller
 * delegate and the receiver of activity results for the request codes listed in getRequestCodes.
 */
public class PhotoBrowser extends AbsPhotoBrowser implements View.OnClickListener, IPhotoPage,
        IEditorCallerDelegate, ActivityResultReceiver {
    /**
     * Length in ms of the fade-in that showBars starts when asked to animate.
     */
    public static final int ACTION_BAR_SHOW_ALPHA_DURATION = 200;
    /**
     * Length in ms of the fade-out used by hideBarsWithAnim; the SETTINGS action also waits this
     * long before it starts the settings screen.
     */
    public static final int ACTION_BAR_HIDE_ALPHA_DURATION = 150;

    static final String TAG = LogTags.getAppTag(PhotoBrowser.class.getSimpleName());
    /**
     * Sent by notifyWaitThread with a 500 ms delay; onHandleMessage answers it by waking any
     * thread blocked on EDIT_OBJ.
     */
    private static final int MSG_NOTIFY_WAIT_THREAD = 203;
    /**
     * How long the bars stay after a menu closes before they hide, in ms.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Bundle key that tells the menu executor which filter applies: paste stores -1, delete from
     * the download list stores 2, and other deletes copy the media set's own filter type.
     */
    private static final String FILTER_TYPE = "filter_type";
    /**
     * Sent with PERMISSION_REMOTE from onPause when the page came from the camera and
     * mKeepRemoteControl was not set.
     */
    private static final String REMOTE_CONTROL_STOP_ACTION =
            "com.huawei.remotecontrol.stop";
    /**
     * The only action that mRemoteBroadcastReceiver listens for; receiving it leaves the browser.
     */
    private static final String REMOTE_CONTROL_DISCONNECTED_ACTION =
            "com.huawei.remotecontrol.disconnected";
    /**
     * Required both of receivers of the stop broadcast and of senders of the disconnect broadcast,
     * so only holders of this permission take part in either exchange.
     */
    private static final String PERMISSION_REMOTE =
            "com.huawei.camera.permission.REMOTECONTROLLER";

    /**
     * Handed to download action contexts so that the back key inside their dialogs also leaves the
     * browser; it returns false, so the dialog still receives the key after onBackPressed has run.
     */
    protected DialogInterface.OnKeyListener mOnKeyListener = (dialog, key_code, event) -> {
        if (key_code == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    };
    /**
     * Created in onCreate from the discover feature for the current photo and source type; the
     * move and "not this person" flows both use it.
     */
    private ClassifyFileOperation mClassifyFileOperation;
    private CuvaHdrTransPresenter mCuvaHdrTransPresenter;
    private PhotoShareItem mPhotoShareItem;
    private MultiWindowStatusHolder.IMultiWindowModeChangeListener mMultiWindowModeChangeListener;
    /**
     * Monitor shared by waitForDataLoad, which waits on it with a timeout, and
     * handleNotifyWaitThreadProcess, which calls notifyAll on it from the handler thread.
     */
    private final Object EDIT_OBJ = new Object();
    /**
     * Editor host view looked up in createEditorView; it stays INVISIBLE until enterSimpleEditor
     * shows it, and inEditorMode reads the editor's visibility to decide whether the editor is
     * open.
     */
    ViewGroup mEditorRoot;
    EditorFeatureWrapper mEditorWrapper;
    /**
     * Extra button returned by the last updateExtraButton call, or null; preparePlayLivePhoto only
     * acts when it is non-null and visible.
     */
    private PhotoExtraButton mExtraButton0;
    /**
     * True from the moment a delete confirm dialog is requested until onConfirmDialogDismissed;
     * while true, further delete and edit clicks are ignored, so two dialogs cannot stack.
     */
    boolean mIsConfirming;
    /**
     * True only while slideToNextPicture prepares the delete animation; updateMenu reads it and
     * defers itself to the animator instead of inflating the menu mid-slide.
     */
    private boolean mIsPreparingDelete;
    /**
     * Set when a delete is clicked and cleared at the start of every action click; onProgressStart
     * hides the bars in portrait only while it is still set.
     */
    boolean mIsClickDel;
    /**
     * True between onEnterAnimatorStart and onEnterAnimatorEnd; while it holds, showBars does not
     * schedule recognition.
     */
    private boolean mIsEnterAnimatorStart;
    private DialogInterface.OnClickListener mDeleteClickListener;
    private boolean mIsInPluginMode;
    /**
     * Guards initPluginManager so the plugin manager is set up once; onBackPressed resets it so
     * the next entry sets it up again.
     */
    private boolean mIsPluginInit;
    private boolean mIsCalledToSimpleEditor;
    /**
     * Read from the "keep-from-camera" extra; together with mIsFromCamera it picks the
     * camera-style back action, the extra-button behaviour and the secure-album check.
     */
    private boolean mIsKeepFromCamera;
    private boolean mIsPickWithEdit;
    private boolean mIsPickWithPreview;
    /**
     * indicate whether the remote control receiver is registered
     */
    private boolean mIsRegisterReceiver = false;
    /**
     * Set by onPlayVideo and onBackPressed so the next onPause skips the remote-control stop
     * broadcast; onPause resets it to false after that check.
     */
    private boolean mKeepRemoteControl = false;
    /**
     * Source type derived in onCreate from the media set; it is passed to the classify operation,
     * the move flow and the "not this person" flow.
     */
    private int mSourceType;
    private IntentChooser mIntentChooser;
    private MnoteDetail mMnoteDetail;
    /**
     * True while the simple editor is open; showBars refuses to show the bars while it is set, and
     * onLeaveEditorMode clears it.
     */
    boolean mIsEditor = false;
    private MenuStyleParams mMenuStyleParams = new MenuStyleParams();
    protected UpdateExtraButtonParameters updateExtraButtonParameters;

    /**
     * Read from "is-screen-shot-edit"; it is passed to the editor when created and makes
     * waitForDataLoad return false at once.
     */
    private boolean mIsScreenShotEdit = false;

    /**
     * Set only once mEditorWrapper.create() has run; enterSimpleEditor refuses to open the editor
     * before then, which matters when creation was deferred by 500 ms.
     */
    private boolean mIsEditorViewAlreadyCreate = false;

    private boolean mIsInSinglePhotoActivity = false;

    /**
     * Restored from the saved state in onCreate; getVideoParam turns it into gallery scene 1,
     * otherwise -1.
     */
    protected boolean mIsFromSinglePhotoActivity;

    /**
     * Last seen result of the "more editors installed" check; mChkPkgAndUpdateMenu compares
     * against it so the bottom menu is rebuilt only when the result changes.
     */
    private boolean mIsUseMoreEdit = false;

    /**
     * indicate whether the back icon is not needed
     */
    private boolean mIsNotNeedIcon = true;

    /**
     * Session id read from the intent data in initializeData and passed to the media set; onCreate
     * passes the value held at that time to the plugin manager.
     */
    private String mSecuritySessionId = null;

    /**
     * Registry for actions that go through presenter/view pairs (share, clipboard, and video
     * conversion when supported); onActionItemClicked gives every action to it last.
     */
    private ActionManager mActionManager = new ActionManager();
    /**
     * Model position that the page slides to after a delete; slideToNextPicture sets it, and
     * updateNewItemAndThumb reads it and then resets it to 0.
     */
    private int mSlidePositionAfterDel = 0;

    /**
     * Any change in overflow-menu visibility first cancels a pending bar hide; when the callback
     * argument is false and the page is working, the hide is posted again DEFAULT_TIMEOUT ms
     * later.
     */
    protected final ActionBar.OnMenuVisibilityListener mMenuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
        @Override
        public void onMenuVisibilityChanged(boolean hidden) {
            mHandler.removeMessages(MSG_HIDE_BARS);
            if (!hidden && isWorking()) {
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_BARS, DEFAULT_TIMEOUT);
            }
        }
    };

    /**
     * Passed to delete, recycle-delete and favourite calls on the menu executor; its callbacks
     * keep mIsConfirming and the bar state in step with the confirm dialog.
     */
    protected MenuExecutor.ProgressListener mConfirmDialogListener = new MenuExecutor.ProgressListener() {
        @Override
        public void onProgressComplete(int result, Object data) {
            // Do nothing
        }

        @Override
        public void onConfirmDialogShown(ActionMode mode) {
        }

        @Override
        public void onProgressStart() {
            // When mDetachWhenLeaving is set the page is left as soon as work starts; otherwise,
            // for a delete in portrait with bars shown, the fade is stopped and the bars hide
            // right away so the delete animation plays full screen.
            if (mDetachWhenLeaving) {
                popStateWhenLeaving();
            } else if (mIsClickDel && mIsShowBars) {
                if (LayoutHelper.isPort()) {
                    mActionBar.endAlphaAnimation();
                    hideBars(false);
                    mIsClickDel = false;
                }
            }
        }

        @Override
        public void onConfirmDialogDismissed(boolean confirmed) {
            mIsConfirming = false;
        }
    };

    /**
     * While the bars are hidden, any menu visibility change closes every panel of the window, so
     * no overflow panel can stay open over the immersive view.
     */
    private final ActionBarBaseContainerManager.OnMenuVisibleChangedListener mListener = visible -> {
        if (!mIsShowBars) {
            if (mActivity != null) {
                Window window = mActivity.getWindow();
                if (window != null) {
                    GalleryLog.debug(TAG, "onMenuVisibleChanged execute closeAllPanels");
                    window.closeAllPanels();
                }
            }
        }
    };

    private final MenuExecutor.ProgressListener mPasteProgressListener = new MenuExecutor.ProgressListener() {
        @Override
        public void onProgressComplete(int result, Object data) {
            // avoiding result is invalid.
            if (mActivity.isDestroyed() || mActivity.isFinishing()) {
                return;
            }
            PhotoActionUtils.afterPaste(result, PhotoBrowser.this, mCurrentPhoto, mMediaSet,
                    data, true);
        }

        @Override
        public void onProgressStart() {
            // Do nothing
        }

        @Override
        public void onConfirmDialogShown(ActionMode mode) {
            // Do nothing
        }

        @Override
        public void onConfirmDialogDismissed(boolean confirmed) {
            // Do nothing
        }
    };

    /**
     * When set, the browser is left as soon as a menu action starts its progress.
     */
    private boolean mDetachWhenLeaving = false;

    /**
     * Read from "key-downloaded-list"; it turns off photo-more, forces filter type 2 on delete,
     * and disables rename and rotate-left in updateMenu.
     */
    boolean mIsFromDownloadList = false;

    /**
     * Detail mode entered by initDetailActionMode, or null when entering failed; updateTime,
     * updateLocation and consumeLongClick check it before use.
     */
    private DetailActionMode mDetailActionMode = null;

    /**
     * Registered in onResume and released in onPause under mIsRegisterReceiver; the finishing
     * check keeps a late broadcast from running back-press logic on an activity that is closing.
     */
    private BroadcastReceiver mRemoteBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(REMOTE_CONTROL_DISCONNECTED_ACTION)
                    && !mActivity.isFinishing()) {
                onBackPressed();
            }
        }
    };

    /**
     * With mIsMeetime, makes onLeaveEditorMode return the edited uri as RESULT_OK and finish the
     * activity instead of going back to browsing.
     */
    private boolean mIsNotepad = false;

    private boolean mIsMeetime = false;

    /**
     * Compares the current editor-install and scanner-install state with what was seen before, and
     * rebuilds the bottom menu only when either changed, so ordinary resumes skip that work.
     */
    private Runnable mChkPkgAndUpdateMenu = () -> {
        TraceControllerUtils.beginSection("PhotoBrowser.onResume.checkEdit");
        boolean isInstalledEdit = GalleryUtils.hasMoreEditorForPic(mActivity);
        TraceControllerUtils.endSection();
        boolean isScannerStateChange = this.mRecognizeProxy
                .isScannerInstallStateChange();
        if (isInstalledEdit != mIsUseMoreEdit
                || isScannerStateChange) {
            TraceControllerUtils.beginSection("PhotoBrowser.onResume.updateMenu");
            mIsUseMoreEdit = isInstalledEdit;
            updateBottomMenu(mActionBar.getCurrentMode());
            TraceControllerUtils.endSection();
        }
    };

    private TransitionStore mTransitionStore = new TransitionStore();
    /**
     * Single-slot array returned by the NFC Beam callback; handleShareUri overwrites slot 0, so
     * the callback always hands out the current photo's uri without being registered again.
     */
    private Uri[] mNfcPushUris = new Uri[1];
    /**
     * Slot 0 holds the taken-time text from message 207 and slot 1 the location text from message
     * 208; onPhotoChanged replaces the array and getVideoParam reads both slots.
     */
    private String[] mActionTimeAndPosition = new String[2];
    private PhotoFragmentPluginManager mPluginManager = new PhotoFragmentPluginManager();
    RecognizeProxy mRecognizeProxy;
    /**
     * Message code whose obj is a Runnable; executeAndWait sends FutureTasks with it so they run
     * on the handler thread.
     */
    private static final int MSG_RUN_OBJECT = 60;
    private ActionExecutorManager mActionExecutorManager;
    private PhotoMenuHelper mPhotoMenuHelper;
    private Contract.MultiScreenFeaturePresenter mMultiScreen;

    /**
     * Builds the recognition proxy, the action executor manager, the menu helper and the
     * multi-screen presenter before registering actions, because the action registrations use
     * these objects.
     */
    public PhotoBrowser(AbstractGalleryActivity activity, PhotoBrowserContract.Model model,
            ViewGroup parentLayout) {
        super(activity, model, parentLayout);
        mRecognizeProxy = new RecognizeProxy(activity);
        mActionExecutorManager = new ActionExecutorManager();
        mPhotoMenuHelper = new PhotoMenuHelper(mActivity);
        mMultiScreen = MultiScreenPresenterFactory.create(
                mActivity, mActionManager, this, mPhotoMenuHelper, mHandler);
        // Async view parameters are set up only for the slot album activity and only when the
        // ageing condition holds.
        if (activity instanceof SlotAlbumActivity && AgeUtils.isAgingConditionSatisfied(activity)) {
            this.initAsyncViewParameters();
        }
        initPhotoBrowseActionManager();
    }

    /**
     * Registers share and copy-to-clipboard, each with a presenter, a view and a supplier that
     * builds the params when the action fires; an empty Optional from the supplier means there is
     * nothing to act on.
     */
    private void initPhotoBrowseActionManager() {
        mActionManager.support(Action.SHARE,
                new SharePresenter(mActivity.getGalleryApplication(), mActionManager),
                new ShareView(mActivity), () -> generateShareParams())
                .support(Action.COPY_TO_CLIPBOARD,
                        new ClipboardPresenter(mActivity.getGalleryApplication(), mActionManager),
                        new ClipboardView(mActivity), () -> copyToClipboard());
        // Video format conversion is registered only when the transcoding SDK reports support, so
        // without it the CONVERT_VIDEO_FORMAT action has no handler.
        if (CuvaHdrTransSdkWapper.isSupportTranscode(GalleryUtils.getContext())) {
            initCuvaHdrTransMenuAction();
        }
    }

    private void initCuvaHdrTransMenuAction() {
        mCuvaHdrTransPresenter =
                new CuvaHdrTransPresenter(mActivity.getGalleryApplication(),
                        mActionManager, this, mActivity);
        // After conversion changes the data, making the menu visible again is posted to mHandler,
        // because the callback may not run on the UI thread.
        CuvaTransFinishCallback finishCallback = new PhotoBrowserCuvaTransCallback(this) {
            @Override
            public void notifyDataChange() {
                super.notifyDataChange();
                mHandler.post(() -> {
                    mActionBar.setMenuVisible(true);
                    GalleryLog.debug(TAG, "converting is done, need to freshUI");
                });
            }
        };
        // The params supplier reads mCurrentPhoto and mMediaSet when the action fires, not when it
        // is registered, so conversion always targets the photo shown at that moment.
        mActionManager.support(Action.CONVERT_VIDEO_FORMAT, mCuvaHdrTransPresenter,
                new CuvaHdrTransView(mActivity), () -> {
                    ActionManager.Params params = mActionManager.params();
                    params.with("key-current-item", mCurrentPhoto);
                    params.with("key-current-mediaset", mMediaSet);
                    params.with("key-data-loader", mModel);
                    params.with("key-finish-callback", finishCallback);
                    return Optional.of(params);
                });
    }

    @Override
    public void onCreate(Bundle savedState) {
        TraceControllerUtils.traceBegin("PhotoBrowser.onCreate");

        super.onCreate(savedState);

        // Add judgment for null to avoid null pointer exception.
        mIsFromSinglePhotoActivity = null != savedState
                ? savedState.getBoolean("key_from_single_photo_activity", false) : false;
        UIUtils.processStatusBarInPort(mActivity);
        mMnoteDetail = new MnoteDetail();
        // The chooser has to exist before the menu executor is handed it on the next lines, and it
        // depends on the secure-album flag already set from the intent data.
        mIntentChooser = new IntentChooser(mActivity, mMenuStyleParams.isSecureAlbum());
        mPhotoShareItem = new PhotoShareItem(mActivity);
        mMenuExecutor.setIntentChooser(mIntentChooser);
        TraceControllerUtils.traceBegin("PhotoBrowser.onCreate.mPluginManager");
        mPluginManager.setSecuritySessionId(mSecuritySessionId);
        TraceControllerUtils.traceEnd();

        TraceControllerUtils.traceBegin("PhotoBrowser.onCreate.MultiScreenTipsManager");
        // Any Throwable from NFC setup is logged and swallowed, so devices where Beam is absent or
        // restricted still open the browser.
        try {
            setupNfcBeamPush();
        } catch (Throwable ex) {
            GalleryLog.error(TAG, "setupNfcBeamPush error");
        }
        TraceControllerUtils.endSection();

        // The action bar listener is added only when an action bar exists; the same listener
        // closes panels whenever the bars are hidden.
        if (null != mActionBar) {
            mActionBar.addListener(mListener);
        }
        initListeners();
        mActionExecutorManager.onCreate();
        TraceControllerUtils.traceEnd();
        // The scene string comes from the intent bundle, read through SafeBundle; the helper uses
        // it with the media set to choose menu contents.
        mPhotoMenuHelper.init(new SafeBundle(mData).getString("scene"), mMediaSet);
        mSourceType = DataSourceTypeUtils.identifySourceType(mMediaSet);
        mClassifyFileOperation = DiscoverPolicy.getDiscoverFeatureInstance()
                .createSingleClassifyOperation(mActivity, mSourceType, mHandler, mCurrentPhoto);
        setupHandOffListener();
    }

    /**
     * The listener object is not stored here; it receives this page twice, as the host it reports
     * to and as the object it acts on.
     */
    private void setupHandOffListener() {
        new PhotoBrowserHandOffListener(this, this);
    }

    /**
     * Returns false for a null bundle, a current facade without photo-more support, a secure album
     * or download list, multi-window mode, or a guide flag set to false; the flag defaults to true
     * when absent.
     */
    private boolean isToShowPhotoMoreTip(Bundle data) {

        if (null == data) {
            return false;
        }

        SinglePhotoBrowseFacade facade = mAdapter.get(mCurrentIndex);
        if (null != facade && !facade.isSupportPhotoMore()) {
            return false;
        }
        return isSupportPhotoMore()
               && !MultiWindowStatusHolder.isInMultiWindowMode()
               && BundleUtils.getBoolean(data, "key-need-show-photo-more-guide", true);
    }

    private void initListeners() {
        // Photo-more mode is left as soon as the multi-window state changes in either direction,
        // and the bars come back without animation.
        mMultiWindowModeChangeListener = isInMultiWindowMode -> {
            if (isInPhotoMore()) {
                GalleryLog.debug(TAG, "quit PhotoMoreMode for multi window. " + isInMultiWindowMode);
                mAdapter.get(mCurrentIndex).quitPhotoMore(false);
                showBars(false);
            }
        };
        // Only the positive button deletes the shared photo; any other button just closes the
        // dialog.
        mDeleteClickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PhotoActionUtils.onPhotoShareDelete(mMediaSet, mCurrentPhoto);
            }
        };
    }

    /**
     * Static push URIs are cleared first, so that only the callback supplies URIs; it returns the
     * same mNfcPushUris array each time, whose slot handleShareUri keeps current.
     */
    private void setupNfcBeamPush() {
        TraceControllerUtils.traceBegin("PhotoBrowser.setupNfcBeamPush");
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(mActivity);
        if (null != nfc) {
            nfc.setBeamPushUris(null, mActivity);
            nfc.setBeamPushUrisCallback(event -> mNfcPushUris, mActivity);
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * Only these three video classes can be played from the page; onPlayVideo logs and ignores any
     * other item.
     */
    protected boolean isSupportedVideo(MediaItem item) {
        return item instanceof GalleryVideo || item instanceof PhotoShareVideo
               || item instanceof LocalVideo;
    }

    @Override
    public void onPlayVideo(MediaItem item) {
        if (!isSupportedVideo(item)) {
            GalleryLog.warning(TAG, "onPlayVideo can not support this item");
            return;
        }
        // Marks the coming pause as intended, so onPause does not send the remote-control stop
        // broadcast while the video is playing.
        mKeepRemoteControl = true;
        super.onPlayVideo(item);
    }

    /**
     * Every code returned here must have a case in onResult; a code left out of this list is never
     * routed here.
     */
    @Override
    public int[] getRequestCodes() {
        return new int[]{103, 155, 157, 230, 399, 300, 201};
    }

    /**
     * Returns true when the result was handled here; results that arrive while the page is not
     * working are refused and left to other receivers.
     */
    @Override
    public boolean onResult(int requestCode, int resultCode, Intent data) {
        if (!isWorking()) {
            GalleryLog.warning(TAG, "not working, cant't process request " + requestCode + " with "
                    + resultCode);
            return false;
        }
        // A missing intent is replaced by an empty one, so the handlers below can read extras
        // without null checks.
        if (null == data) {
            data = new Intent();
        }
        switch (requestCode) {
            case 201:
                onRequestPasteChose(resultCode, data);
                break;
            // Code 103 is the slideshow request started by startSlideShow; its result needs no
            // work and is only marked as handled.
            case 103:
                return true;
            // The return transition is switched off; only RESULT_OK with a data uri swaps the
            // current item for the newly edited video.
            case 399: {
                mActivity.overridePendingTransition(0, 0);
                if (resultCode != Activity.RESULT_OK) {
                    return true;
                }
                PhotoActionUtils.moveToNewVideo(mActivity, mCurrentPhoto, data.getData());
                return true;
            }
            // Any of these three codes ends plugin mode and rebuilds the action bar and menu.
            case 157:
            case 230:
            case 155: {
                onLeavePluginMode(0, null);
                break;
            }
            // Code 300 is handled off the UI thread by a task that gets the result, the current
            // photo and the classify operation.
            case 300:
                mActivity.getThreadPool().submit(new PhotoBrowserManager.HandleNotThisPersonTask(resultCode,
                        data, mCurrentPhoto, mClassifyFileOperation));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Pastes the current photo after the chooser returns RESULT_OK; other result codes do nothing.
     */
    private void onRequestPasteChose(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            SafeIntent safeIntent = new SafeIntent(data);
            Bundle dialogData = safeIntent.getExtras();
            if (dialogData != null) {
                // Filter type -1 is written into the returned extras before they are handed to the
                // paste action.
                dialogData.putInt(FILTER_TYPE, -1);
            }
            // Without a current photo or path there is nothing to paste, so the call stops
            // quietly.
            Optional<Path> path = getCurrentPath();
            if (!path.isPresent()) {
                return;
            }
            ArrayList<Path> menuChosenPaths = new ArrayList<>();
            menuChosenPaths.add(path.get());
            mMenuExecutor.startAction(mPasteProgressListener, MenuExecutorFactoryUtils.Style.PASTE_STYLE, menuChosenPaths,
                    new MenuActionParams(R.id.action_paste, R.string.paste, false, true), dialogData);
        }
    }

    /**
     * Empty when there is no current photo or when its path is null.
     */
    private Optional<Path> getCurrentPath() {
        if (mCurrentPhoto == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(mCurrentPhoto.getPath());
    }

    /**
     * After a delete, puts the item at mSlidePositionAfterDel into the facade that is entered.
     * When browsing backward from a non-zero position, the facade one step ahead is used: pager
     * item 3 selects facade 4, while item 0 stays 0.
     */
    private void updateNewItemAndThumb() {
        int enterPos = mViewPager.getCurrentItem();
        if (mIsBrowseBackDirection && enterPos != 0) {
            ++enterPos;
        }
        SinglePhotoBrowseFacade facade = mAdapter.get(enterPos);
        MediaItem item = mModel.get(mSlidePositionAfterDel).orElse(null);
        if (item == null) {
            return;
        }
        GalleryLog.debug(TAG, "updateNewItemAndThumb enter:" + enterPos + " new:"
                + mSlidePositionAfterDel + " back direction:" + mIsBrowseBackDirection);
        facade.setCurrentMediaItem(item);
        // The pending position is cleared so that a later call cannot reuse a stale index.
        mSlidePositionAfterDel = 0;
    }

    @Override
    protected void onHandleMessage(Message message) {
        // The recognition proxy sees every message before the switch, so its barcode and text
        // detection codes work whatever case follows.
        mRecognizeProxy.handleBarcodeAndTextDetect(message.what, this, mModel);
        switch (message.what) {
            case 204: {
                showBars();
                break;
            }
            case MSG_NOTIFY_WAIT_THREAD: {
                handleNotifyWaitThreadProcess();
                break;
            }
            // obj is the FutureTask from executeAndWait; running it here on the handler thread
            // completes the get() that the caller is blocked in.
            case MSG_RUN_OBJECT: {
                TraceControllerUtils.beginSection("PhotoBrowser.MSG_RUN_OBJECT, lock gl thread");
                ((Runnable) message.obj).run();
                TraceControllerUtils.traceEnd();
                break;
            }
            // Code 50 leaves the page only while it is active; code 51, sent by onSizeChanged when
            // the set empties, leaves it in every case.
            case 50: {
                if (mIsActive) {
                    onBackPressed();
                }
                break;
            }
            case 51: {
                onBackPressed();
                break;
            }
            case 15: {
                handleShareUri(message);
                break;
            }
            // The time is kept for getVideoParam before the action bar title is updated, so a
            // video started later carries the same text.
            case 207: {
                Pair<MediaItem, String> obj = (Pair<MediaItem, String>) message.obj;
                mActionTimeAndPosition[0] = obj.second;
                updateTime(obj.first, obj.second);
                break;
            }
            case 208: {
                Pair<MediaItem, String> obj = (Pair<MediaItem, String> )message.obj;
                mActionTimeAndPosition[1] = obj.second;
                updateLocation(obj.first, obj.second);
                break;
            }
            case 70: {
                PhotoActionUtils.handleCameraEmpty(mActivity);
                break;
            }
            case 256: {
                handleHideDownloadBtn();
                break;
            }
            case 150: {
                startRecognize(message);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Update the photos state for barcode detect.
     */
    public void updateCurrentPhotoFromDetect() {
        GalleryLog.info(TAG, "updateCurrentPhotoFromDetect");
        mRecognizeProxy.updateModeEnable(mActionBar.getCurrentMode(), mCurrentPhoto);
    }

    protected void handleShareUri(Message message) {
        // The comparison is by identity with the message's item; a message queued for a photo that
        // is no longer shown leaves the Beam uri unchanged.
        if (mCurrentPhoto == message.obj) { // if the file focused is changed, drop the update
            TraceControllerUtils.beginSection("PhotoBrowser.MSG_UPDATE_SHARE_URI, lock gl thread");
            mNfcPushUris[0] = mCurrentPhoto.getContentUri().orElse(null);
            TraceControllerUtils.traceEnd();
        }
    }

    /**
     * Hides extra button 4 in detail mode when the extra buttons are enabled, except when opened
     * from the camera outside a secure album, where onClick uses that button to go to the gallery.
     */
    protected void handleHideDownloadBtn() {
        ActionBarStateBase currentMode = mActionBar.getCurrentMode();
        if (currentMode instanceof DetailActionMode && isExtraButtonEnable()) {
            DetailActionMode detailActionMode = (DetailActionMode) currentMode;
            if ((mIsKeepFromCamera || mIsFromCamera)
                    && !mMenuStyleParams.isSecureAlbum()) {
                return;
            } else {
                detailActionMode.getExtraButton4().setVisibility(View.GONE);
            }
        }
    }

    /**
     * No action bar while the editor or plugin mode is shown, or while the current facade is in
     * photo-more; before the adapter exists only the first two count.
     */
    @Override
    protected boolean isNoActionBar() {
        boolean noActionBar = inEditorMode() || mIsInPluginMode;
        if (null == mAdapter) {
            return noActionBar;
        }

        SinglePhotoBrowseFacade facade = mAdapter.get(mCurrentIndex);
        return noActionBar || facade.isInPhotoMore();
    }

    /**
     * Clears out early, leaving only the custom status/navigation colour mode, when there should
     * be no action bar or when a preview pick hides the bars.
     */
    @Override
    public void createActionBar(boolean cameraRemoved) {
        if (null != mActionBar && mOnPhotoBrowserQuitListener instanceof TimeBucketFragment) {
            mActionBar.appBarToHwToolbar();
        }
        if (isNoActionBar() || mIsPickWithPreview) {
            if (null != mActionBar) {
                mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.CUSTOM);
            }
            return;
        }
        mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.CUSTOM);
        // A hosting fragment requests the window feature itself, passing cameraRemoved; otherwise
        // the activity requests it directly.
        if (mOnPhotoBrowserQuitListener instanceof AbstractGalleryFragment) {
            ((AbstractGalleryFragment) mOnPhotoBrowserQuitListener).requestFeature(getFeatureFlag(), cameraRemoved);
        } else {
            mActivity.requestFeature(getFeatureFlag());
        }
        /* show the menu only when there is a current photo */
        mActionBar.setMenuVisible(mCurrentPhoto != null);
        initDetailActionMode();
        onCreateModeCompleted(mActionBar.getCurrentMode());
        // In portrait the status bar is hidden here unless a background transition is running.
        if (LayoutHelper.isPort() && !mIsBackgroundTrans) {
            UIUtils.hideStatusBar(mActivity);
        }
        TraceControllerUtils.endSection();
        // set action bar information
        setActionBarInfoView();
    }

    /**
     * handle notify wait thread process
     */
    private void handleNotifyWaitThreadProcess() {
        synchronized (EDIT_OBJ) {
            EDIT_OBJ.notifyAll();
        }
        Optional.ofNullable(mCuvaHdrTransPresenter)
                .ifPresent(presenter -> presenter.notifyPhotoFinish());
    }

    /**
     * Enters detail mode and picks the left action: back for camera entries outside a secure
     * album, none for the single-photo activity when no icon is wanted, otherwise browser back.
     */
    private void initDetailActionMode() {
        mDetailActionMode = mActionBar.enterDetailActionMode(false).orElse(null);
        if (null == mDetailActionMode) {
            return;
        }

        if ((mIsKeepFromCamera || mIsFromCamera) && !mMenuStyleParams.isSecureAlbum()) {
            mDetailActionMode.setLeftAction(Action.BACK);
        } else if (mIsInSinglePhotoActivity && !mMenuStyleParams.isSecureAlbum() && mIsNotNeedIcon) {
            /* photo detail menu for single photo browser entry */
            mDetailActionMode.setLeftAction(Action.NONE);
        } else {
            mDetailActionMode.setLeftAction(Action.BROWSER_BACK);
        }
        mDetailActionMode.setMiddleAction(Action.NONE);
        mDetailActionMode.setHeadIconVisible(RecycleUtils.isDetailIconVisible(mMediaSet));
        onInflateMenu(mDetailActionMode);
        mDetailActionMode.show();
        // Multi-window mode is laid out as portrait whatever the device orientation.
        boolean isPortrait = MultiWindowStatusHolder.isInMultiWindowMode() || LayoutHelper.isPort();
        mDetailActionMode.onConfigurationChanged(isPortrait);
    }

    /**
     * Loads the editor feature bundle and, when it is supported, creates the editor inside the
     * R.id.photo_editor view of the browser root; when the root or the feature is missing,
     * mEditorWrapper stays null and editing is refused later.
     */
    private void createEditorView() {
        ViewGroup root = getPhotoBrowserRoot();
        if (root == null) {
            return;
        }

        BundleFeatureLoader loader = BundleFeatureLoader.getInstance();
        String description = ResourceUtils.getString(getContext(), R.string.title_editor);
        BundleFeatureWrapper editFeatureWrapper = loader.newBundleFeatureInstanceWithCurrentContext(getContext(), description);
        if (editFeatureWrapper instanceof EditorFeatureWrapper && editFeatureWrapper.isSupported()) {
            mEditorWrapper = (EditorFeatureWrapper) editFeatureWrapper;
            mEditorWrapper.createEditorView(this, mActivity, mIsScreenShotEdit);
            mEditorWrapper.setGalleryContext(mActivity);
            mEditorWrapper.setDefaultViewSize(root.getWidth(), root.getHeight());

            // A simple editor that was not explicitly requested is created 500 ms later, so
            // opening the browser is not slowed; mIsEditorViewAlreadyCreate stays false until then
            // and blocks enterSimpleEditor.
            if (mEditorWrapper.isSimpleEditor() && !mIsCalledToSimpleEditor) {
                mHandler.postDelayed(() -> {
                    mEditorWrapper.create();
                    mIsEditorViewAlreadyCreate = true;
                }, 500);
            } else {
                TraceControllerUtils.traceBegin("PhotoBrowser.createEditorView");
                mEditorWrapper.create();
                mIsEditorViewAlreadyCreate = true;
                TraceControllerUtils.traceEnd();
            }

            // The editor host starts invisible; inEditorMode reads the editor's visibility, so the
            // page counts as out of the editor until enterSimpleEditor shows it.
            mEditorRoot = (ViewGroup) root.findViewById(R.id.photo_editor);
            mEditorRoot.setVisibility(View.INVISIBLE);
            mEditorWrapper.setParentLayout((RelativeLayout) mEditorRoot);
        } else {
            GalleryLog.debug(TAG, "can not get Editor Feature Wrapper or not support editor.");
        }
    }

    @Override
    protected void initViewAndData(Bundle data) {
        TraceControllerUtils.beginSection("PhotoBrowser.initViewAndData");
        super.initViewAndData(data);
        TraceControllerUtils.beginSection("createEditorView");
        createEditorView();
        TraceControllerUtils.endSection();
        // Subclasses that return true from isNeedDelay get the plugin manager set up only in
        // onEnterAnimatorEnd, after the enter animation.
        if(!isNeedDelay()) {
            initPluginManager();
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Safe to call more than once: after a successful setup the flag makes later calls return at
     * once, until onBackPressed clears it.
     */
    private void initPluginManager() {
        if (mIsPluginInit) {
            return;
        }
        TraceControllerUtils.beginSection("init PluginManager");
        if (null != mPluginManager) {
            mPluginManager.init(getPhotoBrowserRoot(), mActivity, this, null);
            mPluginManager.setSecuritySessionId(null);
            mPluginManager.onResume();
            mIsPluginInit = true;
        }
        TraceControllerUtils.endSection();
    }

    @Override
    public void onEnterAnimatorStart() {
        mIsEnterAnimatorStart = true;
    }

    @Override
    public void onEnterAnimatorEnd() {
        mIsEnterAnimatorStart = false;
        // Ends the enter animation flag first, so that showBars may schedule recognition again,
        // then performs the plugin setup that may have been delayed.
        initPluginManager();
    }

    @Override
    public boolean isSupportPhotoMore() {
        // Photo-more is off in secure albums and for items opened from the download list.
        return !mMenuStyleParams.isSecureAlbum() && !mIsFromDownloadList;
    }

    @Override
    protected void initializeData(Bundle data) {
        TraceControllerUtils.traceBegin("PhotoBrowser.initializeData");
        // With no bundle every flag keeps its previous value and the media set is left untouched.
        if (data == null) {
            GalleryLog.debug(TAG, "initializeData invalid data.");
            return;
        }
        mIsCameraBackNeedAlphaAnimation = BundleUtils.getBoolean(data, "no-camera-back-animation", false);
        mIsScreenShotEdit = BundleUtils.getBoolean(data, "is-screen-shot-edit", false);
        mIsKeepFromCamera = BundleUtils.getBoolean(data, "keep-from-camera", false);

        mIsCalledToSimpleEditor = BundleUtils.getBoolean(data, "to-simple-editor", false);

        mIsPickWithEdit = BundleUtils.getBoolean(data, "editor_photo_has_result", false);
        mIsPickWithPreview = BundleUtils.getBoolean(data, "preview_photo_no_bar", false);

        mIsInSinglePhotoActivity = mActivity instanceof SinglePhotoActivity;
        /* whether need to show back icon */
        mIsNotNeedIcon = BundleUtils.getBoolean(data, "not_need_icon");

        mIsNotepad = BundleUtils.getBoolean(data, "view_from_notepad", false);

        mIsMeetime = BundleUtils.getBoolean(data, "view_from_meetime", false);

        final boolean isSecureAlbum = BundleUtils.getBoolean(data, "is-secure-camera-album", false);
        final boolean isTvOnlyPreview = BundleUtils.getBoolean(data, "is-only-preview", false);
        mMenuStyleParams.build(new MenuStyleParams.MenuStyleParamsBuilder().setIsSecureAlbum(isSecureAlbum)
                .setIsOnlyPreview(isTvOnlyPreview));
        // A secure album ORs 0x2000 into mFlags; otherwise mFlags is left as it was.
        mFlags = mMenuStyleParams.isSecureAlbum() ? mFlags | 0x2000 : mFlags;
        // The simple-editor path loads only the single item named by the bundle; if that item
        // cannot be found, the method returns before the media set settings below.
        if (mIsCalledToSimpleEditor) {
            if (!initMediaItem(data)) return;
        } else {
            super.initializeData(data);
        }

        if (mMediaSet != null) {
            mMediaSet.setStartTakenTime(BundleUtils.getLong(data, "start-taken-time", 0L));
            mSecuritySessionId = BundleUtils.getString(data, "security_camera_launcher_time");
            mMediaSet.setSecuritySessionId(mSecuritySessionId);
        }

        /* whether the current album supports changing its cover */
        final boolean supportChangeAlbumCover = AlbumCoverUtils.isSupportChangeAlbumCover(data, mMediaSet);
        mMenuStyleParams
                .build(new MenuStyleParams.MenuAlbumCoverParamBuilder().setIsSupportChangeAlbumCover(supportChangeAlbumCover));

        mIsFromDownloadList = BundleUtils.getBoolean(data, "key-downloaded-list", false);
        TraceControllerUtils.traceEnd();
    }

    /**
     * Returns false when the bundle's path resolves to no item; otherwise the item becomes the
     * current photo through updateCurrentPhoto.
     */
    private boolean initMediaItem(Bundle data) {
        MediaItem mediaItem = PhotoBrowserHelper.getMediaItem(
                data, getItemPath(data), mActivity);
        if (null == mediaItem) {
            return false;
        }
        updateCurrentPhoto(mediaItem);
        return true;
    }

    /**
     * Clears plugin mode before rebuilding the action bar, because createActionBar returns early
     * while isNoActionBar still reports plugin mode.
     */
    @Override
    public void onLeavePluginMode(int requestCode, Intent data) {
        mIsInPluginMode = false;
        if (mIsShowDetails) {
            hideDetails();
        }
        mMultiScreen.refresh();
        createActionBar();
        setActionBarInfoView();
        updateMenu();
    }

    /**
     * True means the click is swallowed; the base class, then a check on the current photo and its
     * cached tile, then the plugin manager each get a chance in that order.
     */
    @Override
    public boolean onInterceptActionItemClick(Action action) {
        if (super.onInterceptActionItemClick(action)) {
            return true;
        }

        if (PhotoBrowserHelper.isInterceptActionItemClickForCurrentPhoto(action,
                mActivity, mCurrentPhoto, isTileFromCache())) {
            return true;
        }

        if (mPluginManager.onInterceptActionItemClick(action)) {
            GalleryLog.debug(TAG, "PluginManager: intercept ActionItem click");
            return true;
        }

        return false;
    }

    /**
     * Opens the delete confirmation for the current photo. Clicks are dropped while a delete
     * animation plays or a dialog is already up. The selection is reduced to this one path and the
     * bundle describes the item: recycleFlag 0 for partner data, else 2, a count of 1 and the
     * filter type.
     */
    private void processDeleteAction(Action action, Bundle data, MediaItem item, Path path) {
        if (mDeletePhotoAnimator.isPlaying() || mIsConfirming) {
            GalleryLog.debug(TAG, "in delete animation, cant delete again");
            return;
        }
        mSelectionManager.deSelectAll();
        mSelectionManager.toggle(path);
        mIsClickDel = true;
        mIsConfirming = true;
        data.putBoolean("local_delete_dialog", !item.isOnlyCloudItem());
        data.putInt("recycleFlag", HwPartnerStorageManager.getInstance()
                .isHwPartnerData(mCurrentPhoto) ? 0 : 2);
        data.putInt("action_recycle_select_count", 1);
        data.putBoolean("key_recycle_isVideo", mCurrentPhoto.getMediaType() == 4);
        if (mIsFromDownloadList) {
            data.putInt(FILTER_TYPE, 2);
        } else {
            if (mMediaSet instanceof GalleryMediaSetBase) {
                data.putInt(FILTER_TYPE,
                        ((GalleryMediaSetBase) mMediaSet).getFilterType());
            } else {
                GalleryLog.doNothing();
            }
        }
        String title = PhotoBrowserHelper.getDeleteTitle(mCurrentPhoto,
                mActivity, mMediaSet);
        String message = "";
        // For a burst cover the message is set to null and the title to empty, and the burst size
        // is passed instead, so the dialog describes the whole burst rather than one frame.
        if(item.isBurstCover()) {
            message = null;
            title = "";
            data.putBoolean("single_burst_set", true);
            data.putInt("recycle_burst_cover_count",
                    BurstPolicy.getBurstFeatureInstance().getMediaItemCount(
                            mActivity.getDataManager(), mCurrentPhoto.getBurstSetPath()));
        } else {
            data.putBoolean("single_burst_set", false);
        }
        data.putBoolean("isHwPartner", HwPartnerStorageManager.getInstance()
                .isHwPartnerData(mCurrentPhoto));
        mMenuExecutor.onMenuClicked(action, message,
                title, mConfirmDialogListener, data);
        hideTvActionPanel();
        PhotoActionUtils.photoBrowserReport(mCurrentPhoto, mMnoteDetail, 217);
    }

    /**
     * In a secure album with the keyguard locked, only a dismiss request is sent and the user must
     * tap again; otherwise details are hidden and the comment executor runs against the current
     * facade.
     */
    private void processCommentAction(Action action, MediaItem item) {
        if (mMenuStyleParams.isSecureAlbum()
                && GalleryUtils.isKeyguardLocked(mActivity)) {
            KeyguardUtil.sendDismissKeyguardRequest(mActivity);
            return;
        }
        if (mIsShowDetails) {
            hideBars(false);
        }
        ActionContext actionContext =
                ActionContextBuilder.buildBaseActionContextBuilder(mActivity, mMediaSet, item, mHandler, mMenuExecutor)
                .setSinglePhotoBrowseFacade(mAdapter.get(mCurrentIndex)).build();
        mActionExecutorManager.doAction(Action.EDIT_COMMENT == action ? ActionType.EDIT_COMMENT : ActionType.ADD_COMMENT, actionContext);
    }

    /**
     * Video items (type 4, the value also written under key_recycle_isVideo) go to the video
     * editor after two exits: a pending editor download, or a cloud-only item that must download
     * first. Pictures go to the simple editor when its wrapper and view exist.
     */
    private void processEditAction(MediaItem item) {
        if (mDeletePhotoAnimator.isPlaying() || mIsConfirming) {
            GalleryLog.debug(TAG, "in delete animation, cant edit");
            return;
        }
        if (mMenuStyleParams.isSecureAlbum()
                && GalleryUtils.isKeyguardLocked(mActivity)) {
            KeyguardUtil.sendDismissKeyguardRequest(mActivity);
            GalleryLog.debug(TAG, "send dismiss keyguard broadcast and return");
            return;
        }

        if (item.getMediaType() == 4) {
            if (VideoEditorController.showDownloadVideoEditorDialog(mActivity, "EditorVideo")) {
                return;
            }
            if (item.isOnlyCloudItem()) {
                mVideoController.downloadVideoWhenAction(item, R.string.download_video_when_edit, false);
                return;
            }
            // Code 399 is the one onResult handles by moving the page to the newly edited video.
            VideoEditorController.editVideo(mActivity, item.getFilePath(), 399);
        } else {
            if (isEditorWrapperNull()) {
                GalleryLog.error(TAG, "try to edit picture when editorWrapper is null ! ");
                return;
            }
            if (mCurrentPhoto instanceof GalleryImage) {
                mEditorWrapper.setSourcePath(((GalleryImage)mCurrentPhoto).getSourcePath());
            }
            enterSimpleEditor();
        }
    }

    /**
     * Toggles favourite state for the current photo. The opposite action is written into the
     * user-operation map at once, so a MYFAVORITE click makes the menu show NOT_MYFAVORITE before
     * the data reloads. If the animation cannot be prepared, the action runs straight away.
     */
    private void processFavoriteAction(Action action, Path path) {
        initHwCollectDrawable();
        // check whether the drawable is animating
        if (mCollectDrawable.isAnimating()) {
            return;
        }
        if (Action.MYFAVORITE.equalAction(action)) {
            FavoriteOperation.getInstance().recordCancelFavoriteAction(mCurrentPhoto.getId());
        } else {
            FavoriteOperation.getInstance().removeFavoriteAction(mCurrentPhoto.getId());
        }
        mPhotoBrowserFavoriteParams.getFavoriteMenuUserOperationMap().put(path,
                Action.MYFAVORITE.equalAction(action)
                ? Action.NOT_MYFAVORITE
                : Action.MYFAVORITE);
        if (!MenuUtils.prepareFavoriteAnim(mActivity, action, mCollectDrawable, mActionBar)) {
            handleMyFavoriteAction(action, path);
            return;
        }
        // While this flag is set, onInflateMenu, updateBottomMenu and updateMenuForUserComment
        // leave the menu alone, so the animated icon is not replaced mid-animation.
        mPhotoBrowserFavoriteParams.setAnimating(true);
        mCollectDrawable.startCollectAnim(action.highLight, () -> {
            handleMyFavoriteAction(action, path);
            mPhotoBrowserFavoriteParams.setAnimating(false);
        });
    }

    /**
     * The same executor saves as GIF or as video; the Action chosen only sets the GIF flag in the
     * context.
     */
    private void processSaveAction(Action action,
                                   MediaItem item) {
        SaveVideoOrGifActionContext actionContext =
                ActionContextBuilder.buildBaseActionContextBuilder(mActivity, mMediaSet, item, mHandler, mMenuExecutor)
                        .setIsGif(action == Action.SAVE_AS_GIF).setDataController(new PhotoBrowserSaveDataController(this))
                        .buildSaveVideoOrGifActionContext();
        mActionExecutorManager.doAction(ActionType.SAVE_VIDEO_OR_GIF, actionContext);
    }

    /**
     * Fills the bundle the shared-album delete dialog reads (selection count, album type, sync and
     * cloud album flags, video flag); the dialog answers through mDeleteClickListener.
     */
    private void processPhotoDelete(Bundle data) {
        /* bundle data for delete */
        data.putInt("key_recycle_selected_count", mSelectionManager.getSelectedCount());
        data.putInt("key_recycle_source_type", mMediaSet.getAlbumType());
        data.putBoolean("key_recycle_select_all", mSelectionManager.inSelectAllMode());
        data.putBoolean("key_recycle_is_photo_page", true);
        data.putBoolean("key_recycle_is_syncedalbum", isSyncAlbum());
        data.putBoolean("key_recycle_is_hicloudalbum", isHicloudAlbum());
        data.putBoolean("key_recycle_isVideo", mCurrentPhoto.getMediaType() == 4);
        data.putInt("key_recycle_album_type", mMediaSet.getAlbumType());
        PhotoShareUtils.showDeleteAlertDialog(mActivity, mDeleteClickListener, data);
    }

    /**
     * Videos that exist only in the cloud download first; local videos open the more-edit chooser
     * with their file path and uri; every other item goes through the menu executor.
     */
    private void processMoreEditAction(Action action, MediaItem item, Path path) {
        if (item.getMediaType() == 4) {
            if (item.isOnlyCloudItem()) {
                mVideoController.downloadVideoWhenAction(item, R.string.download_video_when_edit, false);
            } else {
                Uri contentUri = mCurrentPhoto.getContentUri().orElse(null);
                VideoEditDiversion.getInstance()
                        .startVideoMoreEditChooseDialog(getContext(),
                                mCurrentPhoto.getFilePath(), contentUri);
            }
        } else {
            executeAction(action, path);
        }
    }

    /**
     * The live photo is stopped and, for voice images, the plugin manager paused before rotating,
     * so playback does not continue on the old orientation; the new angle is then announced for
     * accessibility.
     */
    private void processRotation(Action action, MediaItem item, Path path) {
        if (item.isVoiceImage()) {
            mPluginManager.onPause();
        }
        mAdapter.get(mCurrentIndex).stopLivePhoto();
        executeAction(action, path);
        AccessibilityUtils.announceDegreeAfterPhotoRotation(getContext(), item, action);
    }

    /**
     * First dispatcher: actions that need no media item. Actions not listed fall through without
     * effect and are left to the other dispatchers.
     */
    private void processAction(Action action) {
        switch (action) {
            case BROWSER_BACK:
            case BACK: {
                onBackPressed();
                DownloadProgress.getInstance().setIsPhotoPage(false);
                break;
            }
            case SETTINGS: {
                // The settings screen opens after ACTION_BAR_HIDE_ALPHA_DURATION ms, as a delayed
                // post on the handler.
                mHandler.postDelayed(
                        () -> mActivity.startActivity(new Intent(mActivity, GallerySettings.class)),
                        ACTION_BAR_HIDE_ALPHA_DURATION);
                break;
            }
            case DETAIL: {
                if (inEditorMode()) {
                    GalleryLog.debug(TAG, "inEditorMode , cannot show details");
                    return;
                }
                if (mIsShowDetails) {
                    hideDetails();
                } else {
                    showDetails();
                }
                break;
            }
            case SLIDESHOW: {
                startSlideShow();
                break;
            }
            case PHOTOSHARE_NOT_THIS_PERSON: {
                PhotoActionUtils.onPhotoShareNotThisPerson(mActivity, mMediaSet, mSourceType);
                break;
            }
            case PHOTOSHARE_MOVE: {
                onPhotoShareMove();
                break;
            }
            case COPY: {
                PhotoActionUtils.onPaste(mActivity, mMediaSet, 1);
                break;
            }
            case MOVE: {
                PhotoActionUtils.onPaste(mActivity, mMediaSet, 2);
                break;
            }
            case SET_DESKTOP_WALLPAPER: {
                PhotoActionUtils.setAsDesktopWallpaper(mActivity, mCurrentPhoto, this);
                break;
            }
            default:
                break;

        }
    }

    /**
     * Third dispatcher: actions that need both the item and its path, each starting with a fresh
     * Bundle.
     */
    private void processAction(Action action, MediaItem item, Path path) {
        Bundle data = new Bundle();
        switch (action) {
            case RECYCLE_DELETE: {
                // Recycle flag 3 goes with permanent delete from the recycle bin and 1 with
                // recovery; both select only this path first.
                data.putInt("recycleFlag", 3);
                mSelectionManager.deSelectAll();
                mSelectionManager.toggle(path);
                String deleteTitle = mActivity.getResources()
                        .getQuantityString(R.plurals.delete_recycled_photo, 1);
                String message = mActivity.getString(R.string.photoshare_allow_title);
                mMenuExecutor.onMenuClicked(action, deleteTitle, message, mConfirmDialogListener, data);
                hideTvActionPanel();
                break;
            }
            case RECYCLE_RECOVERY: {
                data.putInt("recycleFlag", 1);
                mSelectionManager.deSelectAll();
                mSelectionManager.toggle(path);
                mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null, data, new MenuActionParams(R.id.action_recovery, R.string.toolbarbutton_recover, 0, false, true));
                break;
            }
            case PHOTOSHARE_DELETE: {
                processPhotoDelete(data);
                break;
            }
            case MYFAVORITE:
            case NOT_MYFAVORITE: {
                processFavoriteAction(action, path);
                break;
            }
            case DEL: {
                PrivacyProtectionAdviceUtils.updateOperated(1, mActivity);
                processDeleteAction(action, data, item, path);
                break;
            }
            case MORE_EDIT: {
                processMoreEditAction(action, item, path);
                break;
            }
            case SETAS: {
                executeAction(action, path);
                break;
            }
            case ROTATE_LEFT:
            case ROTATE_RIGHT:
            case TV_ROTATE: {
                processRotation(action, item, path);
                break;
            }
            case ACCUSATION: {
                PhotoActionUtils.processAccusation(mMenuExecutor, mMediaSet, data, item);
                // A new listener is added on each accusation, and it reports success or failure
                // with a short toast.
                PhotoShareUtils.addListener(new AccusationListener());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Second dispatcher: actions that need only the item, mostly sent to the action executor
     * manager through a built context.
     */
    private void processActionWithItem(Action action, MediaItem item) {
        Bundle data = new Bundle();
        switch (action) {
            case ADD_COMMENT:
            case EDIT_COMMENT: {
                processCommentAction(action, item);
                break;
            }
            case RENAME: {
                RenameActionContext actionContext =
                        ActionContextBuilder.buildBaseActionContextBuilder(mActivity, mMediaSet, item, mHandler, mMenuExecutor)
                        .setInSecureAlbum(inSecureAlbum()).buildRenameActionContext();
                mActionExecutorManager.doAction(ActionType.RENAME, actionContext);
                break;
            }
            case EDIT: {
                processEditAction(item);
                break;
            }
            case PRINT: {
                GalleryUtils.printSelectedImage(mActivity, item);
                break;
            }
            case SAVE_AS_GIF:
            case SAVE_AS_VIDEO: {
                processSaveAction(action, item);
                break;
            }
            case SEE_CONTENT_INFO: {
                PhotoActionUtils.onClickRecognizeItem(mActivity, item);
                break;
            }
            case HIDDEN:
            case HIDDENCARD: {
                hiddenCard(item);
                break;
            }
            case UNHIDE: {
                // hideFlag 2 goes with the unhide action, which runs on a selection holding only
                // this item.
                data.putInt("hideFlag", 2);
                mSelectionManager.deSelectAll();
                mSelectionManager.toggle(item.getPath());
                mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null, data, new MenuActionParams(R.id.action_unhide, R.string.hidden_recovery, 0, false, true));
                break;
            }
            case SET_AS_ALBUM_COVER: {
                onPickCover(item);
                break;
            }
            case CANCAEL_ALBUM_COVER: {
                doRestoreAlbumCoverJob();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records the privacy-protection operation and then hides the item through the HIDE executor,
     * which receives the selection manager.
     */
    private void hiddenCard(MediaItem item) {
        /* statistic */
        PrivacyProtectionAdviceUtils.updateOperated(1, mActivity);
        ActionContext actionContext = ActionContextBuilder.buildBaseActionContextBuilder(mActivity, mMediaSet,
                item, mHandler, mMenuExecutor)
                .setSelectionManager(mSelectionManager).build();
        mActionExecutorManager.doAction(ActionType.HIDE, actionContext);
    }

    /**
     * Empty when there is no current photo; otherwise the params carry a one-element path list.
     */
    private Optional<ActionManager.Params> copyToClipboard() {
        if (null == mCurrentPhoto) {
            return Optional.empty();
        }
        List<Path> pathList = new ArrayList<>(1);
        pathList.add(mCurrentPhoto.getPath());
        ActionManager.Params params = mActionManager.params();
        params.with("key-path-list", pathList);
        return Optional.of(params);
    }
    @Override
    public void onActionItemClicked(Action action) {
        // An intercepted click stops here, before any dispatcher or the ActionManager sees it.
        if (onInterceptActionItemClick(action)) {
            GalleryLog.debug(TAG, "not allow click action for intercept");
            return;
        }

        MediaItem item = mCurrentPhoto;
        if (mCurrentPhoto == null) {
            GalleryLog.warning(TAG, "item is null when action menu is clicked");
            return;
        }

        if (mCurrentPhoto.getMediaType() == 4) {
            ReportToBigDataUtils.screenShotsReport(action, mCurrentPhoto.getFilePath());
        }

        boolean isUseHalfFolded = CameraFoldStateUtils.isCameraHalfFolded(getContext());
        PhotoActionUtils.reportToBigData(action, mCurrentPhoto, mSelectionManager, mIsShowDetails,
                isUseHalfFolded);
        // Cleared on every click, so only a delete click, which sets it again in
        // processDeleteAction, lets onProgressStart hide the bars.
        mIsClickDel = false;
        // An action is passed to all three dispatchers and then the ActionManager; an action such
        // as SHARE matches no switch case and is handled only by the ActionManager.
        processAction(action);
        processActionWithItem(action, item);
        processAction(action, item, item.getPath());
        if (null != mActionManager) {
            mActionManager.doAction(action);
        }
    }

    /**
     * Builds share params for the current photo after reducing the selection to it. In editor mode
     * the editor handles SHARE and an empty Optional stops the ActionManager's own share.
     */
    private Optional<ActionManager.Params> generateShareParams() {
        if (null == mCurrentPhoto) {
            return Optional.empty();
        } else if (inEditorMode()) {
            // let the editor handle the share action
            mEditorWrapper.onActionItemClick(Action.SHARE);
            return Optional.empty();
        }
        mSelectionManager.deSelectAll();
        mSelectionManager.toggle(mCurrentPhoto.getPath());
        ActionManager.Params params = mActionManager.params();
        params.with("selection-manager", mSelectionManager);
        params.with("intent-chooser", mIntentChooser);
        params.with("share-item", mPhotoShareItem);
        // Items of the remote media type are marked for distributed sharing.
        params.with("KEY_IS_DISTRIBUTE_SHARE", mCurrentPhoto instanceof RemoteMedia);
        params.with("media-set-obj", mMediaSet);
        PhotoActionUtils.photoBrowserReport(mCurrentPhoto, mMnoteDetail, 216);
        return Optional.of(params);
    }

    /**
     * Only home-vision devices hide the action panel when a confirm dialog opens.
     */
    private void hideTvActionPanel() {
        if (ProductShape.isHomeVision()) {
            mActionBar.setActionPanelVisible(false);
        }
    }

    /**
     * After a successful move the category is reported, if it has one, and the pager advances by
     * one, away from the moved photo.
     */
    private void onPhotoShareMove() {
        mClassifyFileOperation.setSourceMediaSet(mMediaSet);
        PhotoActionUtils.onPhotoShareMove(mActivity, mClassifyFileOperation,
                mCurrentPhoto, mSourceType, () -> {

                    mMediaSet.getCategoryName().ifPresent(name -> {
                        JsonObject object = new JsonObject();
                        object.addProperty("MoveAlbumNum", 1);
                        object.addProperty("Type", name);
                        ReportToBigDataUtils.report(192, object.toString());
                    });
                    mViewPager.setCurrentItem(mCurrentIndex + 1);
                });
    }

    /**
     * Runs the action through the menu executor on a selection holding only this path, with no
     * confirm text and no listener.
     */
    protected void executeAction(Action action, Path path) {
        mSelectionManager.deSelectAll();
        mSelectionManager.toggle(path);
        mMenuExecutor.onMenuClicked(action, null, null, null);
    }

    /**
     * Download the original file of the current photo.
     */
    @Override
    public boolean photoShareDownLoadOrigin() {
        return mActionExecutorManager.doAction(ActionType.DOWNLOAD, buildCommonDownloadActionContext(null));
    }

    /**
     * Download context for the current photo; when listener is null the download has no origin
     * callback. The onPhotoChange and onResume calls build one with null.
     */
    private DownloadActionContext buildCommonDownloadActionContext(OnDownloadOriginListener listener) {
        return ActionContextBuilder.buildBaseActionContextBuilder(mActivity, mMediaSet, mCurrentPhoto, mHandler, mMenuExecutor)
                .setActionBar(getGalleryActionBar()).setKeyListener(mOnKeyListener)
                .setDownloadOriginListener(listener).buildDownloadActionContext();
    }

    /**
     * True when there is no wrapper or the wrapper has no editor view; every editor call in this
     * class checks it first.
     */
    private boolean isEditorWrapperNull() {
        return mEditorWrapper == null || mEditorWrapper.isEditorViewNull();
    }

    @Override
    public void onDestroy() {
        GalleryLog.debug(TAG, "onDestroy");
        super.onDestroy();
        mPhotoBrowserFavoriteParams.getFavoriteMenuUserOperationMap().clear();
        mPhotoBrowserFavoriteParams.setAnimating(false);
        // The editor is destroyed only while its view still exists; the wrapper is then detached
        // and dropped even when it had no view.
        if (!isEditorWrapperNull()) {
            mEditorWrapper.destroy();
        }
        if (mEditorWrapper != null) {
            mEditorWrapper.setEditorViewNull();
            mEditorWrapper = null;
        }

        // Cleared so that a later enterSimpleEditor waits for a new editor view to be created.
        mIsEditorViewAlreadyCreate = false;

        mActionExecutorManager.onDestroy();
        mRecognizeProxy.destroy();
    }

    /**
     * Swaps the favourite menu item to its opposite ID, then runs the action through the menu
     * executor on a selection holding only this path.
     */
    private void handleMyFavoriteAction(Action action, Path path) {
        if (Action.MYFAVORITE.equalAction(action)) {
            mActionBar.getCurrentMode()
                    .changeAction(Action.ACTION_ID_MYFAVORITE,
                            Action.ACTION_ID_NOT_MYFAVORITE);
        } else {
            mActionBar.getCurrentMode()
                    .changeAction(Action.ACTION_ID_NOT_MYFAVORITE,
                            Action.ACTION_ID_MYFAVORITE);
        }

        mSelectionManager.deSelectAll();
        mSelectionManager.toggle(path);
        mMenuExecutor.onMenuClicked(action, mConfirmDialogListener, false, false);
    }

    /**
     * Timegroup albums and map albums count as synced albums for the delete bundle.
     */
    protected boolean isSyncAlbum() {
        MapsBundleFeatureWrapper mapWrapper = MapsBundleFeatureWrapper.getInstanceInAppProcess(
                mActivity.getApplicationContext());
        return mMediaSet instanceof GalleryMediaTimegroupAlbum
               || mapWrapper.instanceOfMapAlbum(mMediaSet);
    }

    protected boolean isHicloudAlbum() {
        return mMediaSet instanceof DiscoverLocation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActionBarStateBase currentMode = getGalleryActionBar().getCurrentMode();
        if (currentMode instanceof DetailActionMode) {
            ((DetailActionMode) currentMode)
                    .onConfigurationChanged(MultiWindowStatusHolder.isInMultiWindowMode()
                                            || LayoutHelper.isPort());
        }
        // Posted to the handler so it runs after the current configuration pass; the status bar is
        // hidden again while bars are hidden, the editor is open or plugin mode is on.
        mHandler.post(() -> {
            if (!mIsShowBars || inEditorMode() || mIsInPluginMode) {
                UIUtils.hideStatusBar(mActivity);
            }
        });
        mActionExecutorManager.onConfigurationChanged();
        if (mIsInPluginMode) {
            mPluginManager.onConfigurationChanged(newConfig);
        }

        if (null != mAdapter) {
            mAdapter.get(mCurrentIndex).onConfigurationChanged(newConfig);
            // The first six adapter positions are refreshed, not only the current one.
            for (int index = 0; index < 6; index++) {
                mAdapter.get(index).refreshConfiguration();
            }
        }

        if (!isEditorWrapperNull()) {
            GalleryLog.debug(TAG, "editor wrapper not null, update config for EditorView.");
            mEditorWrapper.updateConfiguration(newConfig);
        }

        // Pending recognition is cancelled and the proxy adjusted only when the photo can be
        // recognised with the current bar state.
        boolean isNoBars = mMenuStyleParams.isSecureAlbum() || !mIsShowBars;
        if (mRecognizeProxy.isMediaSupportRecognize(mCurrentPhoto, isNoBars)) {
            mHandler.removeMessages(150);
            mRecognizeProxy.configurationChanged(newConfig, this);
        }
    }

    @Override
    public void onNavigationBarChanged(boolean present, int height) {
        super.onNavigationBarChanged(present, height);
        // Without an action bar (editor, plugin or photo-more) the panel visibility is left alone.
        if (!isNoActionBar()) {
            mActionBar.setActionPanelVisible(mIsShowBars);
        }

        if (!isEditorWrapperNull()) {
            mEditorWrapper.onNavigationBarChange(height);
        }

        Optional.ofNullable(mAdapter).ifPresent(
                adapter -> adapter.get(mCurrentIndex).onNavigationBarChanged(height));
    }

    public boolean inSecureAlbum() {
        // True only for a secure album opened from the camera.
        return (mIsFromCamera || mIsKeepFromCamera) && mMenuStyleParams.isSecureAlbum();
    }

    @Override
    protected void processVideoTrackAfterUpdate(int updatePosition) {
        super.processVideoTrackAfterUpdate(updatePosition);
        // The extra buttons are rebuilt after the video track update, since a track change can
        // change which buttons apply.
        updateExtraButton();
    }

    /**
     * In normal browsing, details are reloaded when the current index changes before the base
     * update. When launched straight into the simple editor, an update opens the editor instead,
     * unless it is already open.
     */
    @Override
    public void updatePhoto(int index) {
        if (!mIsCalledToSimpleEditor) {
            if (index == mCurrentIndex) {
                reloadDetails();
            }
            super.updatePhoto(index);
            return;
        }

        if (inEditorMode()) {
            return;
        }
        enterSimpleEditor();
    }

    /**
     * Refuses to open the editor when the editor base library failed to load, when it is already
     * open, or when its view was not yet created; details are closed first in any case.
     */
    private void enterSimpleEditor() {
        if (!EditorFeatureWrapper.getInstanceInAppProcess(getContext()).isLoadBaseLibSuccess()) {
            GalleryLog.warning(TAG, "Image editor base so missing, disable to enter editor mode.");
            return;
        }
        if (mIsShowDetails) {
            hideDetails();
        }
        if (inEditorMode()) {
            GalleryLog.warning(TAG, "We are in editor already.");
            return;
        }
        if (!mIsEditorViewAlreadyCreate) {
            GalleryLog.warning(TAG, "EditorViewCreate not create.");
            return;
        }

        mAdapter.get(mCurrentIndex).setDescriptionStatus(false);
        MediaItem item = mCurrentPhoto;
        // The item may need to download first, so doAction can run later; it returns without
        // effect when the shown photo changed in the meantime.
        PhotoActionUtils.checkDownloadAndDoAction(mActivity, item,
                new PhotoActionUtils.BaseCheckDownloadAndDoActionCallback(item) {
            @Override
            public void doAction() {
                String contentType = PhotoActionUtils.getContentType(item);
                Uri contentUri = item.getContentUri().orElse(null);
                if (mActivity == null || item != mCurrentPhoto) {
                    return;
                }
                mEditorRoot.setVisibility(View.VISIBLE);
                mEditorWrapper.startEditor(contentType, contentUri, mIsActive, mEditorWrapper.isScreenShots());
                mIsEditor = true;
                // Opening the editor while the page is inactive also hides the action bar.
                if (!mIsActive) {
                    mActionBar.setActionBarVisible(false);
                }
            }
        });
    }

    @Override
    public boolean inEditorMode() {
        return !isEditorWrapperNull() && mEditorWrapper.getVisibility() == View.VISIBLE;
    }

    /**
     * Back is consumed in turn by photo-more, the plugin manager, open details and the editor;
     * only when none of them takes it is the result uri set and the page left through the base
     * class.
     */
    @Override
    public boolean onBackPressed(boolean shutter, boolean keyPressedFromStatusBar) {
        GalleryLog.debug(TAG, "onBackPressed" + mIsActive);
        mKeepRemoteControl = true;
        mIsPluginInit = false;
        // An inactive page, unless the key came from the status bar, goes straight to the base
        // class without any of the steps below.
        if (!mIsActive && !keyPressedFromStatusBar) {
            return super.onBackPressed(shutter, false);
        }
        mVideoController.clearListener();
        SinglePhotoBrowseFacade facade = mAdapter.get(mCurrentIndex);
        if (facade.isInPhotoMore()) {
            facade.quitPhotoMore(true);
            return true;
        }
        mDeletePhotoAnimator.stop();
        if (mPluginManager.onBackPressed()) {
            return true;
        }

        // With an empty adapter, closing the details does not consume back, so the page is still
        // left.
        boolean needFinished = mAdapter.getCount() == 0;

        if (mIsShowDetails) {
            hideDetails();
            if (!needFinished) {
                return true;
            }
        }
        if (inEditorMode()) {
            mEditorWrapper.onBackPressed();
            return true;
        }

        // Outside camera entries, menu slot 1 is cleared to NONE before leaving.
        if (!mIsFromCamera) {
            ActionBarStateBase currentMode = mActionBar.getCurrentMode();
            if (currentMode != null) {
                currentMode.setMenu(1, Action.NONE);
            }
        }

        setResultUri();
        stopRecognize();
        return super.onBackPressed(shutter, keyPressedFromStatusBar);
    }

    /**
     * Only the camera photo activity receives the current uri and extra data as its result.
     */
    protected void setResultUri() {
        if ((mActivity instanceof HwCameraPhotoActivity) && mCurrentPhoto != null) {
            ((HwCameraPhotoActivity) mActivity).setResultUri(
                    mCurrentPhoto.getContentUri().orElse(null), getExtraData());
        }
    }

    /**
     * Makes photo the current item and refreshes menu, share uri, details, download context and
     * recognition; returns false for null or while a delete animation plays, and in the latter
     * case retries through the animator listener.
     */
    @Override
    protected boolean updateCurrentPhoto(MediaItem photo) {
        TraceControllerUtils.traceBegin("PhotoBrowser.updateCurrentPhoto");

        if (photo == null) {
            GalleryLog.debug(TAG, "updateCurrentPhoto arguments is illegal.");
            TraceControllerUtils.traceEnd();
            return false;
        }

        if (mDeletePhotoAnimator.isPlaying()) {
            mDeletePhotoAnimator.addListener(() -> updateCurrentPhoto(photo), 1);
            TraceControllerUtils.traceEnd();
            return false;
        }

        // Reselecting the same video reloads it and resumes playback after download; a different
        // item only notifies the video controller.
        if (mCurrentPhoto == photo) {
            boolean isNeedUpdate = photo.getMediaType() == 4;
            if (isNeedUpdate) {
                updateCurrentVideo();
                mVideoController.playVideoAfterDownload(photo);
            }
        } else {
            mVideoController.notifyPhotoChange();
        }

        super.updateCurrentPhoto(photo);
        mMultiScreen.play();
        TraceControllerUtils.beginSection("PhotoBrowser.updateMenu");
        updateMenu();
        TraceControllerUtils.endSection();
        // When bit 4L is set in the supported operations, message 15 is queued with the photo, and
        // handleShareUri turns it into the Beam uri.
        if ((photo.getSupportedOperations() & 4L) != 0) {
            mHandler.sendMessage(mHandler.obtainMessage(15, photo));
        }
        reloadDetails();

        mActionExecutorManager.onPhotoChange(buildCommonDownloadActionContext(null));
        startRecognizeDelay(mIsShowBars);
        TraceControllerUtils.traceEnd();
        return true;
    }

    /**
     * Cancels earlier recognition, then queues message 150 for 1000 ms later with the photo
     * attached, so startRecognize can drop the request if the user has moved on.
     */
    private void startRecognizeDelay(boolean isShowBars) {
        stopRecognize();
        boolean isNoBars = mMenuStyleParams.isSecureAlbum() || !isShowBars;
        if (mRecognizeProxy.isMediaSupportRecognize(mCurrentPhoto, isNoBars)) {
            Message message = Message.obtain();
            message.what = 150;
            message.obj = mCurrentPhoto;
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Runs the delayed recognition only when the message's item is still the current photo and the
     * current bar state still allows recognition.
     */
    private void startRecognize(Message message) {
        if (!(message.obj instanceof MediaItem)) {
            GalleryLog.debug(TAG, "message.obj is not instanceof MediaItem");
            return;
        }
        if ((MediaItem) message.obj != mCurrentPhoto) {
            GalleryLog.debug(TAG, "item != mCurrentPhoto");
            return;
        }

        boolean isNoBars = mMenuStyleParams.isSecureAlbum() || !mIsShowBars;
        if (mRecognizeProxy.isMediaSupportRecognize(mCurrentPhoto, isNoBars)) {
            TraceControllerUtils.beginSection("RecognizeProxy.startRecognize");
            GalleryLog.debug(TAG, "startRecognize updateCurrentPhoto");
            mRecognizeProxy.startRecognize(mCurrentPhoto);
            TraceControllerUtils.endSection();
        }
    }

    /**
     * Removes queued recognition messages as well as stopping the running recognition, so nothing
     * starts afterwards.
     */
    private void stopRecognize() {
        mHandler.removeMessages(150);
        mRecognizeProxy.stopRecognize();
    }

    /**
     * Rebuilds the menu for the current photo. During slideToNextPicture it waits for the delete
     * animator; without a photo or action-bar mode it does nothing. Bottom-menu enabling and the
     * download-list restrictions apply only while active.
     */
    protected void updateMenu() {
        if (mIsPreparingDelete) {
            mDeletePhotoAnimator.addListener(this::updateMenu, 0);
            return;
        }
        if (mCurrentPhoto == null) return;

        ActionBarStateBase currentMode = mActionBar.getCurrentMode();
        if (currentMode == null) return;

        TraceControllerUtils.beginSection("PhotoBrowser.inflateMenu");
        onInflateMenu(currentMode);
        TraceControllerUtils.endSection();
        mPluginManager.onPhotoChanged();
        TraceControllerUtils.beginSection("PhotoBrowser.updateExtraButton");
        updateExtraButton();
        TraceControllerUtils.endSection();

        setActionBarInfoView();

        if (mIsActive) {
            updateBottomMenu(currentMode);
            if (mIsFromDownloadList) {
                currentMode.setActionEnable(false, Action.ACTION_ID_RENAME);
                currentMode.setActionEnable(false, Action.ACTION_ID_ROTATE_LEFT);
            }
        }
        TraceControllerUtils.beginSection("PhotoBrowser.updateMenuForUserComment");
        updateMenuForUserComment();
        TraceControllerUtils.endSection();
    }

    /**
     * The operation states are left alone during a favourite animation; edit is disabled whenever
     * the editor feature is unsupported.
     */
    private void updateBottomMenu(ActionBarStateBase currentMode) {
        if (null == currentMode) {
            return;
        }
        if (!mPhotoBrowserFavoriteParams.isAnimating()) {
            mPhotoMenuHelper.updateMenuOperations(currentMode, mCurrentPhoto,
                    mPhotoBrowserFavoriteParams.getFavoriteMenuUserOperationMap());
        }

        /* disable edit when the editor is not supported */
        if (!EditorFeatureWrapper.getInstanceInAppProcess(getContext()).isSupported()) {
            currentMode.setActionEnable(false, Action.EDIT.id);
        }
    }

    /**
     * photo is non-null only when the item at index is the current photo. If its data version is
     * unchanged, the base update runs only for another index or when the current index exists, and
     * the method returns; otherwise the cast manager, the base class and the download context are
     * refreshed.
     */
    @Override
    public void onPhotoChanged(int index) {
        MediaItem newItem = mModel.get(index).orElse(null);
        MediaItem photo = (newItem != null && mModel.get(index).orElse(null) == mCurrentPhoto) ? newItem : null;
        if (photo == null) {
            mPluginManager.onPhotoChanged();
        } else if (mCurrentPhoto.getDataVersion() == mCurrentPhotoVersion) {
            if (index != mCurrentIndex || mIsCurrentIndexExist) {
                super.onPhotoChanged(index);
                mActionTimeAndPosition = new String[2];
            }
            return;
        } else {
            GalleryLog.doNothing();
        }
        TvVirtualCastManager.getInstance().onPhotoChanged(index);
        super.onPhotoChanged(index);
        mActionExecutorManager.onPhotoChange(buildCommonDownloadActionContext(null));
    }

    /**
     * Leaves the browser, as the back key does.
     */
    private void popStateWhenLeaving() {
        onBackPressed();
    }

    /**
     * update time in actionBar
     *
     * @param item The MediaItem where the time is updated
     */
    private void updateTime(MediaItem item, String photoTakenTime) {
        if (!isValidEnvironment(item)) {
            return;
        }
        mDetailActionMode.updateTime(photoTakenTime);
        mDetailActionMode.show();
    }

    protected void updateLocation(MediaItem item, String photoLocation) {
        if (!isValidEnvironment(item)) {
            return;
        }
        mDetailActionMode.updateLocation(photoLocation);
        mDetailActionMode.show();
    }

    /**
     * False when the photo or detail mode is missing, the activity is gone or finishing, or the
     * message's item is no longer the current photo, so late time and location results are
     * dropped.
     */
    private boolean isValidEnvironment(MediaItem item) {
        if (mCurrentPhoto == null || null == mDetailActionMode) {
            GalleryLog.error(TAG, "currentPhoto or host or detailAction is null");
            return false;
        }
        if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
            GalleryLog.error(TAG, "activity unavailable, unable show detailAction");
            return false;
        }
        if (mCurrentPhoto != item) {
            GalleryLog.error(TAG, "currentPhoto has changed");
            return false;
        }
        return true;
    }

    /**
     * Starts the executor that fills the time and location title; its results come back as
     * messages 207 and 208.
     */
    protected void setActionBarInfoView() {
        ActionContext actionContext = ActionContextBuilder.buildBaseActionContextBuilder(
                mActivity, mMediaSet, mCurrentPhoto, mHandler, mMenuExecutor).build();
        mActionExecutorManager.doAction(ActionType.TIME_LOCATION, actionContext);
    }

    /**
     * Skipped during a favourite animation; otherwise the menu is inflated from the set, photo,
     * style and favourite state, then recognition buttons are updated.
     */
    protected void onInflateMenu(ActionBarStateBase currentMode) {
        if (mPhotoBrowserFavoriteParams.isAnimating()) {
            return;
        }
        mPhotoMenuHelper.onInflateMenu(currentMode, mMediaSet, mCurrentPhoto,
                mMenuStyleParams, mPhotoBrowserFavoriteParams);
        updateCurrentPhotoFromDetect();
    }

    /**
     * While a delete animation plays, the update is retried every 500 ms until the animator stops.
     */
    public void updateMenuForUserComment() {
        if (mPhotoBrowserFavoriteParams.isAnimating()) {
            return;
        }
        if (mDeletePhotoAnimator.isPlaying()) {
            mHandler.postDelayed(this::updateMenuForUserComment, 500);
        } else {
            PhotoExtraButtonAndCommentHelper.updateMenuForUserComment(mActionBar,
                    mAdapter.get(mCurrentIndex), mPluginManager, mCurrentPhoto);
        }
    }

    @Override
    public void onResume() {
        GalleryLog.debug(TAG, "onResume is called");
        super.onResume();
        // When the video controller reports that the browser should not show, only the video state
        // is restored and the rest of the resume is skipped.
        if (!mVideoController.isNeedShowPhotoBrowser()) {
            mVideoController.processVideoParaAfterResume();
            return;
        }
        /* judge whether to show photo more tip */
        if (isToShowPhotoMoreTip(mData) && null != mViewStubPluginManagement) {
            mViewStubPluginManagement.showPhotoMoreTipsDialog(mActivity, R.layout.use_photo_more_tips_dialog);
        }
        if (mIsInPluginMode) {
            mPluginManager.onResume();
        }
        // The flag prevents a second registration if resume runs twice without a pause in between.
        if (!mIsRegisterReceiver) {
            mActivity.registerReceiver(mRemoteBroadcastReceiver, new IntentFilter(
                    REMOTE_CONTROL_DISCONNECTED_ACTION), PERMISSION_REMOTE, null);
            mIsRegisterReceiver = true;
        }
        MultiWindowStatusHolder
                .registerMultiWindowModeChangeListener(mMultiWindowModeChangeListener, false);
        // Updating with the same photo refreshes menu, share uri and recognition after returning
        // from other screens.
        updateCurrentPhoto(mCurrentPhoto);
        mActionExecutorManager.onResume();
        mActionBar.addOnMenuVisibilityListener(mMenuVisibilityListener);

        // From the camera the install check is posted to run later, so the first frame is not
        // delayed; otherwise it runs at once.
        if (!mIsFromCamera) {
            mChkPkgAndUpdateMenu.run();
        } else {
            mHandler.post(mChkPkgAndUpdateMenu);
        }
        if (inEditorMode()) {
            hideBars(false);
        }
        if (!isEditorWrapperNull()) {
            mEditorWrapper.resume();
        }
        mIntentChooser.resume();
        LayoutHelper.getNavigationBarHandler().update();
        mActionExecutorManager.onPhotoChange(buildCommonDownloadActionContext(null));
        TvVirtualCastManager.getInstance().setExtras(mModel, mData, getCurrentIndex());
        TvVirtualCastManager.getInstance().tvVirtualCastStart(mActivity);
        GalleryLog.debug(TAG, "PhotoBrowse onResume end.");
    }

    /**
     * Reverses onResume: dialogs, listeners, receiver, editor, chooser, executors, recognition and
     * casting are released or paused.
     */
    @Override
    public void onPause() {
        GalleryLog.debug(TAG, "onPause is called");
        super.onPause();
        if (null != mViewStubPluginManagement) {
            mViewStubPluginManagement.dismissPhotoMoreTipsDialog();
        }
        mVideoController.clearListener();
        MultiWindowStatusHolder.unregisterMultiWindowModeChangeListener(mMultiWindowModeChangeListener);
        mActionBar.removeOnMenuVisibilityListener(mMenuVisibilityListener);
        if (mIsShowDetails) {
            hideDetails();
        }
        if (mIsRegisterReceiver) {
            mActivity.unregisterReceiver(mRemoteBroadcastReceiver);
            mIsRegisterReceiver = false;
        }
        // Leaving a camera entry without a planned return tells the remote controller to stop.
        if (mIsFromCamera && !mKeepRemoteControl) {
            BroadcastUtils.sendBroadcastSafely(mActivity,
                    new Intent(REMOTE_CONTROL_STOP_ACTION), PERMISSION_REMOTE);
        }
        if (!isEditorWrapperNull()) {
            mEditorWrapper.pause();
        }
        mKeepRemoteControl = false;
        mIntentChooser.pause();
        mActionExecutorManager.onPause();
        stopRecognize();
        TvVirtualCastManager.getInstance().finish();
        TvVirtualCastManager.getInstance().setCastModeStatus(0);
    }

    @Override
    public boolean disableScroll() {
        // Paging is blocked only while a delete animation plays.
        return mDeletePhotoAnimator.isPlaying();
    }

    @Override
    public void onPageSelected(int index) {
        GalleryLog.debug(TAG, "PhotoBrowseManager onPageSelected, position is " + index);
        super.onPageSelected(index);
        // Only an active page takes the newly selected item as current; the cast manager hears
        // about every selection.
        if (mIsActive) {
            updateCurrentPhoto(mModel.get(index).orElse(null));
        }
        TvVirtualCastManager.getInstance().onPhotoChanged(index);
    }

    @Override
    protected void hideBars(boolean hideNow) {
        TraceControllerUtils.traceBegin("SinglePhotoBrowseFacade.hideBars");
        GalleryLog.debug(TAG, "SinglePhotoBrowseFacade hideBars.");
        UIUtils.hideStatusBar(mActivity);
        // Already hidden: the status bar is hidden again and the detail bar's state re-applied,
        // keeping only the head bar when details are shown, then the method returns.
        if (!mIsShowBars) {
            ActionBarStateBase currentMode = mActionBar.getCurrentMode();
            if (currentMode instanceof DetailActionMode) {
                ((DetailActionMode) currentMode).setActionBarVisible(false, false, mIsShowDetails);
                mActionBar.setHeadBarVisible(mIsShowDetails);
            }
            TraceControllerUtils.traceEnd();
            return;
        }
        mIsShowBars = false;
        // Recognition depends on visible bars, so it stops as soon as they are hidden.
        stopRecognize();
        if (mIsActive) {
            setViewPagerBackgroundColor(false);
        }
        mActionBar.cancelAlphaAnimation();
        // hideNow fades the bars out over ACTION_BAR_HIDE_ALPHA_DURATION; otherwise they vanish at
        // once.
        if (hideNow) {
            hideBarsWithAnim();
        } else {
            ActionBarStateBase currentMode = mActionBar.getCurrentMode();
            // With details open the head container, panel and menu are hidden item by item instead
            // of hiding the whole bar.
            if (currentMode instanceof DetailActionMode && mIsShowDetails) {
                mActionBar.hideHeadActionContainer();
                ((DetailActionMode) currentMode).setActionBarVisible(false, false, false);
                mActionBar.setActionPanelVisible(false);
                mActionBar.setMenuVisible(false);
            } else {
                mActionBar.setActionBarVisible(false);
            }
        }
        super.hideBars(hideNow);
        TraceControllerUtils.traceEnd();
    }

    private void hideBarsWithAnim() {
        // The mode is captured before the fade, so the callback acts on the mode that was current
        // when the fade began.
        ActionBarStateBase state = mActionBar.getCurrentMode();
        mActionBar.startAlphaAnimation(1.0f, 0.0f, ACTION_BAR_HIDE_ALPHA_DURATION, () -> {
            if (state instanceof DetailActionMode && mIsShowDetails) {
                mActionBar.hideHeadActionContainer();
                ((DetailActionMode) state).setActionBarVisible(false, false, false);
                mActionBar.setActionPanelVisible(false);
                mActionBar.setMenuVisible(false);
            } else {
                mActionBar.setActionBarVisible(false);
            }
            mActionBar.cancelAlphaAnimation();
        });
    }

    /**
     * True only when the screen nail is tiled and its bitmap came from the cache.
     */
    public boolean isTileFromCache() {
        ScreenNail screenNail = mDataModel.getScreenNail();
        return (screenNail instanceof TiledScreenNail)
                && ((TiledScreenNail) screenNail).isBitmapFromCache();
    }

    @Override
    protected void showBars(boolean animated) {
        setViewPagerBackgroundColor(true);
        if (isTileFromCache()) {
            GalleryLog.debug(TAG, "allow bars for cache thumb");
        }
        GalleryLog.debug(TAG, "showBars. mIsShowBars:" + mIsShowBars
            + " mIsInAnimation:" + mIsInAnimation + " mIsShowDetails" + mIsShowDetails);
        // Recognition is scheduled only when bars go from hidden to shown on an active page after
        // the enter animation.
        if (mIsActive && !mIsEnterAnimatorStart && !mIsShowBars) {
            startRecognizeDelay(true);
        }
        // Bars are not shown again during an animation or in the editor; when already shown, only
        // the portrait status bar is re-applied.
        if (mIsShowBars || mIsInAnimation || mIsEditor) {
            if (mIsShowBars) {
                UIUtils.processStatusBarInPort(mActivity);
            }
            return;
        }
        mIsShowBars = true;
        UIUtils.processStatusBarInPort(mActivity);
        if (mActionBar.getCurrentMode() instanceof DetailActionMode) {
            ((DetailActionMode) mActionBar.getCurrentMode()).setActionBarVisible(true, true, true);
        }
        // With details open the head bar and panel are shown; otherwise the whole action bar.
        if (mIsShowDetails) {
            mActionBar.setHeadBarVisible(true);
            mActionBar.setActionPanelVisible(true);
        } else {
            mActionBar.setActionBarVisible(true);
        }
        mActionBar.setMenuVisible(true);
        mActionBar.cancelAlphaAnimation();
        if (animated) {
            mActionBar.startAlphaAnimation(0.0f, 1.0f, ACTION_BAR_SHOW_ALPHA_DURATION, null);
        }
        super.showBars(animated);
    }

    /**
     * A long press goes to the plugin manager with the detail bar's extra button; without detail
     * mode it is not consumed.
     */
    public boolean consumeLongClick() {
        if (null != mDetailActionMode) {
            PhotoExtraButton extraButton = mDetailActionMode.getExtraButton();
            return mPluginManager.onEventsHappens(mCurrentPhoto, extraButton);
        }
        return false;
    }

    /**
     * The extra buttons are shown only while enabled; camera entries outside a secure album pass
     * isNoBars as true.
     */
    protected void updateExtraButton() {
        updateExtraButtonParameters = new
                UpdateExtraButtonParameters(mPluginManager, this, mActionBar, mActivity, mCurrentPhoto);
        boolean isNoBars = (mIsKeepFromCamera || mIsFromCamera) && !mMenuStyleParams.isSecureAlbum();
        mExtraButton0 = PhotoExtraButtonAndCommentHelper
                .updateExtraButton(updateExtraButtonParameters, isExtraButtonEnable(), isNoBars).orElse(null);
    }

    protected boolean isExtraButtonEnable() {
        return mCurrentPhoto != null && !mIsInPluginMode;
    }

    /**
     * Starts the live photo through the first extra button when visible; plugin mode is entered
     * only when the plugin accepts the event and the photo is not auto-beauty.
     */
    public void preparePlayLivePhoto() {
        if ((mExtraButton0 != null) && (mExtraButton0.getVisibility() == View.VISIBLE)) {
            if (!mPluginManager.onEventsHappens(mCurrentPhoto, mExtraButton0)) {
                return;
            }
            if (null != mCurrentPhoto) {
                mIsInPluginMode = !mCurrentPhoto.isAutoBeautyImage();
            }
        }
    }

    /**
     * Ignored for a null view, disabled extra buttons or an intercepted click. Button 4 goes to
     * the gallery for camera entries outside a secure album and otherwise downloads the original;
     * other buttons go to the plugin manager.
     */
    @Override
    public void onClick(View view) {
        if ((view == null) || !isExtraButtonEnable() || onInterceptActionItemClick(Action.NONE)) {
            return;
        }
        if (view.getId() == R.id.plugin_button4) {
            if ((mIsKeepFromCamera || mIsFromCamera) && !mMenuStyleParams.isSecureAlbum()) {
                PhotoActionUtils.goToGallery(mActivity);
            } else {
                photoShareDownLoadOrigin();
            }
            return;
        }

        if (!mPluginManager.onEventsHappens(mCurrentPhoto, view)) {
            return;
        }
        if (null != mCurrentPhoto) {
            // Auto-beauty and FOV photos stay out of plugin mode after the plugin handles the
            // click.
            mIsInPluginMode = !mCurrentPhoto.isAutoBeautyImage() && !mCurrentPhoto.isFovMode();
        }
    }

    /**
     * Finishes editing. Notepad and call callers get the uri and the activity finishes. A direct
     * simple-editor launch returns the uri for a pick, result 102 or 101 for screenshots or an
     * inactive page, and finishes the single-photo activity; otherwise browsing resumes with menu,
     * textures and bars refreshed.
     */
    @Override
    public void onLeaveEditorMode(Uri uri) {
        mIsEditor = false;
        if ((mIsNotepad || mIsMeetime) && null != mActivity) {
            Intent intent = new Intent();
            intent.setData(uri);
            IntentExEx.addHwFlags(intent, 16);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
            memoryRecyle();
            ReportToBigDataUtils.report(675);
            return;
        }
        mAdapter.get(mCurrentIndex).setDescriptionStatus(true);
        if (mIsCalledToSimpleEditor && null != mActivity) {
            if (mIsPickWithEdit) {
                GalleryLog.debug(TAG, "is called from RCS!");
                Intent intent = new Intent();
                intent.setData(uri);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
                return;
            }
            GalleryLog.debug(TAG, "mIsActive is: " + mIsActive);

            if (!mIsActive || mEditorWrapper.isScreenShots()) {
                // Result 102 is used when the editor returned a uri and 101 when it returned null.
                int resultCode = (uri != null) ? 102 : 101;
                mActivity.setResult(resultCode, null);
                mActivity.finish();
                return;
            }

            if (mIsInSinglePhotoActivity) {
                GalleryLog.debug(TAG, "user leave without edit, finish the activity.");
                mActivity.finish();
            }
            return;
        }

        updateBottomMenu(mActionBar.getCurrentMode());
        mMultiScreen.refresh();
        memoryRecyle();
        if (mIsActive) {
            mRegionDecoderManager.prepareTextures();
            showBars(false);
        }
    }

    private void memoryRecyle() {
        if (isEditorWrapperNull()) {
            return;
        }
        mEditorWrapper.memoryRecycle();
    }

    @Override
    public void jumpPituIfNeeded(boolean isFromAutoBeauty) {
        PhotoActionUtils.jumpPituIfNeeded(mActivity, mCurrentPhoto, isFromAutoBeauty);
    }

    /**
     * Local images, and gallery images with a local media id above 0, count as local.
     */
    @Override
    public boolean isFromLocalImage() {
        return mCurrentPhoto instanceof LocalImage
                || (mCurrentPhoto instanceof GalleryImage
                && ((GalleryMediaItem) mCurrentPhoto).getLocalMediaId() > 0);
    }

    @Override
    public boolean isCalledToSimpleEditor() {
        return mIsCalledToSimpleEditor;
    }

    @Override
    public int getActionBarHeight() {
        return mActionBar.getActionBarHeight();
    }

    @Override
    public TransitionStore getTransitionStore() {
        return mTransitionStore;
    }

    public boolean isInPluginMode() {
        return mIsInPluginMode;
    }

    /**
     * The uri is resolved as an image/jpeg path; when no path is found, nothing is shared.
     */
    @Override
    public void share(Uri uri, IntentChooser.IntentChooserDialogClickListener listener) {
        Path path = mActivity.getDataManager().findPathByUri(uri, "image/jpeg");
        if (path == null) {
            return;
        }
        ArrayList<Path> pathList = new ArrayList<>(1);
        pathList.add(path);
        mIntentChooser.setIntentChooserDialogClickListener(listener);
        ActionManager.Params params = mActionManager.params();
        params.with("intent-chooser", mIntentChooser);
        params.with("media-set-obj", mMediaSet);
        params.with("path-list", pathList);
        params.actor().doAction(Action.SHARE, params);
    }

    protected void startSlideShow() {
        if (mModel == null || !mIsActive) {
            return;
        }
        // Request code 103 matches the case onResult marks as handled without further work.
        SlideshowUtil.startSlideShow(mActivity, mMediaSet, mCurrentPhoto, mCurrentIndex, 103);
    }

    /**
     * Slides to the neighbour before a delete. With 5 items and item 4 current, 5 is out of range
     * so 3 is used; browsing backward from item 2 always gives 1. A single item finishes the
     * listener at once; a missing view aborts. mIsPreparingDelete is true throughout.
     */
    final void slideToNextPicture(MenuExecutor.ExtraActionListener listener) {
        mIsPreparingDelete = true;
        int currentItem = mViewPager.getCurrentItem();
        int count = mAdapter.getCount();
        if (count > 1) {
            SinglePhotoBrowseFacade currentPhoto = mAdapter.get(currentItem);
            View currentView = currentPhoto.getSinglePhotoBrowseView();
            if (null == currentView) {
                mIsPreparingDelete = false;
                return;
            }
            mDeletedItem = currentPhoto.getCurrentItem();
            int previousX = currentView.getLeft();
            mDeletePhotoAnimator.setDisappearCache(currentView);
            int newPosition = currentItem + 1;
            if (newPosition > count - 1) {
                newPosition = currentItem - 1;
            }
            /* when browsing backward, slide to the previous picture */
            if (mIsBrowseBackDirection && currentItem >= 1) {
                newPosition = currentItem - 1;
            }
            mSlidePositionAfterDel = newPosition;
            SinglePhotoBrowseFacade nextPhoto = mAdapter.get(newPosition);
            View nextView = nextPhoto.getSinglePhotoBrowseView();
            if (null == nextView) {
                mIsPreparingDelete = false;
                return;
            }
            updateMenu();
            mDataModel.setCurrentPhoto(mModel.get(newPosition).orElse(null), newPosition);
            // The difference of the two lefts lets the animator place the incoming view where the
            // deleted one was.
            int offset = previousX - nextView.getLeft();
            mDeletePhotoAnimator.setAppearCache(nextView, offset);
            mDeletePhotoAnimator.start(listener);
            updateNewItemAndThumb();
            mViewPager.setCurrentItem(newPosition, false);
        } else {
            // Only one picture left: finish the extra action directly.
            if (listener != null) {
                listener.onExecuteExtraActionEnd();
            }
        }
        mIsPreparingDelete = false;
    }

    @Override
    public void onSizeChanged(int size) {
        super.onSizeChanged(size);
        // An empty set posts message 51, which leaves the page.
        if (size == 0) {
            mHandler.sendEmptyMessage(51);
        }
    }

    /**
     * Makes path the only starting item at index 0, but only when it resolves to a media item and
     * a model exists; mIsCurrentIndexExist is cleared so onPhotoChanged treats index 0 as new.
     */
    final void setInitPath(Path path) {
        MediaObject object = mActivity.getDataManager().getMediaObject(path).orElse(null);
        if (mModel != null && object instanceof MediaItem) {
            mCurrentPhoto = (MediaItem) object;
            final int initialIndex = 0;
            mCurrentIndex = initialIndex;
            mModel.setInitPath(mCurrentIndex, path);
            mIsCurrentIndexExist = false;
            mItemPath = path;
            updateCurrentVideo();
        }
    }

    @Override
    public boolean waitForDataLoad(Uri uri, Uri galleryUri, boolean isFromSecure) {
        // Public entry that never asks the target-path lookup to notify.
        return waitForDataLoad(uri, galleryUri, false, isFromSecure);
    }

    /**
     * Blocks the caller until the target item is found or a timeout passes: 3000 ms when the path
     * is in the album, else 500 ms. It must not run on mHandler's thread, since executeAndWait and
     * the wake-up both need that thread. It returns true only for a pick with edit.
     */
    final boolean waitForDataLoad(Uri uri, Uri galleryUri, boolean notify,
                                  boolean isFromSecure) {
        if (mIsPickWithEdit) {
            unfreezeDataLoader();
            return true;
        }
        long startTime = System.currentTimeMillis();
        boolean isFindTargetPathInAlbum = false;
        // A missing uri, or a screenshot edit, skips the lookup; the loader is still unfrozen
        // before returning false.
        if (uri == null || galleryUri == null || mIsScreenShotEdit) {
            GalleryLog.debug(TAG,
                    new StringBuilder().append("mediaProviderUri null is ").append(uri == null)
                    .append(",galleryUri null is ").append(galleryUri == null).toString());
            unfreezeDataLoader();
            return false;
        }

        try {
            Path targetPath = PhotoActionUtils.getTargetPath(mCurrentPhoto, mMediaSet, uri, galleryUri, notify);
            GalleryLog.debug(TAG, "get target path success: " + targetPath);
            if (targetPath == null) {
                return false;
            }
            isFindTargetPathInAlbum = PhotoActionUtils.findTargetPathInAlbum(targetPath, mMediaSet, mSetPathString, isFromSecure);
            GalleryLog.debug(TAG, "target path in album is: " + isFindTargetPathInAlbum);
            final boolean isFind = isFindTargetPathInAlbum;
            // Loading the item or opening a viewer runs on the handler thread, and this thread
            // waits for it to finish.
            executeAndWait(() -> {
                if (isFind) {
                    GalleryLog.debug(TAG, "load target file in path: " + targetPath);
                    setInitPath(targetPath);
                } else {
                    GalleryLog.debug(TAG, "start view picture with uri: " + uri);
                    PhotoActionUtils.startViewPicture(mActivity, uri);
                }
                return null;
            });
        } finally {
            unfreezeDataLoader();
        }
        synchronized (EDIT_OBJ) {
            long editTimeout = 500L;
            GalleryLog.debug(TAG, "synchronized EDIT_OBJ " + isFindTargetPathInAlbum);
            if (isFindTargetPathInAlbum) {
                editTimeout = 3000L;
            }
            Utils.waitWithoutInterrupt(EDIT_OBJ, editTimeout);
        }
        GalleryLog.debug(TAG, "waitForDataLoad cost " + (System.currentTimeMillis() - startTime));

        return false;
    }

    @Override
    public void prepareForDataBaseInsert() {
        // Freezing holds back reloads during an insert; waitForDataLoad unfreezes the loader
        // afterwards.
        freezeDataLoader();
    }

    final void freezeDataLoader() {
        if (mModel instanceof AlbumDataLoader) {
            ((AlbumDataLoader)mModel).freeze();
        }
    }

    final void unfreezeDataLoader() {
        GalleryLog.debug(TAG, "unfreezeDataLoader");
        if (mModel instanceof AlbumDataLoader) {
            ((AlbumDataLoader)mModel).unfreeze();
        }
    }

    /**
     * Runs callable on the handler thread and waits for it; interruption and callable exceptions
     * are logged and not thrown again.
     */
    final <T> void executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN_OBJECT, task));
        try {
            task.get();
        } catch (InterruptedException | ExecutionException e) {
            GalleryLog.error(TAG, "catch exception when call executeAndWait()"
                    + e.getMessage());
        }
    }

    @Override
    protected void notifyWaitThread() {
        GalleryLog.debug(TAG, "onContentChanged find certain Path object, notify wait thread");
        // The 500 ms delay lets the loader settle before the waiting thread resumes.
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_WAIT_THREAD, 500);
    }

    @Override
    public BasicVideoController getVideoController() {
        // Without a controller a new one is made on each call and is not stored.
        return mVideoController == null ? new VideoController(mActivity, this) : mVideoController;
    }

    /**
     * Only the positive button starts a download, with listener attached to the context, and
     * reports the cloud video download.
     */
    public DialogInterface.OnClickListener getDialogButtonListener(final OnDownloadOriginListener listener) {

        return (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mActionExecutorManager.doAction(ActionType.DOWNLOAD,
                        buildCommonDownloadActionContext(listener));
                ReportToBigDataAboutVideo.reportDownloadCloudVideo(mCurrentPhoto);
            }
        };
    }

    @Override
    public int getImmersiveType() {
        // With bars hidden the immersive type is 1; otherwise the base class decides.
        return isShowBars() ? super.getImmersiveType() : 1;
    }

    @Override
    public VideoPlayParam getVideoParam(){
        GalleryLog.debug(TAG, "video param is: " + mActionTimeAndPosition[0] + ", "
                + mActionTimeAndPosition[1]);
        // The video is marked secure for secure camera albums or when playback continues under the
        // keyguard, and it carries the stored time and location text.
        return super.getVideoParam().setSecureAlbumStatus(inSecureAlbum()
                        || SubDisplayPhotoBrowserUtils.isContinueWhenKeyGuardLock(mActivity))
                        .setTakeTime(mActionTimeAndPosition[0])
                        .setTakeAddress(mActionTimeAndPosition[1])
                        .setGalleryScene(mIsFromSinglePhotoActivity ? 1 : -1);
    }

    public void onCinemaGraphSelected(String status) {
        SinglePhotoBrowseFacade activePhoto = getCurrentFacade();
        activePhoto.onCinemaGraphSelected(status);
    }

    @Override
    public boolean isSupportImmersiveVideoPlay(MediaItem item) {
        return PlayVideoUtils.isItemSupportImmersivePlay(mActivity, item);
    }

    @Override
    public void setMenuOperationStrategy(MenuOperationStrategy strategy) {
        mPhotoMenuHelper.setStrategy(strategy);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor gets the result first and consumes it when it reports a theme resume.
        if (!isEditorWrapperNull() && mEditorWrapper.resumeFromTheme(requestCode, data)) {
            return true;
        }
        return super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isFromSinglePhotoActivity(){
        return mIsFromSinglePhotoActivity;
    }

    @Override
    public void onRotateUpdate(int degree) {
        super.onRotateUpdate(degree);
        TvVirtualCastManager.getInstance().onRotateUpdate(degree);
    }

    @Override
    public void playLivePhoto() {
        super.playLivePhoto();
        TvVirtualCastManager.getInstance().onPlayLivePhoto();
    }

    @Override
    public void stopLivePhoto() {
        super.stopLivePhoto();
        TvVirtualCastManager.getInstance().onStopLivePhoto();
    }

    /**
     * Sets the item as cover of the album named by "media-path" in the intent data, swaps the menu
     * item to "cancel cover" and reports it; stops when the item's path or the data is missing.
     */
    private void onPickCover(MediaItem mediaItem) {
        Path coverPath = mediaItem.getPath();
        if (coverPath == null || mData == null) {
            GalleryLog.debug(TAG, "onPickCover coverPath or mData is null");
            return;
        }

        String mediaPath = mData.getString("media-path");
        Path albumPath = Path.fromString(mediaPath);
        String colValue = AlbumCoverUtils.getAlbumCoverPath(mMediaSet, albumPath.toString());
        AlbumCoverUtils.updateAlbumCover(mActivity, mActivity.getDataManager(), colValue, mediaItem);

        ActionBarStateBase currentMode = mActionBar.getCurrentMode();
        if (currentMode != null) {
            currentMode.changeAction(Action.SET_AS_ALBUM_COVER_ID, Action.CANCAEL_ALBUM_COVER_ID);
        }
        ReportToBigDataUtils.report(1030);
    }

    /**
     * Clears the cached cover for the album, resets and notifies its media set when found, swaps
     * the menu item back and shows a toast.
     */
    private void doRestoreAlbumCoverJob() {
        if (mData == null) {
            GalleryLog.debug(TAG, "doRestoreAlbumCoverJob mData is null");
            return;
        }
        String mediaPath = mData.getString("media-path");
        Path albumPath = Path.fromString(mediaPath);
        String colValue = AlbumCoverUtils.getAlbumCoverPath(mMediaSet, albumPath.toString());
        GalleryLog.debug(TAG, "restore album cover colValue: " + colValue);
        CoverCacheUtils.removeCache("relative_bucket_id", colValue);
        MediaSet mediaSet = mActivity.getDataManager().getMediaSet(colValue).orElse(null);
        if (mediaSet != null) {
            mediaSet.reset();
            mediaSet.notifyContentChanged();
        }

        ActionBarStateBase currentMode = mActionBar.getCurrentMode();
        if (currentMode != null) {
            currentMode.changeAction(Action.CANCAEL_ALBUM_COVER_ID, Action.SET_AS_ALBUM_COVER_ID);
        }
        ContextedUtils.showToastQuickly(mActivity,
                mActivity.getString(R.string.default_cover_page_restored),
                Toast.LENGTH_SHORT);
        ReportToBigDataUtils.report(1031);
    }

    protected boolean isNeedDelay() {
        // Subclasses returning true move plugin setup from initViewAndData to the end of the enter
        // animation.
        return false;
    }

    /**
     * Shows a short toast with the complaint result when the cloud SDK calls back.
     */
    class AccusationListener implements PhotoShareUtils.CloudSdkListener {
        @Override
        public void reportCallbackResult(boolean success) {
            int string = success ? R.string.complaint_success : R.string.complaint_fail;
            ContextedUtils.showToastQuickly(mActivity, string, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected boolean onFingerprintKeyActivated() {
        // Fingerprint key activation is always reported as handled by this page.
        return true;
    }
}
