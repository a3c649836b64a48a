package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.ActionDeleteAndConfirm;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.menu.Scene;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.ListSlotScrollSelectionManager;
import com.huawei.gallery.data.HandOffHelper;
import com.huawei.gallery.data.HiLinkPrintFileInfo;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.presenter.ActivityResultDispatcher;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.HiLinkPrintUtils;
import com.huawei.gallery.util.MessageCode;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.view.OnConfigurationChangeListener;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.SelectionPreviewPhotoBrowser;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.gallery.wallpaper.WallpaperCustomProcess;
import com.huawei.photos.R;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Base of the screens that show the items of one media set (an album, a time line, a people or
 * story album, ...). It opens the set named by the arguments, keeps the selection, the menu
 * executor and the action manager, switches the action bar between its plain mode and the
 * selection mode, opens the photo browser over the list and runs the album actions: delete with
 * its confirm dialog and animation, share, move or copy, rename, details, hide, create.
 */
public abstract class AbsAlbumFragment extends ImmersionFragment implements SelectionManager.SelectionListener,
        AbsPhotoBrowser.OnPhotoBrowserQuitListener {
    static final String TAG = LogTags.getAppTag("AbsAlbumFragment");
    static final int MSG_DELETE = 1111;
    private static final int DELETE_DELAY = 300;
    private static final int DEFAULT_MENU_ITEM_COUNT = 5;

    public FragmentActivity mActivity;
    protected Bundle mData;
    public MediaSet mMediaSet;
    protected Path mMediaSetPath;
    protected AlbumDataLoader mDataLoader;
    protected SelectionManager mSelectionManager;
    protected MenuExecutor mMenuExecutor;
    protected ActionManager mActionManager;
    protected ActionHelper mActionHelper;
    public Handler mHandler;
    public GalleryActionBar mActionBar;
    protected AbsPhotoBrowser mCurrentPhotoBrowser;
    protected AbsPhotoBrowser mPhotoBrowser;
    protected SelectionPreviewPhotoBrowser mSelectionPreviewPhotoBrowser;
    protected ActivityResultDispatcher mActivityResultDispatcher;
    protected IntentChooser mIntentChooser;
    protected RecyclerView mMainRecyclerView;
    protected Action[] mMenus;
    protected Scene mScene;
    /**
     * The selection menu of an album a partner app made: it may also make an album of the selection.
     */
    protected static final Action[] HWPARTNER_ALBUM_CREATE_MENU = {Action.SHARE, Action.ALL, Action.CREATE,
        Action.DEL, Action.NONE, Action.COPY, Action.COPY_TO_CLIPBOARD, Action.PRINT, Action.DETAIL,
        Action.CONVERT_VIDEO_FORMAT};

    protected boolean mIsActive = false;
    protected boolean mIsGetContent = false;
    protected boolean mIsOrderedSelectPicker = false;
    protected boolean mIsSupportMultiPick = false;
    protected boolean mIsDeleteing = false;
    protected boolean mDeleteing = false;
    protected boolean mIsJudgeDeleteAnimationNeeded = false;
    protected boolean mIsShowDetails = false;
    protected int mFilterType = 0;
    protected int mMaxSelectCount = -1;
    protected int mDefaultMenuItemCount = DEFAULT_MENU_ITEM_COUNT;
    protected int mFocusIndex = -1;
    protected long mDeleteStartTimeStamp = 0;
    /**
     * Positions in the list of the selected items that the delete animation removes, by order.
     */
    protected HashMap<Integer, Integer> mOldViewHolderPosition = new HashMap<>();
    protected Set<Integer> mFavoriteOprSet;
    protected ListSlotScrollSelectionManager mScrollSelectionManager;
    protected MenuExecutor.SlotDeleteProgressListener mSlotDeleteProgressListener;
    protected MenuExecutor.ProgressListener mHideAlbumProgressListener;
    protected ActionDeleteAndConfirm mDeleteDialog;

    private AlertDialog mCreateDialog;
    private DetailsHelper mDetailsHelper;
    private Handler mDeleteHandler;
    private Bundle mPendingDeleteData;
    private int mPendingDeleteFlag = 0;
    private boolean mIsDeleteAnimating = false;
    private boolean mIsInTransition = false;
    private long mSupportedOperations = 0;
    private final List<OnConfigurationChangeListener> mConfigurationChangeListeners = new ArrayList<>();

    /** Orders the adapter positions of the items a delete animation runs over, top to bottom. */
    protected static final Comparator<Integer> COMPARATOR = Integer::compare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mData = getArguments();
        mHandler = new AbsAlbumFragmentHandler(this, Looper.getMainLooper());
        mDeleteHandler = new AbsAlbumFragmentDeleteHandler(this, Looper.getMainLooper());
        mActivityResultDispatcher = new ActivityResultDispatcher();
        mActionManager = new ActionManager();
        GalleryContext galleryContext = getGalleryContext();
        if (mData != null && galleryContext != null) {
            String path = BundleUtils.getString(mData, "media-path", null);
            if (path != null) {
                mMediaSetPath = Path.fromString(path);
                mMediaSet = galleryContext.getDataManager().getMediaSet(mMediaSetPath).orElse(null);
            }
            mIsGetContent = BundleUtils.getBoolean(mData, "get-content", false);
            mMaxSelectCount = BundleUtils.getInt(mData, "max-select-count", -1);
            mIsSupportMultiPick = BundleUtils.getBoolean(mData, "support-multipick-items", false);
            mIsOrderedSelectPicker = BundleUtils.getBoolean(mData, "ordered-select-picker", false);
        }
        mSelectionManager = createSelectionManager(galleryContext);
        if (mSelectionManager != null) {
            mSelectionManager.setSourceMediaSet(mMediaSet);
            mSelectionManager.addSelectionListener(this);
            if (mMaxSelectCount > 0) {
                mSelectionManager.setLimitExceedNum(mMaxSelectCount);
            }
            if (mIsGetContent) {
                mSelectionManager.setAutoLeaveSelectionMode(false);
                mSelectionManager.setSingleMode(!mIsSupportMultiPick);
            }
        }
        mMenuExecutor = new MenuExecutor(galleryContext, mSelectionManager);
        mActionHelper = new ActionHelper(mActivity, galleryContext, this, mSelectionManager);
        mSlotDeleteProgressListener = new AbsAlbumFragmentDeleteProgressListener(this);
        mHideAlbumProgressListener = new AbsAlbumFragmentHideProgressListener(this);
        initMenuItemCount();
        if (mActivity instanceof AbstractGalleryActivity) {
            new AbsAlbumFragmentHandOffListener(this, this, this,
                    () -> mCurrentPhotoBrowser == null || !mCurrentPhotoBrowser.isWorking(),
                    (AbstractGalleryActivity) mActivity);
        }
    }

    protected SelectionManager createSelectionManager(GalleryContext context) {
        return new SelectionManager(context, false);
    }

    public SelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar = getGalleryActionBar();
        // A picker for another app selects from its start.
        if (mSelectionManager != null) {
            mSelectionManager.updateSelectMode(mIsGetContent);
        }
        onInflateFinished();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        // A browser open over the list goes on with the screen.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onResume();
        }
    }

    @Override
    public void onPause() {
        mIsActive = false;
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onPause();
        }
        DetailsHelper.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mDeleteHandler.removeCallbacksAndMessages(null);
        if (mSelectionManager != null) {
            mSelectionManager.removeSelectionListener(this);
        }
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }
        if (mCreateDialog != null && mCreateDialog.isShowing()) {
            mCreateDialog.dismiss();
        }
        // The browsers end with the screen.
        for (AbsPhotoBrowser browser : new AbsPhotoBrowser[] {mPhotoBrowser, mSelectionPreviewPhotoBrowser}) {
            if (browser != null && browser.isWorking()) {
                browser.exit();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album chosen for Move or Copy (ActionHelper.onPaste): the selection goes there.
        if (requestCode == RequestConstants.REQUEST_PASTE_TARGET_CHOOSED && resultCode == Activity.RESULT_OK
                && data != null) {
            mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.PASTE_STYLE, null,
                    new MenuActionParams(R.id.action_paste, R.string.paste, false, true), data.getExtras());
            return;
        }
        mActivityResultDispatcher.dispatchResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (OnConfigurationChangeListener listener : new ArrayList<>(mConfigurationChangeListeners)) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    public void addConfigurationChangeListener(OnConfigurationChangeListener listener) {
        if (listener != null && !mConfigurationChangeListeners.contains(listener)) {
            mConfigurationChangeListeners.add(listener);
        }
    }

    public void removeConfigurationChangeListener(OnConfigurationChangeListener listener) {
        mConfigurationChangeListeners.remove(listener);
    }

    protected void onHandleMessage(Message message) {
        if (message.what == MessageCode.MSG_PICK_PHOTO) {
            pickPhotoDirect(message.arg1);
            return;
        }
        GalleryLog.debug(TAG, "unhandled message " + message.what);
    }

    /**
     * A tap in a pick for a wallpaper, a crop or an output uri takes the photo at once: for a wallpaper
     * it goes to the wallpaper screen (WallpaperCustomProcess), for a crop to the crop screen with the
     * caller's extras, both for REQUEST_CROP_WALLPAPER, whose result the screen hands to its caller;
     * else its uri goes back to the caller.
     */
    private void pickPhotoDirect(int position) {
        Activity activity = getActivity();
        MediaItem item = mDataLoader == null ? null : mDataLoader.get(position).orElse(null);
        if (activity == null || item == null) {
            GalleryLog.debug(TAG, "nothing to pick at " + position);
            return;
        }
        SafeBundle data = new SafeBundle(mData);
        if (data.getBoolean("fetch-content-for-wallpaper", false)) {
            new WallpaperCustomProcess(activity).doOperation(item);
            return;
        }
        Uri uri = item.getContentUri().orElse(null);
        if (data.getString(ConstantUtils.EXTRA_CROP) != null) {
            Intent crop = new Intent(ConstantUtils.ACTION_CROP, uri).putExtras(activity.getIntent())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            GalleryUtils.startActivityForResultCatchSecurityEx(activity, crop, RequestConstants.REQUEST_CROP_WALLPAPER);
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent(null, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        Utils.safeFinishActivity(activity);
    }

    protected void initMenuItemCount() {
        mDefaultMenuItemCount = DEFAULT_MENU_ITEM_COUNT;
    }

    /**
     * Fills mMenus with the actions of the selection mode.
     */
    protected void onInflateMenu() {
    }

    protected SlotSpec getSlotSpec() {
        return Config.CommonAlbumSpec.getInstance(getContext());
    }

    /**
     * The id of a view of the layouts by its name.
     */
    protected int getViewId(String viewIdRes) {
        return getResources().getIdentifier(viewIdRes, "id", requireContext().getPackageName());
    }

    protected Optional<RecyclerView> getRecyclerView() {
        return Optional.ofNullable(mMainRecyclerView);
    }

    /**
     * The groups of a time-grouped list, else none.
     */
    public ArrayList<AbsGroupData> getGroupDatas() {
        return mDataLoader == null ? new ArrayList<>() : mDataLoader.getGroupDatas();
    }

    public ActionBarStateBase getCurrentActionBarState() {
        return mActionBar == null ? null : mActionBar.getCurrentMode();
    }

    @Override
    protected void createActionBar() {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.createActionBar();
            return;
        }
        mActionBar = getGalleryActionBar();
        super.createActionBar();
    }

    @Override
    protected void createActionMode() {
        if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
            createSelectedActionMode();
        } else {
            createUnSelectedActionMode();
        }
    }

    /**
     * The action bar while nothing is selected.
     */
    protected void createUnSelectedActionMode() {
    }

    private void createSelectedActionMode() {
        SelectionMode mode = mActionBar == null ? null : mActionBar.enterSelectionMode(true).orElse(null);
        if (mode == null) {
            return;
        }
        mode.setBothAction(Action.NO, mIsGetContent ? Action.OK : Action.NONE);
        updateMenu(mode);
        updateSelectedStatus(mode, mSelectionManager.getSelectedCount(), mSelectionManager.getTotalCount());
        setDynamicSplitToolbar(mode);
        mode.show();
    }

    /**
     * Puts the menu of the selection mode into the bar.
     */
    protected void updateMenu(SelectionMode mode) {
        if (mode != null && mMenus != null && !mIsGetContent) {
            mode.setMenu(Math.min(mDefaultMenuItemCount, mMenus.length), mMenus);
        }
    }

    /**
     * Refreshes the plain mode of the bar after the items changed.
     */
    protected void updateMenu() {
    }

    protected void updateSelectedStatus(SelectionMode selectionMode, int selectedCount, int totalCount) {
        if (selectionMode == null) {
            return;
        }
        updateTitle(selectionMode, selectedCount, totalCount);
    }

    protected void updateTitle(SelectionMode selectionMode, int selectedItems, int totalItems) {
        selectionMode.setCount(selectedItems);
    }

    protected void setDynamicSplitToolbar(ActionBarStateBase actionBar) {
        if (mActionBar != null) {
            mActionBar.setDynamicSplitToolbar(true);
        }
    }

    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case SelectionManager.ENTER_SELECTION_MODE:
                enterSelectionMode();
                break;
            case SelectionManager.LEAVE_SELECTION_MODE:
                leaveSelectionMode();
                break;
            default:
                ActionBarStateBase state = getCurrentActionBarState();
                if (state instanceof SelectionMode) {
                    updateSelectedStatus((SelectionMode) state, mSelectionManager.getSelectedCount(),
                            mSelectionManager.getTotalCount());
                }
                if (mode == SelectionManager.SELECT_ALL_MODE) {
                    selectAll();
                } else if (mode == SelectionManager.DESELECT_ALL_MODE) {
                    deSelectAll();
                }
                break;
        }
        if (mode != SelectionManager.LEAVE_SELECTION_MODE) {
            mMenuExecutor.updateSupportedOperation(this::onOperationComputed);
        }
    }

    protected void enterSelectionMode() {
        createActionBar();
    }

    protected void leaveSelectionMode() {
        createActionBar();
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        ActionBarStateBase state = getCurrentActionBarState();
        if (state instanceof SelectionMode) {
            updateSelectedStatus((SelectionMode) state, mSelectionManager.getSelectedCount(),
                    mSelectionManager.getTotalCount());
        }
        mMenuExecutor.updateSupportedOperation(this::onOperationComputed);
    }

    @Override
    public void onSelectionLimitExceed(boolean isInPhotoBrowser) {
        GalleryLog.debug(TAG, "selection limit " + mMaxSelectCount + " reached, in browser " + isInPhotoBrowser);
    }

    /**
     * The selection manager has selected every item: a screen shows its cells checked here.
     */
    protected void selectAll() {
    }

    /**
     * The selection manager has deselected every item: a screen shows its cells unchecked here.
     */
    protected void deSelectAll() {
    }

    public boolean isInSelectionMode() {
        return mSelectionManager != null && mSelectionManager.inSelectionMode();
    }

    /**
     * The loader reports what it reads.
     */
    protected void onLoadingStarted() {
    }

    /**
     * The set is read: the empty view shows for an empty set, and a screen that has no use
     * without items closes.
     */
    protected void onLoadingFinished(boolean loadingFailed) {
        if (loadingFailed) {
            onLoadingFailed();
        }
        if (mDataLoader == null || !isValid()) {
            return;
        }
        if (mDataLoader.size() == 0) {
            if (autoFinishWhenNoItems() && !mIsDeleteing) {
                GalleryLog.debug(TAG, "no items, finish");
                mActivity.finish();
                return;
            }
            showEmptyAlbum();
        } else {
            hideEmptyAlbum();
        }
        updateActionBarOnLoadingFinished();
    }

    public void onVisibleRangeLoadFinished() {
    }

    protected void showEmptyAlbum() {
    }

    protected void hideEmptyAlbum() {
    }

    /**
     * Whether the screen closes when its set has no items.
     */
    protected boolean autoFinishWhenNoItems() {
        return mSelectionManager == null || !mSelectionManager.inSelectionMode();
    }

    @Override
    public void onPhotoBrowserQuit() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mHandler.post(() -> {
                if (isValid() && (mCurrentPhotoBrowser == null || !mCurrentPhotoBrowser.isWorking())) {
                    createActionBar();
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onBackPressed()) {
            return true;
        }
        if (mSelectionManager != null && mSelectionManager.inSelectionMode() && !mIsGetContent) {
            mSelectionManager.leaveSelectionMode();
            return true;
        }
        return false;
    }

    protected boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    protected boolean dispatchKeyEvent(KeyEvent event) {
        return mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()
                && mCurrentPhotoBrowser.dispatchKeyEvent(event);
    }

    /**
     * Runs the album actions of the action bar; actions a subclass did not take come here.
     */
    @Override
    public void onActionItemClicked(Action action) {
        if (action == null) {
            return;
        }
        switch (AbsAlbumFragmentActionSwitch.ACTION_CASES[action.ordinal()]) {
            case 1:
                mActionHelper.processActionItemClickNo(mIsGetContent);
                break;
            case 2:
                mActionHelper.processActionItemClickSlidShow(mHandler);
                break;
            case 3:
                processSettingActionItemClick(mHandler, mActivity);
                break;
            case 4:
                mActionHelper.onShare(null);
                break;
            case 5:
                mActionHelper.processActionItemClickCreate(mMenus, mData);
                break;
            case 6:
            case 7:
                mActionHelper.processActionItemClickMoveOrCopy(action);
                break;
            case 8:
                showDeleteDialog();
                break;
            case 9:
                mActionHelper.onEdit();
                break;
            case 10:
                mActionHelper.onRename(mMenuExecutor, mHandler);
                break;
            case 11:
                mActionHelper.onDetails(mIsShowDetails);
                break;
            case 12:
                onPrint();
                break;
            case 13:
                mActionHelper.createHideDialog(mFilterType, null);
                break;
            case 14:
                startHiddenAlbums();
                break;
            default:
                mActionHelper.processActionItemClickOthers(action, mMenuExecutor);
                // The actions that the screen gave a presenter (recycle, sort, photo share) run
                // through it.
                mActionManager.doAction(action);
                break;
        }
    }

    private void onPrint() {
        ActionManager.Params params = mActionManager.params();
        params.with(ActionManager.KEY_SELECTION_MANAGER, mSelectionManager);
        params.with(ActionManager.KEY_MEDIA_SET_OBJ, mMediaSet);
        mActionManager.doAction(Action.PRINT, params);
    }

    private void startHiddenAlbums() {
        if (mActivity != null) {
            startActivity(ListAlbumSetFragment.createHiddenAlbumsIntent(mActivity));
        }
    }

    /**
     * What the share action needs: the selected paths and the set.
     */
    protected ActionManager.Params generateShareParams() {
        ActionManager.Params params = mActionManager.params();
        params.with(ActionManager.KEY_PATH_LIST, mSelectionManager.getSelected(true));
        params.with(ActionManager.KEY_MEDIA_SET_OBJ, mMediaSet);
        params.with(ActionManager.KEY_INTENT_CHOOSER, mIntentChooser);
        return params;
    }

    /**
     * Whether a move or copy chooses among the albums of each storage separately.
     */
    protected boolean needDivideStorage() {
        return false;
    }

    void setCreateDialog(AlertDialog dialog) {
        mCreateDialog = dialog;
    }

    /**
     * Plays the set as a slide show, from the first selected item or from the start.
     */
    void startSlideShow() {
        if (mActivity == null || mMediaSetPath == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("media-set-path", mMediaSetPath.toString());
        data.putBoolean("repeat", true);
        Intent intent = new Intent(mActivity, com.huawei.gallery.view.app.SlideshowActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    protected void showDetails() {
        mIsShowDetails = true;
        if (mDetailsHelper == null) {
            mDetailsHelper = new DetailsHelper(getGalleryContext(), null, new SelectionDetailsSource());
            mDetailsHelper.setCloseListener(new AbsAlbumFragmentDetailsCloseListener(this));
        }
        mDetailsHelper.show();
    }

    protected void hideDetails() {
        mIsShowDetails = false;
        if (mDetailsHelper != null) {
            mDetailsHelper.hide();
        }
    }

    /**
     * Details of the selected item.
     */
    private class SelectionDetailsSource implements DetailsHelper.DetailsSource {
        @Override
        public int size() {
            return mSelectionManager.getSelectedCount();
        }

        @Override
        public int setIndex() {
            return 0;
        }

        @Override
        public Optional<MediaDetails> getDetails() {
            ArrayList<Path> selected = mSelectionManager.getSelected(false);
            if (selected.isEmpty() || getGalleryContext() == null) {
                return Optional.empty();
            }
            MediaObject object = getGalleryContext().getDataManager().getMediaObject(selected.get(0)).orElse(null);
            return object == null ? Optional.empty() : Optional.ofNullable(object.getDetails());
        }
    }

    /**
     * Asks before the selected items are deleted; the check box chooses to delete them on every
     * device too.
     */
    private void showDeleteDialog() {
        if (mSelectionManager == null || mSelectionManager.getSelectedCount() == 0 || mActivity == null) {
            return;
        }
        prepareShowDeleteDialog();
    }

    protected void prepareShowDeleteDialog() {
        int count = mSelectionManager.getSelectedCount();
        String message = getResources().getQuantityString(
                PhotoShareUtils.isHiCloudLoginAndCloudPhotoSwitchOpen() ? R.plurals.delete_synced_photo_msg
                        : R.plurals.delete_local_photo_msg, count, RecycleUtils.WAIT_DELETE_DAYS);
        Bundle data = new Bundle();
        data.putInt("key_recycle_selected_count", count);
        data.putBoolean("key_recycle_select_all", mSelectionManager.inSelectAllMode());
        data.putBoolean("key_recycle_is_photo_page", false);
        // The selected items go to Recently deleted, as the dialog's message says.
        data.putInt(RecycleUtils.RECYCLE_FLAG_KEY, 2);
        if (mDeleteDialog == null) {
            mDeleteDialog = new ActionDeleteAndConfirm(mActivity, null, message, R.string.delete, R.string.cancel);
            DialogOnChangeListener onChangeListener = new DialogOnChangeListener(mDeleteDialog);
            mDeleteDialog.setOnChangeListener(onChangeListener);
            mDeleteDialog.setOnClickListener(new AbsAlbumFragmentDeleteDialogClickListener(this, onChangeListener, data));
            mDeleteDialog.setOnDismissListener(new AbsAlbumFragmentDeleteDialogDismissListener(this));
            mDeleteDialog.show();
        } else {
            mDeleteDialog.show(null, message);
        }
    }

    /**
     * 0 deletes on every device, 1 only here.
     */
    protected int getDeleteFlag() {
        return 0;
    }

    /**
     * A screen that animates the deletion in its own way takes it over and returns true.
     */
    protected boolean isSupportAdvancedDeleteAnimation(Bundle data, int deleteFlag, boolean isByCheck) {
        return false;
    }

    /**
     * Starts the animation of the removal of the selected items; true when the deletion is to
     * wait for it.
     */
    protected boolean startDeleteAnimation(boolean isDelete) {
        mIsDeleteAnimating = false;
        return false;
    }

    /**
     * As startDeleteAnimation(isDelete); with isRemoveFromAlbumOnly the items leave this album only
     * (as favourites taken back leave the favourites), not the device.
     */
    protected boolean startDeleteAnimation(boolean isDelete, boolean isRemoveFromAlbumOnly) {
        return startDeleteAnimation(isDelete);
    }

    protected boolean isDeleteAnimating() {
        return mIsDeleteAnimating;
    }

    protected boolean hideActionbarForAnimation() {
        return false;
    }

    /**
     * Hides the selection marks of the items on screen before their delete animation; the list
     * lays itself out again, which starts a delete that waits for that layout.
     */
    protected void hideSelectionIcons() {
        getRecyclerView().ifPresent(list -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                for (int id : new int[] {R.id.item_selection_on, R.id.item_selection_off,
                        R.id.time_bucket_title_selection}) {
                    View icon = list.getChildAt(i).findViewById(id);
                    if (icon != null) {
                        icon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Deletes after the animation started, by a message.
     */
    protected void sendDeleteMsg(Bundle data) {
        sendDeleteMsg(data, getDeleteFlag());
    }

    protected void sendDeleteMsg(Bundle data, int deleteFlag) {
        mPendingDeleteData = data;
        mPendingDeleteFlag = deleteFlag;
        mDeleteHandler.removeMessages(MSG_DELETE);
        mDeleteHandler.sendEmptyMessageDelayed(MSG_DELETE, DELETE_DELAY);
    }

    final void onDelete() {
        deleteItems(mPendingDeleteData, mPendingDeleteFlag);
        mPendingDeleteData = null;
    }

    /**
     * Deletes the selected items through the menu executor.
     */
    protected void deleteItems(Bundle data, int deleteFlag) {
        mIsDeleteing = true;
        mMenuExecutor.startAction(mSlotDeleteProgressListener, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, null,
                data, new MenuActionParams(R.id.action_delete, R.string.delete, deleteFlag, false, true));
    }

    protected void onDbDeleteStart() {
        mDeleteStartTimeStamp = System.currentTimeMillis();
    }

    /**
     * The deletion ended: the loader reads the set again, the selection ends and the toast tells
     * the result.
     */
    protected void onDeleteProgressComplete(int result, String title) {
        mIsDeleteing = false;
        mIsDeleteAnimating = false;
        if (mDataLoader != null) {
            mDataLoader.unfreeze();
        }
        if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
        if (title != null && mActivity != null) {
            Toast.makeText(mActivity, title, Toast.LENGTH_SHORT).show();
        }
    }

    protected void dismissDeleteProgressDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    /**
     * The menu executor worked out which operations the selection allows: on entering selection
     * mode, on each selection change and on select all or deselect all, on the main thread.
     */
    public void onOperationComputed(long opSupported) {
        mSupportedOperations = opSupported;
    }

    protected long getSupportedOperations() {
        return mSupportedOperations;
    }

    public void onTransitionStart() {
        mIsInTransition = true;
    }

    public void onTransitionEnd() {
        mIsInTransition = false;
    }

    /**
     * The cloud told how much space is left, before items are saved to it.
     */
    protected void dealWithCloudLeftSpace(Message message) {
        GalleryLog.debug(TAG, "cloud left space " + message.obj);
    }

    /**
     * A silent screen takes no part in the hand-off and shows no tips.
     */
    protected boolean isSilentMode() {
        return false;
    }

    /**
     * Ids of the check boxes of the screen's dialogs.
     */
    protected int[] getCheckBoxId() {
        return new int[0];
    }

    /**
     * Actions that updateMenu leaves as they are.
     */
    protected int[] getNotUpdateActions() {
        return new int[0];
    }

    protected boolean isSupportTvMenuClick() {
        return false;
    }

    protected boolean isSupportVoiceShare() {
        return false;
    }

    protected void notifyDataSetChangedAfterLoadingFinish(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the set named by the arguments again, e.g. after they changed.
     */
    public void updateMediaSet() {
        GalleryContext context = getGalleryContext();
        if (mData == null || context == null) {
            return;
        }
        String path = BundleUtils.getString(mData, "media-path", null);
        if (path != null) {
            mMediaSetPath = Path.fromString(path);
            mMediaSet = context.getDataManager().getMediaSet(mMediaSetPath).orElse(null);
        }
    }

    public void setMediaSetInSelectionManager() {
        if (mSelectionManager != null) {
            mSelectionManager.setSourceMediaSet(mMediaSet);
        }
    }

    /**
     * The views of the screen are inflated.
     */
    protected void onInflateFinished() {
    }

    /**
     * The split window shows or hides after the multi-window mode changed.
     */
    public void onMultiWindowModeChangeCompiled(boolean isShowSplitWindow) {
        relayoutIfNeed();
    }

    /**
     * The index the list scrolls to when it shows again.
     */
    public int getPhotoIndexOnFocus() {
        return mFocusIndex;
    }

    /**
     * Where the item's thumbnail is on the screen, for the photo browser to open from and close
     * to.
     */
    public Rect getThumbRect(MediaItem item) {
        Rect rect = new Rect();
        RecyclerView recyclerView = getRecyclerView().orElse(null);
        if (item == null || recyclerView == null || mDataLoader == null
                || recyclerView.getLayoutManager() == null) {
            return rect;
        }
        View view = recyclerView.getLayoutManager().findViewByPosition(mDataLoader.findItem(item.getPath()));
        if (view != null) {
            view.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    /**
     * The photo browser was dragged down to close.
     */
    public void doAfterPhotoBrowserDraged() {
        createActionBar();
    }

    /**
     * Ends the animations of the list.
     */
    protected void finishAnimation(boolean isVisible) {
        mIsDeleteAnimating = false;
    }

    public void onLoadingFailed() {
        GalleryLog.warning(TAG, "loading failed");
    }

    /**
     * The button that previews the selection, 0 for none.
     */
    protected int getPreviewButtonId() {
        return 0;
    }

    protected void updateActionBarOnLoadingFinished() {
        updateMenu();
    }

    /**
     * Adds what the video editor had chosen before to the new selection.
     */
    protected ArrayList<Uri> mergeSelectedListFromVideoEditor(ArrayList<Uri> selectUris) {
        return selectUris;
    }

    /**
     * Hands the picked items to the video editor, after what it had chosen before: as the result
     * when the caller waits for one, else by opening the editor with them.
     */
    public void handleDataForReturn(List<Path> paths) {
        FragmentActivity activity = getActivity();
        GalleryContext context = getGalleryContext();
        if (paths == null || activity == null || context == null) {
            GalleryLog.warning(TAG, "handleDataForReturn: nothing to return");
            return;
        }
        List<MediaItem> items = SelectUtils.getMediaItemAndUndownloadList(context, paths, new ArrayList<>());
        ArrayList<Uri> uris = mergeSelectedListFromVideoEditor(
                SelectUtils.handleDownloadedVideoEditPath(items, null, null));
        if (BundleUtils.getBoolean(mData, "is_need_set_result_and finish", false)) {
            Intent result = new Intent();
            result.putParcelableArrayListExtra("select-item-list", uris);
            activity.setResult(Activity.RESULT_OK, result);
            Utils.safeFinishActivity(activity);
        } else {
            VideoEditorJumper.jumpToVideoEditor(activity, uris, VideoEditorJumper.SOURCE_USER_SELECTION,
                    BundleUtils.getString(mData, "media-path", null));
        }
    }

    /**
     * Whether the list shows its first row, so a key up leaves it.
     */
    public boolean isRecycleViewOnTop(KeyEvent event) {
        RecyclerView recyclerView = getRecyclerView().orElse(null);
        return recyclerView == null || !recyclerView.canScrollVertically(-1);
    }

    /**
     * The positions of the selected items that the screen shows, for the delete animation.
     */
    protected List<Integer> findVisibleSelectedItems(boolean recycleLocalOnly) {
        return new ArrayList<>();
    }

    /**
     * An item that only the cloud has stays when the deletion recycles local items only.
     */
    protected boolean recycleLocalOnly(boolean isJudgeNeeded, MediaItem item, boolean isRecycleLocalOnly) {
        return isJudgeNeeded && isRecycleLocalOnly && item != null && item.isOnlyCloudItem();
    }

    /**
     * Rows at the top of the list that are not items.
     */
    protected int getFixHeaderNum() {
        return 0;
    }

    protected boolean isSyncAlbum() {
        return false;
    }

    protected boolean isHicloudAlbum() {
        return false;
    }

    /**
     * The number of items of the set changed: the empty view shows for none.
     */
    protected void setLoadCount(int count) {
        if (!isValid()) {
            return;
        }
        if (count == 0) {
            showEmptyAlbum();
        } else {
            hideEmptyAlbum();
        }
    }

    protected void setDataLoader(AlbumDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    /**
     * Lets the loader report to this screen and count the items for the selection.
     */
    protected void setupDataLoader(AlbumDataLoader dataLoader) {
        if (dataLoader == null) {
            return;
        }
        dataLoader.setLoadingListener(new DataLoaderListener());
        if (mSelectionManager != null) {
            mSelectionManager.setTotalCountDelegate(dataLoader);
        }
    }

    /**
     * The preview of the selection closed: the list shows the item it ended on and the selection
     * goes on.
     */
    protected void onRequestPreview(int resultCode, Intent data, String tag) {
        if (data != null) {
            mFocusIndex = new com.huawei.gallery.util.SafeIntent(data).getIntExtra("return-index-hint", 0);
        }
        GalleryLog.debug(tag, "preview closed with " + resultCode);
        if (mSelectionManager != null) {
            mSelectionManager.addSelectionListener(this);
            enterSelectionMode();
            mSelectionManager.updateSelectMode(mIsGetContent);
        }
    }

    /**
     * Gives the hand-off (print, share to a nearby device) the selected images.
     */
    void handleSelectedImages(HandOffHelper.OnDataRetrievedCallback callback,
            AbstractGalleryActivity activity) {
        ArrayList<Path> selected = mSelectionManager == null ? new ArrayList<>() : mSelectionManager.getSelected(false);
        if (selected.isEmpty() || activity == null) {
            callback.dataRetrieved(Collections.emptyList(), HandOffHelper.SELECT_RESPONSE_CODE_NO,
                    Collections.emptyList());
            return;
        }
        MediaObject first = activity.getDataManager().getMediaObject(selected.get(0)).orElse(null);
        HiLinkPrintFileInfo info = new HiLinkPrintFileInfo(new Rect(),
                first instanceof MediaItem ? (MediaItem) first : null);
        List<Pair<Path, Rect>> rects = HiLinkPrintUtils.getSelectedRect(mDataLoader, selected,
                getRecyclerView().orElse(null));
        DataUtils.processSelectedImageItems(info, selected, activity, callback, rects);
    }

    /**
     * Marks the selected items handed off.
     */
    void startAnimator() {
        if (mSelectionManager == null) {
            return;
        }
        ArrayList<Path> selected = mSelectionManager.getSelected(false);
        mHandler.post(() -> HiLinkPrintUtils.startHiLinkGridAnimator(mDataLoader, selected,
                getRecyclerView().orElse(null)));
    }

    /**
     * Passes what the loader reports on to this screen's hooks.
     */
    protected class DataLoaderListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            AbsAlbumFragment.this.onLoadingStarted();
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            AbsAlbumFragment.this.onLoadingFinished(loadingFailed);
        }

        @Override
        public void onVisibleRangeLoadFinished() {
            AbsAlbumFragment.this.onVisibleRangeLoadFinished();
        }
    }
}
