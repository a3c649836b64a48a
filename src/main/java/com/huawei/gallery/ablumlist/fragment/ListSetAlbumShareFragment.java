/*
 * Shows a grid of shared albums for the media set named by the "media-path" argument, loaded by a
 * GridAlbumSetDataLoader and bound to a RecyclerView through ListAlbumShareDataAdapter. A tap on a
 * time-bucket album opens that album, while a long press stores the album and its slot, then shows
 * a menu whose entries (details, rename, add pictures, members, TV share) all act on that stored
 * album. The add-album action counts local albums on a small worker pool and opens
 * CreateAlbumDialog. Its onFinish callback either creates the share at once or opens a picker
 * whose result comes back through onActivityResult. onCreate must build the loader and adapter
 * before the view and resume/pause callbacks use them.
 */
package com.huawei.gallery.ablumlist.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.app.LongTapManager;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.PhotoShareTimeBucketAlbum;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.ablumlist.adapter.BaseRecyclerAdapter;
import com.huawei.gallery.ablumlist.adapter.ListAlbumShareDataAdapter;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.adapter.WrapGridLayoutManager;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.ablumlist.widget.InterfaceCustomRecyclerView;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.CreateAlbumDialog;
import com.huawei.gallery.app.PhotoShareTimeBucketActivity;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryTvShareUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.ui.PhotoShareEditFriendsActivity;
import com.huawei.gallery.photoshare.ui.PhotoShareShowMemberActivity;
import com.huawei.gallery.photoshare.utils.CreateShareHelper;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.PermissionManager;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ColorfulUtils;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the adapter's click and long-click listener and as the create-album dialog
 * callback, so every user event on the list and the dialog comes back into this fragment.
 */
