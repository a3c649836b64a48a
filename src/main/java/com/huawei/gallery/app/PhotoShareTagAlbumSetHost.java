/*
 * Shows a grid of people and group-photo albums and lets the user open, select, rename, combine or
 * move them out, or, when started as a chooser, return a picked album to the caller. A
 * GridAlbumSetDataLoader feeds a PhotoShareTagAlbumDataAdapter, and taps and long-presses on its
 * items are routed back into processItemClick and processSingleSelect. The rename, combine and
 * create flows share one name dialog, and the shared mOperationType field decides which branch
 * processTagOperation takes when the dialog is confirmed. Writes to albums run as jobs on the
 * activity thread pool (RenameTask, MergeTask, MoveOutClusterTask), while the UI is updated at
 * once. onCreate must run before onViewCreated, because the mode flags read in setupParams decide
 * how clicks and the action bar behave.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.albumset.ComboAlbumSet;
import com.android.gallery3d.data.albumset.GroupComboAlbumSet;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFaceSet;
import com.android.gallery3d.data.utils.DataSourceTypeUtils;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.ui.ActionDeleteAndConfirm;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.JsonObject;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.ablumlist.widget.InterfaceCustomRecyclerView;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.anim.GridItemDeselectAnimator;
import com.huawei.gallery.anim.GridItemSelectAnimator;
import com.huawei.gallery.data.MergeTask;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.classifymerge.ClassifyDataOperator;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.ui.IRelationRenameListener;
import com.huawei.gallery.photoshare.ui.PhotoShareDialogHelper;
import com.huawei.gallery.photoshare.ui.PhotoShareTagAlbumDataAdapter;
import com.huawei.gallery.photoshare.ui.PhotoShareTagLayoutManager;
import com.huawei.gallery.photoshare.ui.PhotoShareViewPager;
import com.huawei.gallery.photoshare.ui.RelationConfirmDialogHelper;
import com.huawei.gallery.photoshare.ui.RelationRenameDialogHelper;
import com.huawei.gallery.photoshare.utils.FaceSetOperation;
import com.huawei.gallery.photoshare.utils.LocalFaceSetOperation;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.BubblePopupWindow;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.ui.GridAlbumOnItemTouchListener;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.util.DialogUtils;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoShareTagAlbumSetHost extends AbsAlbumFragment {
    /**
     * Height in dp that the bubble tip needs below its anchor; if less room than this is left
     * above the navigation bar, the bubble is placed with its arrow at the bottom instead.
     */
    private static final int BUBBLE_WINDOW_MEASURE_HEIGHT_DP = 70;

    /**
     * Value put under "result-kind" when, in exclude mode, the user taps an existing album as the
     * target.
     */
    public static final int CHOOSE_TARGET_TAG_ID = 1;

    private static final int COMBINE = 2;

    /**
     * Item index threshold on tablets and large foldables; getContentEnd passes it to the data
     * loader, and the scroll listener looks for bubble anchors only at or past it.
     */
    public static final int CONTENT_END_FOR_PAD = 32;

    public static final int CONTENT_END_FOR_PHONE = 16;

    private static final int CREATE = 4;

    /**
     * Value put under "result-kind" when a new tag name is confirmed in CREATE mode.
     */
    public static final int CREATE_NEW_TAG = 3;

    public static final int DATA_CACHE_SIZE = 64;

    /**
     * Zero, also used as the animation duration and the view cache size in decorateView.
     */
    private static final int DEFAULT_MARGIN = 0;

    /**
     * Value put under "result-kind" when the remove action is chosen in exclude mode.
     */
    public static final int DELETE_FROM_PEOPLE_CLASSIFY = 2;

    private static final int INVALID_RELATIONSHIP_ALBUM_INDEX = -1;

    private static final int MOVE_OUT = 3;

    /**
     * Operation codes held in mOperationType; NULL_OP means no dialog flow has started yet.
     */
    private static final int NULL_OP = -1;

    private static final float ONE_HALF = 0.5F;

    private static final int RENAME = 1;

    private static final String REPORT_BIG_DATA_KEY = "Choose";

    private static final String TAG = LogTags.getListAlbumSet("PhotoShareTagAlbumSetHost");

    /**
     * Menu offered in selection mode: combine, move and select all.
     */
    private static final Action[] TAG_GROUP_ALBUM_LONG_PRESSED_MENU = {
        Action.PHOTOSHARE_COMBINE, Action.PHOTOSHARE_MOVE, Action.ALL
    };

    private BubblePopupWindow mBubblePopupWindow;

    private DialogInterface.OnClickListener mCombineDialogButtonListener;

    /**
     * Name dialog in use; createDialogIfNeeded builds no second one while this one is showing, and
     * the cancel handler clears it.
     */
    AlertDialog mCreateDialog;

    private Activity mContext;

    private PhotoShareTagAlbumDataAdapter mDataAdapter;

    private GridItemDeselectAnimator mDeselectAnimator;

    private FaceSetOperation mFaceSetOperation;

    private RecyclerView mGridPhotoView;

    private GridAlbumSetDataLoader mSetDataLoader;

    private int mSpanCount;

    private GridItemSelectAnimator mSelectAnimator;

    /**
     * Text field of the current name dialog; processTagOperation reads the trimmed name from it.
     */
    EditText mSetNameTextView;

    private View mTipsView;

    private View mTipsViewBigFont;

    private String mUnNamedString;

    private View mPortraitTipsView;

    private View mPortraitTipsViewBigFont;

    /**
     * Created once in decorateView; later layout changes only update its span count.
     */
    GridLayoutManager mLayoutManager;

    private int mSourceType;

    private boolean mIsExclude;

    /**
     * Flags read from the fragment arguments in setupParams; exclude mode and pick mode change how
     * clicks and the action bar work.
     */
    private boolean mIsLocalOnly = false;

    private boolean mIsPickAlbum = false;

    private boolean mIsFromChooseActivity = false;

    /**
     * Card id passed back with a picked album; -1 when the argument is absent.
     */
    private long mFormId = -1L;

    private boolean mIsPort = true;

    private boolean mIsGroup = false;

    /**
     * Menu of the "cut to" action mode that is used in exclude mode.
     */
    private static final Action[] CHOOSE_TARGET_TAG_ALBUM_MENU = {
        Action.PHOTOSHARE_CREATE_NEW_PEOPLE_TAG, Action.PHOTOSHARE_REMOVE_PEOPLE_TAG,
    };

    private String mExcludePath;

    /**
     * Single worker with room for one queued task; under DiscardPolicy any further task, including
     * one given after shutdown, is dropped without an exception.
     */
    private final ThreadPoolExecutor mExecutors = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(1), new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Either 0 or a string resource id used for the action-bar title.
     */
    private int mAlbumName = 0;

    /**
     * Records which flow the name dialog was opened for; processTagOperation branches on it and
     * the cancel handler reads it to report a cancelled rename.
     */
    int mOperationType = NULL_OP;

    /**
     * Album of the last rename flow; doRename, checkInputValid and RenameTask read it.
     */
    private MediaSet mRenameAlbum;

    private DialogInterface.OnClickListener mMoveClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Set before the validity checks so the long-press menu is in place even when onCreate
        // returns early.
        mMenus = TAG_GROUP_ALBUM_LONG_PRESSED_MENU;
        // With no activity or no arguments, setup stops here and the fields set below stay null.
        if (mContext == null || mData == null) {
            GalleryLog.debug(TAG, "invalid data");
            return;
        }
        setupParams();
        mMoveClickListener = new DialogInterfaceOnClickListener();
        // LocalFaceSetOperation and the data manager lookups need a GalleryContext, so any other
        // host activity is closed.
        if (!(mContext instanceof GalleryContext)) {
            GalleryLog.error(TAG, "wrong context.");
            mContext.finish();
            return;
        }
        mFaceSetOperation = new LocalFaceSetOperation((GalleryContext) mContext, mSelectionManager);
        mCombineDialogButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                // Confirm validates and runs the current operation; any other button hides the
                // keyboard, makes the dialog dismissable, dismisses it and clears mCreateDialog so
                // the next request builds a fresh dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    processTagOperation();
                } else {
                    PhotoShareUtils.hideSoftInput(mSetNameTextView);
                    DialogUtils.setDialogDismissable(dlg, true);
                    if (mCreateDialog != null) {
                        DialogUtils.setDialogDismissable(mCreateDialog, true);
                        DialogUtils.dismissDialogSafely(mCreateDialog, null);
                        mCreateDialog = null;
                    }
                    // Only a cancelled rename is reported; cancelling create or combine sends
                    // nothing.
                    if (mOperationType == RENAME) {
                        reportBigData();
                    }
                }
            }
        };
    }

    /**
     * Reports a cancelled rename under event 402; processTagOperation reports a confirmed rename
     * under the same event with the value "OK".
     */
    final void reportBigData() {
        JsonObject extras = new JsonObject();
        extras.addProperty("PeopleAlbumRename", "CANCEL");
        ReportToBigDataUtils.report(402, extras.toString());
    }

    private void setupParams() {
        // Values are read from the fragment's argument bundle mData; absent keys fall back to the
        // defaults given here.
        mAlbumName = BundleUtils.getInt(mData, "album-id");
        mIsGroup = BundleUtils.getBoolean(mData, "name-group", false);
        mUnNamedString = mContext.getString(R.string.portrait_album_rename);
        mSourceType = DataSourceTypeUtils.identifySourceType(mMediaSet);
        mExcludePath = BundleUtils.getString(mData, "exclude-path", null);
        // Exclude mode is on whenever an exclude path is passed, whatever its value.
        mIsExclude = mExcludePath != null;
        mIsLocalOnly = BundleUtils.getBoolean(mData, "local-only", false);
        mIsPickAlbum = BundleUtils.getBoolean(mData, "is-pick-album", false);
        mIsFromChooseActivity = BundleUtils.getBoolean(mData, "from_choose_activity", false);
        mFormId = BundleUtils.getLong(mData, "form_id", -1L);
    }

    /**
     * Lets a caller unfreeze and resume the loader; it does nothing before onViewCreated has built
     * it.
     */
    public void startSetDataLoad() {
        if (mSetDataLoader != null) {
            mSetDataLoader.unfreeze();
            mSetDataLoader.resume();
        }
    }

    /**
     * Only the first child of a ComboAlbumSet is checked; the flag is passed on only when that
     * child is a DiscoverLocalCategoryGroupFaceSet.
     */
    public void setIsGroupFaceFirstTimeLoad(boolean isFirstTimeLoad) {
        if (mMediaSet instanceof ComboAlbumSet) {
            MediaSet[] box = ((ComboAlbumSet) mMediaSet).getMediaSets();
            if (box == null || box.length == 0) {
                return;
            }
            MediaSet firstAlbum = box[0];
            if (firstAlbum instanceof DiscoverLocalCategoryGroupFaceSet) {
                ((DiscoverLocalCategoryGroupFaceSet) firstAlbum).setIsFirstTimeReload(isFirstTimeLoad);
            }
        }
    }

    /**
     * Counterpart of startSetDataLoad; freezes the loader if it exists.
     */
    public void freezeSetDataLoad() {
        if (mSetDataLoader != null) {
            mSetDataLoader.freeze();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null media set means onViewCreated finished the activity without creating the loader,
        // so the loader must not be touched.
        if (mMediaSet == null) {
            return;
        }
        // The loader resumes only while the fragment is marked visible to the user; otherwise
        // startSetDataLoad is expected to resume it later.
        if (getUserVisibleHint()) {
            mSetDataLoader.resume();
        }
        GalleryFaceUtils.clearNotInNormalSetMergeFaceDataAsync(30000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMediaSet == null) {
            return;
        }
        mSetDataLoader.pause();
    }

    @Override
    public void onDestroy() {
        // Dismisses a bubble still on screen so it does not outlive the fragment's views.
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void createUnSelectedActionMode() {
        if (mIsExclude) {
            ActionMode actionMode = mActionBar.enterActionMode(false).orElse(null);
            if (actionMode != null) {
                actionMode.setBothAction(Action.NO, Action.NONE);
                actionMode.setTitle(R.string.cut_to);
                actionMode.setMenu(2, CHOOSE_TARGET_TAG_ALBUM_MENU);
                actionMode.show();
            }
            // In exclude mode the enclosing pager and sub-tabs are locked so the user stays on
            // this list until a target is chosen.
            getPhotoShareViewPager().setCanScroll(false);
            getSubTabWidget().setClickable(false);
            return;
        }

        if (mIsPickAlbum) {
            ActionMode actionMode = mActionBar.enterActionMode(false).orElse(null);
            if (actionMode != null) {
                actionMode.setBothAction(Action.BACK, Action.NONE);
                actionMode.setTitle(R.string.select_character_album);
                actionMode.show();
            }
            return;
        }

        // This title bar is used only for album type 16 when search is supported; it also gets the
        // search action.
        if (mMediaSet != null && mMediaSet.getAlbumType() == 16
                && SearchFeatureWrapper.getInstanceInAppProcess(mContext).isSupported()) {
            StandardTitleActionMode mode = mActionBar.enterStandardTitleActionMode(false).orElse(null);
            if (mode == null) {
                return;
            }
            // With no album-id argument the title resolves to set_label_all_albums and is then
            // replaced by set_label_things; any other value is used as a string resource id.
            int resId = mAlbumName == 0 ? R.string.set_label_all_albums : mAlbumName;
            mode.setTitle(getString(resId == R.string.set_label_all_albums ? R.string.set_label_things : resId));
            if (SearchFeatureWrapper.getInstanceInAppProcess(mContext).isSupported()) {
                mode.setMenu(1, Action.SEARCH);
            }
            mode.show();
        } else {
            StandardTitleActionMode mode = mActionBar.enterStandardTitleActionMode(false).orElse(null);
            if (mode == null) {
                return;
            }
            mode.setTitle(mMediaSet != null ? mMediaSet.getName() : "");
            mode.setBothAction(Action.NONE, Action.NONE);
            mode.show();
        }
    }

    @Override
    public void onActionItemClicked(Action action) {
        GalleryLog.debugToDfs("PEOPLE_ALBUM", TAG, "onActionItemClicked action:" + action);
        // Only a move that passed its network check asks for a full adapter refresh afterwards.
        boolean isNotifyDataAdapter = false;
        switch (action) {
            case NO:
            case BACK:
                dealBackAndNo(action);
                break;
            case PHOTOSHARE_MOVE:
                isNotifyDataAdapter = actionMove();
                break;
            case PHOTOSHARE_COMBINE:
                // The dialog is pre-filled with the first usable name among the selected albums;
                // mOperationType is set after the dialog is requested, so processTagOperation
                // later runs the combine branch.
                createDialogIfNeeded(getDefaultName(), R.string.photoshare_combine_input_name,
                        mCombineDialogButtonListener);
                mOperationType = COMBINE;
                break;
            case PHOTOSHARE_REMOVE_PEOPLE_TAG:
                // Ends the chooser, returning DELETE_FROM_PEOPLE_CLASSIFY so the caller removes
                // the item from the people classification.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("result-kind", DELETE_FROM_PEOPLE_CLASSIFY);
                intent.putExtras(bundle);
                mContext.setResult(Activity.RESULT_OK, intent);
                mContext.finish();
                break;
            case PHOTOSHARE_CREATE_NEW_PEOPLE_TAG:
                createDialogIfNeeded(getDefaultName(), R.string.classify_input_name,
                        mCombineDialogButtonListener);
                mOperationType = CREATE;
                break;
            case SEARCH:
                SearchFeatureWrapper.getInstanceInAppProcess(mContext).startSearchMainActivity(mContext);
                ReportToBigDataUtils.report(202);
                break;
            default:
                super.onActionItemClicked(action);
                break;
        }
        if (isNotifyDataAdapter) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    private void dealBackAndNo(Action action) {
        // NO finishes the activity in exclude mode and otherwise only leaves selection mode; BACK
        // finishes the activity only in pick mode and otherwise does nothing.
        switch (action) {
            case NO:
                if (mIsExclude) {
                    Objects.requireNonNull(getActivity()).finish();
                } else {
                    mSelectionManager.leaveSelectionMode();
                }
                break;
            case BACK:
                if (mIsPickAlbum) {
                    Objects.requireNonNull(getActivity()).finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recycler view is inflated from a ViewStub; its horizontal padding subtracts half the
        // card gap because each item adds half a gap on both sides, e.g. start 24 and gap 12 give
        // 18 padding plus 6 item offset, 24 in all.
        View root = inflater.inflate(R.layout.fragment_discover_more_albumset, container, false);
        ViewStub listAlbumSetNew = root.findViewById(R.id.list_albumset_new);
        mGridPhotoView = GalleryViewLoader.loadAlbumSetRecyclerView(listAlbumSetNew);
        mGridPhotoView.setPadding(UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_start)
                        - UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_middle) / 2,
                DEFAULT_MARGIN, UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_end)
                        - UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_middle) / 2,
                DEFAULT_MARGIN);
        // The four empty-state views are kept so the right one can be attached once loading
        // finishes with no albums.
        root.findViewById(R.id.no_padding_view).setVisibility(View.GONE);
        mTipsView = root.findViewById(R.id.no_groups_page);
        mTipsViewBigFont = root.findViewById(R.id.no_groups_page_big_font);
        mPortraitTipsView = root.findViewById(R.id.no_portrait_page);
        mPortraitTipsViewBigFont = root.findViewById(R.id.no_portrait_page_big_font);
        updateEmptyViewIcon();
        HwScrollbarView scrollbarView = root.findViewById(R.id.scrollbar);
        UIUtils.bindHwScrollBarView(mGridPhotoView, scrollbarView);
        // Registers the grid as the main list for the base fragment's logic.
        mMainRecyclerView = mGridPhotoView;
        return root;
    }

    @Override
    protected SelectionManager createSelectionManager(GalleryContext galleryContext) {
        return new SelectionManager(galleryContext, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a media set there is nothing to show, so the activity is closed and no loader is
        // created; onResume and onPause check for this case.
        if (mMediaSet == null) {
            getActivity().finish();
            return;
        }

        // The loader keeps up to 64 entries and loads face data; MyLoadingListener attaches the
        // empty view when a load finishes with no albums.
        mSetDataLoader = new GridAlbumSetDataLoader(mContext, mMediaSet, DATA_CACHE_SIZE);
        mSetDataLoader.setContentEnd(getContentEnd());
        mSetDataLoader.setLoadingListener(new MyLoadingListener());
        mSetDataLoader.setLoadFace(true);
        mDataAdapter = new PhotoShareTagAlbumDataAdapter(mContext, mSetDataLoader, mSelectionManager);
        mDataAdapter.setOnItemClickListener(new PhotoShareTagAlbumDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, View view, int pos) {
                processItemClick(holder, view, pos);
            }
        });
        mDataAdapter.setGridAlbumItemClickListener(new PhotoShareTagAlbumDataAdapter.GridAlbumItemClickListener() {
            @Override
            public void onSingleSelect(int pos) {
                processSingleSelect(pos);
            }
        });
        // When the adapter reports a size change, the relation confirm dialog is built only if
        // none was shown in the last 30 days according to the stored time.
        mDataAdapter.setOnSizeChangedListener(size -> {
            if (isTimeShowDialog("last_show_relation_dialog_time")) {
                RelationConfirmDialogHelper.getInstance().createRenameDialog(mSetDataLoader, size, mContext);
            }
        });
        decorateView();
        mGridPhotoView.addOnScrollListener(new RecyclerViewOnScrollListener());
    }

    /**
     * Scans the given positions for the first album without relationship info; albums that are not
     * DiscoverLocalCategoryFace count as having none. It returns -1 when an entry is missing or
     * every album in the range has info.
     */
    private int getFirstNoRelationShipAlbumIndex(int firstVisibleItem, int lastVisibleItem) {
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            MediaSet mediaSet = mSetDataLoader.getEntry(i).map(GridAlbumSetDataLoader.AlbumEntry::getMediaSet).orElse(null);
            if (mediaSet == null) {
                GalleryLog.debug(TAG, "index:" + i + " media set is null.");
                return INVALID_RELATIONSHIP_ALBUM_INDEX;
            }
            String relationShipInfo = "";
            if (mediaSet instanceof DiscoverLocalCategoryFace) {
                relationShipInfo = ((DiscoverLocalCategoryFace) mediaSet).getRelationShipInfo();
            }
            if (TextUtils.isEmpty(relationShipInfo)) {
                return i;
            }
        }
        return INVALID_RELATIONSHIP_ALBUM_INDEX;
    }

    private void showAlbumSetBubbleTips(View anchorView, int index) {
        // Once built, the window stays in this field, so later calls return here even after it is
        // dismissed; the bubble shows at most once per fragment instance.
        if (mBubblePopupWindow != null) {
            return;
        }
        if (anchorView == null) {
            GalleryLog.error(TAG, "showAlbumSetBubbleTips: nameView or anchorView is null");
            return;
        }
        boolean useUp = false;
        // Only portrait outside multi-window starts with the arrow on top, and even then only if
        // there is room for the bubble below the anchor.
        if (LayoutHelper.isPort() && !MultiWindowStatusHolder.isInMultiWindowMode()) {
            useUp = true;
        }
        if (useUp) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // Space left under the anchor: window height minus the anchor's top and its height
            // minus the navigation bar, e.g. 2000 - 1700 - 60 - 120 = 120 px.
            int systemNavigationBarHeight = LayoutHelper.getWindowHeight(mContext) - location[1]
                    - anchorView.getMeasuredHeight() - LayoutHelper.getNavigationBarHeight();
            if (GalleryUtils.dpToPixel(BUBBLE_WINDOW_MEASURE_HEIGHT_DP) > systemNavigationBarHeight) {
                useUp = false;
            }
        }

        // The arrow starts at location 2 for items in the last column and 1 otherwise; with 4
        // columns index 3 gives 4 % 4 == 0, so 2, and index 5 gives 6 % 4 == 2, so 1.
        mBubblePopupWindow = new BubblePopupWindow.Builder(getContext())
                .setAlpha(1.0f)
                .setTips(GalleryUtils.getString(R.string.click_to_add_relationship))
                .setArrowDirection(useUp ? HwBubbleLayout.ArrowDirection.TOP : HwBubbleLayout.ArrowDirection.BOTTOM)
                .setArrowStartLocation((index + 1) % mLayoutManager.getSpanCount() == 0 ? 2 : 1)
                .setPaddingTop(GalleryUtils.dpToPixel(12))
                .setPaddingBottom(GalleryUtils.dpToPixel(12))
                .create();
        mBubblePopupWindow.showOffset(anchorView);
        // Recording the time starts a new 30-day gap before the scroll listener will try again.
        SharePreferenceUtils.putLong(mContext, "last_show_relation_bubble_time",
                System.currentTimeMillis());
    }

    /**
     * True when the key was never written (0) or more than 2,592,000,000 ms (30 days) have passed
     * since the stored time; e.g. a time stored 31 days ago gives true and one stored 29 days ago
     * gives false.
     */
    private boolean isTimeShowDialog(String key) {
        long lastShowTime = SharePreferenceUtils.getLong(mContext, key, 0L);
        long currentTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "last show dialog time:" + lastShowTime + " cur time :" + currentTime);
        return lastShowTime == 0 || (currentTime - lastShowTime > 2592000000L);
    }

    private int getContentEnd() {
        if (ProductShape.isTabletProduct(mContext) || ProductShape.isLargeFoldableProduct()) {
            return CONTENT_END_FOR_PAD;
        }
        return CONTENT_END_FOR_PHONE;
    }

    @Override
    protected void enterSelectionMode() {
        super.enterSelectionMode();
        if (!mIsGetContent) {
            requestFeature(getFeatureFlag());
        }
        mActionBar.setActionPanelVisible(true);
        getPhotoShareViewPager().setCanScroll(false);
        getSubTabWidget().setClickable(false);
    }

    @Override
    protected void leaveSelectionMode() {
        super.leaveSelectionMode();
        requestFeature(getFeatureFlag());
        // Rebinds one row above the first visible item through one row below the last visible item
        // so the deselect animation runs on them; e.g. first 8, last 19, span 4 gives start 4 and
        // a count of 19.
        mGridPhotoView.setItemAnimator(mDeselectAnimator);
        int start = mLayoutManager.findFirstVisibleItemPosition() - mLayoutManager.getSpanCount();
        int end = mLayoutManager.findLastVisibleItemPosition() + mLayoutManager.getSpanCount();
        mDataAdapter.notifyItemRangeChanged(start, end - start);
        getPhotoShareViewPager().setCanScroll(true);
        getSubTabWidget().setClickable(true);
    }

    /**
     * Looks the pager up in the parent fragment's view; if it is not found, a new unattached pager
     * is returned so callers need no null check, and their calls then change nothing on screen.
     */
    private PhotoShareViewPager getPhotoShareViewPager() {
        View contentView = getParentFragment().getView();
        View viewPager = contentView.findViewById(R.id.page_people);
        if (viewPager instanceof PhotoShareViewPager) {
            return (PhotoShareViewPager) viewPager;
        }
        return new PhotoShareViewPager(getContext());
    }

    /**
     * Same lookup and fallback as getPhotoShareViewPager, for the sub-tab widget.
     */
    private HwSubTabWidget getSubTabWidget() {
        View contentView = getParentFragment().getView();
        View subTabWidget = contentView.findViewById(R.id.sub_tab);
        if (subTabWidget instanceof HwSubTabWidget) {
            return (HwSubTabWidget) subTabWidget;
        }
        return new HwSubTabWidget(getContext());
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode and consumes the event; outside selection mode it is
        // left to the host.
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation can change the column count and the empty icon size, and a stale bubble would
        // point at a moved item, so it is dismissed.
        updateSpanCount();
        updateEmptyViewIcon();
        // At the large-font limit the empty view is chosen again so the big-font layout can
        // replace the normal one.
        if (FontScaleUtils.isScaleHitLimit(mContext)) {
            initEmptyView();
            setListViewEmptyView();
        }
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
    }

    /**
     * Hides both tip views of the current mode (group or portrait) before setListViewEmptyView
     * picks one, so the normal and big-font variants never show together.
     */
    private void initEmptyView() {
        if (mIsGroup) {
            mTipsViewBigFont.setVisibility(View.GONE);
            mTipsView.setVisibility(View.GONE);
        } else {
            mPortraitTipsViewBigFont.setVisibility(View.GONE);
            mPortraitTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        updateSpanCount();
        updateEmptyViewIcon();
    }

    /**
     * Column count comes from the page config for the current orientation and window mode, then
     * the adapter is fully rebound so item sizes follow.
     */
    private void updateSpanCount() {
        mIsPort = LayoutHelper.isPort();
        mSpanCount = Config.PhotoShareTagAlbumSetPage.get(mContext).getSlotCountWithMultiWindow(mContext, mIsPort);
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(mSpanCount);
        }
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both empty layouts are updated even though only one is used for the current mode.
     */
    private void updateEmptyViewIcon() {
        if (mTipsView != null) {
            ImageView imageView = mTipsView.findViewById(R.id.no_result_icon);
            UIUtils.setEmptyImage(getContext(), imageView, R.drawable.ic_search_no_result_icon_small,
                    R.drawable.ic_search_no_result_icon, R.drawable.ic_search_no_result_icon_large);
            updateEmptyLayout(mContext, mTipsView, imageView);
        }
        if (mPortraitTipsView != null) {
            ImageView imageView = mPortraitTipsView.findViewById(R.id.no_result_icon);
            UIUtils.setEmptyImage(getContext(), imageView, R.drawable.ic_search_no_result_icon_small,
                    R.drawable.ic_search_no_result_icon, R.drawable.ic_search_no_result_icon_large);
            updateEmptyLayout(mContext, mPortraitTipsView, imageView);
        }
    }

    private void updateEmptyLayout(Context context, View layout, ImageView emptyImageView) {
        if (context == null || !(layout instanceof LinearLayout) || emptyImageView == null) {
            return;
        }
        // In multi-window, and in landscape on screens that are not full-display, the tip is
        // simply centred.
        if (MultiWindowStatusHolder.isInMultiWindowMode()) {
            layout.setPadding(0, 0, 0, 0);
            ((LinearLayout) layout).setGravity(Gravity.CENTER);
            return;
        }
        if (!LayoutHelper.isPort() && !ProductShape.isFullDisplay()) {
            layout.setPadding(0, 0, 0, 0);
            ((LinearLayout) layout).setGravity(Gravity.CENTER);
            return;
        }
        int screenHeight = LayoutHelper.getWindowHeight(context);
        int actionBarHeight = LayoutHelper.getActionBarHeight();
        // Places the icon's centre at 40% of the window height, less the action bar and sub-tabs
        // above the list; e.g. window 2000, icon 200, bar 150, tabs 100 give 800 - 100 - 150 - 100
        // = 450 px top padding.
        layout.setPadding(0, (int) (screenHeight * 0.4 - UIUtils.getMeasuredHeight(emptyImageView) * ONE_HALF)
                - actionBarHeight - UIUtils.getMeasuredHeight(getSubTabWidget()), 0, 0);
        ((LinearLayout) layout).setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void setWindowPadding(int left, View mainRecyclerView, int right) {
        // The left and right arguments are ignored; only bottom padding is set, from a system
        // dimension looked up by numeric id, plus the action bar height when selecting in
        // portrait, where the action panel covers the list bottom.
        if (mainRecyclerView != null && mSelectionManager != null) {
            if (mSelectionManager.inSelectionMode() && isPort()) {
                mainRecyclerView.setPadding(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN,
                        LayoutHelper.getActionBarHeight() + UIUtils.getSystemDimen(mContext, 33620187));
            } else {
                mainRecyclerView.setPadding(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN,
                        UIUtils.getSystemDimen(mContext, 33620187));
            }
        }
    }

    @Override
    protected boolean isPort() {
        // Multi-window counts as portrait for layout, but PC mode never does.
        return (LayoutHelper.isPort(getActivity()) || MultiWindowStatusHolder.isInMultiWindowMode())
                && !ProductShape.isPcMode(getContext());
    }

    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        if (mGridPhotoView != null) {
            mGridPhotoView.scrollToPosition(0);
        }
    }

    /**
     * Builds the shared name dialog with the given default text and hint resource; the listener
     * receives both buttons.
     */
    private void createDialogIfNeeded(String defaultName, int tipsResId,
                                      DialogInterface.OnClickListener listener) {
        if (mCreateDialog != null && mCreateDialog.isShowing()) {
            GalleryLog.verbose(TAG, " The dialog is showing, do not create any more");
            return;
        }
        // If no text field can be made, no dialog is built and mCreateDialog keeps its old value.
        mSetNameTextView = GalleryUtils.createEditText(mContext).orElse(null);
        if (mSetNameTextView == null) {
            return;
        }
        mSetNameTextView.setSingleLine(true);
        Context context = mContext;
        Optional<AlertDialog> albumDialogOpt = DialogUtils.createDialog(context,
                new DialogUtils.DialogParam(defaultName, tipsResId, mSetNameTextView), listener, null);
        mCreateDialog = albumDialogOpt.orElse(null);

        // The keyboard is requested 250 ms later rather than at once, after the dialog has had
        // time to show.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotoShareUtils.showSoftInput(mSetNameTextView);
            }
        }, 250L);
    }

    private void showMoveAlertDialog() {
        // Confirm dialog for moving the selection out; its buttons go to mMoveClickListener.
        ActionDeleteAndConfirm dialog = new ActionDeleteAndConfirm(mContext, null,
                mContext.getResources().getString(R.string.photoshare_move_tag_tips_shorter),
                R.string.photoshare_move_classify, R.string.cancel);
        dialog.setOnClickListener(mMoveClickListener);
        dialog.updateStatus(false, false);
        dialog.show();
    }

    /**
     * Default name for combine and create: the selected albums that resolve are sorted with
     * TAG_COMPARATOR, and the first non-empty name that is not the unnamed placeholder (compared
     * ignoring case) wins; "" if none.
     */
    private String getDefaultName() {
        ArrayList<Path> paths = mSelectionManager.getSelected(false);
        final DataManager manager = ((GalleryContext) mContext).getDataManager();
        ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
        for (int i = 0, len = paths.size(); i < len; ++i) {
            MediaSet set = manager.getMediaSet(paths.get(i)).orElse(null);
            if (set != null) {
                albums.add(set);
            }
        }
        Collections.sort(albums, ClassifyDataOperator.TAG_COMPARATOR);
        for (MediaSet set : albums) {
            String name = set.getName();
            if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase(mUnNamedString)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Checks format and characters first, then duplicates: a name already used by a portrait or
     * group tag is refused unless, outside a rename, it belongs to one of the selected albums.
     * Refusals show a toast, except that in portrait mode a name taken by another portrait album
     * opens the duplicate-naming dialog.
     */
    private boolean checkInputValid(String name) {
        if (PhotoShareUtils.isShareNameValid(mContext, name)
                && PhotoShareDataUtils.checkCharValid(name, mContext)) {
            List<String> allPortraitTags = mFaceSetOperation.getAllPortraitTagName();
            List<String> allGroupPhotoTags = mFaceSetOperation.getAllGroupTagName();
            if ((allPortraitTags.contains(name) || allGroupPhotoTags.contains(name))
                    && (mOperationType == RENAME || !mFaceSetOperation.getSelectedAlbumName().contains(name))) {
                // With no rename album, or when the new name equals the album's own name, the
                // clash is reported as an existing name.
                if (mRenameAlbum == null || mRenameAlbum.getName().equals(name)) {
                    ContextedUtils.showToastQuickly(mContext, R.string.create_album_file_exist_Toast, Toast.LENGTH_SHORT);
                    GalleryLog.debug(TAG, "input name is same with the clicking album's name.");
                    return false;
                }
                // Only in portrait mode, and only when the clash is with another portrait tag, is
                // the user offered the duplicate-naming dialog; if that album cannot be found, the
                // name is refused without a message.
                if (!(mIsGroup || allGroupPhotoTags.contains(name))) {
                    Optional<MediaSet> existedAlbum = getExistedAlbumByName(name);
                    if (!existedAlbum.isPresent()) {
                        return false;
                    }
                    PhotoShareDialogHelper.getInstance().createDuplicateNamingDialog(name, mRenameAlbum,
                            existedAlbum.get(), getGalleryContext());
                    return false;
                }
                ContextedUtils.showToastQuickly(mContext, R.string.create_album_file_exist_Toast, Toast.LENGTH_SHORT);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Searches only the face children of a GroupComboAlbumSet, indices 0 to getTotalFaceCount() -
     * 1, matching getAblumName exactly; any other set type or an empty name gives empty.
     */
    final Optional<MediaSet> getExistedAlbumByName(String name) {
        if (!(mMediaSet instanceof GroupComboAlbumSet) || TextUtils.isEmpty(name)) {
            return Optional.empty();
        }
        MediaSet existedAlbum = null;
        int faceCount = ((GroupComboAlbumSet) mMediaSet).getTotalFaceCount();
        for (int i = 0; i < faceCount; i++) {
            Optional<MediaSet> mediaSet = mMediaSet.getSubMediaSet(i);
            if (!mediaSet.isPresent()) {
                continue;
            }
            MediaSet album = mediaSet.get();
            if (name.equals(album.getAblumName())) {
                existedAlbum = album;
                break;
            }
        }
        return Optional.ofNullable(existedAlbum);
    }

    private boolean checkNetWorkStatus() {
        // Source types 20 and 24 skip the network check; for others a toast is shown when offline.
        boolean isNetworkConnected = mSourceType == 20
                || mSourceType == 24
                || NetworkUtils.isNetworkConnected(mContext);
        if (!isNetworkConnected) {
            ContextedUtils.showToastQuickly(mContext, R.string.photoshare_toast_nonetwork, Toast.LENGTH_SHORT);
        }
        return isNetworkConnected;
    }

    /**
     * Group mode uses the shared name dialog with the current name or the placeholder; portrait
     * mode uses the relation rename dialog, whose callbacks rename or offer a merge. Both leave
     * mOperationType at RENAME and record the album.
     */
    private void rename(MediaSet album) {
        if (album == null) {
            return;
        }
        if (mIsGroup) {
            String name = TextUtils.isEmpty(album.getName()) ? mUnNamedString : album.getName();
            createDialogIfNeeded(name, R.string.rename, mCombineDialogButtonListener);
        } else {
            RelationRenameDialogHelper renameDialogHelper = RelationRenameDialogHelper.getInstance();
            renameDialogHelper.setRenameListener(new IRelationRenameListener() {
                @Override
                public void onSuccess(String albumName) {
                    doRename(albumName, false);
                }

                @Override
                public void onMerge(String rename, MediaSet sourceAlbum) {
                    Optional<MediaSet> existedAlbum = getExistedAlbumByName(rename);
                    if (!existedAlbum.isPresent()) {
                        return;
                    }
                    PhotoShareDialogHelper.getInstance().createDuplicateNamingDialog(rename,
                            sourceAlbum, existedAlbum.get(), getGalleryContext());
                }

                @Override
                public void onCancel() {
                    // do nothing now
                }
            });
            // The relation dialog is shown only when the path resolves to a
            // GalleryMediaTimegroupAlbum, whose relationship info it needs.
            MediaSet realAlbum = getGalleryContext().getDataManager()
                    .getMediaSet(album.getPath()).orElse(null);
            if (realAlbum instanceof GalleryMediaTimegroupAlbum) {
                renameDialogHelper.createRenameDialog(((GalleryMediaTimegroupAlbum) realAlbum).getRelationShipInfo(),
                        realAlbum, mContext, 1);
            }
        }
        mOperationType = RENAME;
        mRenameAlbum = album;
    }

    /**
     * needCheck is true from the name dialog and false from the relation dialog's success
     * callback.
     */
    final void doRename(String name, boolean needCheck) {
        if (needCheck && !checkInputValid(name)) {
            return;
        }
        // The placeholder name and names failing the album-name check are ignored, as is a name
        // equal to the current one.
        if (!mUnNamedString.equals(name) && GalleryUtils.isAlbumNameValid(mContext, name)) {
            if (TextUtils.isEmpty(mRenameAlbum.getName()) || !mRenameAlbum.getName().equals(name)) {
                AbstractGalleryActivity activity = (AbstractGalleryActivity) mContext;
                // The rename runs in the background, while the local name, the grid item and the
                // card manager are updated at once.
                activity.getThreadPool().submit(new RenameTask(name));
                mRenameAlbum.setName(name);
                mDataAdapter.notifyItemChanged(mSetDataLoader.findSet(mRenameAlbum.getPath()));
                DataModifiedParams param = new DataModifiedParams();
                param.buildAlbumTag(mRenameAlbum.getPath().getSuffix()).buildUpdateText(name);
                FACardManager.getInstance().notifyDataModified(3, param);
            }
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        super.onSelectionChange(path, selected);
        // Rebinds only the row whose path changed, found by the loader's index lookup.
        mDataAdapter.notifyItemChanged(mSetDataLoader.findSet(path));
    }

    @Override
    protected void selectAll() {
        super.selectAll();
        mDataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void deSelectAll() {
        super.deSelectAll();
        mDataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateSelectedStatus(SelectionMode selectionMode, int selectedCount, int totalCount) {
        if (selectionMode == null) {
            GalleryLog.error(TAG, "updateSelectedStatus mode is null!");
            return;
        }
        super.updateSelectedStatus(selectionMode, selectedCount, totalCount);
        int selectedSize = mSelectionManager.getSelectedCount();
        if (mMediaSet.getAlbumType() == 16) {
            selectionMode.setActionEnable(isMoveEnabled(selectedSize), Action.ACTION_ID_PHOTOSHARE_MOVE);
            selectionMode.setActionEnable(isCombineEnabled(selectedSize), Action.ACTION_ID_PHOTOSHARE_COMBINE);
        } else {
            selectionMode.setActionEnable(isRenameEnabled(selectedSize), Action.ACTION_ID_PHOTOSHARE_RENAME);
            selectionMode.setActionEnable(isMoveEnabled(selectedSize), Action.ACTION_ID_PHOTOSHARE_MOVE);
            selectionMode.setActionEnable(isCombineEnabled(selectedSize), Action.ACTION_ID_PHOTOSHARE_COMBINE);
        }
    }

    private boolean isCombineEnabled(int selectedSize) {
        // e.g. 3 selected with one of album type 13 gives false; 2 selected of other types gives
        // true.
        return !(selectedSize == 0 || selectedSize == 1) && !isGroupPhotoSelected();
    }

    private boolean isGroupPhotoSelected() {
        // Group-photo detection applies only inside an album set of type 16; elsewhere combine is
        // never blocked by it.
        if (mMediaSet.getAlbumType() != 16) {
            return false;
        }
        ArrayList<Path> selectedPathList = mSelectionManager.getSelected(false);
        int batchSize = selectedPathList.size();
        for (int i = 0; i < batchSize; i++) {
            MediaObject mediaObject = selectedPathList.get(i).getObject();
            // Paths that do not resolve to a MediaSet are logged and skipped rather than counted.
            if (!(mediaObject instanceof MediaSet)) {
                GalleryLog.error(TAG, " isGroupPhotoSelected mediaSet is null ! current Path is "
                        + selectedPathList.get(i) + " size = " + batchSize);
                continue;
            }
            if (((MediaSet) mediaObject).getAlbumType() == 13) {
                return true;
            }
        }
        return false;
    }

    private void setListViewEmptyView() {
        View emptyView;
        // At the font-scale limit the big-font view is used; its icon margins are reset, and in
        // new multi-window or landscape the icon is pushed down by twice the sub-tab height.
        if (FontScaleUtils.isScaleHitLimit(mContext)) {
            emptyView = mIsGroup ? mTipsViewBigFont : mPortraitTipsViewBigFont;
            ImageView imageView = emptyView.findViewById(R.id.no_result_icon);
            UIUtils.setViewMargin(imageView, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
            int divideHeight = UIUtils.getMeasuredHeight(getSubTabWidget());
            if (MultiWindowStatusHolder.isInNewMultiWindowMode()
                    || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                UIUtils.setViewMargin(imageView, DEFAULT_MARGIN, 2 * divideHeight, DEFAULT_MARGIN, DEFAULT_MARGIN);
            }
        } else {
            emptyView = mIsGroup ? mTipsView : mPortraitTipsView;
        }
        ((InterfaceCustomRecyclerView) mGridPhotoView).setEmptyView(emptyView);
        int peopleAlbumSize = 0;
        GalleryLog.debug("LoadingFinished:", "mPeopleAlbumSize : " + peopleAlbumSize + ", isGroup : " + mIsGroup);
    }

    /**
     * Confirm handler of the name dialog; invalid input returns without dismissing anything, so
     * the user can edit and confirm again.
     */
    final void processTagOperation() {
        PhotoShareUtils.hideSoftInput(mSetNameTextView);
        String name = mSetNameTextView.getText().toString().trim();
        if (!checkInputValid(name)) {
            return;
        }
        // CREATE ends the chooser and returns CREATE_NEW_TAG with the new name, after checking it
        // against the excluded album.
        if (mOperationType == CREATE) {
            if (!PhotoShareUtils.isShareNameValid(mContext, name)
                    || !PhotoShareDataUtils.checkCharValid(name, mContext)) {
                mSetNameTextView.setFocusable(true);
                mSetNameTextView.setCursorVisible(true);
                mSetNameTextView.requestFocusFromTouch();
                return;
            }
            if (!mFaceSetOperation.checkNewTagNameValid(name, mExcludePath)) {
                ContextedUtils.showToastQuickly(mContext, R.string.create_album_file_exist_Toast,
                        Toast.LENGTH_SHORT);
                return;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result-kind", CREATE_NEW_TAG);
            bundle.putString("tag-name", name);
            intent.putExtras(bundle);
            mContext.setResult(Activity.RESULT_OK, intent);
            mContext.finish();
        } else if (mOperationType == RENAME) {
            doRename(name, true);
            JsonObject extras = new JsonObject();
            extras.addProperty("PeopleAlbumRename", "OK");
            ReportToBigDataUtils.report(402, extras.toString());
        } else {
            // Combine merges the selected albums under the new name in the background, reports how
            // many were combined, and leaves selection mode.
            if (!checkInputValid(name) || !checkNetWorkStatus()) {
                return;
            }
            if (mContext instanceof AbstractGalleryActivity) {
                AbstractGalleryActivity activity = (AbstractGalleryActivity) mContext;
                activity.getThreadPool().submit(new MergeTask(name,
                        mSelectionManager.getSelected(false), getGalleryContext()));
            } else {
                GalleryLog.error(TAG, "context is not AbstractGalleryActivity");
            }
            JsonObject extras = new JsonObject();
            extras.addProperty("CombineAlbumNum", mSelectionManager.getSelectedCount());
            extras.addProperty("Type", "PORTRAIT");
            ReportToBigDataUtils.report(191, extras.toString());
            mSelectionManager.leaveSelectionMode();
        }
    }

    /**
     * Source types 20 and 24 go straight to the confirm dialog without a refresh; other sources
     * need a network connection and also return true so the caller refreshes the adapter.
     */
    private boolean actionMove() {
        if (mSourceType == 20 || mSourceType == 24) {
            mOperationType = MOVE_OUT;
            showMoveAlertDialog();
            return false;
        } else if (!NetworkUtils.isNetworkConnected(mContext)) {
            ContextedUtils.showToastQuickly(mContext, R.string.photoshare_toast_nonetwork, Toast.LENGTH_SHORT);
            return false;
        } else {
            mOperationType = MOVE_OUT;
            showMoveAlertDialog();
            return true;
        }
    }

    final void processItemClick(ViewHolder holder, View view, int position) {
        // Clicks are dropped while an item animation runs so a toggle cannot start mid-animation.
        final MediaSet mediaSet = mSetDataLoader.getMediaSet(position);
        RecyclerView.ItemAnimator itemAnimator = mGridPhotoView.getItemAnimator();
        if (mediaSet == null || (itemAnimator != null && itemAnimator.isRunning())) {
            return;
        }
        // Order matters: chooser modes come first, then selection mode toggles, then a tap on the
        // name text renames, and any other tap opens the album.
        if (mIsExclude) {
            processItemClickWhenExclude(mediaSet);
        } else if (mIsPickAlbum) {
            processItemClickWhenPickAlbum(mediaSet);
        } else if (mSelectionManager.inSelectionMode()) {
            // The animator is removed so a plain toggle rebinds without the select or deselect
            // animation.
            mGridPhotoView.setItemAnimator(null);
            mSelectionManager.toggle(mediaSet.getPath());
        } else if (view != null && view.getId() == R.id.text_album_name) {
            rename(mediaSet);
        } else {
            Bundle data = new Bundle();
            data.putBoolean("get-content", false);
            data.putString("media-path", mediaSet.getPath().toString());
            data.putBoolean("local-only", mIsLocalOnly);
            Intent intent = new Intent();
            // Album type 13 opens GroupPhotoDetailActivity, types 11 and 17 open
            // PeopleDetailAlbumActivity, and any other type opens PhotoShareAlbumActivity.
            boolean isFaceOrClassify = (mediaSet.getAlbumType() == 11
                    || mediaSet.getAlbumType() == 17);
            boolean isGroupFace = mediaSet.getAlbumType() == 13;
            intent.setClass(mContext, isGroupFace ? GroupPhotoDetailActivity.class
                    : isFaceOrClassify ? PeopleDetailAlbumActivity.class : PhotoShareAlbumActivity.class);
            intent.putExtras(data);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Returns the tapped album's path suffix as the target tag id and closes the chooser.
     */
    private void processItemClickWhenExclude(MediaSet mediaSet) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result-kind", CHOOSE_TARGET_TAG_ID);
        bundle.putString("target-tagID", mediaSet.getPath().getSuffix());
        intent.putExtras(bundle);
        Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, intent);
        Objects.requireNonNull(getActivity()).finish();
    }

    /**
     * A portrait face returns its group id with choose type 4, and a group face returns its tag
     * string with choose type 5; any other set returns "" with type 4. Each face pick is reported
     * as 1 or 2.
     */
    private void processItemClickWhenPickAlbum(MediaSet mediaSet) {
        String args = "";
        int chooseType = 4;
        if (mediaSet instanceof DiscoverLocalCategoryFace) {
            args = ((DiscoverLocalCategoryFace) mediaSet).getGroupId();
            JsonObject extras = new JsonObject();
            extras.addProperty(REPORT_BIG_DATA_KEY, 1);
            ReportToBigDataUtils.report(626, extras.toString());
        }
        if (mediaSet instanceof DiscoverLocalCategoryGroupFace) {
            args = ((DiscoverLocalCategoryGroupFace) mediaSet).getTagString();
            chooseType = 5;
            JsonObject extras = new JsonObject();
            extras.addProperty(REPORT_BIG_DATA_KEY, 2);
            ReportToBigDataUtils.report(626, extras.toString());
        }
        if (mIsFromChooseActivity) {
            dealBackToChooseActivity(args, chooseType);
        } else {
            dealBackToLauncher(args, chooseType);
        }
    }

    /**
     * Sends the pick to the card manager on the single-thread executor and finishes the activity
     * without waiting; the executor is shut down after this task runs.
     */
    private void dealBackToLauncher(String args, int chooseType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("args", args);
        contentValues.put("chooseType", chooseType);
        contentValues.put("form_id", mFormId);
        runUpdateTask(() -> {
            FACardManager.getInstance().callHmPhotos(FACardManager.UPDATE_FROM_ANDROID_URI, contentValues);
            if (mExecutors != null) {
                mExecutors.shutdown();
            }
        });
        Utils.safeFinishActivity(getActivity());
    }

    /**
     * In the choose-activity flow the same three values go back as an activity result instead.
     */
    private void dealBackToChooseActivity(String args, int chooseType) {
        Intent intent = new Intent();
        intent.putExtra("args", args);
        intent.putExtra("chooseType", chooseType);
        intent.putExtra("form_id", mFormId);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            GalleryLog.error(TAG, "getActivity() result is null.");
        }
        Utils.safeFinishActivity(activity);
    }

    private void runUpdateTask(Runnable updateTask) {
        mExecutors.execute(updateTask);
    }

    /**
     * Long-press path: it does nothing in either chooser mode or for a missing entry, otherwise it
     * toggles the album.
     */
    final void processSingleSelect(int position) {
        if (mIsExclude) {
            return;
        }
        if (mIsPickAlbum) {
            return;
        }
        final MediaSet mediaSet = mSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            return;
        }
        if (mSelectionManager.inSelectionMode()) {
            mGridPhotoView.setItemAnimator(null);
        } else {
            // Outside selection mode the select animator is aimed at the pressed item and the
            // visible range, padded by one row each way, is rebound so it can animate into
            // selection state.
            mSelectAnimator.setCurrentPosition(position);
            mGridPhotoView.setItemAnimator(mSelectAnimator);
            int start = mLayoutManager.findFirstVisibleItemPosition() - mLayoutManager.getSpanCount();
            int end = mLayoutManager.findLastVisibleItemPosition() + mLayoutManager.getSpanCount();
            mDataAdapter.notifyItemRangeChanged(start, end - start);
        }
        mSelectionManager.toggle(mediaSet.getPath());
    }

    private void decorateView() {
        mGridPhotoView.setAdapter(mDataAdapter);
        RecyclerView.ItemAnimator itemAnimator = mGridPhotoView.getItemAnimator();
        if (itemAnimator != null) {
            // All item animations are given zero duration; the select and deselect animators set
            // in selection changes do the visible animation.
            itemAnimator.setChangeDuration(DEFAULT_MARGIN);
            itemAnimator.setAddDuration(DEFAULT_MARGIN);
            itemAnimator.setMoveDuration(DEFAULT_MARGIN);
            itemAnimator.setRemoveDuration(DEFAULT_MARGIN);
        }
        mIsPort = LayoutHelper.isPort();
        mSpanCount = Config.PhotoShareTagAlbumSetPage.get(mContext).getSlotCountWithMultiWindow(mContext, mIsPort);
        // The layout manager, decoration, caches and animators are set up once; on a later call
        // only the column count is updated.
        if (mLayoutManager == null) {
            mLayoutManager = new PhotoShareTagLayoutManager(mContext, mSpanCount, mDataAdapter);
            mGridPhotoView.setLayoutManager(mLayoutManager);
            mDataAdapter.setAlbumSetList(mGridPhotoView);
            mDataAdapter.setTipsView(mIsGroup ? mTipsView : mPortraitTipsView);
            mDataAdapter.setIsGroup(mIsGroup);
            final int margin = UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_middle);
            final int topMargin = margin;
            final int leftMargin = margin / 2;
            // Each item gets half a gap on both sides, making a full gap between columns, and a
            // full gap on top except in the first row; e.g. with 4 columns positions 0 to 3 get
            // top 0.
            mGridPhotoView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
                        return;
                    }
                    int position = parent.getChildAdapterPosition(view);
                    outRect.left = leftMargin;
                    outRect.right = leftMargin;
                    outRect.top = !(position < mLayoutManager.getSpanCount()) ? topMargin : DEFAULT_MARGIN;
                    outRect.bottom = DEFAULT_MARGIN;
                }
            });
            // No off-screen view cache, but up to 20 recycled holders are kept for the view type
            // keyed by that layout id.
            mGridPhotoView.setItemViewCacheSize(DEFAULT_MARGIN);
            mGridPhotoView.getRecycledViewPool().setMaxRecycledViews(
                    R.layout.discover_more_albumset, 20);
            mSelectAnimator = new GridItemSelectAnimator(mDataAdapter);
            mDeselectAnimator = new GridItemDeselectAnimator(mDataAdapter);
        } else {
            mLayoutManager.setSpanCount(mSpanCount);
        }
        // The touch listener is added on every call of this method.
        mGridPhotoView.addOnItemTouchListener(new GridAlbumOnItemTouchListener(mContext, mDataAdapter));
    }

    private boolean isMoveEnabled(int selectedSize) {
        return selectedSize != 0;
    }

    private boolean isRenameEnabled(int selectedSize) {
        return selectedSize == 1;
    }

    @Override
    protected int getFeatureFlag() {
        // Feature flag requested on entering and leaving selection mode.
        return 256;
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        return true;
    }

    private class DialogInterfaceOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts; the selected paths and count are read before leaving
            // selection mode.
            if (which == DialogInterface.BUTTON_POSITIVE && mContext instanceof AbstractGalleryActivity) {
                AbstractGalleryActivity activity = (AbstractGalleryActivity) mContext;
                activity.getThreadPool().submit(new MoveOutClusterTask(mSelectionManager.getSelected(false)));
                JsonObject extras = new JsonObject();
                extras.addProperty("MoveAlbumNum", mSelectionManager.getSelectedCount());
                extras.addProperty("Type", "PORTRAIT");
                ReportToBigDataUtils.report(192, extras.toString());
                mSelectionManager.leaveSelectionMode();
            }
        }
    }

    /**
     * Background job that moves the given albums out through the face-set operation and then
     * starts a classify sync.
     */
    private class MoveOutClusterTask extends BaseJob<Optional<Void>> {
        List<Path> mSelectedPathList;

        MoveOutClusterTask(List<Path> selectedPathList) {
            mSelectedPathList = selectedPathList;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            mFaceSetOperation.moveOut(mSelectedPathList);
            CloudSyncSdkSyncHelper.startClassifySync(1);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "move out people set";
        }
    }

    /**
     * Background job that renames whichever album mRenameAlbum points to when it runs, then starts
     * a classify sync.
     */
    private class RenameTask extends BaseJob<Optional<Void>> {
        String mName;

        RenameTask(String albumName) {
            mName = albumName;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            mRenameAlbum.rename(mName);
            CloudSyncSdkSyncHelper.startClassifySync(1);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "rename for PhotoShareTagAlbumSetPage";
        }
    }

    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            // The empty view is attached only while the fragment is active, the load gave no
            // albums and the grid supports an empty view.
            if (mIsActive) {
                if (mSetDataLoader.size() == 0 && mGridPhotoView instanceof InterfaceCustomRecyclerView) {
                    setListViewEmptyView();
                }
            }
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }
    }

    /**
     * After scrolling stops, at most once per 30 days and only for portrait albums, points a
     * bubble tip at the first fully visible album without relationship info.
     */
    private class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            boolean isTimeToShowBubble = isTimeShowDialog("last_show_relation_bubble_time");
            if (!(newState == RecyclerView.SCROLL_STATE_IDLE && isTimeToShowBubble && !mIsGroup)) {
                return;
            }
            int firstVisibleItem = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
            // If the visible range straddles the content end, the search starts at it; e.g. with
            // 16, first 10 and last 20 become first 16.
            if (firstVisibleItem < getContentEnd() && lastVisibleItem > getContentEnd()) {
                firstVisibleItem = getContentEnd();
            }
            // Ranges that start before the content end are skipped; e.g. first 3 and last 12
            // return here.
            if (!(firstVisibleItem > getContentEnd() - 1)) {
                return;
            }
            int index = getFirstNoRelationShipAlbumIndex(firstVisibleItem, lastVisibleItem);
            // An index of -1 finds no view, so the null check below ends the method.
            View anchorView = mLayoutManager.findViewByPosition(index);
            if (anchorView == null) {
                GalleryLog.debug(TAG, "findViewByPosition view is null ");
                return;
            }
            View nameView = anchorView.findViewById(R.id.text_album_name);
            showAlbumSetBubbleTips(nameView, index);
        }
    }
}
