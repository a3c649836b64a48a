/*
 * Shows one cloud shared album as a grid of thumbnails grouped by time. A MediaItemsDataLoader
 * fills a PhotoShareTimeBucketDataAdapter inside a RecyclerView, and the title-bar menu is chosen
 * from the album type, the receiver count and the share privilege. Cloud SDK and database work
 * runs off the UI thread: a private HandlerThread behind mThreadHandler, plus one-off threads for
 * deleting and downloading selected items. Results come back as coded messages to mHandler, which
 * onHandleMessage handles. Dialog fields for rename, delete, TV tips and low cloud space are
 * dismissed in onDestroy. The activity enter transition is postponed in onCreate and released once
 * a thumbnail binds, with delayed messages as a fallback.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.data.album.PhotoShareTimeBucketAlbum;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.data.utils.AlbumSortHelper;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.actionbar.AbstractTitleMode;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.actionbar.menu.Scene;
import com.huawei.gallery.anim.AlbumAnimator;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryTvShareUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.photoshare.cloudsdk.CloudServiceOnBindListener;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.ui.PhotoShareAlertDialogFragment;
import com.huawei.gallery.photoshare.ui.PhotoShareCreatingFamilyShareActivity;
import com.huawei.gallery.photoshare.ui.PhotoShareEditFriendsActivity;
import com.huawei.gallery.photoshare.ui.PhotoShareShowMemberActivity;
import com.huawei.gallery.photoshare.utils.CreateShareHelper;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.LoginAccountUtils;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareNoHwAccount;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.ShareBatchHelper;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.TimeBucketHeaderDecoration;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ColorfulUtils;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.ui.BaseGroupDataAdapter;
import com.huawei.gallery.view.ui.CommonTimeBucketDataAdapter;
import com.huawei.gallery.view.ui.GridAlbumOnItemTouchListener;
import com.huawei.gallery.view.ui.PhotoShareTimeBucketDataAdapter;
import com.huawei.gallery.view.ui.StoryGridLayoutManager;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerFactory;
import com.huawei.photos.R;
import com.huawei.transitionengine.transition.ActivityTransition;
import com.huawei.transitionengine.utils.NavBarObserverUtil;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.CloudSpaceNotEnoughHelper;
import com.huawei.util.DialogUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Registers this fragment as the listener for share-album updates (rename answers), cloud-service
 * binding, grid item clicks and cloud-space query results, so each of those callbacks below
 * arrives here.
 */