public class ListSetAlbumShareFragment extends AbstractGalleryFragment implements
        BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener,
        CreateAlbumDialog.CallBackListener {
    static final String TAG = LogTags.getListAlbumSet("ListSetAlbumShareFragment");
    private static final String RECYCLE_TAG = LogTags.getRecycle("ListAlbumSetFrgmt");

    /**
     * Pool sizing: two core threads, up to four in total, and a queue of ten tasks. Extra threads
     * start only when the queue is full, and they stop after ten idle seconds.
     */
    private static final int CORE_THREAD_NUM = 2;
    private static final int MAX_THREAD_NUM = 4;
    private static final int MAX_QUEUE_NUM = 10;
    private static final int THREAD_ALIVE_TIME = 10;
    /**
     * Delay in milliseconds between building the rename dialog and asking for the soft keyboard.
     */
    private static final long DELAY_TIME = 300;
    /**
     * The same cache size goes to the loader and to the adapter.
     */
    private static final int DATA_CACHE_SIZE = 64;
    private static final int REQUEST_CODE = 1002;
    /**
     * Request code for the picker opened from onFinish; an OK result navigates to the newly
     * created share.
     */
    private static final int REQUEST_GET_PHOTO = 1003;
    /**
     * Position of the last long press; MyDetailsSource.setIndex copies it so the details panel
     * shows that album.
     */
    private int mLongTapSlotIndex;
    private CreateAlbumDialog mAlbumDialog;
    protected HwRecyclerView mAlbumSetList;
    private ListAlbumShareDataAdapter mAlbumSetListAdapter;
    private GridLayoutManager mLayoutManager;
    private IntentChooser mIntentChooser;
    private View mEmptyListView;
    protected GridAlbumSetDataLoader mAlbumSetDataLoader;
    protected Activity mContext;
    protected Handler mHandler = new Handler();
    protected SelectionManager mSelectionManager;
    private LongTapManager mLongTapManager;
    protected boolean mIsShowDetails;
    /**
     * True only between onResume and onPause; the loading listener checks it before showing the
     * empty view.
     */
    private boolean mIsActive = false;
    private MediaSet mLocalAlbums;
    private CreateShareHelper mCreateShareHelper;
    /**
     * Stays -1 until the background count in onActionItemClicked finishes. onFinish takes the
     * direct-create path only when the value is exactly 0, so an uncounted value of -1 leads to
     * the picker.
     */
    private int mLocalAlbumCount = -1;
    private DetailsHelper mDetailsHelper;
    private MyDetailsSource mDetailsSource;
    protected MediaSet mMediaSet;
    /**
     * Album of the most recent long press; the menu handlers, the rename dialog and the
     * add-pictures result all read it.
     */
    MediaSet mTargetMediaSet;
    private ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(
            CORE_THREAD_NUM, MAX_THREAD_NUM, THREAD_ALIVE_TIME, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(MAX_QUEUE_NUM));
    /**
     * Set before the count task is queued and cleared inside it, so repeated taps cannot queue a
     * second count while one is pending.
     */
    private boolean mIsUpdateRunning = false;
    int mSearchItemColumns;

    private IOverScrollDecor mOverScrollDecorator;

    private View mFooterView;

    private View mPaddingView;

    /**
     * Rename dialog; createDialogIfNeeded will not build another one while this one is showing.
     */
    AlertDialog mCreateDialog;
    /**
     * For the positive button, validates the typed name and applies it with modifyName, with a
     * toast when that returns -1. Any other button hides the keyboard, lets the dialog close,
     * dismisses mCreateDialog and clears the reference.
     */
    private DialogInterface.OnClickListener
            mReNameDialogButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String temp = getFileName();
                // Null means the name was rejected or unchanged, so no rename is attempted.
                if (temp == null) {
                    return;
                }
                if (mTargetMediaSet.getAlbumInfo().modifyName(temp) == -1) {
                    ContextedUtils.showToastQuickly(getActivity(),
                            R.string.photoshare_toast_modify_folder_fail_Toast,
                            Toast.LENGTH_SHORT);
                }
            } else {
                PhotoShareUtils.hideSoftInput(mSetNameTextView);
                DialogUtils.setDialogDismissable(dialog, true);
                GalleryLog.printDfxLog("PhotoShareMainFragment for DFX mCreateDialog "
                        + (mCreateDialog == null));
                if (mCreateDialog != null) {
                    DialogUtils.setDialogDismissable(mCreateDialog, true);
                    DialogUtils.dismissDialogSafely(mCreateDialog, null);
                    mCreateDialog = null ;
                }
            }
        }

        // Trims the typed text and returns null in three cases: it fails either validity check
        // (focus and cursor go back to the field), there is no target album, or it equals the
        // current name (a toast is shown). For example, " Trip " becomes "Trip", and if the album
        // is already named "Trip" the toast appears and null is returned.
        private String getFileName() {
            PhotoShareUtils.hideSoftInput(mSetNameTextView);
            String temp = mSetNameTextView.getText().toString().trim();
            if (!PhotoShareUtils.isShareNameValid(getActivity(), temp)
                    || !PhotoShareDataUtils.checkCharValid(temp, getActivity())) {
                mSetNameTextView.setFocusable(true);
                mSetNameTextView.setCursorVisible(true);
                mSetNameTextView.requestFocusFromTouch();
                return null;
            }
            if (mTargetMediaSet == null) {
                return null;
            }
            if (mTargetMediaSet.getName().equals(temp)) {
                ContextedUtils.showToastQuickly(getActivity(),
                        R.string.create_album_file_exist_Toast,
                        Toast.LENGTH_SHORT);
                return null;
            }
            return temp;
        }
    };
    /**
     * Replaced by a new EditText each time createDialogIfNeeded builds a dialog.
     */
    EditText mSetNameTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle extra = getArguments();
        // Stops setup when the argument is absent or empty, so the loader, adapter and other
        // helpers below are not created.
        if (extra == null || TextUtils.isEmpty(extra.getString("media-path"))) {
            GalleryLog.debug(TAG, "Lack of necessary parameters, can not be displayed properly!");
            return;
        }

        String path = extra.getString("media-path");
        DataManager dataManager = getGalleryContext().getDataManager();
        // The set may resolve to null; it is passed unchanged to the loader and adapter.
        mMediaSet = dataManager.getMediaSet(path).orElse(null);
        mAlbumSetDataLoader = new GridAlbumSetDataLoader(mContext, mMediaSet, DATA_CACHE_SIZE);
        mAlbumSetDataLoader.setLoadingListener(new MyLoadingListener());
        mAlbumSetListAdapter = new ListAlbumShareDataAdapter(mAlbumSetDataLoader, mMediaSet,
                DATA_CACHE_SIZE , mContext);
        mSelectionManager = new SelectionManager(getGalleryContext(), true);
        mIntentChooser = new IntentChooser(mContext);
        mAlbumDialog = new CreateAlbumDialog(mContext);
        mAlbumDialog.setListner(this);
        String galleryRootPath = dataManager.getTopSetPath(1572868);
        // Local album root whose sub-set count later chooses between direct share creation and the
        // picker.
        mLocalAlbums = dataManager.getMediaSet(Path.fromString(galleryRootPath)).orElse(null);
        mCreateShareHelper = new CreateShareHelper(getActivity());
        mDetailsSource = new MyDetailsSource();
        FragmentActivity activity = getActivity();
        // The long-tap menu exists only when the host is an AbstractGalleryActivity.
        if (activity instanceof  AbstractGalleryActivity) {
            mLongTapManager = new LongTapManager((AbstractGalleryActivity) activity);
            // Maps each menu string id to its handler, and the return value reports whether the
            // item was handled. Delete counts as handled only for album type 10, and unknown ids
            // report false.
            mLongTapManager.setListener(new LongTapManager.OnItemClickedListener() {
                @Override
                public boolean onItemClicked(int menuResId, int slotIndex) {
                    switch (menuResId) {
                        case R.string.details:
                            return processDetailsItemClicked();
                        case R.string.rename:
                            return processRenameItemClicked();
                        case R.string.photoshare_add_picture:
                            return processPhotoShareAddPicItemClicked();
                        case R.string.photoshare_modify_album_members:
                            return processPhotoShareModifyAlbumMembersItemClicked();
                        case R.string.photoshare_tv:
                            return GalleryTvShareUtils.startTvSwitchActivity(getActivity(),
                                    mTargetMediaSet.getPath().toString(),
                                    mTargetMediaSet.getName());
                        case R.string.delete:
                            return mTargetMediaSet.getAlbumType() == 10;
                        default:
                            return false;
                    }
                }
            });
        }
    }

    /**
     * Toggles the details panel on or off. Both directions send the same report with the AlbumType
     * property.
     */
    final boolean processDetailsItemClicked() {
        if (mIsShowDetails) {
            hideDetails();
        } else {
            showDetails();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("AlbumType", "AutoUpload");
        ReportToBigDataUtils.report(66, jsonObject.toString());
        return true;
    }

    /**
     * Opens the rename dialog prefilled with the album's current name.
     */
    final boolean processRenameItemClicked() {
        ReportToBigDataUtils.report(72);
        createDialogIfNeeded(mTargetMediaSet.getAlbumInfo().getName(), R.string.rename,
                mReNameDialogButtonListener);
        return true;
    }

    /**
     * Opens the multi-select picker for any content type, capped at 500 items, with request code
     * 501. That code matches the add-pictures branch in onActivityResult.
     */
    final boolean processPhotoShareAddPicItemClicked() {
        if (mContext == null) {
            GalleryLog.debug(TAG, "processPhotoShareAddPicItemClicked : mContext is null");
            return false;
        }
        ReportToBigDataUtils.report(161);
        Intent intent = new Intent(mContext,
                BaseSelectActivity.class)
                .setAction(Intent.ACTION_GET_CONTENT)
                .setType("*/*");
        intent.putExtra("support-multipick-items", true);
        intent.putExtra("apply_text",
                mContext.getResources().getString(R.string.selection_done));
        intent.putExtra("max-select-count", 500);
        mContext.startActivityForResult(intent, 501);
        return true;
    }

    /**
     * Picks the destination by album type: 3 opens the member viewer, 2 opens the friend editor,
     * and 7 starts an external action carrying the group id. Any other type returns true without
     * starting anything.
     */
    final boolean processPhotoShareModifyAlbumMembersItemClicked() {
        ReportToBigDataUtils.reportGotoCloudAlbumMember(false);
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        if (mTargetMediaSet.getAlbumType() == 3) {
            intent.setClass(getActivity(), PhotoShareShowMemberActivity.class);
            bundle.putString("sharePath", mTargetMediaSet.getPath().toString());
            bundle.putString("shareName", mTargetMediaSet.getName());
        } else if (mTargetMediaSet.getAlbumType() == 2) {
            intent.setClass(getActivity(), PhotoShareEditFriendsActivity.class);
            bundle.putString("sharePath", mTargetMediaSet.getPath().toString());
            bundle.putString("shareName", mTargetMediaSet.getName());
        } else if (mTargetMediaSet.getAlbumType() == 7) {
            // cloud album
            intent.setAction("com.huawei.android.cg.startSnsActivity");
            intent.setPackage(PhotoShareUtils.getHiDiskPackageName());
            bundle.putInt("groupUiType", 2);
            // Group id comes from the path suffix and falls back to 0 when it cannot be parsed;
            // for example, suffix "12345" gives 12345 and "abc" gives 0.
            bundle.putLong("groupId",
                    Utils.parseLongSafely(mTargetMediaSet.getPath().getSuffix(), 0L));
        } else {
            return true;
        }
        intent.putExtras(bundle);
        // A missing target activity is only logged; the menu item still reports as handled.
        try {
            getActivity().startActivity(intent);
            ReportToBigDataUtils.report(146);
        } catch (ActivityNotFoundException e) {
            GalleryLog.verbose(TAG, "AlbumType " + mTargetMediaSet.getAlbumType() +
                    " startActivity Exception");
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_albumset_new, container, false);
        // The RecyclerView is inflated from a ViewStub by GalleryViewLoader instead of being
        // declared directly in the layout.
        mAlbumSetList = GalleryViewLoader.loadAlbumSetRecyclerView((ViewStub) view.findViewById(R.id.list_albumset_new));
        ProductFeature.addViewPadding(mAlbumSetList);
        mSearchItemColumns = ListAlbumUtil.getSearchItemColumns(getContext());
        mLayoutManager = new WrapGridLayoutManager(getActivity(), mSearchItemColumns);
        mAlbumSetList.setLayoutManager(mLayoutManager);
        mFooterView = inflater.inflate(R.layout.blank_footer_view, mAlbumSetList, false);
        // The blank footer is added only in portrait; updateSpanCountAndSearchAgain later receives
        // the same footer view.
        if (LayoutHelper.isPort()) {
            mAlbumSetListAdapter.addFootView(mFooterView);
        }

        //init emptyview
        mEmptyListView = view.findViewById(R.id.list_empty);

        mOverScrollDecorator = ListAlbumUtil.getIOverScrollDecor(mAlbumSetList);
        mPaddingView = view.findViewById(R.id.no_padding_view);
        // INVISIBLE keeps the view's layout space while hiding it.
        mPaddingView.setVisibility(View.INVISIBLE);

        setItemDecoration();
        mAlbumSetListAdapter.setOnItemLongClickListener(this);
        mAlbumSetListAdapter.setOnItemClickListener(this);
        mAlbumSetList.setAdapter(mAlbumSetListAdapter);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turns off change animations so rebinding an item does not cross-fade it.
        animator.setSupportsChangeAnimations(false);
        mAlbumSetList.setItemAnimator(animator);

        // With no per-list view cache, off-screen items go straight to the shared pool, which
        // keeps up to 20 holders for the view type keyed by that layout id.
        mAlbumSetList.setItemViewCacheSize(0);
        mAlbumSetList.getRecycledViewPool().setMaxRecycledViews(R.layout.list_albumset_normal, 20);
        mAlbumSetList.setAdapter(mAlbumSetListAdapter);

        UIUtils.bindHwScrollBarView(mAlbumSetList,
                (HwScrollbarView)view.findViewById(R.id.scrollbar));

        return view;
    }

    /**
     * Shows the title bar with the add-shared-album action; it does nothing if the action bar
     * cannot enter that mode.
     */
    @Override
    protected void createActionMode() {
        StandardTitleActionMode standardTitleActionMode =
                getGalleryActionBar().enterStandardTitleActionMode(false)
                        .orElse(null);
        if (standardTitleActionMode == null) {
            return;
        }
        standardTitleActionMode.setTitle(R.string.list_album_set_share_album);
        standardTitleActionMode.setMenu(1, Action.PHOTOSHARE_ADD_ALBUM);
        standardTitleActionMode.show();
    }

    @Override
    public void onResume() {
        GalleryLog.debug(TAG, "resume");
        super.onResume();
        // The loader resumes before the fragment is marked active.
        mAlbumSetDataLoader.resume();
        mIsActive = true;
    }
    /**
     * Halves two system dimensions into per-side margins. Left and right each get half, so
     * neighbouring cells add up to the full gap; top gets both halves and bottom gets none. For
     * example, values of 24 and 16 give left and right 12 and top 16.
     */
    private void setItemDecoration() {
        int itemMarginLeft = UIUtils.getSystemDimen(mContext, 33620187) / 2;
        int itemMarginTop = UIUtils.getSystemDimen(mContext, 33620184) / 2;
        mAlbumSetList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (outRect == null || view == null) {
                    GalleryLog.error(TAG," getItemOffsets failed for null view or outRect ");
                    return;
                }
                // The place holders are no need to decorate
                if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                    outRect.left = itemMarginLeft;
                    outRect.right = itemMarginLeft;
                    outRect.top = itemMarginTop + itemMarginTop;
                    outRect.bottom = 0;
                }
            }
        });
    }

    @Override
    public void onPause() {
        GalleryLog.debug(TAG, "pause");
        super.onPause();
        // Marked inactive before the loader pauses, so late load callbacks do not attach the empty
        // view.
        mIsActive = false;
        mAlbumSetDataLoader.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but accepts no new ones.
        mThreadPool.shutdown();
        mAlbumDialog.hide();
    }

    @Override
    protected int getFeatureFlag() {
        return 256;
    }

    /**
     * Scrolls the list back to the first item, if the list has been created.
     */
    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        if (mAlbumSetList != null) {
            mAlbumSetList.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(ViewHolder holder, int position) {
        // Only PhotoShareTimeBucketAlbum entries open a screen; taps on other set types do
        // nothing.
        MediaSet targetSet = mAlbumSetDataLoader.getMediaSet(position);
        if (targetSet == null) {
            GalleryLog.debug(TAG, "targetSet is null");
            return;
        }
        Bundle data = new Bundle();
        data.putString("media-path",targetSet.getPath().toString());
        Intent intent = new Intent();
        if (targetSet instanceof PhotoShareTimeBucketAlbum) {
            ReportToBigDataUtils.report(172);
            intent.setClass(getActivity(),PhotoShareTimeBucketActivity.class);
            intent.putExtras(data);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Stores the slot and album so the menu handlers, which run after the user picks an item, act
     * on the album that was pressed.
     */
    @Override
    public boolean onItemLongClick(ViewHolder holder, int position) {
        MediaSet targetSet = mAlbumSetDataLoader.getMediaSet(position);
        mLongTapSlotIndex = position;
        mLongTapManager.show(targetSet, position);
        mTargetMediaSet = targetSet;
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Does not consume back presses.
        return false;
    }

    @Override
    public void onActionItemClicked(Action action) {
        GalleryLog.debug(TAG, "id = " + action);
        switch (action) {
            case PHOTOSHARE_ADD_ALBUM:
                // When storage permission still has to be requested, returns at once, and the user
                // must tap the action again after granting it.
                if (PermissionManager.requestPermissionsIfNeed(getActivity(),
                        PermissionManager.getPermissionsStorage(),
                        1000)) {
                    return;
                }
                if (mIsUpdateRunning) {
                    return;
                }
                mIsUpdateRunning = true;
                // The count runs on the pool while the dialog opens immediately, so onFinish may
                // see the previous count or -1.
                mThreadPool.execute(() -> {
                    mLocalAlbumCount = mLocalAlbums.getSubMediaSetCount();
                    mIsUpdateRunning = false;
                });
                mAlbumDialog.showNewShareAlbum(R.string.create_share_album_title);
                break;
            default:
                return;
        }
    }

    /**
     * Share name kept from onFinish for use when the picker returns.
     */
    private String mShareName;

    @Override
    public void onFinish(boolean isCreate, String name, String shareName,
                         boolean isHasRecommend) {
        mShareName = shareName;
        // No local albums: the share is created straight from PhotoShareUtils' current item list,
        // without a picker.
        if (mLocalAlbumCount == 0) {
            mCreateShareHelper.createShareByData(shareName, true,
                    PhotoShareUtils.getShareItemList(),
                    true);
        } else {
            Activity activity = getActivity();
            if (activity == null) {
                GalleryLog.debug(TAG, "onFinish : activity is null");
                return;
            }
            Intent intent = new Intent(activity,
                    BaseSelectActivity.class)
                    .setAction(Intent.ACTION_GET_CONTENT)
                    .setType("*/*");
            intent.putExtra("support-multipick-items", true);
            intent.putExtra("apply_text",
                    activity.getString(R.string.selection_done));
            intent.putExtra("empty_text",
                    activity.getString(R.string.please_select_materials_you_want));
            intent.putExtra("max-select-count", 500);
            // The picker receives the new share name, and isHasRecommend fills both share flags.
            intent.putExtra("newShareName", mShareName);
            intent.putExtra("isShareAlbum", isHasRecommend);
            intent.putExtra("isShareAlbumOwner", isHasRecommend);
            BucketHelper.focusExcludeEmptyAlbum();
            activity.startActivityForResult(intent, REQUEST_GET_PHOTO);

        }
    }

    /**
     * Assumes mDetailsHelper exists; it is reached only after showDetails, either through the
     * toggle or through the helper's close listener.
     */
    protected void hideDetails() {
        mIsShowDetails = false;
        mDetailsHelper.hide();
    }

    /**
     * Creates the helper once and reuses it. Its close listener routes through hideDetails so
     * mIsShowDetails stays in step with the panel.
     */
    private void showDetails() {
        mIsShowDetails = true;
        if (mDetailsHelper == null) {
            mDetailsHelper = new DetailsHelper(getGalleryContext(), null, mDetailsSource);
            mDetailsHelper.setCloseListener(new DetailsHelper.CloseListener() {
                @Override
                public void onClose() {
                    GalleryLog.printDfxLog("hideDetails");
                    hideDetails();
                }
            });
        }
        mDetailsHelper.show();
    }

    private void createDialogIfNeeded(String oldName, int id,
                             DialogInterface.OnClickListener listener) {
        // One rename dialog at a time: while one is showing, the call only logs.
        if (mCreateDialog != null && mCreateDialog.isShowing()) {
            GalleryLog.debug(TAG, "The dialog is showing, do not create any more");
            return;
        }
        mSetNameTextView = GalleryUtils.createEditText(mContext).orElse(null);
        if (mSetNameTextView == null) {
            return;
        }
        mSetNameTextView.setSingleLine(true);
        ColorfulUtils.decorateColorfulForEditText(getActivity(), mSetNameTextView);
        DialogUtils.DialogParam param = new DialogUtils.DialogParam(
                oldName,
                id,
                mSetNameTextView);
        mCreateDialog = DialogUtils.createDialog(
                getActivity(),
                param,
                listener,
                null).orElse(null);
        // Opens the keyboard after DELAY_TIME, giving the dialog time to show before its field
        // takes input.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotoShareUtils.showSoftInput(mSetNameTextView);
            }
        }, DELAY_TIME);
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        return true;
    }

    /**
     * Progress dialog shown while picked photos are added to a share.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void dialogDismiss() {
    }

    /**
     * Clears the reference only if the dialog was showing.
     */
    final void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Not cancelable, so it stays until addPhotosToShare posts the dismissal.
     */
    private void showProgressDialog(String message) {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        GalleryLog.printDfxLog("showProgressDialog log for DFX");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes columns and updates the grid before the window padding is reapplied for the
        // new configuration.
        updateSpanCountAndSearchAgain();
        View view = getView();
        if (view != null) {
            setWindowPadding(mRequestedFeature, view);
        }
    }

    /**
     * Passes the layout manager, adapter and footer to the superclass overload with the new column
     * count.
     */
    private void updateSpanCountAndSearchAgain() {
        mSearchItemColumns = ListAlbumUtil.getSearchItemColumns(getContext());
        updateSpanCountAndSearchAgain(mLayoutManager, mSearchItemColumns,
                mAlbumSetListAdapter, mFooterView);
    }

    /**
     * Runs on the pool. It builds share-file records from the picked gallery ids and the target
     * album's share info, then bulk inserts them. It turns on upload notifications only when at
     * least one record exists, and it starts share sync.
     */
    private void addPhotosToShare(ArrayList<String> items) {
        if (items != null) {
            List<GalleryShareFileInfo> sharefileinfos = CreateShareHelper
                    .getGalleryShareFileInfo(getActivity(), CreateShareHelper.getGalleryIdFromString(items),
                            mTargetMediaSet.getAlbumInfo().getShareInfo(), 0);
            GalleryShareFileInfo.bulkInsert(sharefileinfos);
            if (sharefileinfos.size() != 0) {
                DownloadUtils.enableUploadStatusBarNotification(true);
                DownloadUtils.refreshStatusBar(false);
            }
            CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(25);
        }
        // The dismissal is posted to the main looper even when items is null, so the progress
        // dialog always closes.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three request codes: 501 adds picked items to the long-pressed share, 500
        // forwards a share result to IntentChooser, and REQUEST_GET_PHOTO opens the newly created
        // share. Every other code is ignored.
        switch (requestCode) {
            case 501:
                if (data == null || resultCode != Activity.RESULT_OK) {
                    return;
                }

                try {
                    // Extras are read through SafeIntent, and an IndexOutOfBoundsException while
                    // reading them is caught and logged.
                    SafeIntent safeIntent = new SafeIntent(data);
                    ArrayList<String> items =  safeIntent.getStringArrayListExtra("select-item-list");
                    // Both the picked list and a long-pressed album are needed; otherwise neither
                    // the progress dialog nor the background work starts.
                    if (items != null && mTargetMediaSet != null) {
                        ReportToBigDataUtils.reportAddCloudPicturesWithCount(items.size(),
                                mTargetMediaSet.getAlbumType() == 7);
                        showProgressDialog(getString(R.string.photoshare_adding_picture));
                        mThreadPool.execute(() -> addPhotosToShare(items));
                    }
                } catch (IndexOutOfBoundsException exception) {
                    GalleryLog.error(TAG,
                            "REQUEST_ADD_PHOTO_TO_SHARE IndexOutOfBoundsException error :"
                    + exception.getMessage());
                }
                break;
            case 500:
                mIntentChooser.onReceiveShareResult(requestCode, resultCode, data);
                break;

            case REQUEST_GET_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    PhotoShareUtils.goToCreatedShare(mShareName, getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Supplies the details panel with one album. setIndex copies the long-press slot, getDetails
     * reads that slot from the loader, and size is the loader's item count.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        @Override
        public int setIndex() {
            mIndex = mLongTapSlotIndex;
            return mIndex;
        }

        @Override
        public int size() {
            return mAlbumSetDataLoader.size();
        }

        @Override
        public Optional<MediaDetails> getDetails() {
            MediaObject item = mAlbumSetDataLoader.getMediaSet(mIndex);
            if (item != null) {
                // Details may be null, which becomes an empty Optional.
                return Optional.ofNullable(item.getDetails());
            } else {
                GalleryLog.printDfxLog("ListAlbumSetFragment for DFX MediaObject is null");
                return Optional.empty();
            }
        }
    }

    private class MyLoadingListener implements LoadingListener {

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            // Attaches the empty view only while active, only when nothing loaded, and only if the
            // list supports setEmptyView.
            if (mIsActive && mAlbumSetDataLoader.size() == 0) {
                if (mAlbumSetList instanceof InterfaceCustomRecyclerView){
                    ((InterfaceCustomRecyclerView) mAlbumSetList).setEmptyView(mEmptyListView);
                }
                GalleryLog.debug(TAG, "hidden fragment onLoadingFinished and album is empty");
            }
        }

        @Override
        public void onLoadingStarted() {

        }

        @Override
        public void onVisibleRangeLoadFinished() {

        }
    }


    /**
     * Updates only the span count, without the footer handling that updateSpanCountAndSearchAgain
     * does, then adjusts the status bar for portrait.
     */
    @Override
    protected void relayoutIfNeed() {
        mSearchItemColumns = ListAlbumUtil.getSearchItemColumns(getContext());
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(mSearchItemColumns);
        }
        UIUtils.processStatusBarInPort(getActivity());
    }
}
