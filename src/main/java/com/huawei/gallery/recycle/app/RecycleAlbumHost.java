/*
 * Drives the recycle-bin album screen, which shows either the gallery's own bin or the system bin,
 * chosen by the "key-recycle-type" launch argument, and lets the user recover, permanently delete
 * or clear items. Actions registered with the action manager start the work. For 100 or more
 * selected items with cloud photos on, cloud-backed items are first counted on a private
 * HandlerThread, and the result comes back to the UI handler as a message that opens a
 * confirmation dialog or an account password check. Confirmed work arrives as message 1500 or 1503
 * on the UI handler, which runs the menu executor once the page is active, deferring through a
 * delete animation when one starts. The shared flag mIsMenuExecutorRunning blocks new actions
 * until the progress listener reports completion. Clearing the bin switches the selection manager
 * to inverse selection, which quitInverse undoes.
 */
package com.huawei.gallery.recycle.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.LocalRecycleAlbum;
import com.android.gallery3d.settings.HicloudAccountManager;
import com.android.gallery3d.ui.ActionDeleteAndConfirm;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.menu.Scene;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.SlotAlbumHost;
import com.huawei.gallery.media.RecycleClearService;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.photoshare.cloudsdk.CloudStateUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.gallery.recycle.presenter.SystemRecycleBinPresenter;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.recycle.view.ClearBinView;
import com.huawei.gallery.recycle.view.SystemRecycleBinView;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.ItemSlotGapDecoration;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.ui.RecycleGridAlbumDataAdapter;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Optional;

public class RecycleAlbumHost extends SlotAlbumHost {
    static final String TAG = LogTags.getAppTag(RecycleAlbumHost.class.getSimpleName());
    /**
     * Returned by querySystemRecycleCount when no query was made; the background handler only
     * forwards counts above this value.
     */
    private static final int INVALID_COUNT = -1;
    /**
     * Cloud counting stops once the count passes this value, and the waiting dialog only appears
     * for selections at least this large.
     */
    private static final int VERIFY_COUNT_THRESHOLD = 1000;
    /**
     * Cloud-backed item count at which a logged-in user must pass password verification before
     * deleting; the same number is inserted into the verification message.
     */
    private static final int PWD_VERIFY_THRESHOLD = 500;
    private static final int DELAY_ONE_HUNDRED_MS = 100;
    /**
     * Password request codes are this base plus the delegate, so 601 means delete the selection
     * and 602 means clear the bin; onPwdVerifyResult subtracts the base to get the delegate back.
     */
    private static final int REQUEST_PWD_VERIFY_CODE_BASE = 600;
    private static final int REQUEST_PWD_VERIFY_CODE_DELETE = REQUEST_PWD_VERIFY_CODE_BASE + 1;
    private static final int REQUEST_PWD_VERIFY_CODE_CLEAR = REQUEST_PWD_VERIFY_CODE_BASE + 2;
    private static final int PWD_VERIFY_SUC = Activity.RESULT_OK;
    /**
     * Message codes for the background handler only; the UI handler uses its own codes 1500 to
     * 1503 and 1114.
     */
    private static final int MSG_QUERY_CLOUD_ITEM_COUNT = 1000;
    private static final int MSG_CHECK_SYSTEM_RECYCLE = 1001;
    /**
     * Selections smaller than this skip the cloud count and go straight to the plain confirmation
     * dialog.
     */
    private static final int QUERY_ITEM_THRESHOLD = 100;
    /**
     * Extra read from the password-verification result; an empty value is treated as a failed
     * verification.
     */
    private static final String TEMP_ST = "tempST";

    private static final String RECYCLE_ALBUM_OPERATE = "RecycleAlbumOperate";
    private static final String RECYCLE_ALBUM_TYPE = "RecycleAlbumType";
    private static final int RECYCLE_ALBUM_TYPE_GALLERY = 1;
    private static final int RECYCLE_ALBUM_TYPE_SYSTEM = 2;
    private static final Action[] SELECTION_MENU =
            new Action[] { Action.RECYCLE_RECOVERY, Action.RECYCLE_DELETE, Action.ALL };
    private static final Action[] GALLERY_REC_MENU = new Action[0];
    /**
     * Used when the system bin holds items; the non-TV branch of enterUnSelectionActionMode passes
     * length minus one as the count, here 1.
     */
    private static final Action[] GALLERY_REC_MENU_WITH_SYS =
            new Action[] { Action.NONE, Action.RECYCLE_SYSTEM };
    private static final Action[] SYSTEM_REC_MENU = new Action[0];
    private static final int TV_MENU_LENGTH = 2;
    private static final int MENU_LENGTH = 5;
    private static final String LOG_MENUEXE_IS_RUNNING = "MenuExecutor is Running";