public class PhotoShareTimeBucketHost extends CommonStoryAlbumHost implements CloudCallbackDispatcher.ShareAlbumUpdatedCallbacks ,
        CloudServiceOnBindListener, CommonTimeBucketDataAdapter.GridAlbumItemClickListener, CommonTimeBucketDataAdapter.OnItemClickListener, CloudSpaceNotEnoughHelper.QueryCallbackListener{

    /**
     * Worker-thread message that runs cancelShare. Both the album-delete dialog and
     * prepareCancelShare post it.
     */
    protected static final int MSG_CANCEL_SHARE = 9;
    /**
     * Worker-thread message whose obj carries the trimmed new name; handled by renameAlbum.
     */
    static final int MSG_ALBUM_RENAME = 15;
    /**
     * Preference key that stores the earliest time the low-space dialog may appear again, not the
     * time it last appeared.
     */
    private static final String KEY_SHOW_DIALOG_TIME = "show_dialog_time";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, added to the current time each time the low-space
     * dialog is allowed.
     */
    private static final long MILLISECOND_OF_ONE_DAY = 24 * 60 * 60 * 1000;

    public static final String TAG = LogTags.getStoryTag("PhotoShareTimeBucketHost");
    /**
     * Milliseconds to wait before message 1114 starts deleting the selected files after the user
     * confirms.
     */
    private static final int DEFAULT_HANDLE_DELAY = 300;
    /**
     * Sentinel read back when no next-show time has been stored yet.
     */
    private static final long INVALID_VALUE = -1;
    /**
     * Upper bound on hash placeholders in one SQL IN clause built by onPhotoShareDelete.
     */
    private static final int DEFAULT_GROUP_SIZE = 100;
    /**
     * Sent as arg2 of message 12 when no selected item gave a file record, so handleAddDownloadMsg
     * skips all result handling except leaving selection mode.
     */
    private static final int NOT_ADD_DOWNLOAD_TASK = -1;
    /**
     * Sent as arg2 of message 12 after addDownLoadTask ran, so arg1 then holds its result code.
     */
    private static final int HAS_ADD_DOWNLOAD_TASK = 0;
    /**
     * Compared with the argument list size: the list starts with shareId, so size 1 means the next
     * hash is the first placeholder and gets no leading comma.
     */
    private static final int SHOW_COUNT_1 = 1;
    private static final int SHOW_COUNT_2 = 2;
    /**
     * Menu that updateMenu applies to album types other than 2 and 3.
     */
    private static final Action[] PHOTOSHARE_FAMILY_SHARE_MENUS = new Action[]{
            Action.PHOTOSHARE_ADDPICTURE, Action.PHOTOSHARE_DOWNLOAD,
            Action.PHOTOSHARE_INFO, Action.PHOTOSHARE_CONTACT_FAMILY, Action.COPY_TO_CLIPBOARD
    };
    /**
     * Unselected action-mode menu used when VideoEditorUtils reports no create-menu support.
     */
    private static final Action[] PHOTOSHARE_TIMEBUCKET_MENU_SUPPORT_DOWNLOADS = new Action[]{
            Action.SHARE, Action.PHOTOSHARE_MULTI_DOWNLOAD, Action.PHOTOSHARE_DELETE,
            Action.ALL, Action.COPY_TO_CLIPBOARD
    };
    /**
     * Same actions as the list above plus CREATE and NONE, used when the create menu is supported.
     */
    private static final Action[] PHOTOSHARE_TIMEBUCKET_CREATE_MENU_SUPPORT_DOWNLOADS = new Action[]{
            Action.SHARE,Action.ALL,Action.CREATE,Action.PHOTOSHARE_DELETE,Action.NONE,
            Action.COPY_TO_CLIPBOARD,Action.PHOTOSHARE_MULTI_DOWNLOAD
    };
    /**
     * Menus for type-2 albums. The TV variants add PHOTOSHARE_TV when the account has a TV, and
     * the no-members variants drop PHOTOSHARE_REMOVE_RECEIVER when the receiver count is zero.
     */
    private static final Action[] PHOTOSHARE_SHARE_TV_MENUS = new Action[]{
            Action.PHOTOSHARE_ADDPICTURE, Action.PHOTOSHARE_TV,Action.PHOTOSHARE_DOWNLOAD,
            Action.PHOTOSHARE_ALBUM_DELETE,Action.PHOTOSHARE_REMOVE_RECEIVER,Action.PHOTOSHARE_CONTACT,
            Action.PHOTOSHARE_RENAME, Action.PHOTOSHARE_INFO, };
    private static final Action[] PHOTOSHARE_SHARE_TV_NO_MEMBERS_MENUS = new Action[]{
            Action.PHOTOSHARE_ADDPICTURE, Action.PHOTOSHARE_TV,Action.PHOTOSHARE_DOWNLOAD,
            Action.PHOTOSHARE_ALBUM_DELETE,Action.PHOTOSHARE_CONTACT,
            Action.PHOTOSHARE_RENAME, Action.PHOTOSHARE_INFO, };
    private static final Action[] PHOTOSHARE_SHARE_MENUS = new Action[]{
            Action.PHOTOSHARE_ADDPICTURE, Action.PHOTOSHARE_DOWNLOAD,
            Action.PHOTOSHARE_ALBUM_DELETE,Action.PHOTOSHARE_REMOVE_RECEIVER,Action.PHOTOSHARE_CONTACT,
            Action.PHOTOSHARE_RENAME, Action.PHOTOSHARE_INFO, };
    private static final Action[] PHOTOSHARE_SHARE_NO_MEMBERS_MENUS = new Action[]{
            Action.PHOTOSHARE_ADDPICTURE, Action.PHOTOSHARE_DOWNLOAD,
            Action.PHOTOSHARE_ALBUM_DELETE,Action.PHOTOSHARE_CONTACT,
            Action.PHOTOSHARE_RENAME, Action.PHOTOSHARE_INFO, };
    /**
     * Type-3 menu for privilege "0", which allows adding pictures; the next list, used for any
     * other privilege, leaves that action out.
     */
    private static final Action[] PHOTOSHARE_RECEIVER_MENUS = new Action[]{
            Action.PHOTOSHARE_ADDPICTURE, Action.PHOTOSHARE_DOWNLOAD,
            Action.PHOTOSHARE_CONTACT, Action.PHOTOSHARE_CANCEL_RECEIVE};
    private static final Action[] PHOTOSHARE_RECEIVER_NOT_UPLOAD_MENUS = new Action[]{
            Action.PHOTOSHARE_DOWNLOAD,
            Action.PHOTOSHARE_CONTACT, Action.PHOTOSHARE_CANCEL_RECEIVE};

    /**
     * Set to true when loading finishes. While it is true, updateMenu builds the type-3 menu on a
     * new thread; every path that applies a menu resets it.
     */
    protected boolean mIsNeedUpdateMenu = false;
    private DetailsHelper mDetailsHelper;
    /**
     * Supplies the item count and album details to mDetailsHelper; created in createChildThread.
     */
    private PhotoShareTimeBucketHost.MyDetailsSource mDetailsSource;
    /**
     * Whether the details panel is showing, so PHOTOSHARE_INFO toggles it open or closed.
     */
    private boolean mIsShowDetails;

    /**
     * Only one progress dialog is referenced at a time: showProgressDialog replaces it and
     * dismissProgressDialog clears it.
     */
    ProgressDialog mProgressDialog;
    /**
     * Name field of the rename dialog, reassigned each time createDialogIfNeeded inflates a new
     * one.
     */
    EditText mSetNameTextView;
    private AlertDialog mCreateDialog;
    /**
     * Thread whose looper backs mThreadHandler; quit in onDestroy.
     */
    private HandlerThread mHandlerThread;

    /**
     * Registered just before the cancel-receive SDK call on the worker thread, and unregistered
     * there if that call returns an error at once.
     */
    CloudCallbackDispatcher.CancelReceivedShareCallbacks mCancelReceivedShareCallback =
            new PhotoShareTimeBucketHostCancelReceivedShareCallback(this);

    private ActivityTransition mActivityTransition;
    private Handler mThreadHandler;
    AlbumAnimator mAlbumAnimator;
    /**
     * Receiver read from the "for-transition" argument; it is sent -1 when message 1119 fires and
     * 3 from endTransition.
     */
    ResultReceiver mRsReceive;
    private NavBarObserverUtil mNavBarObserverUtil;
    private MultiWindowStatusHolder.IMultiWindowModeChangeListener mMultiWindowModeChangeListener;
    /**
     * Set by window-mode changes, configuration changes and a back press without a visible
     * thumbnail; while it is true, isTransitionReady returns false.
     */
    private boolean mStatusChange;

    /**
     * Group name of a family album taken from the arguments; when non-empty it wins over the media
     * set name as the title.
     */
    private String mFamilyAlbumTitle = null;
    private AlertDialog mTvShareDialog;
    private AlertDialog mSpaceNotEnoughDialog;
    private CheckBox mNoTipsCheckBox;
    /**
     * True only once onCreate passes every check, so onDestroy skips dialog and thread cleanup
     * when the page finished early.
     */
    private boolean mIsOnCreated = false;
    private TimeBucketPhotoDelegate mTimeBucketPhotoDelegate;
    private View mView;
    TextView mNameEditTipView;
    private DialogInterface.OnClickListener mReNameDialogButtonListener;
    private DialogInterface.OnClickListener mDeleteClickListener;

    protected MediaItemsDataLoader mAlbumDataLoader;
    View mEmptyAlbumLayout;
    private TextView mEmptyAlbumTips;

    /**
     * File list last queued by downloadAlbum; it is cleared and refilled, never appended to, when
     * the album has files.
     */
    List<FileData> mFileDataList = new ArrayList<FileData>();

    @Override
    public void onCreate(Bundle data) {
        // The incoming bundle is replaced by the fragment arguments, and slideshow is turned off
        // before the base onCreate, which the check below expects to have set mMediaSet.
        data = getArguments();
        isNeedSlideShow = false;
        super.onCreate(data);
        // With no arguments or no resolved media set there is nothing to show, so the activity
        // finishes.
        if ((data == null) || (mMediaSet == null)) {
            Utils.safeFinishActivity(getActivity());
            return;
        }
        // SafeBundle wraps the arguments so every read below has a default instead of failing on a
        // missing key.
        SafeBundle safeBundle = new SafeBundle(data);
        initAlbumAnimator();
        String userId = safeBundle.getString("user-id", "");
        // When a user-id argument is present it must match the logged-in account, ignoring case;
        // otherwise the page closes.
        if (!TextUtils.isEmpty(userId)) {
            if (!userId.equalsIgnoreCase(LoginAccountUtils.getUserId())) {
                Utils.safeFinishActivity(getActivity());
                GalleryLog.verbose(TAG, "userid is not login");
                return;
            }
            String sets = safeBundle.getString("media-path");
            Path setPath = Path.fromString(sets);
            mFamilyAlbumTitle = safeBundle.getString("groupName");
            // The media path names a family album. If it does not resolve to a media set, the user
            // goes to the family-share creation screen with the group name and the path suffix as
            // family id, and this page finishes.
            Optional<MediaSet> mediaOptional = getGalleryContext().getDataManager().getMediaSet(setPath);
            MediaSet mediaSet = mediaOptional.orElseGet(() -> null);
            if (mediaSet == null) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PhotoShareCreatingFamilyShareActivity.class);
                safeBundle.clear();
                safeBundle.putString("groupName", mFamilyAlbumTitle);
                safeBundle.putString("familyID", setPath.getSuffix());
                intent.putExtras(data);
                GalleryUtils.startActivityCatchSecurityEx(getActivity(), intent);
                Utils.safeFinishActivity(getActivity());
                GalleryLog.verbose(TAG, "sets is null."
                        + "AlbumType " + mMediaSet.getAlbumType());
                return;
            }
        }
        // The TV tips dialog appears only on the first open after creating a share album, and only
        // when the account has a TV.
        boolean createShareAlbumFlag = safeBundle.getBoolean("create_share_album_flag", false);
        if (GalleryTvShareUtils.isAccountHasTv() && createShareAlbumFlag) {
            showTvShareDialog();
        }
        // The loader must exist before initDataAdapter, because the adapter is built over
        // mAlbumDataLoader.
        mDataLoader = onCreateDataLoader(mMediaSet);
        // Asks for a forced share-album sync with code 29, so the grid reflects the cloud state.
        CloudAlbumSyncHelper.getsInstance().startShareAlbumForceSync(29);
        mIsOnCreated = true;
        // Both listeners are created once here and reused; the rename listener serves every rename
        // dialog.
        mMultiWindowModeChangeListener = createModeChangeListener();
        mReNameDialogButtonListener = createButtonListener();
        initDataAdapter();
        mScene = Scene.SHARED;
        // The worker thread is started before any menu action can post to mThreadHandler.
        createChildThread();
        // The activity enter transition is held until the grid binds a thumbnail;
        // tryStartEnterTransition or message 1116 releases it.
        getActivity().postponeEnterTransition();
        // start the postponed enter transition anyway if the animator is not ready in time
        mHandler.sendEmptyMessageDelayed(1116, 1000L);
    }

    /**
     * Creates the details source and a worker thread. Its handler runs the cloud SDK and database
     * work for cancelling a share, cancelling a received share, downloading the whole album and
     * renaming, so none of it runs on the UI thread.
     */
    protected void createChildThread() {
        mDetailsSource = new PhotoShareTimeBucketHost.MyDetailsSource();

        mHandlerThread = new HandlerThread("Thread for prepare for showing recycle dialog");
        mHandlerThread.start();

        mThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    // cancelShare runs on this thread, so it must post any UI work back to
                    // mHandler.
                    case MSG_CANCEL_SHARE:
                        cancelShare(getActivity());
                        break;
                    // The callback is registered before the SDK call so an answer that arrives
                    // later is not missed. A nonzero immediate result unregisters it and forwards
                    // the code as arg1 of UI message 10, which cancelReceive reads.
                    case 10: {
                        CloudCallbackDispatcher.getInstance().registerCancelReceivedShareCallback(mCancelReceivedShareCallback);
                        int result = CloudAlbumSdkHelper.cancelReceivedShare(mMediaSet.getAlbumInfo().getShareInfo());
                        if (result != 0) {
                            CloudCallbackDispatcher.getInstance().unregisterCancelReceivedShareCallback();
                            mHandler.sendMessage(mHandler.obtainMessage(10, result, 0));
                        }
                        break;
                    }
                    // Code 14 on this handler downloads the whole album; the same code on mHandler
                    // deletes the album, see onHandleMessage.
                    case 14:
                        downloadAlbum();
                        break;
                    // The new name travels in obj, set by the rename dialog's positive button.
                    case MSG_ALBUM_RENAME:
                        renameAlbum((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Toggles the details panel. An empty loader only gets a toast and never opens it.
     */
    private void showDetailWrapper() {
        final Activity activity = getActivity();
        if (mAlbumDataLoader.size() == 0) {
            ContextedUtils.showToastQuickly(activity.getApplicationContext(),
                    activity.getText(R.string.no_albums_alert_Toast), Toast.LENGTH_SHORT);
        } else {
            if (mIsShowDetails) {
                hideDetails();
            } else {
                showDetails();
            }
        }
    }

    @Override
    protected void showDetails() {
        mIsShowDetails = true;
        // The helper is built once; its close listener goes through hideDetails so mIsShowDetails
        // stays in step with what is shown.
        if (mDetailsHelper == null) {
            mDetailsHelper = new DetailsHelper(getGalleryContext(), null, mDetailsSource);
            mDetailsHelper.setCloseListener(() -> hideDetails());
        }
        mDetailsHelper.show();
    }

    @Override
    protected void hideDetails() {
        mIsShowDetails = false;
        if (mDetailsHelper != null) {
            mDetailsHelper.hide();
        }
    }

    /**
     * Builds the grid adapter over mAlbumDataLoader and registers this fragment for grid-album and
     * item clicks. onCreate calls it before any view exists.
     */
    protected void initDataAdapter() {
        mDataAdapter = new PhotoShareTimeBucketDataAdapter(getActivity(), mAlbumDataLoader, this);
        mDataAdapter.setGridAlbumItemClickListener(this);
        mDataAdapter.setOnItemClickListener(this);
    }

    private MultiWindowStatusHolder.IMultiWindowModeChangeListener createModeChangeListener() {
        return new MultiWindowStatusHolder.IMultiWindowModeChangeListener() {
            @Override
            public void multiWindowModeChangeCallback(boolean isInMultiWindowMode) {
                // In get-content mode a window-mode change closes the page through onBackPressed,
                // unless the transition is missing or running.
                if (mActivityTransition == null || !mIsGetContent
                        || mActivityTransition.isInTransition()) {
                    return;
                }
                GalleryActivity activity = (GalleryActivity) getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }

            // The split-window callback only marks mStatusChange, which keeps isTransitionReady
            // false.
            public void onMultiWindowModeChangeCompiled(boolean isShowSplitWindow) {
                mStatusChange = true;
            }
        };
    }

    private DialogInterface.OnClickListener createButtonListener() {
        return new ReNameClickListener();
    }

    /**
     * Any existing dialog is dismissed first, so at most one non-cancelable progress dialog is
     * shown.
     */
    final void showProgressDialog(String message) {
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Only a showing dialog is dismissed and cleared; one that is not showing stays referenced.
     */
    final void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            DialogUtils.dismissDialogSafely(mProgressDialog, getActivity());
            mProgressDialog = null;
        }
    }

    /**
     * Rebuilds the non-cancelable TV tips dialog, dismissing an earlier one so two never stack;
     * all three buttons go to mTvTipsDialogListener.
     */
    private void showTvShareDialog() {
        String title = getString(R.string.photo_share_sync_tv_tips);
        String message = getString(BrandCustUtils.getStringId(R.string.photo_share_sync_tv_msg));
        String positiveBtnText = getString(R.string.photo_share_sync_tv_member_btn);
        String negativeBtnText = getString(R.string.photo_share_sync_tv_share_btn);
        if (mTvShareDialog != null) {
            DialogUtils.dismissDialogSafely(mTvShareDialog, getActivity());
            mTvShareDialog = null;
        }
        mTvShareDialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setNeutralButton(getString(R.string.cancel), mTvTipsDialogListener)
                .setNegativeButton(negativeBtnText, mTvTipsDialogListener)
                .setPositiveButton(positiveBtnText, mTvTipsDialogListener)
                .show();
    }

    /**
     * Negative opens the TV switch screen for this album, positive opens the member screen, and
     * the neutral cancel button goes on to showSpaceNotEnoughDialog.
     */
    private DialogInterface.OnClickListener mTvTipsDialogListener = (dialog, which) -> {
        if (which == AlertDialog.BUTTON_NEGATIVE) {
            // Without a media set path the TV screen cannot be opened, so the click does nothing.
            if (mMediaSet == null || mMediaSet.getPath() == null) {
                return;
            }
            GalleryTvShareUtils.startTvSwitchActivity(getActivity(),
                    mMediaSet.getPath().toString(), mMediaSet.getName());
        } else if (which == AlertDialog.BUTTON_POSITIVE) {
            onPhotoShareContact();
        } else {
            showSpaceNotEnoughDialog();
        }
    };

    /**
     * Negative shares pending files and positive opens the cloud-storage upgrade; on any button, a
     * checked box turns the dialog off for good.
     */
    private DialogInterface.OnClickListener mTvSpaceNotEnoughDialogListener = (dialog, which) -> {
        if (which == AlertDialog.BUTTON_NEGATIVE) {
            shareTvFilesByHwShare();
        }
        if (which == AlertDialog.BUTTON_POSITIVE) {
            PhotoShareUtils.startUpdateCloudStorage(getActivity());
        }
        // The checkbox may not exist if the dialog view was never inflated, so it counts as
        // unchecked.
        boolean selected = false;
        if (mNoTipsCheckBox != null) {
            selected = mNoTipsCheckBox.isChecked();
        }
        if (selected) {
            SharePreferenceUtils.putBoolean(null, "never_show_space_not_enough", true);
        }
    };

    /**
     * Marks the menu stale and rebuilds it when an ActionMode is current, then tells the layout
     * manager that its first load is done.
     */
    @Override
    protected void onLoadingFinished(boolean loadingFailed) {
        super.onLoadingFinished(loadingFailed);
        mIsNeedUpdateMenu = true;
        if (mActionBar != null && mActionBar.getCurrentMode() instanceof ActionMode) {
            updateMenu((ActionMode) mActionBar.getCurrentMode());
        }
        // The layout manager is told about the first load only once; later loads find isFirstLoad
        // false.
        if (mLayoutManager != null && mLayoutManager.isFirstLoad()) {
            mLayoutManager.firstLoadFinish();
        }
    }

    @Override
    protected void onLoadingStarted() {
        super.onLoadingStarted();
    }

    @Override
    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {
        return StatusNaviBarColorController.MODE.NORMAL;
    }

    /**
     * A working photo browser gets the result first. Otherwise the request code picks the
     * handling, and unknown codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentPhotoBrowser != null &&
                mCurrentPhotoBrowser.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            switch (requestCode) {
                // Returning from preview restores the focus index from "return-index-hint" and
                // enters selection mode again.
                case 102:
                    if (data != null) {
                        mFocusIndex = new SafeIntent(data).getIntExtra("return-index-hint", 0);
                    }
                    GalleryLog.printDfxLog("PhotoShareTimeBucketPage "
                            + "REQUEST_PREVIEW called for DFX");
                    mTimeAxisSelectionManager.addSelectionListener(this);
                    enterSelectionMode();
                    mTimeAxisSelectionManager.updateSelectMode(mIsGetContent);
                    return;
                // Result of startChoosePhotoActivity: the chosen gallery ids become share file
                // records for this album, are inserted in bulk, and a share sync with code 25
                // starts.
                case 120:
                    if (resultCode == Activity.RESULT_OK) {
                        ArrayList<String> fileIdList = null;
                        // A malformed extra can throw here; it is logged and the list stays null,
                        // so nothing is inserted.
                        try {
                            SafeIntent safeIntent = new SafeIntent(data);
                            fileIdList = safeIntent.getStringArrayListExtra("select-item-list");
                        } catch (IndexOutOfBoundsException e) {
                            GalleryLog.error(TAG, "IndexOutOfBoundsException error:" + e.getMessage());
                        }
                        if (fileIdList != null) {
                            List<GalleryShareFileInfo> fileInfoList = CreateShareHelper.getGalleryShareFileInfo(getActivity(),
                                    CreateShareHelper.getGalleryIdFromString(fileIdList), mMediaSet.getAlbumInfo().getShareInfo(), 0);
                            GalleryShareFileInfo.bulkInsert(fileInfoList);
                            // Upload notifications are turned on only when at least one record was
                            // built.
                            if (fileInfoList.size() != 0) {
                                DownloadUtils.enableUploadStatusBarNotification(true);
                                DownloadUtils.refreshStatusBar(false);
                            }
                            CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(25);
                        }
                    }
                    return;
                // Returns from another screen with only the focus index to restore.
                case 106:
                    if (data == null) {
                        return;
                    }
                    SafeIntent safeIntent = new SafeIntent(data);
                    mFocusIndex = safeIntent.getIntExtra("return-index-hint", 0);
                    return;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Builds the standard title action mode: the menu depends on create-menu support, and the
     * title is mFamilyAlbumTitle if set, otherwise the media set name.
     */
    @Override
    protected void createUnSelectedActionMode() {
        if (VideoEditorUtils.isSupportCreateMenu()) {
            mMenus = PHOTOSHARE_TIMEBUCKET_CREATE_MENU_SUPPORT_DOWNLOADS;
        } else {
            mMenus = PHOTOSHARE_TIMEBUCKET_MENU_SUPPORT_DOWNLOADS;
        }
        if (mActionBar == null) {
            mActionBar = getGalleryActionBar();
        }
        Optional<? extends AbstractTitleMode> mode = mActionBar.enterStandardTitleActionMode(false);
        // An empty Optional leaves no action mode to set up.
        ActionMode actionMode = (ActionMode) mode.orElseGet(() -> null);
        if (actionMode == null) {
            return;
        }
        if (!TextUtils.isEmpty(mFamilyAlbumTitle)) {
            actionMode.setTitle(mFamilyAlbumTitle);
        } else if (mMediaSet != null) {
            actionMode.setTitle(mMediaSet.getName());
        } else {
            GalleryLog.doNothing();
        }
        updateMenu(actionMode);
        actionMode.show();
    }

    /**
     * Chooses the title-bar menu by album type: type 3 by share privilege, type 2 by TV link and
     * receiver count, and every other type gets the family menu. Example: type 2, no TV and 0
     * receivers gives PHOTOSHARE_SHARE_NO_MEMBERS_MENUS.
     */
    protected void updateMenu(ActionMode actionMode) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mMediaSet == null) {
            return;
        }
        if (mMediaSet.getAlbumType() == 3) {
            // Right after loading, the privilege check runs on a new thread; otherwise it runs on
            // the caller's thread.
            if (mIsNeedUpdateMenu) {
                new Thread("updatePrivilegeReceiverMenu") {
                    public void run() {
                        updatePrivilegeReceiverMenu(actionMode);
                    }
                }.start();
            } else {
                updatePrivilegeReceiverMenu(actionMode);
            }
        } else if (mMediaSet.getAlbumType() == 2) {
            // For type 2, a missing action mode clears the stale flag and stops.
            if (actionMode == null) {
                mIsNeedUpdateMenu = false;
                return;
            }
            if (GalleryTvShareUtils.isAccountHasTv()) {
                // The receiver count decides whether PHOTOSHARE_REMOVE_RECEIVER is offered.
                if (mMediaSet.getAlbumInfo().getReceiverCount() == 0) {
                    actionMode.setMenu(2, PHOTOSHARE_SHARE_TV_NO_MEMBERS_MENUS);
                } else {
                    actionMode.setMenu(2, PHOTOSHARE_SHARE_TV_MENUS);
                }
            } else {
                if (mMediaSet.getAlbumInfo().getReceiverCount() == 0) {
                    actionMode.setMenu(2, PHOTOSHARE_SHARE_NO_MEMBERS_MENUS);
                } else {
                    actionMode.setMenu(2, PHOTOSHARE_SHARE_MENUS);
                }
            }
        } else {
            if (actionMode != null) {
                actionMode.setMenu(2, PHOTOSHARE_FAMILY_SHARE_MENUS);
            }
        }
        mIsNeedUpdateMenu = false;
    }

    /**
     * Privilege "0" gets the receiver menu that can add pictures; any other value gets the menu
     * without it, passed with 1 instead of 2 as the first argument.
     */
    final void updatePrivilegeReceiverMenu(ActionMode actionMode) {
        if (!"0".equals(mMediaSet.getAlbumInfo().getShareInfo().getPrivilege())) {
            actionMode.setMenu(1, PHOTOSHARE_RECEIVER_NOT_UPLOAD_MENUS);
        } else {
            actionMode.setMenu(2, PHOTOSHARE_RECEIVER_MENUS);
        }
    }

    /**
     * Recomputes grid columns and the empty layout, and marks mStatusChange so a pending return
     * transition is not treated as ready.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
        UIUtils.updateEmptyLayout(mEmptyAlbumLayout, getContext());
        mStatusChange = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        // Returns no view when there is no inflater or media set, the same case in which onCreate
        // finishes the activity.
        if (inflater == null || mMediaSet == null) {
            GalleryLog.error(TAG, "inflater is null");
            return null;
        }
        mView = inflater.inflate(R.layout.layout_slot_album_fragment, container, false);
        initializeViews(mView);
        // The delete listener is created only here, so showDeleteDialog relies on the view having
        // been created.
        mDeleteClickListener = new DeletePhotoShareAlbumListener();
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Links the activity transition to the view with id grid_fake_share_image and drives it
        // with mAlbumAnimator.
        mActivityTransition = AlbumAnimator.createActivityTransitionToId(R.id.grid_fake_share_image, mAlbumAnimator);
        mActivityTransition.setTransition(getActivity());
    }

    /**
     * Builds the full-screen browser over the same loader as the grid; onCreateDataLoader puts a
     * MediaItemsDataLoader in mDataLoader, which the cast relies on.
     */
    protected Optional<AbsPhotoBrowser> createPhotoBrowser() {
        return Optional.of(new PhotoBrowser((AbstractGalleryActivity) getGalleryContext(),
                (MediaItemsDataLoader) mDataLoader,
                (ViewGroup) getActivity().findViewById(R.id.gallery_main_root)));
    }

    /**
     * Wires the grid in order: recycler view from its stub, layout manager, fast scroller, adapter
     * hooks, instant item animations, span lookup, header decoration and touch listener, then the
     * enter animator and both photo browsers.
     */
    @Override
    protected void initializeViews(View view) {
        if (view == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }
        mGridPhotoView = GalleryViewLoader.loadTimeBucketRecyclerView((ViewStub) view.findViewById(R.id.grid_photo_view));
        // The layout manager and fast scroller both read mDataAdapter, so initDataAdapter must
        // have run in onCreate.
        mLayoutManager = new StoryGridLayoutManager(getActivity(), getSlotSpec(), true);
        mFastScroller = FastScrollerFactory.createSlideTimeBucketFastScroller(getActivity(),
                mGridPhotoView, mLayoutManager, mDataAdapter);
        if (mLayoutManager instanceof StoryGridLayoutManager) {
            ((StoryGridLayoutManager) mLayoutManager).setAdapter(mDataAdapter);
        }
        mGridPhotoView.setLayoutManager(mLayoutManager);
        if (mGridPhotoView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mGridPhotoView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Every item animation lasts zero, so data refreshes redraw the grid without motion.
        mGridPhotoView.getItemAnimator().setChangeDuration(0);
        mGridPhotoView.getItemAnimator().setAddDuration(0);
        mGridPhotoView.getItemAnimator().setMoveDuration(0);
        mGridPhotoView.getItemAnimator().setRemoveDuration(0);
        if (mDataAdapter != null) {
            // Span sizes come from the adapter's GroupSpanSizeLookup, tied to this layout manager.
            BaseGroupDataAdapter.GroupSpanSizeLookup spanSizeLookup
                    = mDataAdapter.new GroupSpanSizeLookup(mDataAdapter, mLayoutManager);
            mLayoutManager.setSpanSizeLookup(spanSizeLookup);
            mDataAdapter.setRecyclerView(mGridPhotoView);
            mDataAdapter.setItemDragListener(this);
        }
        mGridPhotoView.setAdapter(mDataAdapter);
        // Time headers are drawn by a decoration over the same adapter, with no callback.
        mDecoration = new TimeBucketHeaderDecoration(getActivity(), mDataAdapter, false, getSlotSpec());
        mDecoration.setCallBack(null);
        mGridPhotoView.addItemDecoration(mDecoration);
        mGridPhotoView.addOnItemTouchListener(new GridAlbumOnItemTouchListener(getContext(), mDataAdapter));
        initAnimatorView();
        // createPhotoBrowser always returns a filled Optional, so get does not throw here.
        mPhotoBrowser = createPhotoBrowser().get();
        if (mPhotoBrowser instanceof PhotoBrowser) {
            // Registering the browser lets activity results reach it through
            // mActivityResultDispatcher.
            mActivityResultDispatcher.register((PhotoBrowser) mPhotoBrowser);
        }
        mPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        initializePreviewPhotoBrowser();
        // The grid also serves as the host's main recycler view.
        mMainRecyclerView = mGridPhotoView;
    }

    /**
     * Prepares the enter animation. After the first layout it prepares animators on the first
     * visible thumbnail; on each bind it tries to start the postponed transition until that
     * succeeds.
     */
    private void initAnimatorView() {
        mAlbumAnimator.setEnterZoomView(mGridPhotoView);
        mGridPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once, so the preparation runs for the first layout pass only.
                        mGridPhotoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mAlbumAnimator.flagPressToRestore();
                        int index = getAnimatorViewIndex();
                        RecyclerView.ViewHolder holder = mGridPhotoView.findViewHolderForPosition(index);
                        // No holder is laid out at that position, so animators are not prepared.
                        if (holder == null) {
                            return;
                        }
                        mAlbumAnimator.prepareAnimators(holder.itemView);
                    }
                });
        mDataAdapter.setBindViewHolderListener(() -> {
            mAlbumAnimator.aniamtorTimeReady();
            if (tryStartEnterTransition()) {
                // the enter transition only needs to be started once
                mDataAdapter.setBindViewHolderListener(null);
            }
        });
    }

    /**
     * Starts the postponed transition once the animator is ready. It cancels the 1116 fallback and
     * schedules 1119 in 500 ms to notify mRsReceive; it returns false when not ready, so the bind
     * listener keeps trying.
     */
    final boolean tryStartEnterTransition() {
        if (mAlbumAnimator.isStartReady()) {
            mHandler.removeMessages(1116);
            Activity activity = getActivity();
            if (activity != null) {
                activity.startPostponedEnterTransition();
            }
            mHandler.sendEmptyMessageDelayed(1119, 500L);
            return true;
        }
        return false;
    }

    /**
     * Finds the adapter position of the first thumbnail (view type -3) at or after the first
     * completely visible item. Example: position 4 is a header and 5 a thumbnail, giving 5.
     * Reaching the item count, or having a non-linear manager, gives 0.
     */
    final int getAnimatorViewIndex() {
        RecyclerView.LayoutManager manager = mGridPhotoView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return 0;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
        int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        // look for the first thumbnail item from the first completely visible position
        while (mDataAdapter.getItemViewType(first) != -3) {
            first++;
            if (first < manager.getItemCount()) {
                continue;
            } else {
                return 0;
            }
        }
        return first;
    }

    /**
     * Builds the selection-preview browser; it and the main browser share one delegate bound to
     * this grid's layout manager and fast scroller.
     */
    private void initializePreviewPhotoBrowser() {
        mSelectionPreviewPhotoBrowser = new PhotoShareSelectionPreviewPhotoBrowser(this,
                (AbstractGalleryActivity) getContext(),
                (MediaItemsDataLoader) mDataLoader,
                (ViewGroup) getActivity().findViewById(R.id.gallery_main_root));
        mSelectionPreviewPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        mTimeBucketPhotoDelegate = new PhotoShareTimeBucketHostPhotoDelegate(this, mLayoutManager, mFastScroller);
        mPhotoBrowser.setDelegate(mTimeBucketPhotoDelegate);
        mSelectionPreviewPhotoBrowser.setDelegate(mTimeBucketPhotoDelegate);
    }

    /**
     * On a background thread, marks the selected files for deletion by setting dirty to 4 on their
     * share file rows. It then notifies listeners, starts a sync with code 22 and posts message 11
     * with arg1 0 and arg2 1.
     */
    final void onPhotoShareDelete() {
        showProgressDialog(getActivity().getString(R.string.photoshare_deleting));
        new Thread(() -> {
            GalleryContext galleryContext = getGalleryContext();
            if (galleryContext == null) {
                GalleryLog.debug(TAG, "galleryContext is null !");
                return;
            }
            List<Path> selectedList = mTimeAxisSelectionManager.getSelected(true);
            ContentValues contentValues = new ContentValues();
            contentValues.put("dirty", 4);
            String shareId = mMediaSet.getAlbumInfo().getShareInfo().getShareId();
            int end = selectedList.size();
            // Ceiling division into groups. For 250 selected, (249 / 100) + 1 = 3 groups: 0–99,
            // 100–199 and 200–249. With none selected, -1 / 100 truncates to 0, so one pass still
            // runs with only the shareId argument.
            int total = (end - 1) / DEFAULT_GROUP_SIZE + 1;
            for (int i = 0; i < total; i++) {
                StringBuilder selection = new StringBuilder();
                // Each group gets a fresh clause and argument list; shareId is always the first
                // argument.
                selection.append("shareId").append(" =? AND ").append("hash").append(" IN (");
                List<String> args = new ArrayList<>();
                args.add(shareId);
                int groupEnd = Math.min(end, (i + 1) * DEFAULT_GROUP_SIZE);
                for (int j = i * DEFAULT_GROUP_SIZE; j < groupEnd; j++) {
                    Path path = selectedList.get(j);
                    Optional<MediaObject> mediaObjectOptional = galleryContext.getDataManager().getMediaObject((path));
                    MediaObject mediaObject = mediaObjectOptional.orElseGet(() -> null);
                    // Paths that no longer resolve are skipped, so a group can hold fewer hashes
                    // than paths.
                    if (mediaObject == null) {
                        continue;
                    }
                    PhotoShareMediaItem item = (PhotoShareMediaItem) mediaObject;
                    if (args.size() == SHOW_COUNT_1) {
                        selection.append("?");
                    } else {
                        selection.append(",?");
                    }
                    args.add(item.getFileInfo().getHash());
                }
                selection.append(")");
                // Example clause for two items: shareId =? AND hash IN (?,?) with the arguments
                // shareId, hash1 and hash2.
                GalleryShareFileInfo.update(contentValues, selection.toString(), args.toArray(new String[args.size()]));
            }
            PhotoShareUtils.notifyPhotoShareContentChange(1, shareId);
            CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(22);
            // arg1 0 means no failures to report; arg2 1 makes handleDeleteFileMsg send the
            // content-change notice.
            mHandler.sendMessage(mHandler.obtainMessage(11, 0, 1));
        }, "photoShare delete").start();
    }

    /**
     * For type-7 albums, refreshes share info and fetches family nicknames now if the cloud
     * service is bound; otherwise it waits for onBindCloudService.
     */
    @Override
    public void onResume() {
        if (mMediaSet.getAlbumType() == 7) {
            getGalleryContext().getDataManager().notifyChange(GalleryShareInfo.URI);
            if (mMediaSet instanceof PhotoShareTimeBucketAlbum) {
                if (CloudAlbumSdkHelper.isServiceBind()) {
                    ((PhotoShareTimeBucketAlbum) mMediaSet).fetchFamilyNickName();
                } else {
                    CloudAlbumSdkHelper.registerServiceBindListener(this);
                }
            }
        }
        super.onResume();
        // The loader resumes after the base resume, and the grid column count is recomputed for
        // the current window.
        mAlbumDataLoader.resume();
        updateSpanCount();
        MultiWindowStatusHolder.registerMultiWindowModeChangeListener(mMultiWindowModeChangeListener, false);
        // The low-space dialog never stacks over the TV tips dialog; that dialog's cancel button
        // opens it later.
        if (mTvShareDialog == null || !mTvShareDialog.isShowing()) {
            showSpaceNotEnoughDialog();
        }
        if (mNavBarObserverUtil != null) {
            mNavBarObserverUtil.resetStatusChange();
        }
        // Drag support is set up on every resume, but initDragManager returns early once a manager
        // exists.
        initDragManager();
    }

    /**
     * Creates the drag manager once, only when drag or cast mode is supported, and attaches its
     * listener to the grid if the grid exists.
     */
    @Override
    protected void initDragManager() {
        if (ProductShape.isSupportDrag() || DragViewManager.isInCastMode()) {
            if (mDragViewManager != null) {
                return;
            }
            mDragViewManager = new DragViewManager(getActivity(), getGalleryContext(),
                    mSelectionManager, mMediaSet);
            Optional.ofNullable(mGridPhotoView).ifPresent(view ->
                    view.setOnDragListener(mDragViewManager.getDragListenerImpl(true)));
            // An empty drag-data provider is passed as null.
            mDragViewManager.setDragDataProvider(getDragDataProvider().orElse(null));
        }
    }

    /**
     * Runs when the cloud service binds: fetches family nicknames, then removes itself so later
     * binds do not fetch again.
     */
    @Override
    public void onBindCloudService() {
        if (mMediaSet instanceof PhotoShareTimeBucketAlbum) {
            ((PhotoShareTimeBucketAlbum) mMediaSet).fetchFamilyNickName();
        }
        CloudAlbumSdkHelper.unRegisterServiceBindListener(this);
    }

    /**
     * Pauses the loader and adapter, and drops the bind listener so no fetch happens while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mAlbumDataLoader.pause();
        CloudAlbumSdkHelper.unRegisterServiceBindListener(this);
        mDataAdapter.pause();
    }

    /**
     * Creates the loader only once, wiring the loading and count listeners; later calls return the
     * existing loader.
     */
    private AlbumDataLoader onCreateDataLoader(MediaSet mediaSet) {
        if (mAlbumDataLoader == null) {
            mAlbumDataLoader = new MediaItemsDataLoader(getGalleryContext(), mediaSet);
            mAlbumDataLoader.setLoadingListener(new DataLoaderListener());
            mAlbumDataLoader.setLoadCountListener(count -> setLoadCount(count));
            setDataLoader(mAlbumDataLoader);
        }
        return mAlbumDataLoader;
    }

    @Override
    protected void hideEmptyAlbum() {
        if (mEmptyAlbumLayout == null) {
            return;
        }
        mEmptyAlbumLayout.setVisibility(View.GONE);
    }

    /**
     * Appends the two photo-share action ids to the base list. Example: a base array of 3 ids is
     * copied into length 5, and the two ids fill indices 3 and 4.
     */
    @Override
    protected int[] getNotUpdateActions() {
        int[] photoshareActions = new int[] {
                Action.ACTION_ID_PHOTOSHARE_DELETE,
                Action.ACTION_ID_PHOTOSHARE_MUITI_DOWNLOAD,
        };
        int[] actions = super.getNotUpdateActions();
        actions = Arrays.copyOf(actions, actions.length + photoshareActions.length);
        System.arraycopy(photoshareActions, 0, actions, actions.length - photoshareActions.length, photoshareActions.length);
        return actions;
    }

    protected void setDataLoader(MediaItemsDataLoader mediaItemsDataLoader) {
        mDataLoader = mediaItemsDataLoader;
    }

    /**
     * Opens the member screen that fits the album type: show-members for type 3, edit-friends for
     * type 2, or an external activity chosen by action and package, with the numeric group id, for
     * type 7. Other types do nothing.
     */
    private void onPhotoShareContact() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        if (mMediaSet.getAlbumType() == 3) {
            intent.setClass(getActivity(), PhotoShareShowMemberActivity.class);
            bundle.putString("sharePath", mMediaSet.getPath().toString());
            bundle.putString("shareName", mMediaSet.getName());
        } else if (mMediaSet.getAlbumType() == 2) {
            intent.setClass(getActivity(), PhotoShareEditFriendsActivity.class);
            bundle.putString("sharePath", mMediaSet.getPath().toString());
            bundle.putString("shareName", mMediaSet.getName());
        } else if (mMediaSet.getAlbumType() == 7) {
            intent.setAction("com.huawei.android.cg.startSnsActivity");
            intent.setPackage(PhotoShareUtils.getHiDiskPackageName());
            bundle.putInt("groupUiType", 2);
            // A non-numeric path suffix becomes group id 0.
            bundle.putLong("groupId", Utils.parseLongSafely(mMediaSet.getPath().getSuffix(), 0L));
        } else {
            return;
        }
        intent.putExtras(bundle);
        // A missing target activity is only logged; the report below still runs.
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GalleryLog.verbose(TAG, "AlbumType " + mMediaSet.getAlbumType() + " startActivity Exception");
        }
        ReportToBigDataUtils.reportGotoCloudAlbumMember(mMediaSet.getAlbumType() == 7);
    }

    /**
     * Confirm dialog for deleting the user's own share. After a network check it shows progress
     * and posts MSG_CANCEL_SHARE, so the worker runs cancelShare.
     */
    private void showAlbumDeleteDialog() {
        FragmentActivity fragmentActivity = getActivity();
        PhotoShareAlertDialogFragment deleteAlbumAlertDialog = PhotoShareAlertDialogFragment.newInstance(
                fragmentActivity.getString(R.string.photoshare_cancel_my_share),
                fragmentActivity.getString(R.string.dialog_deleteSharedAlbum),
                fragmentActivity.getString(R.string.delete), true);
        deleteAlbumAlertDialog.setOnDialogButtonClickListener(new PhotoShareAlertDialogFragment.OnDialogButtonClickListener() {
            @Override
            public void onDialogLeft() {

            }

            @Override
            public void onDialogRight() {
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    ContextedUtils.showToastQuickly(getActivity(), R.string.photoshare_toast_nonetwork, Toast.LENGTH_SHORT);
                    return;
                }
                showProgressDialog(getActivity().getString(R.string.delete_album_deleting));
                mThreadHandler.sendEmptyMessage(MSG_CANCEL_SHARE);
            }
        });
        DialogUtils.dialogFragmentShowSafely(deleteAlbumAlertDialog, fragmentActivity.getSupportFragmentManager(), "");
    }

    /**
     * Runs on the worker thread for PHOTOSHARE_DOWNLOAD, and again from mAllowDataAccessListener
     * once mobile data is allowed. It loads all file records of the album, checks the network
     * against their total size, queues the download and reports the result on the UI thread.
     */
    final void downloadAlbum() {
        Activity activity = getActivity();
        int albumType = mMediaSet.getAlbumType();
        List<FileData> fileDataList = PhotoShareDataUtils.getFileInfo(mMediaSet.getAlbumInfo().getId());
        if (fileDataList.size() > 0) {
            // The shared list is replaced only when the album has files; otherwise the previous
            // list stays.
            mFileDataList.clear();
            mFileDataList.addAll(fileDataList);
        } else {
            ContextedUtils.showToastQuickly(activity, R.string.file_no_need_download_dialog, Toast.LENGTH_SHORT);
            return;
        }
        int cellularCode = DownloadUtils.checkDownloadNetWork(
                activity, mAllowDataAccessListener, PhotoShareDataUtils.getTotalFileSize(fileDataList));
        // Any code other than 1000 stops here; the listener passed to the check can call this
        // method again.
        if (cellularCode != 1000) {
            return;
        }
        final int ret = DownLoadContext.getInstance().addDownLoadTask(mFileDataList, albumType, false);
        // addDownLoadTask runs on the calling thread, but its result is shown on the UI thread.
        activity.runOnUiThread(() -> DownloadUtils.processDownloadResult(activity, ret));
    }

    /**
     * Runs the whole download again, reloading the file records, when the user allows data access.
     */
    DialogInterface.OnClickListener mAllowDataAccessListener = (dialog, whichButton) -> downloadAlbum();

    /**
     * Builds, but does not show, a non-cancelable progress dialog with the given message resource.
     */
    final ProgressDialog createProgressDialog(Context context, int messageId) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(messageId));
        progress.setCancelable(false);
        progress.setIndeterminate(false);
        return progress;
    }

    /**
     * Listener for the delete-selected-files dialog. Positive checks the network, shows progress
     * and posts 1114 after DEFAULT_HANDLE_DELAY; negative cancels the dialog.
     */
    private class DeletePhotoShareAlbumListener implements DialogInterface.OnClickListener {
        private DeletePhotoShareAlbumListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (!NetworkUtils.isNetworkConnected(getContext())) {
                        ContextedUtils.showToastQuickly(getContext(), R.string.photoshare_toast_nonetwork, Toast.LENGTH_SHORT);
                        return;
                    }
                    showProgressDialog(getActivity().getString(R.string.photoshare_deleting));
                    mHandler.sendEmptyMessageDelayed(1114, DEFAULT_HANDLE_DELAY);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the selection count, select-all state and album type to the shared delete dialog,
     * with flags that this is not the photo page and not a video.
     */
    private void showDeleteDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("key_recycle_selected_count", mTimeAxisSelectionManager.getSelectedCount());
        bundle.putInt("key_recycle_source_type", mMediaSet.getAlbumType());
        bundle.putBoolean("key_recycle_select_all", mTimeAxisSelectionManager.inSelectAllMode());
        bundle.putBoolean("key_recycle_is_photo_page", false);
        bundle.putBoolean("key_recycle_is_syncedalbum", isSyncAlbum());
        bundle.putBoolean("key_recycle_is_hicloudalbum", isHicloudAlbum());
        bundle.putBoolean("key_recycle_isVideo", false);
        bundle.putInt("key_recycle_album_type", mMediaSet.getAlbumType());
        PhotoShareUtils.showDeleteAlertDialog(getActivity(), mDeleteClickListener, bundle);
    }

    /**
     * Runs on the worker thread. Removes every receiver of this album's share, calls
     * PhotoShareNoHwAccount.delete with the owner account and share id, then shows a failure or
     * notifies a folder change.
     */
    final void cancelShare(Context context) {
        GalleryLog.printDfxLog(TAG);
        // With no network it toasts, dismisses the progress dialog and stops before any SDK call.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ContextedUtils.showToastQuickly(context, R.string.photoshare_toast_nonetwork, Toast.LENGTH_SHORT);
            dismissProgressDialog();
            return;
        }
        if (mMediaSet.getAlbumInfo() != null) {
            ShareAlbumData shareAlbumData = mMediaSet.getAlbumInfo().getShareInfo();
            if (shareAlbumData == null) {
                return;
            }
            int error = CloudAlbumSdkHelper.removeShareReceiver(shareAlbumData,
                    shareAlbumData.getReceiverList());
            // This delete runs whatever removeShareReceiver returned.
            new PhotoShareNoHwAccount(getActivity()).delete(shareAlbumData.getOwnerAcc(), shareAlbumData.getShareId());
            if (error != 0) {
                // Codes 114 and 110, when isServiceTokenInvalidSupport is true, show the
                // login-invalid dialog instead of the failure toast.
                if (PhotoShareUtils.isServiceTokenInvalidSupport()) {
                    if (error == 114 || error == 110) {
                        PhotoShareUtils.showLoginInvalidDialog(getActivity(), 0, BrandCustUtils.getStringId(R.string.add_delete_friends_error_info), R.string.cancel);
                        dismissProgressDialog();
                        return;
                    }
                }
                // The failure toast is posted to mHandler because this method runs on the worker
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String info = context.getString(R.string.photoshare_toast_cancel_receive_fail,
                                context.getString(R.string.photoshare_toast_fail_common_Toast));
                        ContextedUtils.showToastQuickly(context, info, Toast.LENGTH_SHORT);
                    }
                });
            } else {
                PhotoShareUtils.notifyPhotoShareFolderChanged(1);
            }
        }
        dismissProgressDialog();
    }

    /**
     * Shows progress and removes all receivers on the worker thread through MSG_CANCEL_SHARE.
     */
    protected void prepareCancelShare() {
        showProgressDialog(getActivity().getString(R.string.photoshare_removing_receiver_list));
        mThreadHandler.sendEmptyMessage(MSG_CANCEL_SHARE);
    }

    /**
     * Asks the user to confirm leaving a received share; on confirm it shows progress, posts
     * message 10 to the worker and reports the action.
     */
    private void onPhotoShareCancelReceive(Context context, Action action) {
        GalleryLog.printDfxLog(TAG);
        if (!NetworkUtils.isNetworkConnected(context)) {
            ContextedUtils.showToastQuickly(context, R.string.photoshare_toast_nonetwork, Toast.LENGTH_SHORT);
            return;
        }
        PhotoShareAlertDialogFragment dialog = PhotoShareAlertDialogFragment.newInstance(
                context.getString(R.string.photoshare_cancel_my_receive),
                context.getString(R.string.photoshare_cancel_my_receive_desc),
                context.getString(R.string.photoshare_cancel_my_receive), true);
        DialogUtils.dialogFragmentShowSafely(dialog, getActivity().getSupportFragmentManager(), "");
        dialog.setOnDialogButtonClickListener(new PhotoShareAlertDialogFragment.OnDialogButtonClickListener() {
            @Override
            public void onDialogLeft() {
            }

            @Override
            public void onDialogRight() {
                // Without album info, the confirmation does nothing.
                if (mMediaSet.getAlbumInfo() != null) {
                    showProgressDialog(getActivity().getString(R.string.photoshare_removing_friend_list));
                    mThreadHandler.sendMessage(mThreadHandler.obtainMessage(10,
                            mMediaSet.getAlbumInfo().getShareInfo().getShareId()));
                    reportCloudSelectActionAtAlbumPage(action);
                }
            }
        });
    }

    /**
     * Checks the network first. Type-2 albums query cloud space with this fragment as callback;
     * other types open the picker at once.
     */
    private void onPhotoShareAddPicture(Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            ContextedUtils.showToastQuickly(context, R.string.photoshare_toast_nonetwork, Toast.LENGTH_SHORT);
            return;
        } else if (mMediaSet.getAlbumType() == 2) {
            CloudSpaceNotEnoughHelper.getInstance().showProgressDialog(context, this, null,
                    context.getString(R.string.photoshare_adding_picture), null);
        } else {
            startChoosePhotoActivity(context);
        }
    }

    /**
     * Opens the multi-pick material picker with no selection limit; the result comes back as
     * request 120 in onActivityResult.
     */
    private void startChoosePhotoActivity(Context context) {
        Intent intent = new Intent(context, BaseSelectActivity.class)
                .setAction(Intent.ACTION_GET_CONTENT)
                .setType("*/*");
        intent.putExtra("get-album-include-virtual", false);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra("support-multipick-items", true);
        intent.putExtra("isShareAlbum", true);
        intent.putExtra("apply_text", mActivity.getResources().getString(R.string.selection_done));
        intent.putExtra("empty_text", mActivity.getResources().getString(R.string.please_select_materials_you_want));
        intent.putExtra("max-select-count", Integer.MAX_VALUE);
        // Tells the picker whether the album is type 2, the type that gets owner menus here.
        intent.putExtra("isShareAlbumOwner", mMediaSet.getAlbumType() == 2);
        getActivity().startActivityForResult(intent, 120);
    }

    /**
     * Called by the cloud-space query. Forwards the status as arg1 and the product parameter as
     * obj of message 1115 to the UI thread, where onHandleMessage passes it to the base class.
     */
    @Override
    public void onQueryCloudSpaceDone(int cloudStatus, long totalSize, long usedSize, String productParam) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(
                    1115, cloudStatus, 0, productParam));
        }
    }

    /**
     * Reports the action with the selection count and whether the album is type 7.
     */
    private void reportCloudSelectActionAtAlbumPage(Action action) {
        ReportToBigDataUtils.reportCloudSelectActionAtAlbumPage(action, mSelectionManager.getSelectedCount(),
                mMediaSet.getAlbumType() == 7);
    }

    /**
     * A working photo browser takes the action, so the grid handling is skipped.
     */
    private boolean dealAction(Action action) {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(action);
            return true;
        }
        return false;
    }

    private void notifyDataAdapter() {
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatch order: photo browser, reporting, photo-share actions, then back. Anything else goes
     * to the base class and refreshes the adapter.
     */
    @Override
    public void onActionItemClicked(Action action) {
        if (dealAction(action)) {
            return;
        }
        reportCloudSelectActionAtAlbumPage(action);
        if (onPhotoShareActionItemClicked(action)) {
            return;
        }
        switch (action) {
            case NO:
            case BACK:
                onBackPressed();
                break;
            default:
                super.onActionItemClicked(action);
                notifyDataAdapter();
        }
    }

    /**
     * Returns true for actions fully handled here. PHOTOSHARE_RENAME opens the rename dialog but
     * returns false, so onActionItemClicked also passes it to the base class.
     */
    private boolean onPhotoShareActionItemClicked(Action action) {
        switch (action) {
            case PHOTOSHARE_INFO:
                showDetailWrapper();
                return true;
            case PHOTOSHARE_ADDPICTURE:
                onPhotoShareAddPicture(getContext());
                return true;
            case PHOTOSHARE_CONTACT:
            case  PHOTOSHARE_CONTACT_FAMILY:
                onPhotoShareContact();
                return true;
            case PHOTOSHARE_TV:
                GalleryTvShareUtils.startTvSwitchActivity(getActivity(),
                        mMediaSet.getPath().toString(), mMediaSet.getName());
                return true;
            case PHOTOSHARE_DELETE:
                showDeleteDialog();
                return true;
            case PHOTOSHARE_ALBUM_DELETE:
                showAlbumDeleteDialog();
                return true;
            // Whole-album download goes to the worker thread; multi-download of the selection
            // starts its own thread.
            case PHOTOSHARE_DOWNLOAD:
                mThreadHandler.sendEmptyMessage(14);
                return true;
            case PHOTOSHARE_MULTI_DOWNLOAD:
                onPhotoShareDownLoad();
                return true;
            case PHOTOSHARE_REMOVE_RECEIVER:
                prepareCancelShare();
                return true;
            case PHOTOSHARE_CANCEL_RECEIVE:
                onPhotoShareCancelReceive(getContext(), action);
                return true;
            case PHOTOSHARE_RENAME:
                createDialogIfNeeded(mMediaSet.getName(), R.string.rename, mReNameDialogButtonListener);
                return false;
            default:
                return false;
        }
    }

    /**
     * Runs on the UI thread and ignores messages once the activity is gone or finishing. Cases
     * that break refresh the adapter at the end; cases that return do not.
     */
    @Override
    protected void onHandleMessage(Message message) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            GalleryLog.debug(TAG, "activity isFinishing");
            return;
        }
        int msg = message.what;
        switch (msg) {
            // On this handler, 14 means the album was deleted: the local record is removed and the
            // page finishes.
            case 14:
                handleDeleteAlbumMsg();
                break;
            // While the delete animation runs, the base sendDeleteMsg is used; otherwise the
            // selected files are deleted now.
            case 1114:
                if (isDeleteAnimating()) {
                    sendDeleteMsg(null);
                } else {
                    onPhotoShareDelete();
                }
                return;
            case 10:
                cancelReceive(message, activity);
                break;
            case 11:
                handleDeleteFileMsg(message, activity);
                break;
            case 12:
                handleAddDownloadMsg(message, activity);
                break;
            // Fallback from onCreate: starts the postponed transition even if the animator never
            // became ready, then schedules 1119.
            case 1116: {
                activity.startPostponedEnterTransition();
                mHandler.sendEmptyMessageDelayed(1119, 500L);
                return;
            }
            case 1117:
            case 1118:
                super.onHandleMessage(message);
                return;
            // Tells the transition receiver the enter animation is done, with result code -1.
            case 1119: {
                if (mRsReceive != null) {
                    mRsReceive.send(-1, null);
                }
                return;
            }
            default:
                super.onHandleMessage(message);
                break;
        }
        notifyDataAdapter();
    }

    /**
     * arg1 holds the cancel-receive result. Code 0, or 114 and 110 when
     * isServiceTokenInvalidSupport is true, closes the page; any other code shows a failure toast.
     */
    private void cancelReceive(Message message, Activity activity) {
        dismissProgressDialog();
        if (message.arg1 == 0 ||
                (message.arg1 == 114 || message.arg1 == 110)
                        && PhotoShareUtils.isServiceTokenInvalidSupport()
                ) {
            Utils.safeFinishActivity(getActivity());
        } else {
            String errorStr = activity.getString(R.string.photoshare_toast_cancel_receive_fail,
                    activity.getString(R.string.photoshare_toast_fail_common_Toast));
            ContextedUtils.showToastQuickly(activity, errorStr, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Deletes the album info if a media set exists, dismisses progress on the UI thread and
     * finishes the activity.
     */
    private void handleDeleteAlbumMsg() {
        if (mMediaSet != null) {
            mMediaSet.getAlbumInfo().delete();
        }
        Activity activity = getActivity();
        if (activity == null) {
            GalleryLog.debug(TAG, "handleDeleteAlbumMsg : activity is null");
            return;
        }
        activity.runOnUiThread(() -> {
            DialogUtils.dismissDialogSafely(mProgressDialog, activity);
            mProgressDialog = null;
        });
        Utils.safeFinishActivity(activity);
    }

    /**
     * Handles the cloud-space result: dismisses the query's progress dialog, then status 0 shows
     * the no-space dialog and any other status opens the picker.
     */
    @Override
    protected void dealWithCloudLeftSpace(Message message) {
        CloudSpaceNotEnoughHelper.getInstance().dismissProgressDialog();
        if (message == null) {
            return;
        }
        if (message.arg1 == 0) {
            GalleryLog.debug(TAG, "no cloud space left");
            CloudSpaceNotEnoughHelper.getInstance().showNospaceDialogTwoButton(getContext(), getContext().getString(R.string.photo_share_no_space_cannot_add_file_msg));
        } else {
            startChoosePhotoActivity(getContext());
        }
    }

    /**
     * arg2 0 means a task was attempted. Then arg1 0, or 114 and 110 when supported, turns on
     * download notifications; 1001 to 1003 pass silently; other codes toast.
     */
    protected void handleAddDownloadMsg(Message message, Context activity) {
        if (message.arg2 == 0) {
            if (message.arg1 == 0 ||
                    (message.arg1 == 114 || message.arg1 == 110)
                            && PhotoShareUtils.isServiceTokenInvalidSupport()
                    ) {
                DownloadUtils.enableDownloadStatusBarNotification(true);
                DownloadUtils.refreshStatusBar(true);
            } else if (message.arg1 == 1001
                    || message.arg1 == 1002
                    || message.arg1 == 1003
            ) {
                // no toast for these result codes
            } else {
                ContextedUtils.showToastQuickly(activity, R.string.photoshare_add_download_task_failed,
                        Toast.LENGTH_SHORT);
            }
        }
        // Selection mode ends and progress is dismissed in every case, including when nothing was
        // added.
        if (mTimeAxisSelectionManager.inSelectionMode()) {
            mTimeAxisSelectionManager.leaveSelectionMode();
        }
        dismissProgressDialog();
    }

    /**
     * arg1 is used as a failure count for the plural toast, so 0 shows nothing; a nonzero arg2
     * sends a content-change notice for this album's path suffix.
     */
    protected void handleDeleteFileMsg(Message message, Context activity) {
        if (message == null || activity == null) {
            return;
        }
        if (message.arg1 != 0) {
            String text = activity.getResources().getString(R.string.photoshare_toast_fail_common_Toast);
            // Example: arg1 3 picks the plural form for 3 and puts the common failure text into
            // its placeholder.
            text = String.format(Locale.ROOT, activity.getResources().getQuantityString(
                    R.plurals.photoshare_toast_delete_file_fail, message.arg1), text);
            ContextedUtils.showToastQuickly(activity, text, Toast.LENGTH_SHORT);
        }
        if (mTimeAxisSelectionManager.inSelectionMode()) {
            mTimeAxisSelectionManager.leaveSelectionMode();
        }
        if (message.arg2 != 0) {
            PhotoShareUtils.notifyPhotoShareContentChange(3,
                    mMediaSet.getPath().getSuffix());
        }
        dismissProgressDialog();
    }

    /**
     * On a new thread, collects the file records of the selected share items and queues them for
     * download. An empty result posts 12 with NOT_ADD_DOWNLOAD_TASK; otherwise 12 carries
     * addDownLoadTask's result.
     */
    private void onPhotoShareDownLoad() {
        showProgressDialog(getActivity().getString(R.string.photoshare_add_downloading_task));
        new Thread("download_st_invalid_dialog") {
            @Override
            public void run() {
                GalleryContext galleryContext = getGalleryContext();
                List<FileData> fileDataList = new ArrayList<>();
                if (galleryContext != null) {
                    List<Path> selectedList = mTimeAxisSelectionManager.getSelected(true);
                    for (Path path : selectedList) {
                        MediaObject mediaObject = galleryContext.getDataManager().getMediaObject(path).orElse(null);
                        // Objects that are not share items are skipped.
                        if (mediaObject instanceof PhotoShareMediaItem) {
                            fileDataList.add(((PhotoShareMediaItem) mediaObject).getFileInfo());
                        }
                    }
                }
                if (fileDataList.isEmpty()) {
                    mHandler.sendMessage(mHandler.obtainMessage(12, 0, NOT_ADD_DOWNLOAD_TASK));
                    return;
                }
                int result = DownLoadContext.getInstance().addDownLoadTask(fileDataList, mMediaSet.getAlbumType(), false);
                mHandler.sendMessage(mHandler.obtainMessage(12, result, HAS_ADD_DOWNLOAD_TASK));
            }
        }.start();
    }

    /**
     * Rename dialog buttons: positive validates and submits; any other button hides the keyboard
     * and closes the dialog.
     */
    private class ReNameClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                handleBtnPositive();
            } else {
                PhotoShareUtils.hideSoftInput(mSetNameTextView);
                DialogUtils.setDialogDismissable(dialog, true);
                GalleryLog.printDfxLog("PhotoShareTimeBucketPage "
                        + "for DFX mCreateDialog " + (mCreateDialog == null));
                if (mCreateDialog != null) {
                    dismissCreateDialog();
                }
            }
        }

        private void handleBtnPositive() {
            // The dialog is made non-dismissable so it stays open when validation fails or the
            // server rejects the name.
            DialogUtils.setDialogDismissable(mCreateDialog, false);
            PhotoShareUtils.hideSoftInput(mSetNameTextView);
            String newTitle = mSetNameTextView.getText().toString().trim();
            if (PhotoShareUtils.isShareNameValid(getActivity(), newTitle)
                    && PhotoShareDataUtils.checkCharValid(newTitle, getActivity())) {
                // An unchanged name is rejected with a toast instead of calling the server.
                if (mMediaSet.getName().equals(newTitle)) {
                    ContextedUtils.showToastQuickly(getActivity(), R.string.create_album_file_exist_Toast, Toast.LENGTH_SHORT);
                } else {
                    if (!NetworkUtils.isNetworkConnected(getContext())) {
                        ContextedUtils.showToastQuickly(getContext(), R.string.photoshare_toast_nonetwork, Toast.LENGTH_SHORT);
                    } else {
                        showProgressDialog(getActivity()
                                .getString(R.string.photoshare_progress_message_modify_share_folder_name));
                        // The rename runs on the worker thread, with the trimmed name as obj.
                        mThreadHandler.sendMessage(
                                mThreadHandler.obtainMessage(MSG_ALBUM_RENAME, 0, 0, newTitle));
                    }
                }
            } else {
                // For an invalid name the field is focused again so the user can edit it.
                mSetNameTextView.setFocusable(true);
                mSetNameTextView.setCursorVisible(true);
                mSetNameTextView.requestFocusFromTouch();
            }
        }
    }

    /**
     * Builds the rename dialog; a showing dialog blocks a second one. The resource id and current
     * name go into DialogParam, and the keyboard opens 300 ms later through mHandler.
     */
    private void createDialogIfNeeded(String title, int pluralsResId, DialogInterface.OnClickListener btnListener) {
        if (mCreateDialog != null && mCreateDialog.isShowing()) {
            GalleryLog.debug(TAG, "The dialog is showing, do not create any more");
            return;
        }
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = factory.inflate(R.layout.editor_text_with_tips, null);
        if (textEntryView == null) {
            GalleryLog.error(TAG, "can not find dialog view");
            return;
        }
        mSetNameTextView = (EditText) textEntryView.findViewById(R.id.edit_text);
        mNameEditTipView = (TextView) textEntryView.findViewById(R.id.edit_tips);
        if (mSetNameTextView != null) {
            mSetNameTextView.setSingleLine(true);
            mSetNameTextView.addTextChangedListener(mNameEditTextWatcher);
        }
        //set edit text colorful
        ColorfulUtils.decorateColorfulForEditText(getActivity(), mSetNameTextView);
        DialogUtils.DialogParam dialogParam = new DialogUtils.DialogParam(title, pluralsResId, textEntryView, mSetNameTextView);
        // An empty Optional leaves mCreateDialog null, which setPositiveButtonStatus and
        // dismissCreateDialog accept.
        mCreateDialog = DialogUtils.createDialog(getActivity(), dialogParam, btnListener, null).orElseGet(() -> null);
        mHandler.postDelayed(() -> PhotoShareUtils.showSoftInput(mSetNameTextView), 300);

    }

    /**
     * Checks the character count on each change; invalid text shows the tip and disables the
     * positive button.
     */
    private TextWatcher mNameEditTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            EditText edit = mSetNameTextView;
            if (edit == null) {
                GalleryLog.info(TAG, "edit is null for beforeTextChanged");
                return;
            }
            if (!PhotoShareUtils.validCharCountOfEditText(getActivity(), s, start, before, count, edit.getText().length())) {
                mNameEditTipView.setVisibility(View.VISIBLE);
                setPositiveButtonStatus(false);
            } else {
                mNameEditTipView.setVisibility(View.GONE);
                setPositiveButtonStatus(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Acts only while the dialog is showing.
     */
    final void setPositiveButtonStatus(boolean status) {
        if (mCreateDialog != null && mCreateDialog.isShowing()) {
            mCreateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(status);
        }
    }

    /**
     * Selection mode also requests feature flag 256 and tints the cancel icon of the title mode.
     */
    @Override
    public void enterSelectionMode() {
        super.enterSelectionMode();
        requestFeature(getFeatureFlag());
        if (mTimeAxisSelectionManager.inSelectionMode()) {
            ActionBarStateBase state = mActionBar.getCurrentMode();
            if (state instanceof AbstractTitleMode) {
                ((AbstractTitleMode) state).setDoubleFaceColor(1.0f,
                        getContext().getColor(R.color.ic_public_cancel_inner_color),
                        getContext().getColor(R.color.ic_public_cancel_bound_color));
            }
        }
    }

    /**
     * The window-mode listener is always unregistered; the rest runs only if onCreate completed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MultiWindowStatusHolder.unregisterMultiWindowModeChangeListener(mMultiWindowModeChangeListener);
        if (!mIsOnCreated) {
            return;
        }
        if (mCreateDialog != null) {
            dismissCreateDialog();
        }
        if (mProgressDialog != null) {
            // The dialog is made dismissable first, so the dismiss below takes effect.
            DialogUtils.setDialogDismissable(mProgressDialog, true);
            DialogUtils.dismissDialogSafely(mProgressDialog, null);
            mProgressDialog = null;
        }
        cleanupEmptyButton();
        if (mTvShareDialog != null) {
            DialogUtils.dismissDialogSafely(mTvShareDialog, getActivity());
            mTvShareDialog = null;
        }
        if (mSpaceNotEnoughDialog != null) {
            DialogUtils.dismissDialogSafely(mSpaceNotEnoughDialog, getActivity());
            mSpaceNotEnoughDialog = null;
        }
        if (mHandlerThread != null) {
            // quitSafely lets messages already due on the worker thread finish before its looper
            // stops.
            mHandlerThread.quitSafely();
        }
        if (mNavBarObserverUtil != null) {
            mNavBarObserverUtil.unregisterBarObserver();
        }
    }

    /**
     * Drops the empty-layout reference when the activity's main root can be found, so the next
     * showEmptyAlbum inflates a new one.
     */
    private void cleanupEmptyButton() {
        if (mEmptyAlbumLayout == null) {
            return;
        }
        RelativeLayout root = getActivity().findViewById(R.id.gallery_main_root);
        if (root == null) {
            return;
        }
        mEmptyAlbumLayout = null;
    }

    /**
     * Inflates the empty-album layout into the fragment root at index 0, using the TV tip text for
     * the default TV album on non-home-vision devices. Returns false when the root is not a
     * ViewGroup.
     */
    private boolean setupEmptyButton() {
        if (!(mView instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) mView;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEmptyAlbumLayout = inflater.inflate(R.layout.empty_album, parent, false);
        mEmptyAlbumTips = mEmptyAlbumLayout.findViewById(R.id.no_picture_name);
        if (!ProductShape.isHomeVision()
                && GalleryTvShareUtils.isDefaultTvAlbum(mMediaSet.getPath().getSuffix())) {
            mEmptyAlbumTips.setText(getString(BrandCustUtils.getStringId(R.string.tv_share_empty_tips)));
        }
        UIUtils.updateEmptyLayout(mEmptyAlbumLayout, getContext());
        parent.addView(mEmptyAlbumLayout, 0);
        return true;
    }

    /**
     * The layout is created on first need; if that fails, nothing is shown.
     */
    @Override
    protected void showEmptyAlbum() {
        if (mEmptyAlbumLayout == null && !setupEmptyButton()) {
            return;
        }
        mEmptyAlbumLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Top padding is status bar plus action bar, with no status bar in PC mode; bottom padding
     * reserves the navigation bar, plus the action bar in portrait selection mode. Example on a
     * portrait phone, not default-landscape and not multi-window, with a 120 px nav bar and 150 px
     * action bar in selection mode: bottom is 270, and the right cut-out uses nav height 0.
     */
    @Override
    protected void setWindowPadding(int left, View view, int right) {
        if (view == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }
        boolean isPort = LayoutHelper.isPort();
        int top = LayoutHelper.getNavigationBarHeight();
        int navBarHeight = 0;
        int statusBarHeight = ProductShape.isPcMode(getActivity()) ? 0 : LayoutHelper.getStatusBarHeight();
        int paddingTop = statusBarHeight + mActionBar.getActionBarHeight();

        // Tablet landscape with a visible bottom nav bar uses the activity's real nav bar height.
        if (ProductShape.isShowNavBarFootWhenTabletProductLand(getActivity()) && LayoutHelper.isNavigationBarShow()) {
            top = GalleryUtils.getNavigationBarHeight(getActivity());
        } else if (!LayoutHelper.isDefaultLandOrientationProduct()) {
            navBarHeight = isPort ? 0 : top;
            top = isPort && !MultiWindowStatusHolder.isInMultiWindowMode() ? top : 0;
        }
        // Full-display devices get no right inset for the nav bar.
        if (ProductShape.isFullDisplay()) {
            navBarHeight = 0;
        }

        int paddingBottom = top;
        if (mTimeAxisSelectionManager != null && mTimeAxisSelectionManager.inSelectionMode()) {
            paddingBottom = getSlotSpec().isPort(getActivity()) ?
                    mActionBar.getActionBarHeight() + top : top;
        }

        view.setPadding(UIUtils.getLeftCutOutSize(useCutOutArea()),
                paddingTop,
                UIUtils.getRightCutOutSize(useCutOutArea(), navBarHeight),
                paddingBottom);
    }

    @Override
    protected int[] getCheckBoxId() {
        return new int[] { R.id.id_checkbox, R.id.item_selection_off, R.id.item_selection_on };
    }

    /**
     * Configuration changes are handled in onConfigurationChanged; this override only logs.
     */
    @Override
    protected void updateStatus(Configuration config) {
        GalleryLog.debug(TAG, "updateStatus to do nothing");
    }

    /**
     * Runs on the worker thread. Registers for onShareAlbumUpdated, then asks the cloud to rename;
     * -2 falls back to a local rename. A zero result leaves the callback registered for the later
     * answer; any nonzero final result toasts, unregisters and closes both dialogs.
     */
    final void renameAlbum(String newTitle) {
        ShareAlbumData data = new ShareAlbumData();
        data.setShareName(newTitle);
        data.setShareId(mMediaSet.getAlbumInfo().getShareInfo().getShareId());
        data.setOwnerId(mMediaSet.getAlbumInfo().getShareInfo().getOwnerId());
        CloudCallbackDispatcher.getInstance().registerShareAlbumUpdatedCallback(this);
        int error = CloudAlbumSdkHelper.modifyShareAlbum(data);
        if (error == -2) {
            error = renameLocal(newTitle);
            if (error == 0) {
                CloudCallbackDispatcher.getInstance().unregisterShareAlbumUpdatedCallback(this);
                dismissProgressDialog();
            }
        }
        if (error != 0) {
            ContextedUtils.showToastQuickly(getContext(), R.string.share_album_rename_fail, Toast.LENGTH_SHORT);
            CloudCallbackDispatcher.getInstance().unregisterShareAlbumUpdatedCallback(this);
            dismissProgressDialog();
            dismissCreateDialog();
        }
    }

    /**
     * Renames the local album info and, on success, the media set and sort order. The UI thread
     * then updates the title or toasts, and the local result is returned.
     */
    private int renameLocal(String newTitle) {
        GalleryLog.info(TAG, "rename local ");
        int error = mMediaSet.getAlbumInfo().modifyName(newTitle);
        if (error == 0) {
            mMediaSet.setName(newTitle);
            AlbumSortHelper.updateSortOrder(true,
                    mMediaSet.getAlbumInfo().getShareInfo().getShareId());
        }
        dismissCreateDialog();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String info;
                if (error == 0) {
                    if (mActionBar.getCurrentMode() instanceof ActionMode) {
                        ((ActionMode) mActionBar.getCurrentMode()).setTitle(
                                mMediaSet.getName());
                    }
                } else {
                    info = getString(R.string.photoshare_toast_modify_folder_fail_Toast);
                    ContextedUtils.showToastQuickly(getContext(), info, Toast.LENGTH_SHORT);
                }
            }
        });
        return error;
    }

    /**
     * Answer to the cloud rename. On success it updates the name locally and the sort order. On
     * the UI thread an illegal-name code keeps the dialog open with a warning and a disabled
     * button; otherwise the dialog closes and the title updates or a toast shows.
     */
    @Override
    public void onShareAlbumUpdated(HttpResult result, ShareAlbumData shareAlbumData) {
        dismissProgressDialog();
        // A missing result or album data counts as failure.
        if (result == null || shareAlbumData == null) {
            dismissCreateDialog();
            ContextedUtils.showToastQuickly(getContext(), R.string.photoshare_toast_modify_folder_fail_Toast, Toast.LENGTH_SHORT);
            return;
        }

        boolean isSuccess = result.isSuccess();
        if (isSuccess) {
            mMediaSet.setName(shareAlbumData.getShareName());
            mMediaSet.getAlbumInfo().modifyName(shareAlbumData.getShareName());
            AlbumSortHelper.updateSortOrder(true,
                    mMediaSet.getAlbumInfo().getShareInfo().getShareId());
        }
        mHandler.post(() -> {
            final Context context = getContext();
            if (context == null) {
                return;
            }
            if (CreateShareHelper.isAlbumNameIllegal(result.getCode())
                    && mNameEditTipView != null) {
                GalleryLog.info(TAG, "album rename trigger risk control");
                mNameEditTipView.setText(context.getString(
                        R.string.share_album_create_sensitive_name));
                GalleryUtils.setTextColor(mNameEditTipView, context.getResources());
                mNameEditTipView.setVisibility(View.VISIBLE);
                setPositiveButtonStatus(false);
                PhotoShareUtils.showSoftInput(mSetNameTextView);
                return;
            }

            dismissCreateDialog();
            if (isSuccess) {
                if (mActionBar.getCurrentMode() instanceof ActionMode) {
                    ((ActionMode) mActionBar.getCurrentMode()).setTitle(mMediaSet.getName());
                }
            } else {
                ContextedUtils.showToastQuickly(context, R.string.photoshare_toast_modify_folder_fail_Toast, Toast.LENGTH_SHORT);
            }
        });
    }

    private void dismissCreateDialog() {
        DialogUtils.setDialogDismissable(mCreateDialog, true);
        DialogUtils.dismissDialogSafely(mCreateDialog, null);
        mCreateDialog = null;
    }

    /**
     * Collects up to 500 file records with a nonzero dirty flag, turns those with a local path
     * into item paths (file type 4 counts as non-image) and runs the share action on them.
     */
    private void shareTvFilesByHwShare() {
        List<FileData> fileDataList = ShareBatchHelper.getFileInfoByLimit(getActivity().getContentResolver(),
                "dirty !=?", new String[]{String.valueOf(0)},
                0, 500);
        GalleryLog.debug(TAG, "shareTvFilesByHwShare size:" + fileDataList.size());
        if (fileDataList.size() == 0) {
            return;
        }
        List<Path> list = new ArrayList<>(fileDataList.size());
        for (FileData fileData : fileDataList) {
            String localRealPath = fileData.getLocalRealPath();
            if (TextUtils.isEmpty(localRealPath)) {
                continue;
            }
            boolean isImage = fileData.getFileType() != 4;
            Path path = PhotoShareAlbum.getItemPath(mMediaSet.getPath(), isImage, fileData.getHash());
            list.add(path);
        }
        GalleryLog.debug(TAG, "shareTvFilesByHwShare need share:" + list.size());
        ActionManager.Params params = mActionManager.params();
        params.with("intent-chooser", mIntentChooser);
        params.with("media-set-obj", mMediaSet);
        params.with("path-list", list);
        params.actor().doAction(Action.SHARE, params);
    }

    /**
     * Returns true and stores now plus one day when no time is stored or the stored time has
     * passed. Example: allowed at T, it stores T + 86,400,000, so a check one hour later returns
     * false.
     */
    private boolean isTimeShowDialog(Context context) {
        long lastShowTime = SharePreferenceUtils.getLong(context, KEY_SHOW_DIALOG_TIME,
                INVALID_VALUE);
        long curTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "last show dialog time:" + lastShowTime + " cur:" + curTime);
        if (lastShowTime == INVALID_VALUE || curTime > lastShowTime) {
            SharePreferenceUtils.putLong(context, KEY_SHOW_DIALOG_TIME,
                    curTime + MILLISECOND_OF_ONE_DAY);
            return true;
        }
        return false;
    }

    /**
     * Adds the action-bar head container to the views the album animator moves on enter.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mAlbumAnimator.addEnterView(mActionBar.getHeadContainer());
    }

    /**
     * True only when the never-show flag is off, the show flag is on, the account has a TV, and
     * this share has at least one file with a nonzero dirty flag.
     */
    private boolean isNeedShowNoSpaceDialog(Context context) {
        if (SharePreferenceUtils.getBoolean(context, "never_show_space_not_enough", false)) {
            return false;
        }
        if (SharePreferenceUtils.getBoolean(context, "show_space_not_enough", false)
                && GalleryTvShareUtils.isAccountHasTv()) {
            long count = GalleryShareFileInfo.queryCount("shareId =? AND dirty !=?",
                    new String[]{mMediaSet.getPath().getSuffix(), String.valueOf(0)});
            if (count <= 0) {
                GalleryLog.debug(TAG, "showSpaceNotEnoughDialog has no dirty file!");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Checks, in order: a context, isNeedShowNoSpaceDialog, then isTimeShowDialog, so the next
     * allowed time is written only after the other checks pass. The title depends on whether the
     * TV switch is on for this album.
     */
    private void showSpaceNotEnoughDialog() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            GalleryLog.debug(TAG, "showSpaceNotEnoughDialog context is null!");
            return;
        }
        if (!isNeedShowNoSpaceDialog(context)) {
            return;
        }
        if (!isTimeShowDialog(context)) {
            GalleryLog.debug(TAG, "showSpaceNotEnoughDialog get time fail");
            return;
        }
        if (mSpaceNotEnoughDialog != null) {
            DialogUtils.dismissDialogSafely(mSpaceNotEnoughDialog, getActivity());
            mSpaceNotEnoughDialog = null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.photoshare_no_space_dialog_content_layout, null);
        mNoTipsCheckBox = view.findViewById(R.id.check_no_tips);
        TextView messageView = view.findViewById(R.id.message_content);
        String title;
        String message;
        String positiveBtnText = context.getString(R.string.tv_share_has_no_space_upgrade_btn);
        String negativeBtnText = context.getString(BrandCustUtils.getStringId(R.string.tv_share_has_no_space_huawei_share_btn));
        if (GalleryTvShareUtils.isOpenTvSwitch(mMediaSet.getPath().getSuffix())) {
            title = context.getString(R.string.tv_share_has_no_space_title);
            message = context.getString(BrandCustUtils.getStringId(R.string.tv_share_has_no_space_msg));
        } else {
            title = context.getString(R.string.photo_share_album_has_no_space_title);
            message = context.getString(BrandCustUtils.getStringId(R.string.photo_share_album_has_no_space_msg));
        }
        messageView.setText(message);
        mSpaceNotEnoughDialog = (new AlertDialog.Builder(getActivity()))
                .setTitle(title)
                .setCancelable(false)
                .setNeutralButton(context.getString(R.string.cancel), mTvSpaceNotEnoughDialogListener)
                .setNegativeButton(negativeBtnText, mTvSpaceNotEnoughDialogListener)
                .setPositiveButton(positiveBtnText, mTvSpaceNotEnoughDialogListener).create();
        // The custom view holds the message and the never-show checkbox that
        // mTvSpaceNotEnoughDialogListener reads.
        mSpaceNotEnoughDialog.setView(view);
        mSpaceNotEnoughDialog.show();
    }

    /**
     * Reads the transition receiver from mData and creates the album animator: its start cancels
     * message 1119 and its end sends it. Then it starts observing the navigation bar.
     */
    private void initAlbumAnimator() {
        mRsReceive = (ResultReceiver) mData.getParcelable("for-transition");
        mAlbumAnimator = new AlbumAnimator(getActivity());
        mAlbumAnimator.setTransitionCallBack(getActivity());
        mAlbumAnimator.setOnAnimatorListener(new AlbumAnimator.OnAnimatorListener() {
            @Override
            public void onAnimatorCancel() {
            }

            @Override
            public void onAnimatorStart() {
                mHandler.removeMessages(1119);
            }

            @Override
            public void onAnimatorEnd() {
                mHandler.sendEmptyMessage(1119);
            }
        });
        mNavBarObserverUtil = new NavBarObserverUtil(getActivity());
        mNavBarObserverUtil.initNavBarObserver();
    }

    /**
     * Order: photo browser, leaving selection mode, then blocking during a running transition.
     * Otherwise the first thumbnail becomes the return view; if it is off screen, mStatusChange
     * marks the transition not ready. Returns false so the caller goes on with the back press.
     */
    @Override
    public boolean onBackPressed() {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onBackPressed()) {
            return true;
        }
        if (mTimeAxisSelectionManager.inSelectionMode() && !mIsGetContent) {
            mTimeAxisSelectionManager.leaveSelectionMode();
            return true;
        }
        if (mTimeAxisSelectionManager.inSelectionMode()){
            mTimeAxisSelectionManager.leaveSelectionMode();
            return true;
        }
        if (mActivityTransition.isInTransition()) {
            return true;
        }
        RecyclerView.LayoutManager manager = mGridPhotoView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int index = getAnimatorViewIndex();
            View view = manager.findViewByPosition(index);
            if (view != null) {
                mAlbumAnimator.setEnterShareView(view);
            } else {
                mStatusChange = true;
            }
        }
        return false;
    }

    /**
     * Sends 3 to the transition receiver; during an enter transition the pending 1119 is cancelled
     * first.
     */
    @Override
    protected void endTransition() {
        if (mRsReceive != null) {
            if (mAlbumAnimator.isEnterTransition()) {
                mHandler.removeMessages(1119);
            }
            mRsReceive.send(3, null);
        }
    }

    /**
     * Ready only when neither the navigation-bar observer nor this fragment has recorded a status
     * change.
     */
    @Override
    protected boolean isTransitionReady() {
        return (mNavBarObserverUtil == null || !mNavBarObserverUtil.getStatusChange())
                && !mStatusChange;
    }

    /**
     * Returns false, so an empty album does not close the page.
     */
    @Override
    protected boolean autoFinishWhenNoItems() {
        return false;
    }

    @Override
    protected int getFeatureFlag() {
        return 256;
    }

    /**
     * Feeds DetailsHelper: the size is the loaded item count, the details come from the media set,
     * and the index is always 0.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        @Override
        public int size() {
            return mAlbumDataLoader.size();
        }

        @Override
        public Optional<MediaDetails> getDetails() {
            if (mMediaSet != null) {
                return Optional.ofNullable(mMediaSet.getDetails());
            } else {
                return Optional.empty();
            }

        }

        @Override
        public int setIndex() {
            return 0;
        }
    }
}
