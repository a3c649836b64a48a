/*
 * Runs the detail page of a people album, which is either one person's face cluster or a group of
 * faces. It loads the album's items into a time-bucketed grid with a header showing the name, the
 * relationship and a photo count. In selection mode it drives delete, hide, "not this person",
 * remove-from-group and move-out. A private HandlerThread runs database work (the similar-album
 * check and cloud-sync count polling) and hands results to the main-thread mHandler through shared
 * fields such as mSubString and mIsShowSimilarMenu. Longer file operations run as BaseJob tasks on
 * the activity's thread pool, and numbered messages to onHandleMessage reload data, show toasts,
 * leave selection mode or finish the page. Picker and editor results come back through
 * onActivityResult keyed by request code.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.RelationShip;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFace;
import com.android.gallery3d.data.utils.DataSourceTypeUtils;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.gadget.FAUtils;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySharePreferenceUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.AbstractTitleMode;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.feature.discover.IDiscoverFeature;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.people.NameEditActivity;
import com.huawei.gallery.photoshare.classify.GalleryFaceState;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.ui.IRelationRenameListener;
import com.huawei.gallery.photoshare.ui.IRenameWithMergeListener;
import com.huawei.gallery.photoshare.ui.PhotoShareDialogHelper;
import com.huawei.gallery.photoshare.ui.PhotoShareTagAlbumSetActivity;
import com.huawei.gallery.photoshare.ui.PortraitCropProcessor;
import com.huawei.gallery.photoshare.ui.RelationRenameDialogHelper;
import com.huawei.gallery.photoshare.utils.LocalFaceSetOperation;
import com.huawei.gallery.photoshare.utils.MultiLocalClassifyFileOperation;
import com.huawei.gallery.photoshare.utils.PeopleSimilarUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.presenter.SlideshowPresenter;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.ui.BubblePopupWindow;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.PeopleDetailAlbumItemDecoration;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.TimeBucketHeaderDecoration;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.VideoEditorController;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PeopleClusterMenuOperationStrategy;
import com.huawei.gallery.view.ui.CommonStorySlideshowView;
import com.huawei.gallery.view.ui.CommonTimeBucketDataAdapter;
import com.huawei.gallery.view.ui.PeopleDetailAlbumDataAdapter;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.util.DialogUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * mMediaSet is treated as a DiscoverLocalCategoryFace (one person) or a
 * DiscoverLocalCategoryGroupFace (a group) throughout, and most branches test for one of those two
 * types. The host listens for selection changes, duplicate-name merge results, photo browser exit
 * and grid item clicks.
 */