    /**
     * Passed to every menu executor run started here; it freezes the loader while items are
     * removed and, on completion, reopens the screen for new actions.
     */
    protected MenuExecutor.SlotDeleteProgressListener mSlotDeleteProgressListener =
            new MenuExecutor.SimpleSlotDeleteProgressListener() {

                @Override
                public void setOnCompleteToastContent(String initialContent) {
                }

                @Override
                public void onDeleteStart() {
                    mDataLoader.freeze();
                }

                @Override
                public void onProgressComplete(int result) {
                    // Order matters: the dialog closes, the running flag clears so actions are
                    // accepted again, the loader unfreezes, and quitInverse(2) drops a clear-bin
                    // inverse selection if one is still set.
                    dismissDeleteProgressDialog();
                    mIsMenuExecutorRunning = false;
                    GalleryLog.debug(TAG,
                            "onProgressComplete mIsMenuExecutorRunning : " + mIsMenuExecutorRunning);
                    mDataLoader.unfreeze();
                    quitInverse(2);
                }

                @Override
                public void onProgressDoneDeleteAlbum(boolean noItem) {
                    GalleryLog.debug(TAG,
                            "onProgressDoneDeleteAlbum mIsMenuExecutorRunning : "
                                    + mIsMenuExecutorRunning);
                }
            };
    private ClearBinView mClearBinView;
    private TextView mTips;
    private HandlerThread mHandlerThread;
    private Handler mCloudDeleteHandler;
    /**
     * Created on first need in showWaitingDialog and reused for later deletes.
     */
    private volatile Dialog mWaitingDialog;
    /**
     * Holds the return value of startAction and is cleared in onProgressComplete; while true,
     * delete, recovery and dialog clicks are ignored.
     */
    boolean mIsMenuExecutorRunning = false;
    /**
     * Receives the dialog parameters from showNormalDeleteDialog and showDeleteDialog; the
     * clear-bin presenter also gives it a cancel listener that undoes inverse selection.
     */
    ActionDeleteAndConfirm.ActionDelegate mActionDelegate = new ActionDeleteAndConfirm.ActionDelegate();
    /**
     * Written on the background thread just before the cloud count is posted, then read on the UI
     * thread by showDeleteDialog to decide whether verification is needed.
     */
    boolean mIsLogin = false;
    /**
     * Chooses the unselected toolbar menu, the album type in reports, and whether the system bin
     * is counted.
     */
    boolean mIsGalleryRecycle = true;
    /**
     * Set from message 1502 when the system bin count is positive; decides whether the unselected
     * toolbar includes the system-bin entry.
     */
    private boolean mIsShowSystemRecycle = false;

    /**
     * Registered in onResume and removed in onPause; each server time is passed to the adapter
     * only when it is a RecycleGridAlbumDataAdapter.
     */
    CloudCallbackDispatcher.ServerTimeCallbacks mServerTimeCallback = serverTime -> {
        if (mDataAdapter instanceof RecycleGridAlbumDataAdapter) {
            RecycleGridAlbumDataAdapter adapter = (RecycleGridAlbumDataAdapter) mDataAdapter;
            adapter.updateDaysTextureIfNeed(serverTime);
        }
    };

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        // The recycle adapter is built only when the loader is a CommonAlbumDataLoader, because
        // its constructor takes that type; otherwise the base class's adapter is kept.
        if (mDataLoader instanceof CommonAlbumDataLoader) {
            mDataAdapter = new RecycleGridAlbumDataAdapter(mActivity, mSelectionManager,
                (CommonAlbumDataLoader) mDataLoader);
            mDataAdapter.setOnItemClickListener(this);
            mDataAdapter.setGridAlbumItemClickListener(this);
        }

        mScene = Scene.DELETED;
        // A missing type defaults to "gallery"; any other string selects the system bin.
        if (mData != null) {
            String type = mData.getString("key-recycle-type", "gallery");
            mIsGalleryRecycle = "gallery".equals(type);
        }
        JsonObject json = new JsonObject();
        json.addProperty(RECYCLE_ALBUM_OPERATE, "Enter");
        json.addProperty(RECYCLE_ALBUM_TYPE,
                mIsGalleryRecycle ? RECYCLE_ALBUM_TYPE_GALLERY : RECYCLE_ALBUM_TYPE_SYSTEM);
        ReportToBigDataUtils.report(ReportToBigDataUtils.RECYCLE_ALBUM_OPERATE_ID,
                json.toString());
        // The background handler must exist before delete, clear or toolbar setup post messages to
        // it.
        initHandlerThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDataAdapter != null) {
            mDataAdapter.destroy();
        }
        if (mHandlerThread != null) {
            // quitSafely still runs messages already due but drops later delayed ones; nulling the
            // handler makes createUnSelectedActionMode skip the system-bin query from then on.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mCloudDeleteHandler = null;
        }
    }

    /**
     * Inflates the tips header from its ViewStub and fills it with the number of days deleted
     * items are kept.
     */
    private void initializeViews(View root) {
        ViewStub headder = root.findViewById(R.id.recentlydeletedtips_container);
        LinearLayout container = GalleryViewLoader.loadRecentFeletedTips(headder).get();
        mTips = container.findViewById(R.id.recentlydeletedtips_view);
        mTips.setVisibility(View.VISIBLE);
        FontScaleUtils.limitFontSizeToMid(getContext(), mTips);

        mTips.setText(
                getString(R.string.text_recentlydeletedtips, RecycleUtils.WAIT_DELETE_DAYS));
    }

    @Override
    public int getFragmentId() {
        return ProductShape.isHomeVision()
                ? R.layout.tv_layout_slot_album_fragment : R.layout.layout_recycle_album_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On TV the clear service is started again on every resume.
        if (ProductShape.isHomeVision()) {
            RecycleClearService.startRecycleClearService(mActivity, true, true);
        }
        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(5, false);
        // Server time is fetched off the UI thread; the callback is registered only when
        // getServerTime returns 0, and any other value is logged as a failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CloudAlbumSdkHelper.getServerTime() != 0) {
                    GalleryLog.error(TAG, "get server time fail");
                    return;
                }
                CloudCallbackDispatcher dispatcher = CloudCallbackDispatcher.getInstance();
                dispatcher.registerServerTimeCallback(mServerTimeCallback);
            }
        }).start();
    }

    @Override
    public void onPause() {
        // Unregistered before super so no server-time update reaches the adapter while the page is
        // paused.
        CloudCallbackDispatcher dispatcher = CloudCallbackDispatcher.getInstance();
        dispatcher.unRegisterServerTimeCallback(mServerTimeCallback);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The tips and the action views need the inflated root; registerActions also builds the
        // ClearBinView on it.
        initializeViews(root);
        registerActions(root);
        return root;
    }

    private void registerActions(View root) {
        final GalleryApp app = getGalleryContext().getGalleryApplication();
        mActionManager.support(Action.RECYCLE_DELETE, new SimpleActionPresenter(app, mActionManager) {
            @Override
            public boolean doAction(ActionManager.Params params) {
                delete();
                return true;
            }
        });

        mActionManager.support(Action.RECYCLE_RECOVERY, new SimpleActionPresenter(app, mActionManager) {
            @Override
            public boolean doAction(ActionManager.Params params) {
                recovery();
                JsonObject json = new JsonObject();
                json.addProperty(RECYCLE_ALBUM_OPERATE, "Recovery");
                json.addProperty(RECYCLE_ALBUM_TYPE, mIsGalleryRecycle
                        ? RECYCLE_ALBUM_TYPE_GALLERY : RECYCLE_ALBUM_TYPE_SYSTEM);
                ReportToBigDataUtils.report(ReportToBigDataUtils.RECYCLE_ALBUM_OPERATE_ID,
                        json.toString());
                return true;
            }
        });

        // One presenter serves every clear-bin entry point. It selects everything by turning on
        // inverse selection, then follows the same count-then-confirm path as delete, using
        // delegate 2.
        SimpleActionPresenter clearBinPresenter =
                new SimpleActionPresenter(app, mActionManager) {
                    @Override
                    public boolean doAction(ActionManager.Params params) {
                        // Inverse selection is set before reading the count, so the count covers
                        // what the clear will act on.
                        mSelectionManager.setInverse(true);
                        int selectedCountTmp = mSelectionManager.getSelectedCount();
                        // Cancelling the dialog drops the inverse selection so the screen returns
                        // to its normal state.
                        mActionDelegate.setCancelListener(dialog -> {
                            quitInverse(2);
                        });
                        if (isNeedQueryCloudCount(selectedCountTmp)
                                && PhotoShareUtils.isHiCloudLoginAndCloudPhotoSwitchOpen()) {
                            showWaitingDialog(selectedCountTmp);
                            sendMessageToDeleteHandler(2);
                        } else {
                            ReportToBigDataUtils.reportBatchDeleteThoroughCount(
                                    selectedCountTmp, selectedCountTmp);
                            showNormalDeleteDialog(2);
                        }
                        return true;
                    }
                };
        // Only the gallery clean-bin action is bound to this view; it is told whether this is the
        // gallery bin.
        mClearBinView = new ClearBinView(getActivity(), mActionManager, root,
                mIsGalleryRecycle, mGridPhotoView);
        mActionManager
                .support(Action.TV_CLEAN, clearBinPresenter)
                .support(Action.RECYCLE_CLEAN_BIN, clearBinPresenter)
                .support(Action.RECYCLE_CLEAN_BIN_GALLERY, clearBinPresenter, mClearBinView)
                .support(Action.RECYCLE_CLEAN_BIN_LOCAL, clearBinPresenter)
                .support(Action.RECYCLE_SYSTEM,
                        new SystemRecycleBinPresenter(app, mActionManager),
                        new SystemRecycleBinView(getActivity()));
    }

    @Override
    protected ItemSlotGapDecoration createItemDecoration() {
        // The footer-height supplier returns 0 until the ClearBinView exists, so the decoration
        // can be built before registerActions runs.
        return new ItemSlotGapDecoration(mActivity, mDataAdapter, getSlotSpec(),
            () -> mClearBinView == null ? 0 : mClearBinView.getFooterHeight());
    }

    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
    }

    @Override
    protected boolean isAlbumSupportSort() {
        return false;
    }

    @Override
    protected boolean isAlbumSupportViewModeSwitch() {
        return false;
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        return true;
    }

    @Override
    protected void relayoutIfNeed() {
        super.relayoutIfNeed();
        UIUtils.processStatusBarInPort(mActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
        UIUtils.updateEmptyLayout(mEmptyAlbumLayout, getContext());
        Optional.ofNullable(mClearBinView).ifPresent(ClearBinView::invalidate);
    }

    @Override
    public void onOperationComputed(long operation) {
        // Outside selection mode the menu is the empty gallery menu.
        mMenus = mSelectionManager.inSelectionMode()
                ? SELECTION_MENU : GALLERY_REC_MENU;
    }

    @Override
    protected boolean hideActionbarForAnimation() {
        return false;
    }

    @Override
    protected void updateMenu(SelectionMode selectionMode) {
        if (selectionMode == null) {
            return;
        }
        // SELECTION_MENU has 3 entries, so min(5, 3) passes all three.
        int menuLen = SELECTION_MENU.length;
        selectionMode.setMenu(Math.min(MENU_LENGTH, menuLen), SELECTION_MENU);
    }

    @Override
    protected void setDynamicSplitToolbar(ActionBarStateBase base) {
        mActionBar.setDynamicSplitToolbar(true);
    }

    @Override
    public void onCreateModeCompleted(ActionBarStateBase base) {
        if (base == null) {
            return;
        }
        if (base instanceof MergeCardActionMode) {
            ((MergeCardActionMode) base).setListener(this);
        }
        super.onCreateModeCompleted(base);
    }

    @Override
    protected void createUnSelectedActionMode() {
        enterUnSelectionActionMode();
        // The system bin is counted on the background thread 100 ms after the mode is shown; its
        // reply, message 1502, may rebuild the mode with the system-bin entry.
        if (mCloudDeleteHandler != null && ApiHelper.isSupportSystemFavoriteAndRecycle()) {
            mCloudDeleteHandler.sendMessageDelayed(
                    mCloudDeleteHandler.obtainMessage(MSG_CHECK_SYSTEM_RECYCLE), DELAY_ONE_HUNDRED_MS);
        }
    }

    private void enterUnSelectionActionMode() {
        GalleryActionBar actionBar = null;
        // getGalleryActionBar may throw IllegalStateException; it is logged and no mode is
        // entered.
        try {
            actionBar = getGalleryActionBar();
        } catch (IllegalStateException e) {
            GalleryLog.error(TAG, "createUnSelectedActionMode GalleryActionBar is null");
        }
        if (actionBar == null) {
            return;
        }

        MergeCardActionMode actionMode =
                actionBar.enterMergeCardActionMode(false).orElse(null);
        if (actionMode == null) {
            return;
        }
        actionBar.setDynamicSplitToolbar(false);
        Action[] select_menu = getUnSelectedAction();

        actionMode.setTitle(mMediaSet.getName());
        // On TV the toolbar holds fixed select and clean entries, and the action panel is hidden.
        if (ProductShape.isHomeVision()) {
            actionMode.setMenu(TV_MENU_LENGTH, Action.TV_SELECT, Action.TV_CLEAN);
            actionMode.show();
            mActionBar.setActionPanelVisible(false);
        } else {
            int menuLen = select_menu.length;
            // Example: with GALLERY_REC_MENU_WITH_SYS (2 entries), min(5, 2 - 1) gives 1.
            actionMode.setMenu(Math.min(MENU_LENGTH, menuLen - 1), select_menu);
            actionMode.show();
        }
    }

    private Action[] getUnSelectedAction() {
        // System-bin screens never show the system-bin shortcut; gallery screens show it only
        // after a positive system count.
        if (!mIsGalleryRecycle) {
            return SYSTEM_REC_MENU;
        } else {
            return mIsShowSystemRecycle
                    ? GALLERY_REC_MENU_WITH_SYS : GALLERY_REC_MENU;
        }
    }

    /**
     * Click handler for the delete and clear confirmations; it keeps the delegate (1 delete, 2
     * clear) and whether the positive button leads to password verification first.
     */
    private class DeleteDialogListener implements DialogInterface.OnClickListener {
        private int mDelegate;
        private boolean mNeedVerify;

        DeleteDialogListener(int delegate, boolean need) {
            mDelegate = delegate;
            mNeedVerify = need;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clicks while an executor run is active are ignored, and any inverse selection stays
            // as it is.
            if (mIsMenuExecutorRunning) {
                GalleryLog.debug(TAG, LOG_MENUEXE_IS_RUNNING);
                return;
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (mNeedVerify) {
                    startPasswordVerifyDialog(mDelegate);
                } else {
                    // Message 1500 carries the delegate in arg1; onHandleMessage runs it once the
                    // page is active.
                    mHandler.sendMessage(
                            mHandler.obtainMessage(1500, mDelegate, 0));
                }
            } else {
                // Any button other than positive calls quitInverse, which only has an effect for
                // the clear delegate.
                quitInverse(mDelegate);
            }
        }
    }

    private void startPasswordVerifyDialog(int delegate) {
        GalleryContext context = getGalleryContext();
        if (context == null) {
            GalleryLog.error(TAG, "galleryContext is null");
            return;
        }
        // The request code carries the delegate, for example 600 + 2 for clear, so
        // onActivityResult can route the result back to the same action.
        HicloudAccountManager.getInstance().startPasswordVerifyDialog(getActivity(),
                REQUEST_PWD_VERIFY_CODE_BASE + delegate);
    }

    /**
     * Example: 150 selected with cloud photos on means the cloud count runs in the background
     * without a waiting dialog, because 150 < 1000; 80 selected opens the plain dialog at once.
     */
    final void delete() {
        if (mIsMenuExecutorRunning) {
            GalleryLog.debug(TAG, LOG_MENUEXE_IS_RUNNING);
            return;
        }
        int selectedCount = mSelectionManager.getSelectedCount();
        if (isNeedQueryCloudCount(selectedCount)
                && PhotoShareUtils.isHiCloudLoginAndCloudPhotoSwitchOpen()) {
            showWaitingDialog(selectedCount);
            sendMessageToDeleteHandler(1);
        } else {
            // Without a cloud query, both reported counts are the selection size.
            ReportToBigDataUtils.reportBatchDeleteThoroughCount(selectedCount, selectedCount);
            showNormalDeleteDialog(1);
        }
    }

    // delegate: 0 recovers the selection, 1 deletes the selection, 2 clears the bin
    private void executeActionThorough(int delegate) {
        switch (delegate) {
            case 0:
                executeSelectedRecover();
                break;
            case 1:
                executeSelectedDelete();
                break;
            case 2:
                executeClearBin();
                break;
            default:
                GalleryLog.debug(TAG, "deleteDialog get wrong actionDelegate: " + mActionDelegate);
        }
    }

    private void executeSelectedRecover() {
        Bundle data = new Bundle();
        // Flag 1 marks recovery; handleDeleteItemsMsg recovers only for 1 and deletes for anything
        // else.
        data.putInt("recycleFlag", 1);
        // When an animation starts, the bundle is queued through sendDeleteMsg and handled later
        // by handleDeleteItemsMsg; otherwise the executor starts now.
        if (startDeleteAnimation(true)) {
            sendDeleteMsg(data);
        } else {
            executeRecovery(data);
        }
    }

    private void executeSelectedDelete() {
        Bundle data = new Bundle();
        data.putInt("recycleFlag", 3);
        if (startDeleteAnimation(true)) {
            sendDeleteMsg(data);
        } else {
            executeDelete(data);
        }
    }

    /**
     * Clearing starts the delete directly with no animation, using the same flag 3 as deleting a
     * selection.
     */
    private void executeClearBin() {
        Bundle data = new Bundle();
        data.putInt("recycleFlag", 3);
        JsonObject json = new JsonObject();
        json.addProperty(RECYCLE_ALBUM_OPERATE, "Clear");
        json.addProperty(RECYCLE_ALBUM_TYPE,
                mIsGalleryRecycle ? RECYCLE_ALBUM_TYPE_GALLERY : RECYCLE_ALBUM_TYPE_SYSTEM);
        ReportToBigDataUtils.report(ReportToBigDataUtils.RECYCLE_ALBUM_OPERATE_ID,
                json.toString());
        executeDelete(data);
        CloudSyncSdkSyncHelper.startClassifyAsync(3);
    }

    //get cloud album item's count
    final int getCloudItemCount() {
        int cloudCount = 0;
        ArrayList<Path> selected = mSelectionManager.getSelected(false);
        GalleryContext context = getGalleryContext();
        // With no context nothing can be resolved, so the count is 0, which leads showDeleteDialog
        // to the plain dialog.
        if (context == null) {
            GalleryLog.debug(TAG, "galleryContext is null");
            return 0;
        }
        for (Path item : selected) {
            GalleryMediaItem galleryMediaItem;
            Optional<MediaObject> oMediaObject = context.getDataManager().getMediaObject(item);
            if (!oMediaObject.isPresent()) {
                GalleryLog.debug(TAG, "get mediaobject fail path : " + item);
                continue;
            }
            if (!(oMediaObject.get() instanceof GalleryMediaItem)) {
                continue;
            }
            galleryMediaItem = (GalleryMediaItem) oMediaObject.get();
            if (!TextUtils.isEmpty(galleryMediaItem.getUniqueId())) {
                cloudCount++;
            }
            // The loop stops once the count passes 1000, so the result is at most 1001; that is
            // enough for the later compare against 500.
            if (cloudCount > VERIFY_COUNT_THRESHOLD) {
                break;
            }
        }
        return cloudCount;
    }

    /**
     * The delegate travels in arg1 here and comes back as arg2 of UI message 1501.
     */
    final void sendMessageToDeleteHandler(int delegate) {
        mCloudDeleteHandler.sendMessage(
                mCloudDeleteHandler.obtainMessage(MSG_QUERY_CLOUD_ITEM_COUNT, delegate, 0));
    }

    private void initHandlerThread() {
        // Repeated calls reuse the existing thread and handler.
        if (mHandlerThread != null && mCloudDeleteHandler != null) {
            return;
        }
        mHandlerThread = new HandlerThread("Delete cloud item in Recycle");
        mHandlerThread.start();
        mCloudDeleteHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_QUERY_CLOUD_ITEM_COUNT:
                        boolean isLogin = CloudStateUtils.isAccountLogin(getContext());
                        // Stored so that showDeleteDialog can skip verification for logged-out
                        // users.
                        mIsLogin = isLogin;
                        int cloudCount = getCloudItemCount();
                        int delegate = msg.arg1;
                        // The reply carries the cloud count in arg1 and the delegate in arg2.
                        mHandler.sendMessage(mHandler.obtainMessage(1501,
                                cloudCount, delegate));
                        break;
                    case MSG_CHECK_SYSTEM_RECYCLE:
                        int systemCount = querySystemRecycleCount();
                        // A count of 0 is still sent, so message 1502 can clear the system-bin
                        // flag.
                        if (systemCount > INVALID_COUNT) {
                            mHandler.sendMessage(mHandler
                                    .obtainMessage(1502, systemCount, 0));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Returns -1 on system-bin screens or without a context; otherwise the system bin item count
     * read through the content resolver.
     */
    final int querySystemRecycleCount() {
        if (!mIsGalleryRecycle) {
            return INVALID_COUNT;
        }
        Context context = getContext();
        if (context == null) {
            return INVALID_COUNT;
        }
        ContentResolver resolver = context.getContentResolver();
        return LocalRecycleAlbum.queryCount(resolver);
    }

    /**
     * Runs on the UI thread with the background result. Example: logged in with 520 cloud items
     * leads to the verification dialog; 450 items, or logged out, leads to the plain dialog.
     */
    private void showDeleteDialog(int count, int delegate) {
        dismissWaitingDialog();
        // Reports the selected count together with the cloud count, where the direct path reports
        // the selection size twice.
        ReportToBigDataUtils.reportBatchDeleteThoroughCount(mSelectionManager.getSelectedCount(),
                count);
        if (!mIsLogin || !isCloudItemExceed(count)) {
            showNormalDeleteDialog(delegate);
            return;
        }
        String title = getString(R.string.verify_account_title);
        String message = getString(R.string.delete_recycled_photo_need_verify_msg,
                PWD_VERIFY_THRESHOLD);
        // The delegate stays in the listener, so after verification the same delete or clear is
        // run.
        DeleteDialogListener listener = new DeleteDialogListener(delegate, true);
        mActionDelegate.setParams(mActivity, message, title, listener, 3);
    }

    final void showNormalDeleteDialog(int delegate) {
        String message;
        DeleteDialogListener listener = new DeleteDialogListener(delegate, false);
        // Delegate 1 uses the plural message for the selection size; any other delegate, as for
        // clear, uses the delete-all message with an empty title.
        if (delegate == 1) {
            int selectCount = mSelectionManager.getSelectedCount();
            message = getResources().getQuantityString(
                    R.plurals.delete_recycled_photo, selectCount);
        } else {
            message = getString(R.string.delete_all_recycled_photo);
        }
        mActionDelegate.setParams(mActivity, message, "", listener, delegate);
    }

    /**
     * Example: 99 gives false and 100 gives true.
     */
    static boolean isNeedQueryCloudCount(int count) {
        return count >= QUERY_ITEM_THRESHOLD;
    }

    private boolean isCloudItemExceed(int count) {
        return count >= PWD_VERIFY_THRESHOLD;
    }

    /**
     * Recovery needs no confirmation. The empty message 1503 has arg1 0, which selects recovery in
     * executeActionThorough.
     */
    final void recovery() {
        if (mIsMenuExecutorRunning) {
            GalleryLog.debug(TAG, LOG_MENUEXE_IS_RUNNING);
            return;
        }
        mHandler.sendEmptyMessage(1503);
    }

    private void executeRecovery(Bundle data) {
        // The return value of startAction becomes the running flag, so a run that does not start
        // leaves actions unblocked.
        mIsMenuExecutorRunning = mMenuExecutor.startAction(mSlotDeleteProgressListener,
                MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null,
                data, new MenuActionParams(R.id.action_recovery,
                        R.string.toolbarbutton_recover, 0, false, true));
    }

    @Override
    protected void showEmptyAlbum() {
        super.showEmptyAlbum();
        if (mTips != null) {
            // INVISIBLE rather than GONE keeps the tips' space in the layout.
            mTips.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void hideEmptyAlbum() {
        super.hideEmptyAlbum();
        if (mTips != null) {
            mTips.setVisibility(View.VISIBLE);
        }
        // The action panel comes back only when no photo browser is working and not on TV, where
        // enterUnSelectionActionMode hides it.
        if ((mCurrentPhotoBrowser == null || !mCurrentPhotoBrowser.isWorking())
                && !ProductShape.isHomeVision()) {
            mActionBar.setActionPanelVisible(true);
        }
    }

    private void executeDelete(Bundle data) {
        mIsMenuExecutorRunning = mMenuExecutor.startAction(mSlotDeleteProgressListener,
                MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null, data, new MenuActionParams(
                        R.id.action_thorough_delete, R.string.delete, 0, false, true));
    }

    @Override
    protected void onHandleMessage(Message message) {
        // UI codes: 1500 runs a confirmed action, 1503 recovers, 1501 brings the cloud count, 1502
        // brings the system bin count, and 1114 carries a deferred delete bundle.
        switch (message.what) {
            case 1500:
            case 1503:
                if (!mIsActive) {
                    // retry once the page is active again
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(message.what, message.arg1, 0),
                            DELAY_ONE_HUNDRED_MS);
                    break;
                }
                executeActionThorough(message.arg1);
                break;
            case 1501:
                showDeleteDialog(message.arg1, message.arg2);
                break;
            case 1502:
                mIsShowSystemRecycle = message.arg1 > 0;
                // While selecting, only the flag is updated; the unselected mode uses it the next
                // time it is built.
                if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
                    break;
                }
                enterUnSelectionActionMode();
                break;
            case 1114:
                Object object = message.obj;
                if (object instanceof Bundle) {
                    handleDeleteItemsMsg((Bundle) object);
                }
                break;
            default:
                super.onHandleMessage(message);
                break;
        }
    }

    /**
     * Handles the bundle queued by executeSelectedRecover or executeSelectedDelete. While the
     * animation still runs it is queued again; afterwards flag 1 recovers and any other value
     * deletes, and a missing flag defaults to 3.
     */
    private void handleDeleteItemsMsg(Bundle data) {
        if (data == null) {
            return;
        }
        SafeBundle safeBundle = new SafeBundle(data);
        int flag = safeBundle.getInt("recycleFlag", 3);
        if (isDeleteAnimating()) {
            sendDeleteMsg(data);
        } else if (flag == 1) {
            executeRecovery(data);
        } else {
            executeDelete(data);
        }
    }

    @Override
    protected void hideSelectionIcons() {
        super.hideSelectionIcons();
        showTimeHint();
    }

    /**
     * After selection icons are hidden, shows the time hint of each on-screen item whose hint has
     * text; hints with empty text keep their current visibility.
     */
    private void showTimeHint() {
        int itemCount = mGridPhotoView.getChildCount();
        for(int i = 0; i < itemCount; i++) {
            View view = mGridPhotoView.getChildAt(i);
            if(view == null) {
                continue;
            }
            TextView hintView = view.findViewById(R.id.id_recycle_time_hint);
            if (hintView != null && !TextUtils.isEmpty(hintView.getText())) {
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo browser gets the first chance to consume the result.
        if (mCurrentPhotoBrowser != null) {
            boolean result = mCurrentPhotoBrowser.onActivityResult(requestCode, resultCode, data);
            if (result) {
                return;
            }
        }
        // Only the delete and clear password codes are handled here; every other request goes to
        // super.
        if (requestCode == REQUEST_PWD_VERIFY_CODE_DELETE
                || requestCode == REQUEST_PWD_VERIFY_CODE_CLEAR) {
            onPwdVerifyResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onPwdVerifyResult(int requestCode, int resultCode, Intent data) {
        // Example: 602 - 600 = 2, the clear-bin delegate.
        int delegate = requestCode - REQUEST_PWD_VERIFY_CODE_BASE;
        if (data == null) {
            quitInverse(delegate);
            return;
        }
        Bundle extras = new SafeIntent(data).getExtras();
        SafeBundle bundle = new SafeBundle(extras);
        // Verification counts only with RESULT_OK and a non-empty tempST extra; otherwise the
        // action is dropped and quitInverse runs.
        if (resultCode != PWD_VERIFY_SUC
                || TextUtils.isEmpty(bundle.getString(TEMP_ST, ""))) {
            GalleryLog.debug(TAG, "pwd verify resultCode : " + resultCode);
            quitInverse(delegate);
            return;
        }
        // The 100 ms delay comes before the first attempt; onHandleMessage keeps re-posting until
        // the page is active.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                1500, delegate, 0), DELAY_ONE_HUNDRED_MS);
    }

    /**
     * Only the clear-bin delegate turns on inverse selection, so other delegates leave the
     * selection unchanged; notifyDataSetChanged redraws the grid after the switch back.
     */
    final void quitInverse(int delegate) {
        if (delegate == 2
                && mSelectionManager.isInverseSelection()) {
            mSelectionManager.setInverse(false);
            mDataAdapter.notifyDataSetChanged();
        }
    }

    final void showWaitingDialog(int count) {
        // Example: 150 selected means no dialog even though the cloud query runs; 1200 selected
        // shows it.
        if (count < VERIFY_COUNT_THRESHOLD) {
            return;
        }
        if (mWaitingDialog == null) {
            // If no dialog is produced, nothing is shown and the delete flow continues without it.
            MenuExecutorFactoryUtils.createWaitDialog(getActivity(), null, getString(R.string.loading),
                    true, false).ifPresent(waitingDialog -> {
                        mWaitingDialog = waitingDialog;
                        mWaitingDialog.setCanceledOnTouchOutside(false);
                    });
        }
        if (mWaitingDialog != null) {
            mWaitingDialog.show();
        }
    }

    private void dismissWaitingDialog() {
        // Called when the cloud count reply arrives, whether or not a dialog was shown.
        if (mWaitingDialog != null) {
            DialogUtils.dismissDialogSafely(mWaitingDialog, getActivity());
        }
    }
}