public class PeopleDetailAlbumHost extends CommonStoryAlbumHost implements
        SelectionManager.SelectionListener, IRenameWithMergeListener,
        AbsPhotoBrowser.OnPhotoBrowserQuitListener, CommonTimeBucketDataAdapter.OnItemClickListener {

    /**
     * Launch-bundle key read in onCreate with a default of true, so only an explicit false
     * switches the page to group behaviour: group menus, group rename menu, group strings in the
     * move dialog and the circle-height calculation.
     */
    public static final String FROM_SINGLE_PHOTO = "fromSinglePhoto";

    static final String TAG = LogTags.getPeopleTag("PeopleDetailAlbumHost");
    /**
     * Request codes for NameEditActivity and PhotoShareSimilarAlbumActivity, matched in
     * onActivityResult, which also clears the matching double-click guard.
     */
    private static final int REQUEST_RENAME = 0x110;
    private static final int REQUEST_SIMILAR_ALBUM = 0x115;
    /**
     * Column positions in the cloud people count cursor read by querySubStringCount: 0 is the
     * actual cloud count, 1 the tag photo count, 2 the total photo count.
     */
    private static final int TOTAL_PHOTO_COUNT_INDEX = 2;
    /**
     * Message codes for mThreadHandler only. They are handled on the background looper and are
     * separate from the numbered messages that mHandler delivers to onHandleMessage.
     */
    private static final int MSG_QUERY_SUB_COUNT = 1;
    private static final int MSG_CHECK_SIMILAR_ALBUMS = 2;
    private static final int TAG_PHOTO_COUNT_INDEX = 1;
    private static final int ACTUAL_CLOUD_COUNT_INDEX = 0;
    /**
     * Sentinel for mDataLoaderSize meaning querySubStringCount has not sampled the loader yet.
     * isNeedUpdateSubString only treats a sampled 0 as empty, so -1 never counts as empty.
     */
    private static final int DEFAULT = -1;
    /**
     * Target size passed to ImageLoader for the similar-person cover thumbnail in
     * initCheckSimilarLayout.
     */
    private static final int THUMB_SIZE = 512;

    /**
     * Keys and values for the JSON that buildNotThisPersonJson reports after a "not this person"
     * target is picked.
     */
    private static final String NUM = "Num";
    private static final String TYPE = "Type";
    private static final String NOTTHISPERSONMOVETO = "NotThisPersonMoveTo";
    private static final String MOVETOOTHERTAG = "MoveToOtherTag";
    private static final String CREATENEWTAG = "CreateNewTag";
    private static final String DELETEPIC = "DeletePic";
    private static final String PORTAIT = "PORTAIT";
    /**
     * Extra key under which NameEditActivity returns the new name in its result intent.
     */
    private static final String RENAME = "rename";

    /**
     * Selection-mode menus chosen by updateMenu. The CREATE variants are used when
     * VideoEditorUtils reports create-menu support. The FOR_GROUP_PHOTO variants replace
     * PHOTOSHARE_NOT_THIS_PERSON with COMMONSTORY_ITEM_REMOVE for group pages. The whole array and
     * its length go to SelectionMode.setMenu, so entries are handed over in this order, NONE
     * included.
     */
    private static final Action[] LOCAL_PEOPLE_CREATE_MENU = new Action[] {
            Action.SHARE,
            Action.PHOTOSHARE_NOT_THIS_PERSON,
            Action.CREATE,
            Action.PHOTOSHARE_DELETE,
            Action.NONE,
            Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD, Action.HIDDEN, Action.ALL
    };

    /**
     * Group page with create support: removing items from the group stands in for "not this
     * person".
     */
    private static final Action[] LOCAL_PEOPLE_CREATE_MENU_FOR_GROUP_PHOTO = new Action[] {
            Action.SHARE,
            Action.CREATE,
            Action.COMMONSTORY_ITEM_REMOVE,
            Action.PHOTOSHARE_DELETE,
            Action.NONE,
            Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD, Action.HIDDEN, Action.ALL
    };

    /**
     * Single-person page without create support. ALL sits before the NONE entry here, while the
     * create variants put it last.
     */
    private static final Action[] LOCAL_PEOPLE_MENU = new Action[] {
            Action.SHARE,
            Action.PHOTOSHARE_NOT_THIS_PERSON,
            Action.PHOTOSHARE_DELETE,
            Action.ALL,
            Action.NONE,
            Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD, Action.HIDDEN
    };

    /**
     * Group page without create support.
     */
    private static final Action[] LOCAL_PEOPLE_MENU_FOR_GROUP_PHOTO = new Action[] {

            Action.SHARE,
            Action.COMMONSTORY_ITEM_REMOVE,
            Action.PHOTOSHARE_DELETE, Action.ALL,
            Action.NONE,
            Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD, Action.HIDDEN
    };

    /**
     * Shared by the rename dialog in onClickNameEdit and the move-out dialog in
     * showMoveAlertDialog. onClickNameEdit checks it so a second rename dialog is not stacked on a
     * visible one.
     */
    private AlertDialog mDialog;
    /**
     * Last non-empty name given to processRename. onMerge applies it locally once a duplicate-name
     * merge has gone ahead.
     */
    private String mTempInputName;
    EditText mSetNameTextView;
    /**
     * Set from the delete confirmation dialog in onPhotoShareDelete. Its checkbox state becomes
     * the delete flag, and a null listener is read as checked.
     */
    private DialogOnChangeListener mOnChangeListener;
    /**
     * Both dialog listeners are built in initializeViews. They react only to the positive button,
     * so the negative button just closes the dialog.
     */
    private DialogInterface.OnClickListener mMoveClickListener;
    private DialogInterface.OnClickListener mDeleteClickListener;
    /**
     * Background looper created once in initHandlerThread and quit in onDestroy. mThreadHandler is
     * the only way work reaches it.
     */
    private HandlerThread mHandlerThread;
    private Handler mThreadHandler;
    /**
     * Progress dialog created lazily by showDeleteDialog and reused for every later delete, then
     * dismissed by hideDeleteDialog when the delete result arrives.
     */
    private volatile Dialog mDeletingDialog;
    /**
     * Double-click guards set when an activity is launched for a result and cleared in
     * onActivityResult when that result comes back.
     */
    private boolean mIsJumpToNameEditClicked = false;
    private boolean mIsJumpToSimilarClicked = false;
    /**
     * Both operations are created in initializeViews on the shared mTimeAxisSelectionManager, so
     * they act on the current selection and must not be used before views exist.
     */
    private MultiLocalClassifyFileOperation mClassifyFileOperation;
    private LocalFaceSetOperation mFaceSetOperation;
    /**
     * Similar-person tip views, handed over by setSimilarTipsView and filled in by
     * initCheckSimilarLayout.
     */
    private LinearLayout mCheckSimilarLayout;
    private TextView mSimilarTips;
    private SimpleDraweeView mAlbumCoverImage;
    /**
     * Header labels stored by setSubName so updateName and message 276 can update them later. Both
     * stay null until the header has been bound.
     */
    private TextView mTipsTextView;
    private TextView mPictureNumsTextView;
    /**
     * Created at most once per host, because showAlbumSetBubbleTips returns when it is already
     * set. It is dismissed on configuration changes and view re-initialisation because it is
     * anchored to the old layout.
     */
    private BubblePopupWindow mBubblePopupWindow;
    /**
     * Translated relationship name for the current set, or "" when there is none. setSubName and
     * hasRelation compare it with the set's name.
     */
    private String mRelationString;
    // written on the background thread and read on the main thread
    private volatile String mSubString = "";
    /**
     * True until the first load finishes while the page is active. onLoadingFinished uses it so an
     * empty first load does not close the page.
     */
    private boolean mIsFirstLoaded;
    /**
     * Read from the launch bundle. onBackPressed then returns to the gallery's discovery tab
     * instead of the previous screen.
     */
    private boolean mIsFromFaCard;
    /**
     * Maps a relationship key to its translated name. initializeViews refills it so lookups use
     * the current locale.
     */
    private SparseArray<String> mVals = new SparseArray<String>();
    /**
     * Passed on to nested detail pages opened from onClickCirclePortrait.
     */
    private boolean mIsLocalOnly = false;
    /**
     * Cell size for the group member circles, computed by setCircleHeight and exposed through
     * getCircleHeight. It stays 0 on single-person pages.
     */
    private int mCircleHeight = 0;
    /**
     * Counts from the latest cloud people count query. They decide whether the label shows a
     * syncing total or the loaded item count.
     */
    private int mActualCloudCount = 0;
    private int mTagPhotoCount = 0;
    private int mTotalPhotoCount = 0;
    /**
     * Loader size sampled at the last poll. isNeedUpdateSubString checks it against 0 to tell
     * "nothing loaded yet" from a partial load.
     */
    private int mDataLoaderSize = DEFAULT;
    private View mHeadView;
    /**
     * Chooses the similar-person rename menu and gates the similar tip. It is written on the main
     * thread by initSimilarMenu and onActivityResult, and on the background thread by
     * checkSimilarAlbums.
     */
    private boolean mIsShowSimilarMenu = false;
    /**
     * Set before super.onPause and cleared in onResume. querySubStringCount checks it, and a poll
     * that runs while paused neither updates the label nor reschedules itself.
     */
    private boolean isPause = false;
    /**
     * Holds the inherited isNeedSlideShow value across super.onCreate so the slideshow can be set
     * up at the end of onCreate.
     */
    private boolean isNeedSlideShowInit = false;
    /**
     * Set once the similar tip is shown. setSimilarTipsView then ignores later calls so header
     * rebinding cannot replace the views that hold the tip.
     */
    private boolean isSimilarLayoutVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited slideshow flag is saved and cleared before super.onCreate. It is set again
        // only at the end, after the adapter exists and can supply the cover path for the
        // presenter.
        isNeedSlideShowInit = isNeedSlideShow;
        isNeedSlideShow = false;
        super.onCreate(savedInstanceState);

        // Without the launch bundle nothing below runs, so no loader, adapter, background thread
        // or slideshow presenter is created.
        if (mData == null) {
            GalleryLog.debug(TAG, "invalid data");
            return;
        }

        // The loader must exist before initHandlerThread, because that may queue
        // querySubStringCount right away and the poll reads mDataLoader.size().
        mDataLoader = new TimeBucketItemsDataLoader(getGalleryContext(),
                mMediaSet);

        initHandlerThread();

        mIsJudgeDeleteAnimationNeeded = true;
        mIsFirstLoaded = true;
        // create data loader
        setupDataLoader(mDataLoader);
        // create adapter
        mDataAdapter = new PeopleDetailAlbumDataAdapter(getActivity(),
                (TimeBucketItemsDataLoader) mDataLoader, this);
        // This host serves as both the grid album click listener and the time-bucket item click
        // listener.
        mDataAdapter.setGridAlbumItemClickListener(this);
        mDataAdapter.setOnItemClickListener(this);
        // Gives the selection manager the loader's group list, so selection can work per time
        // bucket.
        if (mDataLoader instanceof TimeBucketItemsDataLoader) {
            mTimeAxisSelectionManager
                    .setGroupData(((TimeBucketItemsDataLoader) mDataLoader)
                            .getGroupDatas());
        }
        mIsFromFaCard = BundleUtils.getBoolean(mData, "is_from_fa_card", false);
        mIsFromSinglePhoto = BundleUtils.getBoolean(mData, FROM_SINGLE_PHOTO, true);
        mIsLocalOnly = BundleUtils.getBoolean(mData, "local-only", false);
        // Similar-person checks run only for a named single person. initSimilarMenu reads the
        // cached result synchronously; initSimilarAlbum queues a fresh check in the background,
        // which may overwrite both the flag and the cached column.
        if (mIsFromSinglePhoto && !TextUtils.isEmpty(mMediaSet.getName())) {
            initSimilarMenu();
            initSimilarAlbum();
        }
        // Before the SlideshowPresenter reads mData, the adapter's cached cover path is stored
        // under "media-item-path" so the slideshow centres on the album cover. An empty path
        // leaves mData unchanged.
        if (isNeedSlideShowInit) {
            isNeedSlideShow = true;
            String centerPath = mDataAdapter.getCoverPathCached();
            if (!TextUtils.isEmpty(centerPath)) {
                mData.putString("media-item-path", centerPath);
            }
            mSlideshowPresenter = new SlideshowPresenter(mData, this, true);
        }
        // Padding depends on orientation through isPort, so it is recomputed whenever landscape
        // state changes.
        addLandScapeChangeListener(isLandscape -> setRecyclerViewPadding());
    }

    /**
     * Does nothing once both the thread and its handler exist. The handler dispatches the two
     * background message types. Count polling starts here only for a single-person set while cloud
     * photos are shown as syncing; after that, querySubStringCount re-queues itself.
     */
    private void initHandlerThread() {
        if (mHandlerThread != null && mThreadHandler != null) {
            return;
        }
        mHandlerThread = new HandlerThread("Thread for prepare for showing recycle dialog");
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                switch (msg.what) {
                case MSG_QUERY_SUB_COUNT:
                    querySubStringCount();
                    break;
                case MSG_CHECK_SIMILAR_ALBUMS:
                    checkSimilarAlbums();
                    break;
                default:
                    break;
                }
            }
        };
        if (mMediaSet instanceof DiscoverLocalCategoryFace &&
                GalleryFaceState.getInstance().isDisplayCloudPhotosSyncing()) {
            mThreadHandler.sendEmptyMessage(MSG_QUERY_SUB_COUNT);
        }
    }

    /**
     * Runs on the calling thread (onCreate, onResume) and reads this tag's cached "similar"
     * column. A value counts as a list of similar tags only if it contains '|'. If several rows
     * match, the last row decides. With no rows, or on a security or index error, the flag keeps
     * its previous value. The cursor is closed in the finally block in every case.
     */
    private void initSimilarMenu() {
        if (!(mMediaSet instanceof DiscoverLocalCategoryFace)) {
            GalleryLog.error(TAG, "wrong mMediaSet in initSimilarMenu");
            return;
        }
        String tagId = ((DiscoverLocalCategoryFace) mMediaSet).getGroupId();
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI, new String[]{"similar"},
                    "tag_id = ? ", new String[]{tagId}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String similarTags = cursor.getString(0);
                    if (TextUtils.isEmpty(similarTags) || !similarTags.contains("|")) {
                        mIsShowSimilarMenu = false;
                    } else {
                        mIsShowSimilarMenu = true;
                    }
                }
            }
        } catch (SecurityException | IndexOutOfBoundsException e) {
            GalleryLog.error(TAG, "query gallery album error SecurityException IndexOutOfBoundsException");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private void initSimilarAlbum() {
        mThreadHandler.sendEmptyMessage(MSG_CHECK_SIMILAR_ALBUMS);
    }

    @SuppressWarnings("PMD.AvoidRethrowingException")
    final void checkSimilarAlbums() {
        GalleryLog.debug(TAG, "start checkSimilarAlbums");
        String tagId = "";
        if (mMediaSet instanceof DiscoverLocalCategoryFace) {
            tagId = ((DiscoverLocalCategoryFace) mMediaSet).getGroupId();
        }
        String similarTags = PeopleSimilarUtils.checkSimilars(tagId);
        if (!TextUtils.isEmpty(similarTags)) {
            if (similarTags.contains("|")) {
                mIsShowSimilarMenu = true;
                mHandler.post(this::initCheckSimilarLayout);
            } else {
                mIsShowSimilarMenu = false;
            }
            ContentValues values = new ContentValues();
            values.put("similar", similarTags);
            int count = GalleryDatabaseUtils
                .update(GalleryFaceAlbum.URI, values, "tag_id = ? ", new String[]{tagId});
            if (count > 0) {
                GalleryLog.debug(TAG, "similarTagId is : " + similarTags);
            }
        } else {
            mIsShowSimilarMenu = false;
            GalleryLog.debug(TAG, "no similar data exist!");
        }
    }

    @SuppressWarnings("PMD.AvoidRethrowingException")
    private void initCheckSimilarLayout() {
        if (TextUtils.isEmpty(mMediaSet.getName()) || mCheckSimilarLayout == null) {
            return;
        }
        String tagId = "";
        if (mMediaSet instanceof DiscoverLocalCategoryFace) {
            tagId = ((DiscoverLocalCategoryFace) mMediaSet).getGroupId();
        }
        String[] projection = new String[]{"relationship", "similar"};
        try (Cursor cursor = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI, projection,
                "group_tag = ? ", new String[]{tagId}, null)) {
            if (cursor == null || !cursor.moveToNext()) {
                return;
            }
            String relationShip = cursor.getString(0);
            String similarTags = cursor.getString(1);
            String name = PeopleSimilarUtils.getRelationString(relationShip);
            if (TextUtils.isEmpty(name)) {
                name = mMediaSet.getName();
            }
            if (TextUtils.isEmpty(similarTags) || !similarTags.contains("|")) {
                return;
            }
            boolean isFound = false;
            // Resolves this tag's own face set under the fixed face category path; its cover item
            // becomes the tip image.
            MediaSet similarSelectedSet = getGalleryContext().getDataManager()
                    .getMediaSet(Path.fromString("/gallery/album/category/face")
                            .getChild(tagId)).orElse(null);
            MediaItem item = null;
            if (similarSelectedSet != null) {
                item = similarSelectedSet.getCoverMediaItem().orElse(null);
                isFound = item != null;
            }

            // isFound is set only when the face set resolves and has a cover item.
            if (isFound) {
                mCheckSimilarLayout.setVisibility(View.VISIBLE);
                String tipString = String.format(Locale.ROOT,
                        getActivity().getString(R.string.is_this_is), name);
                mSimilarTips.setText(tipString);
                String filePath = FrescoUtils.getThumbnailPath(item);
                if (similarSelectedSet instanceof DiscoverLocalCategoryFace) {
                    // The cover is cropped with PortraitCropProcessor on the face for this set's
                    // group id, at the item's rotation, at THUMB_SIZE.
                    new ImageLoader.Builder(mAlbumCoverImage, item, filePath)
                            .setProcessor(new PortraitCropProcessor(item,
                                    ((DiscoverLocalCategoryFace) similarSelectedSet).getGroupId(),
                                    item.getRotation()))
                            .setSize(THUMB_SIZE)
                            .build()
                            .loadImage();
                }
                // From here on setSimilarTipsView keeps the views that now show the tip.
                isSimilarLayoutVisible = true;
            }
        }
    }

    // query cloud photo syncing count of tag
    @SuppressWarnings("PMD.AvoidRethrowingException")
    final void querySubStringCount() {
        if (!(mMediaSet instanceof DiscoverLocalCategoryFace)) {
            return;
        }
        // Passes only the group id as a selection argument, with no projection. If the cursor has
        // no row, the three counts keep their previous values.
        try (Cursor cursor = GalleryDatabaseUtils.query(PhotoShareConstants.QUERY_CLOUD_PEOPLE_COUNT_URI,
                null,
                null,
                new String[]{((DiscoverLocalCategoryFace) mMediaSet).getGroupId()}, null)) {
            if (cursor != null && cursor.moveToNext()) {
                mActualCloudCount = cursor.getInt(ACTUAL_CLOUD_COUNT_INDEX);
                mTagPhotoCount = cursor.getInt(TAG_PHOTO_COUNT_INDEX);
                mTotalPhotoCount = cursor.getInt(TOTAL_PHOTO_COUNT_INDEX);
            }
        }
        Activity activity = getActivity();
        // Skipped while paused or when not attached to an AbstractGalleryActivity. In that case
        // nothing is rescheduled, so polling stops.
        if (activity instanceof AbstractGalleryActivity && !isPause) {
            String tempString;
            mDataLoaderSize = mDataLoader.size();
            // Still syncing when the tag count differs from the actual cloud count, or when the
            // loader has items but fewer than the total. Example: tag 40, actual 35 gives the
            // photo_total_count text for 40 and another poll in 1000 ms. Tag 40, actual 40, total
            // 40 with 40 loaded gives photo_count for 40 and stops polling. Total 40 with 38
            // loaded keeps polling.
            if (mTagPhotoCount != mActualCloudCount
                    || (mDataLoaderSize != 0 && mTotalPhotoCount > mDataLoaderSize)) {
                Resources resource = ((AbstractGalleryActivity) activity).getActivityContext()
                        .getResources();
                tempString = resource.getQuantityString(R.plurals.photo_total_count,
                        mTagPhotoCount, mTagPhotoCount);
                mThreadHandler.sendEmptyMessageDelayed(MSG_QUERY_SUB_COUNT, 1000);
            } else {
                Resources resource = ((AbstractGalleryActivity) activity).getActivityContext()
                        .getResources();
                tempString = resource.getQuantityString(R.plurals.photo_count,
                        mDataLoader.size(), mDataLoader.size());
            }
            // Only a changed text is published. Message 276 copies mSubString into the label on
            // the main thread after 1000 ms.
            if (!tempString.equals(mSubString)) {
                mSubString = tempString;
                mHandler.sendEmptyMessageDelayed(276, 1000);
            }
        }
    }

    @Override
    protected void initializeViews(View rootView) {
        super.initializeViews(rootView);
        // The strategy's flag tells the photo browser whether this page shows a group.
        mPhotoBrowser.setMenuOperationStrategy(
                new PeopleClusterMenuOperationStrategy(mActivity,
                        mMediaSet instanceof DiscoverLocalCategoryGroupFace));
        mVals = RelationShip.getTranslatedName(getActivity());
        int sourceType = DataSourceTypeUtils.identifySourceType(mMediaSet);
        mClassifyFileOperation = new MultiLocalClassifyFileOperation(getGalleryContext(),
                mTimeAxisSelectionManager, mHandler, sourceType);
        mFaceSetOperation = new LocalFaceSetOperation(getGalleryContext(),
                mTimeAxisSelectionManager);
        // Positive button only. A checked box, or a missing listener, gives flag 0 and an
        // unchecked box gives flag 1. If a delete animation starts, the flag goes through
        // sendDeleteMsg and comes back as message 1114; otherwise deleteItems runs at once.
        mDeleteClickListener = (dialog, action) -> {
            if (action == DialogInterface.BUTTON_POSITIVE) {
                boolean checked = mOnChangeListener == null ? true : mOnChangeListener.isChecked();
                if (startDeleteAnimation(checked)) {
                    sendDeleteMsg(null, checked ? 0 : 1);
                } else {
                    deleteItems(checked ? 0 : 1);
                }
            }
        };
        // Positive button only. It submits the move-out job to the thread pool and finishes the
        // activity without waiting for the job.
        mMoveClickListener = (dialog, action) -> {
            if (action == DialogInterface.BUTTON_POSITIVE) {
                Activity activity = getActivity();
                if (activity instanceof AbstractGalleryActivity) {
                    ((AbstractGalleryActivity) activity).getThreadPool().submit(
                            new MoveOutClusterFromDetailPageTask(mMediaSet));
                }
                getActivity().finish();
            }
        };
        // Circle height and padding depend on window size, so they are recomputed whenever views
        // are re-created.
        setCircleHeight(getActivity());
        setRecyclerViewPadding();
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
    }

    @Override
    public void setSimilarTipsView(
            LinearLayout checkSimilarlayout, SimpleDraweeView albumCoverImage, TextView tipsText,
            TextView tipsButton) {
        if (isSimilarLayoutVisible) {
            return;
        }
        mCheckSimilarLayout = checkSimilarlayout;
        mAlbumCoverImage = albumCoverImage;
        mSimilarTips = tipsText;
        if (mMediaSet instanceof DiscoverLocalCategoryGroupFace) {
            mCheckSimilarLayout.setVisibility(View.GONE);
        }
        if ((mCheckSimilarLayout.getVisibility() == View.GONE) && mIsShowSimilarMenu
                && mIsFromSinglePhoto) {
            initCheckSimilarLayout();
        }
    }

    @Override
    protected TimeBucketHeaderDecoration getDecorations() {
        return new PeopleDetailAlbumItemDecoration(getActivity(), mDataAdapter, true, getSlotSpec());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsActive) {
            if (getSlotSpec().isPort(getActivity())) {
                hideActionbarColor();
            } else {
                showActionbarColor();
            }
        }
        setRecyclerViewPadding();
        mSlideshowPresenter.stopCurrentAndPlayNextBitmap();
        setCircleHeight(getActivity());
        updateSpanCount();
        updateSlideshowView();
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_people_detail_fragment, container, false);
        initializeViews(rootView);
        return rootView;
    }

    @Override
    protected void updateMenu(SelectionMode selectionMode) {
        boolean isSupportCreateMenu = VideoEditorUtils.isSupportCreateMenu();
        if (isSupportCreateMenu) {
            if (!mIsFromSinglePhoto) {
                mMenus = LOCAL_PEOPLE_CREATE_MENU_FOR_GROUP_PHOTO;
            } else {
                mMenus = LOCAL_PEOPLE_CREATE_MENU;
            }
        } else {
            if (!mIsFromSinglePhoto) {
                mMenus = LOCAL_PEOPLE_MENU_FOR_GROUP_PHOTO;
            } else {
                mMenus = LOCAL_PEOPLE_MENU;
            }
        }
        if (selectionMode == null) {
            GalleryLog.error(TAG, "SelectionMode is null");
            return;
        }
        selectionMode.setMenu(mMenus.length, mMenus);
        selectionMode.setSupportDoubleFace(
                getSlotSpec().isPort(getActivity()));
    }

    @Override
    public void enterSelectionMode() {
        super.enterSelectionMode();
        setDoubleFaceAlpha();
        updateSlideshowView();
    }

    @Override
    protected void leaveSelectionMode() {
        super.leaveSelectionMode();
        updateSlideshowView();
    }

    @Override
    protected void setWindowPadding(int offsetTop, View rootView, int offsetBottom) {
        int paddingBottom = 0;
        if (rootView == null || mSelectionManager == null) {
            return;
        }
        if (isPort()) {
            paddingBottom = LayoutHelper.getNavigationBarHeight();
            if (mSelectionManager.inSelectionMode()) {
                paddingBottom += LayoutHelper.getActionBarHeight();
            }
        }

        mGridPhotoView.setPadding(0, mGridPhotoView.getPaddingTop(), 0, paddingBottom);
        super.setWindowPadding(offsetTop, rootView, offsetBottom);
    }

    @Override
    protected boolean isPort() {
        if (!LayoutHelper.isPort(getActivity())
                && !MultiWindowStatusHolder.isInMultiWindowMode()) {
            return false;
        }
        return !ProductShape.isPcMode(getContext());
    }

    @Override
    protected boolean autoFinishWhenNoItems() {
        if (isAutoFinish()) {
            return true;
        }
        return false;
    }

    private boolean isAutoFinish() {
        // Group pages always report true. A single-person page reports true only when face sync is
        // done (or its status is 0) and the set has no items. Other set types report false.
        if (mMediaSet instanceof DiscoverLocalCategoryGroupFace) {
            return true;
        }
        return (mMediaSet instanceof DiscoverLocalCategoryFace) && (GalleryFaceState.isFirstFaceSyncDone()
                || GalleryFaceState.getInstance().getFaceSyncStatus() == 0) && (mMediaSet
                .getMediaItemCount() == 0);
    }

    @Override
    public void setSubName(TextView textView, TextView tips, TextView pictureNums) {
        mTipsTextView = tips;
        mPictureNumsTextView = pictureNums;
        String relationIndex = "";
        if (mMediaSet instanceof DiscoverLocalCategoryGroupFace) {
            relationIndex = ((DiscoverLocalCategoryGroupFace) mMediaSet).getRelationShipInfo();
        } else if (mMediaSet instanceof DiscoverLocalCategoryFace) {
            relationIndex = ((DiscoverLocalCategoryFace) mMediaSet).getRelationShipInfo();
        } else {
            GalleryLog.debug(TAG, "invalid media set");
        }
        if (isNeedUpdateSubString()) {
            mSubString = getActivity().getResources()
                    .getQuantityString(
                            R.plurals.photo_count,
                            mDataLoader.size(), mDataLoader.size());
        }
        mRelationString = getRelationString(relationIndex);
        mPictureNumsTextView.setText(mSubString);
        // Single person: with no name and no relation, a generic prompt plus the bubble tip is
        // shown. With a name and a different relation, the relation is shown. Otherwise the line
        // is empty, so a relation equal to the name is not repeated. Group pages always show the
        // relation, even when it is "".
        if (mIsFromSinglePhoto) {
            if (TextUtils.isEmpty(mMediaSet.getName()) && TextUtils.isEmpty(mRelationString)) {
                mTipsTextView.setText(mActivity.getResources()
                        .getString(R.string.people_relation));
                showAlbumSetBubbleTips(textView, mTipsTextView);
            } else if (!TextUtils.isEmpty(mMediaSet.getName()) && !TextUtils.isEmpty(mRelationString)
                    && !mMediaSet.getName().equals(mRelationString)) {
                mTipsTextView.setText(mRelationString);
            } else {
                mTipsTextView.setText("");
            }
        } else {
            mTipsTextView.setText(mRelationString);
        }
    }

    private void showAlbumSetBubbleTips(TextView nameText, View rootView) {
        // Shown once per host. In portrait the arrow points up and the bubble is anchored under
        // the tip view; otherwise it points down from the name view. The bubble gets 12 dp padding
        // at top and bottom and reports event 665 when shown.
        if (mBubblePopupWindow != null) {
            return;
        }
        if (nameText == null || rootView == null) {
            GalleryLog.error(TAG, "showAlbumSetBubbleTips: nameView or anchorView is null");
            return;
        }
        boolean isPort = LayoutHelper.isPort() && !MultiWindowStatusHolder.isInMultiWindowMode();
        mBubblePopupWindow = new BubblePopupWindow.Builder(getContext())
                .setAlpha(1.0f)
                .setTips(GalleryUtils.getString(R.string.people_album_recommend))
                .setArrowDirection(
                        isPort ? HwBubbleLayout.ArrowDirection.TOP : HwBubbleLayout.ArrowDirection.BOTTOM)
                .setArrowStartLocation(1)
                .setPaddingTop(GalleryUtils.dpToPixel(12))
                .setPaddingBottom(GalleryUtils.dpToPixel(12))
                .create();
        if (isPort) {
            mBubblePopupWindow.showOffset(rootView);
        } else {
            mBubblePopupWindow.showOffset(nameText);
        }
        ReportToBigDataUtils.report(665);
    }

    private boolean isNeedUpdateSubString() {
        // True unless a single-person set is showing cloud sync. While syncing, true only when no
        // tag count is known yet, or when the counts match and the loader either holds the total
        // or was sampled empty. Example: tag 40, actual 40, total 40 with 40 loaded gives true;
        // actual 35 gives false, and the polled text is kept.
        if (!(mMediaSet instanceof DiscoverLocalCategoryFace)
                || !GalleryFaceState.getInstance().isDisplayCloudPhotosSyncing()) {
            return true;
        }
        return mTagPhotoCount == 0 || (mTagPhotoCount == mActualCloudCount
                && (mTotalPhotoCount == mDataLoader.size() || mDataLoaderSize == 0));
    }

    private void updateName() {
        // The count text is refreshed except while a single-person set is showing cloud sync,
        // where polling owns it. Relation text is updated only for GalleryMediaTimegroupAlbum
        // sets. The shared SAME_RELATIONSHIP_STRING alias map is cleared after the lookup. Labels
        // change only if setSubName has already stored them.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            GalleryLog.debug(TAG, "activity is null, return.");
            return;
        }
        if (!GalleryFaceState.getInstance().isDisplayCloudPhotosSyncing()
                || !(mMediaSet instanceof DiscoverLocalCategoryFace)) {
            mSubString = activity.getResources()
                    .getQuantityString(
                            R.plurals.photo_count,
                            mDataLoader.size(), mDataLoader.size());
        }

        if (!(mMediaSet instanceof GalleryMediaTimegroupAlbum)) {
            return;
        }
        String relationIndex = ((GalleryMediaTimegroupAlbum) mMediaSet).getRelationShipInfo();
        mRelationString = getRelationString(relationIndex);
        GalleryLog.debug(TAG, "mRelationString = " + mRelationString);
        RelationShip.SAME_RELATIONSHIP_STRING.clear();
        if (mTipsTextView != null) {
            mTipsTextView.setText(mRelationString);
        }
        if (mPictureNumsTextView != null) {
            mPictureNumsTextView.setText(mSubString);
        }
    }

    private String getRelationString(String relationIndexInfo) {
        // The stored index is parsed as an int, mapped through RelationShip.getKey and looked up
        // in mVals. If that finds nothing, the SAME_RELATIONSHIP_STRING alias for the key is
        // tried. Empty, non-numeric or unmatched input gives "", so "abc" gives "".
        if (TextUtils.isEmpty(relationIndexInfo)) {
            return "";
        }
        int relationIndex;
        try {
            relationIndex = RelationShip.getKey(Integer.parseInt(relationIndexInfo));
        } catch (NumberFormatException e) {
            GalleryLog.error(TAG, "relationIndex convert fail.");
            relationIndexInfo = "";
            return relationIndexInfo;
        }
        String tmpString = mVals.get(relationIndex);
        if (tmpString == null
                && RelationShip.SAME_RELATIONSHIP_STRING.containsKey(relationIndex)) {
            tmpString = mVals.get(RelationShip.SAME_RELATIONSHIP_STRING.get(relationIndex));
        }
        if (tmpString == null) {
            relationIndexInfo = "";
        } else {
            relationIndexInfo = tmpString;
        }
        return relationIndexInfo;
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
        mDataLoader.pause();
        mDataAdapter.pause();
    }

    @Override
    public void onResume() {
        isPause = false;
        super.onResume();
        if (getSlotSpec().isPort(getActivity())) {
            hideActionbarColor();
        }
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            UIUtils.setStatusBarIconDarkColor(getActivity());
            mIsStatusIconWhiteColor = false;
        } else {
            if (GalleryUtils.isProductLiteSupportDiscoverTab()
                    && !UIUtils.isAlbumDarkBackground(getActivity().getBaseContext())) {
                isLiteDissupportSlideView = true;
                UIUtils.setStatusBarIconDarkColor(getActivity());
            } else if (mAlpha < 0.4F) {
                UIUtils.setStatusBarIconWhiteColor(getActivity());
            } else {
                GalleryLog.debug(TAG, "do not change status_icon color.");
            }
            UIUtils.processStatusBarInPort(getActivity());
            updateStatus(getActivity().getResources().getConfiguration());
            mIsStatusIconWhiteColor = true;
        }
        mDataLoader.resume();
        updateSpanCount();
        if (!isSlideshowResumed && mSlideshowView != null) {
            mSlideshowPresenter.onResume();
            isSlideshowResumed = true;
        }
        ActionBarStateBase actionBarStateBase = mActionBar.getCurrentMode();
        if (actionBarStateBase != null && actionBarStateBase instanceof ActionMode) {
            actionBarStateBase.setMenu(0);
        }
        if (mIsShowSimilarMenu) {
            initSimilarMenu();
        }
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages that are already due finish and drops delayed ones, so a
        // pending one-second count poll does not run after destruction.
        super.onDestroy();
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    @Override
    public void onActionItemClicked(Action actionId) {
        GalleryLog.debugToDfs("PEOPLE_ALBUM", TAG, "onActionItemClicked action:" + actionId);
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(actionId);
            return;
        }
        switch (actionId) {
            case RENAME_MENU:
                createReNameMenu();
                mPopupMenu.show();
                break;
            case PHOTOSHARE_DELETE:
                onPhotoShareDelete(getActivity());
                break;
            case PHOTOSHARE_NOT_THIS_PERSON:
                chooseTargetAlbum();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("OperationFrom", "AlbumPage");
                ReportToBigDataUtils.report(138,
                        jsonObject.toString());
                break;
            case HIDDEN:
                // 隐藏
                createHideDialog();
                ReportToBigDataUtils.report(455);
                break;
            default:
                super.onActionItemClicked(actionId);
                return;
        }
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    private void createHideDialog() {
        // The bundle describes the selection for the hide dialog. When the "key-show-hide-tips"
        // setting is false, items are hidden without asking. If no dialog can be built, nothing
        // happens.
        Bundle bundle = new Bundle();
        bundle.putInt("key_hide_selected_count", mTimeAxisSelectionManager.getSelectedCount());
        bundle.putBoolean("key_hide_select_all", mTimeAxisSelectionManager.inSelectAllMode());
        bundle.putBoolean("key_hide_is_photo_page", false);
        // add hide tips logic
        boolean isShowHideTips = GallerySettings.getBoolean(getActivity(),
                "key-show-hide-tips", true);
        if (!isShowHideTips) {
            onHideItems();
            return;
        }
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ReportToBigDataUtils.report(468);
                onHideItems();
            }
        };
        AlertDialog hideDialog = HideUtils.getInstance().getHideAlertDialog(getActivity(),
                clickListener, bundle)
                .orElse(null);
        if (hideDialog == null) {
            return;
        }
        hideDialog.show();
    }

    final void onHideItems() {
        // The loader is frozen before hiding, and a classify sync starts afterwards.
        prepareForMoveOrDelete();
        mClassifyFileOperation.hideFile();
        CloudSyncSdkSyncHelper.startClassifySync(1);
    }

    @Override
    protected void handleRemoveItemClick() {
        prepareForMoveOrDelete();
        mClassifyFileOperation.moveOutForGroupPhoto();
    }

    private void prepareForMoveOrDelete() {
        // The matching unfreeze happens in deleteFile when a delete result message arrives.
        mDataLoader.freeze();
    }

    @Override
    public void initSlideshowView(View view) {
        mHeadView = view;
        if (mSlideshowView == null) {
            if (view == null) {
                GalleryLog.error(TAG, "initSlideshowView :view is null!");
                return;
            }
            mSlideshowView = (CommonStorySlideshowView) view
                    .findViewById(R.id.slideshow);
            mSlideshowView.setOnClickListener(v -> {
                if (VideoEditorUtils.isVideoEditorSuperLite()) {
                    GalleryLog.debug(TAG, "video editor is lite");
                } else {
                    boolean showDialog = VideoEditorController.showDownloadVideoEditorDialog(mActivity,
                            "PeopleDetailAlbumHost");
                    if (!showDialog) {
                        onClickVideoButton();
                    }
                }
            });
        }
        updateSlideshowView();
        if (!isSlideshowResumed) {
            mSlideshowPresenter.onResume();
            isSlideshowResumed = true;
        }
    }

    @Override
    protected void updateSlideshowView() {
        if (mSlideshowView == null) {
            return;
        }

        boolean isSetSucceed = setSlideViewForLite();
        if (isSetSucceed) {
            return;
        }

        super.updateSlideshowView();
        mFastScroller.updateTopGap(mSlideShowHeight);
        updateBottom();
        setWindowPadding(mRequestedFeature);
    }

    private boolean setSlideViewForLite() {
        // Applies only on lite products, and only when the header is a grid item. The top margin
        // is action bar plus status bar height in portrait, and action bar height otherwise. The
        // play button, info block and slideshow are all hidden. Returns true only when this layout
        // was applied.
        if (mHeadView == null) {
            return false;
        }
        if (GalleryUtils.isProductLiteSupportDiscoverTab()) {
            isLiteDissupportSlideView = true;
            ViewGroup.LayoutParams temp = mHeadView.getLayoutParams();
            if (temp instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) temp;
                int topGap = getSlotSpec().isPort(getActivity()) ? LayoutHelper.getActionBarHeight()
                        + LayoutHelper.getStatusBarHeight() : LayoutHelper.getActionBarHeight();
                layoutParams.topMargin = topGap;
                mHeadView.setLayoutParams(layoutParams);
                ViewGroup playLayout = (ViewGroup) mHeadView.findViewById(R.id.play_button_layout);
                ViewGroup textLayout = (ViewGroup) mHeadView.findViewById(R.id.albumset_info);
                playLayout.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                mSlideshowView.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the low-frequency pool. Flag 0 means the "delete on all devices" box was checked;
     * the flag is also saved as that checkbox's stored preference. A classify sync starts
     * afterwards.
     */
    private class HandleDeleteTask extends BaseJob<Optional<Void>> {
        int mCheckedFlag;

        HandleDeleteTask(int checkedFlag) {
            mCheckedFlag = checkedFlag;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            boolean isChecked = mCheckedFlag == 0 ? true : false;
            mClassifyFileOperation.setIsChecked(isChecked);
            mClassifyFileOperation.deleteFile();
            CloudSyncSdkSyncHelper.startClassifySync(1);
            GallerySharePreferenceUtils.setDeletedAllDeviceCheckBox(isChecked);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "HandleDeleteTask";
        }
    }

    @Override
    public void onClickVideoButton() {
        if (!mIsActive) {
            return;
        }
        String mergTag = getCode();
        ReportToBigDataUtils.report(236);
        GalleryContext galleryContext = getGalleryContext();
        if (galleryContext != null) {
            Context context = galleryContext.getAndroidContext();
            if (context != null) {
                LaunchVideoEditOperation launchVideoEditService = new LaunchVideoEditOperation(
                        context, mergTag);
                galleryContext.getThreadPool().submit(launchVideoEditService);
            }
        }
    }

    /**
     * The activity may have finished by the time the job runs, so it is checked again before
     * launching. The tag is passed twice, once per parameter, along with the album kind from
     * getFromAlbum.
     */
    private class LaunchVideoEditOperation extends BaseJob<Optional<Void>> {
        private Context mContext;
        private String mMergTag;

        LaunchVideoEditOperation(Context context, String mergTag) {
            mContext = context;
            mMergTag = mergTag;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext threadPool) {
            if (threadPool == null) {
                GalleryLog.error(TAG, "JobContext or mActivity is null");
                return Optional.empty();
            }
            if ((mActivity != null) && !mActivity.isFinishing()
                    && !mActivity.isDestroyed()) {
                QuikActivityLauncher.launchVideoEditorActivity(mContext, mMergTag,
                        getFromAlbum(), mMergTag);
            }
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "set project id while click highlight video";
        }
    }

    @Override
    protected void createUnSelectedActionMode() {
        if (mActionBar != null) {
            ActionMode actionModeHost = mActionBar.enterActionMode(false).orElse(null);
            mMenus = new Action[0];
            if (actionModeHost != null) {
                actionModeHost.setMenu(0);
                actionModeHost.setLeftAction(Action.STORY_BACK);
                actionModeHost.setRightAction(Action.RENAME_MENU);
                actionModeHost.setGravity(Gravity.START | Gravity.CENTER);
                actionModeHost.setTitle(getName());
                actionModeHost.setSupportDoubleFace(
                        getSlotSpec().isPort(getActivity()));
                actionModeHost.show();
            }
        }
        if (GalleryUtils.isProductLiteSupportDiscoverTab()
                && !UIUtils.isAlbumDarkBackground(getActivity().getBaseContext())) {
            isLiteDissupportSlideView = true;
            UIUtils.setStatusBarIconDarkColor(getActivity());
        } else if (mAlpha < 0.4F) {
            UIUtils.setStatusBarIconWhiteColor(getActivity());
        }
        mIsStatusIconWhiteColor = true;
        UIUtils.processStatusBarInPort(getActivity());
        updateStatus(getActivity().getResources().getConfiguration());
    }

    @Override
    protected void onHandleMessage(Message message) {
        FragmentActivity activity = getActivity();
        if (activity == null || message == null) {
            return;
        }
        switch (message.what) {
            case 11:
                reloadSource();
                deleteFile(message.arg1, message.arg2, activity);
                break;
            case 13:
                reloadSource();
                moveTagFile(message.arg1, activity);
                break;
            case 1114:
                if (isDeleteAnimating()) {
                    sendDeleteMsg(null, message.arg1);
                } else {
                    deleteItems(message.arg1);
                }
                break;
            case 273:
                CloudSyncSdkSyncHelper.startClassifySync(1);
                break;
            case 274:
                getActivity().finish();
                break;
            case 276:
                if (mPictureNumsTextView != null) {
                    mPictureNumsTextView.setText(mSubString);
                }
                break;
            case 275:
                if (mSlideshowPresenter != null) {
                    mSlideshowPresenter.stopCurrentAndPlayNextBitmap();
                }
                break;
            default:
                super.onHandleMessage(message);
        }
    }

    private void deleteFile(int result, int updateTranslateResult, Context context) {
        // A non-zero result shows a toast, using result as the plural quantity, formatted with the
        // common failure text. Selection mode is left. A non-zero second value notifies listeners
        // of the album path suffix and clears the progress dialog and toast content. The loader is
        // always unfrozen, which pairs with prepareForMoveOrDelete.
        if (result != 0) {
            String failCommonToast = context.getResources().getString(
                    R.string.photoshare_toast_fail_common_Toast);
            ContextedUtils.showToastQuickly(context, String.format(Locale.ROOT,
                                context.getResources().getQuantityString(
                                        R.plurals.photoshare_toast_delete_file_fail, result),
                                failCommonToast),
                        Toast.LENGTH_SHORT);
        }
        if (mTimeAxisSelectionManager.inSelectionMode()) {
            mTimeAxisSelectionManager.leaveSelectionMode();
        }
        if (updateTranslateResult != 0) {
            PhotoShareUtils.notifyPhotoShareContentChange(
                    3, mMediaSet.getPath().getSuffix());
            dismissDeleteProgressDialog();
            mSlotDeleteProgressListener.setOnCompleteToastContent(null);
        }
        mDataLoader.unfreeze();
        hideDeleteDialog();
    }

    private void reloadSource() {
        // The data manager is notified before the set reloads, so other observers see the change
        // too.
        getGalleryContext().getDataManager().notifyChange();
        mMediaSet.reload();
    }

    private void moveTagFile(int result, Context context) {
        // A non-zero result shows a move-failed toast. The folder change is broadcast and
        // selection mode is left in every case.
        if (result != 0) {
            ContextedUtils.showToastQuickly(context, R.string.photoshare_move_classify_failed,
                    Toast.LENGTH_SHORT);
        }
        PhotoShareUtils.notifyPhotoShareFolderChanged(2);
        if (mTimeAxisSelectionManager.inSelectionMode()) {
            mTimeAxisSelectionManager.leaveSelectionMode();
        }
    }

    private boolean onPhotoShareDelete(Context context) {
        // The bundle describes the selection for the recycle dialog. The dialog's listener is
        // stored, or cleared when there is no dialog, so mDeleteClickListener never reads a stale
        // checkbox. Always returns true.
        Bundle bundle = new Bundle();
        bundle.putInt("key_recycle_selected_count", mTimeAxisSelectionManager.getSelectedCount());
        bundle.putInt("key_recycle_source_type", 21);
        bundle.putBoolean("key_recycle_select_all", mTimeAxisSelectionManager.inSelectAllMode());
        bundle.putBoolean("key_recycle_is_photo_page", false);
        bundle.putBoolean("key_recycle_is_syncedalbum", isSyncAlbum());
        bundle.putBoolean("key_recycle_is_hicloudalbum", isHicloudAlbum());
        bundle.putBoolean("key_recycle_isVideo", false);
        bundle.putInt("key_recycle_album_type", mMediaSet.getAlbumType());
         // add delete tips logic
        Optional<DialogOnChangeListener> option =
                PhotoShareUtils.showDeleteAlertDialog(
                        context, mDeleteClickListener, bundle);
        if (!option.isPresent()) {
            mOnChangeListener = null;
        } else {
            mOnChangeListener = option.get();
        }
        return true;
    }

    private void chooseTargetAlbum() {
        // The picker lists person albums but excludes this set's own suffix, in local-only mode.
        // Its result returns under request code 121 and is handled off the main thread.
        Bundle bundle = new Bundle();
        String mExcludePath = mMediaSet.getPath().getSuffix();
        bundle.putString("media-path",
                DataManager.getExcludePeopleAlbumSetPath(mExcludePath, 1));
        bundle.putBoolean("local-only", true);
        bundle.putString("exclude-path", mExcludePath);
        Intent intent = new Intent(getActivity(), PhotoShareTagAlbumSetActivity.class);
        intent.putExtras(bundle);
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, 121);
        }
    }

    @Override
    public void onClickCirclePortrait(int index, ArrayList<MediaSet> mediaSetList) {
        if (mediaSetList != null && mediaSetList.size() != 0 && index < mediaSetList.size()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("get-content", false);
            bundle.putString("media-path", mediaSetList.get(index).getPath()
                    .toString());
            bundle.putBoolean("local-only", mIsLocalOnly);
            Intent intent = new Intent(getActivity(), PeopleDetailAlbumActivity.class);
            intent.putExtras(bundle);
            GalleryUtils.startActivityCatchSecurityEx(getActivity(), intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentPhotoBrowser != null
                && mCurrentPhotoBrowser.onActivityResult(
                        requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 121:
                FragmentActivity activity = getActivity();
                if (activity instanceof AbstractGalleryActivity) {
                    ((AbstractGalleryActivity) activity).getThreadPool().submit(
                            new HandleNotThisPersonTask(resultCode, data));
                }
                break;
            case REQUEST_RENAME:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    rename(new SafeIntent(data).getStringExtra(RENAME));
                }
                mIsJumpToNameEditClicked = false;
                break;
            case REQUEST_SIMILAR_ALBUM:
                mIsShowSimilarMenu = false;
                mIsJumpToSimilarClicked = false;
                if (mCheckSimilarLayout != null && mCheckSimilarLayout.getVisibility() == View.VISIBLE) {
                    mCheckSimilarLayout.setVisibility(View.GONE);
                }
                break;
            case 400:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().getTheme().applyStyle(getActivity().getResources()
                            .getIdentifier("androidhwext:style/Theme.Emui", null, null), true);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Applies the picked target on a pool thread, then starts a classify sync.
     */
    private class HandleNotThisPersonTask extends BaseJob<Optional<Void>> {
        int mResultCode;
        Intent mData;

        HandleNotThisPersonTask(int resultCode, Intent intent) {
            mResultCode = resultCode;
            mData = intent;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            getTargetAlbum(mResultCode, mData);
            CloudSyncSdkSyncHelper.startClassifySync(1);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "HandleNotThisPersonTask";
        }
    }

    @Override
    protected boolean isSyncAlbum() {
        MapsBundleFeatureWrapper instance = MapsBundleFeatureWrapper
                .getInstanceInAppProcess(getActivity().getApplicationContext());
        return mMediaSet instanceof GalleryMediaTimegroupAlbum || instance.instanceOfMapAlbum(mMediaSet);
    }

    @Override
    protected boolean isHicloudAlbum() {
        return false;
    }

    private void createReNameMenu() {
        // Builds the popup only when the action bar is in a title mode, anchored to its right
        // action item. Group pages get the group edit menu. Single-person pages get the similar
        // menu when mIsShowSimilarMenu is set, and the plain edit menu otherwise. The click
        // handler returns false for every item.
        ActionBarStateBase actionBarStateBase = mActionBar.getCurrentMode();
        if (actionBarStateBase instanceof AbstractTitleMode) {
            mPopupMenu = new PopupMenu(getActivity(),
                    ((AbstractTitleMode) actionBarStateBase).getRightActionItem().asView());
            int popupMenu = R.menu.group_rename_menu_edit;
            if (mIsFromSinglePhoto) {
                if (mIsShowSimilarMenu) {
                    popupMenu = R.menu.rename_menu_similar;
                } else {
                    popupMenu = R.menu.rename_menu_edit;
                }
            }
            mPopupMenu.getMenuInflater().inflate(
                    popupMenu, mPopupMenu.getMenu());
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item == null) {
                        GalleryLog.error(TAG, "click item is null!");
                        return false;
                    }

                    switch (item.getItemId()) {
                        case R.id.rename:
                            jumpToEditNameActivity();
                            mPopupMenu.dismiss();
                            break;
                        case R.id.remove:
                            mPopupMenu.dismiss();
                            showMoveAlertDialog();
                            break;
                        case R.id.similar:
                            ReportToBigDataUtils.reportSimilarAlbumCheckSource(2);
                            jumpToSimilarActivity();
                            mPopupMenu.dismiss();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Runs on the pool with the new name, then posts 273 so the main thread starts a classify
     * sync.
     */
    private class RenameTask extends BaseJob<Optional<Void>> {
        String mName;

        RenameTask(String name) {
            mName = name;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            mMediaSet.rename(mName);
            mHandler.sendEmptyMessage(273);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "rename for PeopleDetailPage";
        }
    }

    /**
     * Runs on the pool after the move-out dialog, usually after the activity has already been
     * asked to finish.
     */
    private class MoveOutClusterFromDetailPageTask extends BaseJob<Optional<Void>> {
        MediaSet mSet;

        MoveOutClusterFromDetailPageTask(MediaSet mediaSet) {
            mSet = mediaSet;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            mFaceSetOperation.moveOutFromPeopleDetailPage(mSet);
            CloudSyncSdkSyncHelper.startClassifySync(1);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "move out people set from detail page";
        }
    }

    @Override
    public void onClickNameEdit() {
        if (mDialog != null && mDialog.isShowing()) {
            GalleryLog.verbose(TAG, " The dialog is showing, do not create any more");
            return;
        }
        mSetNameTextView = GalleryUtils
                .createEditText(getGalleryContext().getActivityContext())
                .orElse(null);
        if (mSetNameTextView == null) {
            return;
        }
        mSetNameTextView.setSingleLine(true);
        DialogUtils.DialogParam dialogParam = new DialogUtils.DialogParam(getName(), R.string.rename,
                mSetNameTextView);
        mDialog = DialogUtils.createDialog(getActivity(), dialogParam,
                (dialog, which) -> {
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("PeopleAlbumRename", "CANCEL");
                        ReportToBigDataUtils.report(402,
                                jsonObject.toString());
                    } else if (mSetNameTextView != null) {
                        String inputName = mSetNameTextView.getText().toString().trim();
                        processRename(inputName);
                    }
                }, null)
                .orElse(null);
        mHandler.postDelayed(() -> {
            PhotoShareUtils.showSoftInput(mSetNameTextView);
        }, 250);
    }
    

    @Override
    public void onClickRelationEdit() {
        RelationRenameDialogHelper helper = RelationRenameDialogHelper.getInstance();
        helper.setRenameListener(new IRelationRenameListener() {
            @Override
            public void onSuccess(String newName) {
                rename(newName);
            }
            @Override
            public void onMerge(String oldName, MediaSet selectedItem) {
                PhotoShareDialogHelper photoDialogHelper = PhotoShareDialogHelper.getInstance();
                photoDialogHelper.setMergeListener(PeopleDetailAlbumHost.this);
                photoDialogHelper.processDuplicateRenaming(
                    oldName, selectedItem, getGalleryContext());
            }
            @Override
            public void onCancel() {
                return;
            }
        });
        if (mMediaSet instanceof GalleryMediaTimegroupAlbum) {
            String relationIndexInfo =
                ((GalleryMediaTimegroupAlbum) mMediaSet).getRelationShipInfo();
            helper.createRenameDialog(relationIndexInfo, mMediaSet, getContext(), 2);
        }
    }

    @Override
    public void onClickCheckSimilar() {
        ReportToBigDataUtils.reportSimilarAlbumCheckSource(1);
        jumpToSimilarActivity();
    }

    final void processRename(String input) {
        // Empty input is ignored. Code 0 means valid: the page renames, rebuilds the action mode
        // and reports OK. Code -1 means invalid and only logs. Code 1 means duplicate: on a
        // single-person page, a name that is not a group tag name opens the merge dialog;
        // otherwise a "name exists" toast is shown. The name is kept in mTempInputName for
        // onMerge.
        if (TextUtils.isEmpty(input)) {
            return;
        }
        mTempInputName = input;
        int code = PhotoShareUtils.checkInputValid(getActivity(), mTempInputName,
                mMediaSet.getName());
        switch (code) {
        case 0:
            GalleryLog.debug(TAG, "input name valid.");
            rename(mTempInputName);
            createActionMode();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("PeopleAlbumRename", "OK");
            ReportToBigDataUtils.report(402,
                    jsonObject.toString());
            break;
        case -1:
            GalleryLog.debug(TAG, "input name is inValid.");
            break;
        case 1:
            GalleryLog.debug(TAG, "input name duplicated.");
            IDiscoverFeature policy = DiscoverPolicy.getDiscoverFeatureInstance();
            List<String> nameList = policy.getAllGroupTagName(
                    getGalleryContext().getGalleryApplication());
            if (mIsFromSinglePhoto && !nameList.contains(mTempInputName)) {
                // show duplicate alert dialog
                PhotoShareDialogHelper dialogHelper = PhotoShareDialogHelper.getInstance();
                dialogHelper.setMergeListener(PeopleDetailAlbumHost.this);
                dialogHelper.processDuplicateRenaming(
                        mTempInputName, mMediaSet, getGalleryContext());
            } else {
                // group interface also does not support the same name
                ContextedUtils.showToastQuickly(mActivity,
                        R.string.create_album_file_exist_Toast, Toast.LENGTH_SHORT);
            }
            break;
        default:
            break;
        }
    }

    // jump directly into the name editor activity
    final void jumpToEditNameActivity() {
        // The guard blocks double taps until onActivityResult sees REQUEST_RENAME. The editor gets
        // this set's full path, plus "name-group" true on group pages.
        if (mIsJumpToNameEditClicked) {
            GalleryLog.debug(TAG, "Click too quick , not respond!");
            return;
        }
        ReportToBigDataUtils.report(229);
        ReportToBigDataUtils.reportPeopleAblumRenameSource(4);
        mIsJumpToNameEditClicked = true;
        Intent intent = new Intent(getContext(),
                NameEditActivity.class);
        Bundle nameEditbundle = new Bundle();
        nameEditbundle.putString("name-edit", mMediaSet.getPath().toString());
        nameEditbundle.putBoolean("name-group", !mIsFromSinglePhoto);
        intent.putExtras(nameEditbundle);
        getActivity().startActivityForResult(intent, REQUEST_RENAME);
    }

    final void jumpToSimilarActivity() {
        // The similar page lists person albums built with exclusion kind 2 (chooseTargetAlbum uses
        // 1). It gets this set's suffix to exclude and its full path as "media-item-path". The
        // guard is cleared when REQUEST_SIMILAR_ALBUM returns.
        if (mIsJumpToSimilarClicked) {
            GalleryLog.debug(TAG, "Click too quick , not respond!");
            return;
        }
        Bundle data = new Bundle();
        mIsJumpToSimilarClicked = true;
        String excludePath = mMediaSet.getPath().getSuffix();
        excludePath = DataManager.getExcludePeopleAlbumSetPath(excludePath, 2);
        data.putString("media-path", excludePath);
        data.putString("exclude-path", mMediaSet.getPath().getSuffix());
        data.putString("media-item-path", mMediaSet.getPath().toString());
        Intent intent = new Intent(getActivity(), PhotoShareSimilarAlbumActivity.class);
        intent.putExtras(data);
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_SIMILAR_ALBUM);
        }
    }

    final void showMoveAlertDialog() {
        // Title and message depend on whether a person or a group is removed. When the font scale
        // reaches its limit, a custom title view and the full-screen flag are used. The positive
        // button is coloured after show(), because AlertDialog creates its buttons only when
        // shown.
        int messageId =
                mIsFromSinglePhoto
                    ? R.string.people_album_message
                    : R.string.people_groupalbum_message;
        int resourceId =
            mIsFromSinglePhoto
                ? R.string.people_check_remove_album
                : R.string.people_check_remove_group;
        String title = getString(resourceId);
        mDialog = new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setMessage(messageId)
            .setPositiveButton(R.string.action_remove_title, mMoveClickListener)
            .setNegativeButton(R.string.cancel, mMoveClickListener)
            .create();
        Context context = mDialog.getContext();
        if (FontScaleUtils.isScaleHitLimit(context)) {
            View view = UIUtils.initialCustomTitleView(context, title).orElse(null);
            mDialog.setCustomTitle(view);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        mDialog.show();
        Button button = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        GalleryUtils.setTextColor(button, getActivity().getResources());
        ReportToBigDataUtils.report(666);
    }

    @Override
    protected void rename(String name) {
        if (getName().equals(name) || !GalleryUtils.isAlbumNameValid(getActivity(), name)) {
            return;
        }
        if (mIsFromSinglePhoto && TextUtils.isEmpty(mMediaSet.getName())) {
            initSimilarAlbum();
        }
        if (!TextUtils.isEmpty(mMediaSet.getName()) && mMediaSet.getName().equals(name)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractGalleryActivity) {
            ((AbstractGalleryActivity) activity).getThreadPool()
                    .submit(new RenameTask(name));
        }
        mMediaSet.setName(name);
        updateCoverTitle();
        DataModifiedParams dataModifiedParams = new DataModifiedParams();
        dataModifiedParams.buildAlbumTag(mMediaSet.getPath().getSuffix()).buildUpdateText(name);
        FACardManager.getInstance().notifyDataModified(3, dataModifiedParams);
    }

    @Override
    public void onMerge() {
        if (TextUtils.isEmpty(mTempInputName)) {
            GalleryLog.warning(TAG, "current input name is null.");
            return;
        }
        mMediaSet.setName(mTempInputName);
        updateCoverTitle();
    }

    @Override
    public void onCancel() {
        GalleryLog.debug(TAG, "rename duplicate and click cancel merge.");
    }

    private String getCode() {
        if (mMediaSet instanceof DiscoverLocalCategoryFace) {
            // cluster album
            return ((DiscoverLocalCategoryFace) mMediaSet).getGroupId();
        } else if (mMediaSet instanceof DiscoverLocalCategoryGroupFace) {
            // group album
            return ((DiscoverLocalCategoryGroupFace) mMediaSet).getTagString();
        }
        return "";
    }

    /**
     * 2 for group sets and 1 for everything else, passed to the video editor launch.
     */
    private int getFromAlbum() {
        if (mMediaSet instanceof DiscoverLocalCategoryGroupFace) {
            return 2;
        }
        return 1;
    }

    private void getTargetAlbum(int resultCode, Intent data) {
        // Runs on a pool thread. Missing data, missing extras or a non-OK result are ignored.
        // result-kind 3 creates a new tag with "tag-name", 2 moves the photos out of
        // classification, and 1 moves them to "target-tagID". Each case reports event 193 with the
        // count of selected items, or 1 when there is no selection manager.
        if (data == null) {
            return;
        }
        SafeIntent safeIntent = new SafeIntent(data);
        Bundle result = safeIntent.getExtras();
        if (result == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        SafeBundle bundle = new SafeBundle(result);
        int selectType = bundle.getInt("result-kind");
        GalleryLog.debug(TAG, "target album result type is " + selectType);
        int selectedNum = mSelectionManager == null ? 1 :
            mSelectionManager.getSelectedCount();

        switch (selectType) {
        case 3:
            String tagName = bundle.getString("tag-name");
            mClassifyFileOperation.createNewTag(tagName);
            ReportToBigDataUtils.report(193,
                    buildNotThisPersonJson(selectedNum, CREATENEWTAG).toString());
            break;
        case 2:
            mClassifyFileOperation.moveOutFromClassify();
            ReportToBigDataUtils.report(193,
                    buildNotThisPersonJson(selectedNum, DELETEPIC).toString());
            break;
        case 1:
            // identify target album path
            String targetTag = bundle.getString("target-tagID");
            mClassifyFileOperation.moveToOtherTag(targetTag);
            ReportToBigDataUtils.report(193,
                    buildNotThisPersonJson(selectedNum, MOVETOOTHERTAG).toString());
            break;
        default:
            break;
        }
    }

    /**
     * For example, 3 items moved to another tag give
     * {"NotThisPersonMoveTo":"MoveToOtherTag","Num":3,"Type":"PORTAIT"}.
     */
    private JsonObject buildNotThisPersonJson(int selectedNum, String notThisPersonMoveTo) {
        JsonObject notThisPersonJson = new JsonObject();
        notThisPersonJson.addProperty(NOTTHISPERSONMOVETO, notThisPersonMoveTo);
        notThisPersonJson.addProperty(NUM, Integer.valueOf(selectedNum));
        notThisPersonJson.addProperty(TYPE, PORTAIT);
        return notThisPersonJson;
    }

    @Override
    protected boolean useCutOutArea() {
        return true;
    }

    @Override
    protected void onLoadingFinished(boolean success) {
        super.onLoadingFinished(success);
        if (mMediaSet instanceof DiscoverLocalCategoryFace &&
                ((DiscoverLocalCategoryFace) mMediaSet).isInfoOnlyGetFromMergeTag()) {
            mHandler.removeMessages(275);
            mHandler.sendEmptyMessageDelayed(275, 2000);
        } else if (mIsActive && mIsFirstLoaded) {
            mIsFirstLoaded = false;
            if (mDataLoader.size() == 0) {
                return;
            }
        } else if (mIsActive && !mIsFirstLoaded && mDataLoader.size() == 0) {
            mHandler.sendEmptyMessage(274);
        } else {
            GalleryLog.doNothing();
        }

        if (!success) {
            updateCoverTitle();
        }
    }

    private void updateCoverTitle() {
        // With items, or a merge-tag-only set, the header text is refreshed and adapter position
        // 0, the fixed header, is rebound. Otherwise message 274 finishes the page, so renaming an
        // emptied set closes it.
        if (mDataLoader.size() > 0 ||
                (mMediaSet instanceof DiscoverLocalCategoryFace &&
                        ((DiscoverLocalCategoryFace) mMediaSet).isInfoOnlyGetFromMergeTag())) {
            updateName();
            if (mDataAdapter != null) {
                mDataAdapter.notifyItemChanged(0);
            }
        } else {
            mHandler.sendEmptyMessage(274);
        }
    }

    @Override
    public String getName() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return "";
        }
        String name = mMediaSet.getName();
        if (TextUtils.isEmpty(name)) {
            name = activity.getResources().getString(R.string.portrait_album_rename);
        }
        return name;
    }

    /**
     * Follows the tip-line rules in setSubName. A single person is true with neither name nor
     * relation (the prompt shows), or with both present and different. A group is true whenever
     * the relation is non-empty.
     */
    public boolean hasRelation() {
        if (mIsFromSinglePhoto) {
            if (TextUtils.isEmpty(mMediaSet.getName()) && TextUtils.isEmpty(mRelationString)) {
                return true;
            } else if (!TextUtils.isEmpty(mMediaSet.getName()) && !TextUtils.isEmpty(mRelationString)
                    && !mMediaSet.getName().equals(mRelationString)) {
                return true;
            }
        } else {
            return mRelationString != null && !mRelationString.isEmpty();
        }
        return false;
    }

    @Override
    protected int[] getCheckBoxId() {
        return new int[] {
                R.id.id_checkbox, R.id.item_selection_off, R.id.item_selection_on
        };
    }

    /**
     * Does nothing unless attached to an AbstractGalleryActivity. The progress dialog is shown and
     * the loader frozen before the job runs on the low-frequency pool. Message 11 later unfreezes
     * and dismisses them.
     */
    private void deleteItems(int checkedFlag) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractGalleryActivity) {
            showDeleteDialog();
            prepareForMoveOrDelete();
            ((AbstractGalleryActivity) activity).getThreadPool()
                    .submitLowFrequencyJob(new HandleDeleteTask(checkedFlag));
        }
    }

    private void showDeleteDialog() {
        // Created once and reused. Outside touches cannot cancel it while files are being deleted.
        if (mDeletingDialog == null) {
            MenuExecutorFactoryUtils.createWaitDialog(getActivity(), null,
                    getString(R.string.photoshare_deleting), true,
                    false).ifPresent(dialog -> {
                        mDeletingDialog = dialog;
                        mDeletingDialog.setCanceledOnTouchOutside(false);
                    });
        }
        if (mDeletingDialog != null) {
            mDeletingDialog.show();
        }
    }

    private void hideDeleteDialog() {
        if (mDeletingDialog != null && mDeletingDialog.isShowing()) {
            DialogUtils.dismissDialogSafely(mDeletingDialog, null);
        }
    }

    @Override
    public int getCircleHeight() {
        return mCircleHeight;
    }

    /**
     * Group pages only, since single-person pages return early. The width is the screen width in
     * portrait, or the screen height minus the navigation bar in landscape; floating and
     * multi-window use the window width. The column count comes from a resource chosen by mode and
     * device shape. Example: width 1080, 4 columns, 120 px of gaps gives round(960 / 4) = 240.
     */
    private void setCircleHeight(Activity activity) {
        if ((activity == null) || (mIsFromSinglePhoto)) {
            GalleryLog.debug(TAG, "setCircleHeight error: activity == null or mIsFromSinglePhoto");
            return;
        }
        boolean isSuspensionMode = MultiWindowStatusHolder.isInSuspensionWindowMode();
        boolean isSuspendMode = activity.isInMultiWindowMode();
        boolean isFullDisplay = ProductShape.isFullDisplay();
        boolean isTablet = ProductShape.isTablet();
        int width = LayoutHelper.isPort() ? GalleryUtils.getWidthPixels() : GalleryUtils
                .getHeightPixels() - LayoutHelper.getNavigationBarHeight();
        int mColumn = R.integer.group_portrait_circle_item_columns_multiwindow;
        if (isSuspensionMode) {
            width = LayoutHelper.getWindowWidth(activity);
        } else if (isSuspendMode) {
            mColumn = isTablet ? R.integer.pad_group_portrait_circle_item_columns_multiwindow :
                    R.integer.group_portrait_circle_item_columns_multiwindow;
            width = LayoutHelper.getWindowWidth(activity);
        } else {
            mColumn = isFullDisplay ? R.integer.tahiti_group_portrait_circle_item_columns :
                    isTablet ? R.integer.pad_group_portrait_circle_item_columns :
                    R.integer.phone_group_portrait_circle_item_columns;
        }
        int mSpan = activity.getResources().getInteger(mColumn);
        int totalGap = UIUtils.calculateTotalSlotGap(activity, mSpan);
        mCircleHeight = Math.round((width - totalGap) * 1.0f / mSpan);
    }

    /**
     * The fast scroller clears the navigation bar, plus the action bar in portrait selection mode.
     */
    private void updateBottom() {
        int result = 0;
        if ((mTimeAxisSelectionManager != null && mTimeAxisSelectionManager.inSelectionMode())
                && getSlotSpec().isPort(getActivity())) {
            result = LayoutHelper.getActionBarHeight() + LayoutHelper.getNavigationBarHeight();
        } else {
            result = LayoutHelper.getNavigationBarHeight();
        }
        mFastScroller.updateBottomGap(result);
    }

    @Override
    public boolean onBackPressed() {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onBackPressed()) {
            return true;
        }
        if (mTimeAxisSelectionManager.inSelectionMode() && !mIsGetContent) {
            mTimeAxisSelectionManager.leaveSelectionMode();
            return true;
        } else if (mTimeAxisSelectionManager.inSelectionMode()) {
            mTimeAxisSelectionManager.leaveSelectionMode();
            return true;
        } else if (mIsFromFaCard && mActivity != null) {
            FAUtils.goToGalleryTab(mActivity, "hwgallery.intent.action.GET_PHOTOSHARE_CONTENT",
                    "discoveryTab");
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected int getFixHeaderNum() {
        return 1;
    }
}
