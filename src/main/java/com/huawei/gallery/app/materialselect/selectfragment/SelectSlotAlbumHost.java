/*
 * Hosts the grid of one album for a material picker: it lists the album's items, lets the user
 * select them, and opens a preview, a camera or a configured external activity from a tap. Options
 * come from the launch bundle through initSelectSlotData, which runs inside initData. Those fields
 * then feed the adapter built in newAdapter and the selection manager set up in createActionMode.
 * Taps go through onItemClick and the single-tap and preview handlers. Size, selection and limit
 * events are passed on to the hosting BaseSelectActivity. A waiting state covers the grid with a
 * mask fragment and grays the album-pick action until cancelSetResult undoes both.
 */
package com.huawei.gallery.app.materialselect.selectfragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.actionbar.AbstractTitleMode;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.view.ActionItem;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.SlotAlbumHost;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.app.photosort.utils.PhotoSortUtils;
import com.huawei.gallery.app.picker.GalleryPickerActivity;
import com.huawei.gallery.app.picker.MutiMediaSetSelectionManager;
import com.huawei.gallery.app.picker.SelectAlbumDataAdapter;
import com.huawei.gallery.app.picker.utils.AlbumCoverUtils;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.ui.BubblePopupWindow;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.util.ProductShape;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Optional;

/**
 * Subclass of SlotAlbumHost that switches off drag handling, drag-drop, sorting and the base
 * action-bar update after loading, and adds picker-only behaviour on top.
 */
public class SelectSlotAlbumHost extends SlotAlbumHost {
    /**
     * Codes sent as "media-set-type" by startThirdPartyActivity: getMediaSetType returns 1 for a
     * favorite virtual album, 2 for a distributed set and 0 otherwise.
     */
    private static final int TYPE_DISTRIBUTE = 2;
    private static final int TYPE_FAVORITE = 1;
    private static final int TYPE_NOMAL = 0;
    /**
     * Preference key under "help_tips"; once it is stored as true, the album-set bubble is never
     * shown again.
     */
    private static final String ALBUM_SET_BUBBLE = "album_set_bubble_show";
    /**
     * Marker put into the bundle sent to a configured camera activity, so that activity sees the
     * value 1 under this key.
     */
    private static final String JUMP_FROM_KEY = "system_gallery";
    private static final int JUMP_FROM_VALUE = 1;
    /**
     * The capture file name is built from these pieces: the prefix, the current time formatted
     * with the pattern, then the suffix.
     */
    private static final String PREFIX_IMG = "IMG";
    private static final String POSTFIX_JPG = ".jpg";
    private static final String TIME_STAMP_NAME = "_yyyyMMdd_HHmmss";
    /**
     * Passed to the layout manager in slideOptimization.
     */
    private static final float SLIDE_EXTRA_LAYOUT_RATIO = 0.5f;
    /**
     * Camera redirect target; it is used only when both the package and the activity name are
     * non-empty, otherwise the system capture intent runs.
     */
    private String mJumpPackageNameForCamera;
    private String mJumpActivityNameForCamera;
    /**
     * Read from "is_support_sort_material" (default false) and handed to the adapter.
     */
    protected boolean mIsSupportSortResult;
    /**
     * When true, onResume applies the landscape status-bar handling, setWindowPadding adds the
     * status bar height, and the flag is forwarded to the album picker.
     */
    protected boolean mIsNeedShowStatusBarInLand;
    /**
     * Gates camera-tile clicks and shifts the accessibility index by one in
     * onSelectItemClickAccessibility.
     */
    private boolean mIsSupportShowCameraItem;
    private boolean mIsViewFromMeetime;

    /**
     * Defaults to true; when false, setRightAction does nothing, so the album-pick action is never
     * set.
     */
    protected boolean mIsSupportPickAlbum;

    /**
     * Read from "picker-photo-video-conflict"; given to both the adapter and the selection
     * manager.
     */
    private boolean mIsMixedSelectionImageAndVideo;
    /**
     * Stays null when the bundle lookup throws or the key is missing; it is passed to the adapter
     * as is.
     */
    private ArrayList<String> mVideoEditorSelectedLists;

    /**
     * One instance, reused: notifyFragmentShowWaitingView adds it and cancelSetResult removes it.
     */
    private MaskLayerFragment mMaskLayerFragment = new MaskLayerFragment();
    /**
     * True between notifyFragmentShowWaitingView and cancelSetResult; createActionMode reads it so
     * a rebuilt action bar keeps the grayed action while waiting.
     */
    private boolean mIsWaiting;
    /**
     * Kept so onConfigurationChanged can dismiss a bubble that is still showing.
     */
    private BubblePopupWindow mBubblePopupWindow;

    private static final String TAG = LogTags.getSelectTag("SelectSlotAlbumHost");
    /**
     * Notified only from onInflateFinished, so it has to be set before inflation finishes to
     * receive the selection manager.
     */
    private SlotAlbumPageCreatedListener mSlotAlbumPageCreatedListener;

    /**
     * Callback that receives the host's MutiMediaSetSelectionManager once the page is inflated.
     */
    public interface SlotAlbumPageCreatedListener {
        void onSlotAlumPageCreated(MutiMediaSetSelectionManager mutiMediaSetSelectionManager);
    }

    public interface SelectedItems {
        ArrayList<String> getVideoSelectedItems();
        ArrayList<String> getSelectedItemLists();
        ArrayList<Integer> getSelectedItemIds();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the loader's listener: content changes are ignored, and only the new item count
        // is forwarded to a BaseSelectActivity host.
        mDataLoader.setDataListener(new PhotoBrowserContract.BaseModelListener() {

            @Override
            public void onContentChanged(int index) {
                GalleryLog.doNothing();
            }

            @Override
            public void onSizeChanged(int size) {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseSelectActivity) {
                    ((BaseSelectActivity) activity).onSizeChanged(size);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The bubble is anchored to an action item laid out for the old configuration, so it is
        // dismissed rather than left misplaced.
        super.onConfigurationChanged(newConfig);
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
    }

    @Override
    protected void onInflateFinished() {
        // The instanceof check holds for the manager built by createSelectionManager; any other
        // manager type is not reported.
        if (null != mSlotAlbumPageCreatedListener && mSelectionManager instanceof MutiMediaSetSelectionManager) {
            mSlotAlbumPageCreatedListener
                    .onSlotAlumPageCreated((MutiMediaSetSelectionManager) mSelectionManager);
        }
    }

    public void setSlotAlbumPageCreatedListener(SlotAlbumPageCreatedListener slotAlbumPageCreatedListener) {
        this.mSlotAlbumPageCreatedListener = slotAlbumPageCreatedListener;
    }

    @Override
    protected boolean initData() {
        // The picker-specific fields are read only when base initialisation succeeds; on failure
        // this returns false and the fields keep their defaults.
        boolean isSuccess = super.initData();
        if (isSuccess) {
            initSelectSlotData();
        }
        return isSuccess;
    }

    @Override
    public void updateMediaSet() {
        // After the base refresh, the sort type is recomputed from the current album's cover path.
        super.updateMediaSet();
        String curSharePath = AlbumCoverUtils.getAlbumCoverPath(mMediaSet, mMediaSetPath.toString());
        updateMediaSetSortType(curSharePath);
    }

    protected void initSelectSlotData() {
        // SafeBundle wraps mData. Absent keys yield the given defaults, so the empty jump names
        // mean "no redirect" and the flags other than album picking start off.
        SafeBundle safeBundle = new SafeBundle(mData);
        try {
            mVideoEditorSelectedLists = safeBundle.getStringArrayList(
                    "video-edit-select-item-list");
        } catch (ArrayIndexOutOfBoundsException exception) {
            GalleryLog.error(TAG, "mData get mVideoEditorSelectedLists exception");
        }
        mIsSupportPickAlbum = safeBundle.getBoolean("is_support_pick_album", true);
        mIsSupportSortResult = safeBundle.getBoolean("is_support_sort_material", false);
        mIsNeedShowStatusBarInLand = safeBundle.getBoolean("is_need_show_status_bar_in_land", false);
        mIsMixedSelectionImageAndVideo = safeBundle.getBoolean("picker-photo-video-conflict", false);
        mIsSupportShowCameraItem = safeBundle.getBoolean("picker-show-camera-item", false);
        mIsViewFromMeetime = safeBundle.getBoolean("view_from_meetime", false);
        mJumpPackageNameForCamera = safeBundle.getString("picker_camera_item_onclick_package", "");
        mJumpActivityNameForCamera = safeBundle.getString("picker_camera_item_onclick_activity", "");
        mJumpPackageNameForPreview = safeBundle.getString("preview_photo_browser_package", "");
        mJumpActivityNameForPreview = safeBundle.getString("preview_photo_browser_activity", "");
        mJumpPackageNameForSingleItem = safeBundle.getString("picker_single_item_onclick_package", "");
        mJumpActivityNameForSingleItem = safeBundle.getString("picker_single_item_onclick_activity", "");
        // This key contains a space and is forwarded unchanged to the camera and third-party
        // activities.
        mSelectionConfig = safeBundle.getString("selection config", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsNeedShowStatusBarInLand) {
            // Applied on every resume because the status-bar state can be reset while the page is
            // paused.
            UIUtils.processStatusBarInLand(mActivity);
        }

        // show the album set bubble tips after a 500 ms delay
        mHandler.postDelayed(() -> showAlbumSetBubbleTips(mActivity), 500L);
    }

    @Override
    protected void initDragManager() {
        // Empty override, so the base drag manager is never set up for the picker.
        return;
    }

    @Override
    protected void newAdapter() {
        // The adapter is built only for a CommonAlbumDataLoader; with any other loader
        // mDataAdapter is left unchanged.
        if (mDataLoader instanceof CommonAlbumDataLoader) {
            SelectAlbumDataAdapter adapter = new SelectAlbumDataAdapter(mActivity,
                mSelectionManager, (CommonAlbumDataLoader) mDataLoader, mIsVideoAlbum);
            adapter.setOnItemClickListener(this);
            adapter.setGridAlbumItemClickListener(this);
            adapter.setItemDragListener(this);
            adapter.setArrayListForVideoEditor(mVideoEditorSelectedLists);
            // Every flag and list read in initSelectSlotData is copied into the adapter here, so
            // they must be read before this runs.
            adapter.setIsSupportSortResult(mIsSupportSortResult);
            adapter.setIsPhotoVideoConflict(mIsMixedSelectionImageAndVideo);
            adapter.setIsSupportShowCameraItem(mIsSupportShowCameraItem);
            adapter.setIsViewFromMeetime(mIsViewFromMeetime);
            adapter.setJumpPackageNameForSingleItem(mJumpPackageNameForSingleItem);
            adapter.setJumpActivityNameForSingleItem(mJumpActivityNameForSingleItem);
            mDataAdapter = adapter;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }
        // The camera tile is matched by view id before the base handler runs, since it stands for
        // no media item.
        if (R.id.id_camera_item == view.getId()) {
            handleClickCameraItem();
            return;
        }
        super.onItemClick(view, position);
    }

    /**
     * Opens a camera in one of two ways, and both report the same event.
     */
    private void handleClickCameraItem() {
        if (!mIsSupportShowCameraItem) {
            return;
        }
        Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        // First way, used when both names are configured: start the configured activity for result
        // with request code 1000, passing the jump marker and the selection config.
        if (!TextUtils.isEmpty(mJumpActivityNameForCamera)
                && !TextUtils.isEmpty(mJumpPackageNameForCamera)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(JUMP_FROM_KEY, JUMP_FROM_VALUE);
            bundle.putString("selection config", mSelectionConfig);
            intent.putExtras(bundle);
            intent.setClassName(mJumpPackageNameForCamera, mJumpActivityNameForCamera);
            mActivity.startActivityForResult(intent, 1000);
            ReportToBigDataUtils.report(669);
            return;
        }
        // Second way, the system capture intent: the output goes to a file in the app's files
        // directory, exposed as a content URI through the "com.android.gallery3d.provider"
        // authority.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_STAMP_NAME);
        Date date = new Date(System.currentTimeMillis());
        String dateTime = dateFormat.format(date);
        Uri picUri = FileProvider.getUriForFile(activity.getApplicationContext(),
                "com.android.gallery3d.provider",
                new File(activity.getFilesDir() + File.separator + PREFIX_IMG
                        + String.valueOf(dateTime) + POSTFIX_JPG));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        // Launched through the GalleryUtils helper rather than by calling startActivity directly.
        GalleryUtils.startActivityCatchSecurityEx(activity, intent);
        ReportToBigDataUtils.report(669);
        return;
    }

    @Override
    protected void handleClickForSingleTap(View view, int index, MediaItem baseItem) {
        // The branches below are tried in order: toggle the item in multi-select, pick directly,
        // go to the configured single-item target, or open the built-in preview.
        if (baseItem == null) {
            return;
        }
        if (!mSelectionManager.inSingleMode()) {
            // The toggle result is kept, and the item's state is then re-read for the
            // accessibility announcement. The preview jump happens only when the toggle returned
            // true and isVideoPhotoConflict holds.
            boolean isTakePhoto = mSelectionManager.toggle(baseItem.getPath());
            onSelectItemClickAccessibility(index, mSelectionManager.isItemSelected(baseItem.getPath()));
            // Photo and Video Conflict, jump photoBrowser when item selected
            if (isTakePhoto && isVideoPhotoConflict(baseItem)) {
                jumpToPreviewDirectly(view, index, baseItem);
            }
            return;
        }

        if (shouldPickPhotoDirect()) {
            GalleryLog.debug(TAG, "PickPhotoDirect");
            // Posts to mHandler with the index as arg1 and 100 as arg2 instead of acting inline.
            mHandler.sendMessage(mHandler.obtainMessage(0, index, 100, null));
            return;
        }

        if (!TextUtils.isEmpty(mJumpActivityNameForSingleItem)
                && !TextUtils.isEmpty(mJumpPackageNameForSingleItem)) {
            jumpForSingleItem(baseItem, mJumpActivityNameForSingleItem, mJumpPackageNameForSingleItem);
            return;
        }

        // Unlike jumpToPreviewDirectly and handlePreviewClick, this path sets no position
        // converter and leaves data-index conversion as it was.
        mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
        mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
        if (mCurrentPhotoBrowser.startEnterAnimation(index, baseItem, view, isAlbumSupportSort(), mDataAdapter.getCurrentScale())) {
            mCurrentPhotoBrowser.start(index, packageBundle(index));
        }
        ReportToBigDataUtils.report(673);
    }

    /**
     * Passes the item's content URI as the intent data (null when absent) with its file path and
     * size. "media-item-is-video" is true when the media type equals 4.
     */
    private void jumpForSingleItem(MediaItem baseItem, String className, String packageName) {
        Intent intent = new Intent();
        intent.setData(baseItem.getContentUri().orElse(null));
        intent.setClassName(packageName, className);
        Bundle bundle = new Bundle();
        bundle.putString("media-item-file-path", baseItem.getFilePath());
        bundle.putBoolean("if-capture-gallery-zoom-out-animation-allowed", true);
        bundle.putBoolean("media-item-is-video", baseItem.getMediaType() == 4);
        bundle.putLong("media-item-length", baseItem.getSize());
        intent.putExtras(bundle);
        GalleryUtils.startActivityCatchSecurityEx(mActivity, intent);
    }

    private void jumpToPreviewDirectly(View view, int index, MediaItem baseItem) {
        // The preview target is read back from the selection manager, which createActionMode fills
        // from the preview fields, so an empty target there means the built-in browser is used.
        String jumpPreviewActivity = mSelectionManager.getJumpActivityName();
        String jumpPreviewPackage = mSelectionManager.getJumpPackageName();
        if (!TextUtils.isEmpty(jumpPreviewActivity)
                && !TextUtils.isEmpty(jumpPreviewPackage)) {
            startThirdPartyActivity(index, mJumpPackageNameForPreview, mJumpActivityNameForPreview);
            return;
        }
        mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
        mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
        // Here index is a data index, so the adapter converts it to a grid position for the enter
        // animation.
        mCurrentPhotoBrowser.setPositionIndexConverter(mDataAdapter);
        mCurrentPhotoBrowser.setIsNeedDataIndexToPosition(true);
        if (mCurrentPhotoBrowser.startEnterAnimation(index, baseItem, view, isAlbumSupportSort(), mDataAdapter.getCurrentScale())) {
            mCurrentPhotoBrowser.start(index, packageBundle(index));
        }
    }

    private boolean isVideoPhotoConflict(MediaItem baseItem) {
        // Both conditions are needed: mixed selection has to be enabled on the manager, and the
        // item's media type has to equal 4.
        return mSelectionManager.isMixedSelectionImageAndVideo()
                && baseItem.getMediaType() == 4;
    }

    @Override
    protected void handlePreviewClick(View view, int index) {
        // Outside selection mode a preview click does nothing and reports nothing.
        if (mSelectionManager.inSelectionMode()) {
            if (!TextUtils.isEmpty(mJumpPackageNameForPreview)
                    && !TextUtils.isEmpty(mJumpActivityNameForPreview)) {
                startThirdPartyActivity(index, mJumpPackageNameForPreview, mJumpActivityNameForPreview);
            } else {
                mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
                mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
                mCurrentPhotoBrowser.setPositionIndexConverter(mDataAdapter);
                mCurrentPhotoBrowser.setIsNeedDataIndexToPosition(true);
                // The loader may have no item at index; null is then passed to
                // startEnterAnimation, and start runs only if that call returns true.
                if (mCurrentPhotoBrowser.startEnterAnimation(index, mDataLoader.get(index).orElse(null), view, isAlbumSupportSort(), mDataAdapter.getCurrentScale())) {
                    mCurrentPhotoBrowser.start(index, packageBundle(index));
                }
            }
            ReportToBigDataUtils.report(672);
        }
    }

    /**
     * Builds a bundle that describes the item, its album and the current selection, then starts
     * the target for result with request code 1000. Any exception is logged and swallowed, and
     * ActivityNotFoundException gets its own log line.
     */
    private void startThirdPartyActivity(int index, String packageHint, String classHint) {
        try {
                Bundle bundle = new Bundle();
                Optional<MediaItem> mediaIem = mDataLoader.get(index);
                // Returns silently when the loader has no item at this index, so nothing is
                // launched.
                if (!mediaIem.isPresent()) {
                    return;
                }
                // The set type and sort type are recomputed here so the bundle reflects the album
                // as it is now.
                mMediaSetType = getMediaSetType(mMediaSet);
                String curSharePath = AlbumCoverUtils.getAlbumCoverPath(mMediaSet, mMediaSetPath.toString());
                mMediaSetSortType = getMediaSetSortType(curSharePath);
                MediaItem baseItem = mediaIem.get();
                bundle.putInt("index-hint", index);
                bundle.putString("media-set-path", mMediaSetPath.toString());
                bundle.putInt("media-count", mDataLoader.size());
                bundle.putInt("media-set-type", mMediaSetType);
                bundle.putInt("media-set-sort-type", mMediaSetSortType);
                bundle.putBoolean("user_select_original_option", mSelectionManager.isCheckedFullSize());
                bundle.putString("selection config", mSelectionConfig);
                bundle.putString("media-item-path", baseItem.getPath().toString());
                bundle.putString("media-item-file-path", baseItem.getFilePath());
                bundle.putInt("media-item-id", baseItem.getId());
                bundle.putInt("media-item-is-video", baseItem.getMediaType());
                bundle.putLong("media-item-length", baseItem.getSize());
                bundle.putInt("media-item-thumb-type", baseItem.getThumbType());
                bundle.putStringArrayList("select-item-path-list", getSelectedItemLists());
                // The intent carries no action, only the item's content URI (or null) and the
                // explicit component set below.
                Intent intent = new Intent(null, baseItem.getContentUri().orElse(null));
                intent.setClassName(packageHint, classHint);
                intent.putExtras(bundle);
                mActivity.startActivityForResult(intent, 1000);
        } catch (ActivityNotFoundException e) {
                GalleryLog.error(TAG, "startThirdPartyActivity ActivityNotFoundException");
        } catch (Exception e) {
                GalleryLog.error(TAG, "startThirdPartyActivity Exception");
        }
    }

    private int getMediaSetType(MediaSet mediaSet) {
        // The favorite check comes first, so a favorite virtual album yields 1 even if it is also
        // a distributed set.
        if ((mediaSet instanceof GalleryCommonVirtualAlbum)
                && ((GalleryCommonVirtualAlbum) mediaSet).getVirtualType()
                == ListAlbumPreloadingData.VirtualType.FAVORITE) {
            return TYPE_FAVORITE;
        }
        return DistributeSharePolicy.getDistributeShareFeatureInstance()
                .isDistributedMediaSet(mediaSet) ? TYPE_DISTRIBUTE : TYPE_NOMAL;
    }

    private int getMediaSetSortType(String curSharePath) {
        // -1 is returned unchanged when mMediaSet is not a GalleryMediaSetBase. Otherwise the
        // set's default sort type is passed to PhotoSortUtils as the fallback for the per-path
        // sort type.
        int sortType = -1;
        if (mMediaSet instanceof GalleryMediaSetBase) {
            sortType = ((GalleryMediaSetBase) mMediaSet).getDefaultSortType();
            sortType = PhotoSortUtils.getAlbumSortType(mActivity, curSharePath, sortType);
            GalleryLog.info(TAG, "updateMediaSetSortType: sortType = " + sortType);
        }
        return sortType;
    }

    private ArrayList<String> getSelectedItemLists() {
        // An empty list is returned when the host is not a BaseSelectActivity, so callers never
        // receive null from this branch.
        ArrayList<String> itemsLists = new ArrayList<>();
        if (mActivity instanceof BaseSelectActivity) {
            itemsLists = ((BaseSelectActivity) mActivity).getSelectedItemLists();
        }
        return itemsLists;
    }

    @Override
    public void onPhotoBrowserQuit() {
        super.onPhotoBrowserQuit();
    }

    @Override
    protected boolean isAlbumSupportSort() {
        // Always false; every startEnterAnimation call in this host passes this value.
        return false;
    }

    @Override
    protected SelectionManager createSelectionManager(GalleryContext context) {
        return new MutiMediaSetSelectionManager(context, false);
    }

    @Override
    protected void createActionMode() {
        // The right action is chosen after the base has created the mode, so the grayed variant
        // persists while a result is pending.
        super.createActionMode();
        if (mIsWaiting) {
            setRightAction(mActionBar, Action.PICK_LISTALBUM_GRAY);
        } else {
            setRightAction(mActionBar, Action.PICK_LISTALBUM);
        }
        if (mSelectionManager != null) {
            // The limit, conflict flag and preview target are pushed to the manager here;
            // jumpToPreviewDirectly and isVideoPhotoConflict read them back from it.
            mSelectionManager.setLimitExceedNum(mMaxSelectCount);
            mSelectionManager.setMixedSelectionImageAndVideo(mIsMixedSelectionImageAndVideo);
            mSelectionManager.setJumpPackageName(mJumpPackageNameForPreview);
            mSelectionManager.setJumpActivityName(mJumpActivityNameForPreview);
        }
    }

    private void setRightAction(GalleryActionBar actionBar, Action action) {
        // Does nothing when there is no action bar, when album picking is disabled, or when the
        // current mode is not a SelectionMode.
        if (actionBar == null || !mIsSupportPickAlbum) {
            GalleryLog.debug(TAG, "setRightAction : mIsSupportPickAlbum = " + mIsSupportPickAlbum);
            return;
        }
        ActionBarStateBase mode = actionBar.getCurrentMode();
        if (mode instanceof SelectionMode) {
            ((SelectionMode) mode).setRightAction(action);
        } else {
            GalleryLog.debug(TAG, "updateActionBar : mode = " + mode);
        }
    }

    @Override
    protected void updateTitle(SelectionMode selectionMode, int selectedItems, int separator) {
        // The counts are ignored; the title comes only from the media set and the launch bundle.
        SelectUtils.setActionBarTitle(selectionMode, mMediaSet, mData);
    }

    /**
     * Merges three keys from data into mData: a value present in data overrides, a missing key
     * keeps the current value. For example, data without "get-title" leaves the old title in
     * place, and voice share defaults to true when both bundles lack it.
     */
    public void updateBundle(Bundle data) {
        if (data == null || mData == null) {
            GalleryLog.debug(TAG, "updateBundle bundle is nul");
            return;
        }

        String originGetTitle = mData.getString("get-title");
        mData.putString("get-title",
            data.getString("get-title", originGetTitle));

        String originMediaPath = mData.getString("media-path");
        mData.putString("media-path",
            data.getString("media-path", originMediaPath));

        boolean originShareSupport = mData.getBoolean("is_support_voice_share", true);
        mData.putBoolean("is_support_voice_share",
            data.getBoolean("is_support_voice_share", originShareSupport));
    }

    @Override
    public void onActionItemClicked(Action action) {
        // The base handles the action first; only PICK_LISTALBUM adds behaviour here.
        super.onActionItemClicked(action);
        switch (action) {
            case PICK_LISTALBUM:
                jumpToAlbumPicker();
                ReportToBigDataUtils.report(761);
                break;
            default:
                GalleryLog.debug(TAG, "action = " + action);
                break;
        }
    }

    protected void jumpToAlbumPicker() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            GalleryLog.debug(TAG, "jumpToAlbumPicker : activity is null");
            return;
        }
        if (mData == null) {
            GalleryLog.debug(TAG, "jumpToAlbumPicker : mData is null");
            return;
        }
        // With EXTRA_LOCAL_ONLY true the selection type is 5, otherwise 1; the type picks the path
        // passed to the picker as "media-path".
        int selectionType = mData.getBoolean(Intent.EXTRA_LOCAL_ONLY, false)
                ? 5
                : 1;
        Bundle bundle = new Bundle();
        String mediaPath = DataManager.getAllSeletionPath(selectionType);
        bundle.putString("media-path", mediaPath);
        bundle.putBoolean("is_support_distribute",
                mData.getBoolean("is_support_distribute"));
        bundle.putBoolean("is_need_show_status_bar_in_land", mIsNeedShowStatusBarInLand);
        Intent intent = new Intent(activity, GalleryPickerActivity.class);
        intent.putExtras(bundle);
        // Started for result with request code 11 on the activity, so the hosting activity
        // receives the chosen album.
        activity.startActivityForResult(intent, 11);
        ReportToBigDataUtils.report(674);
    }

    @Override
    public void onItemDragDrop(RecyclerView recyclerView, MotionEvent motionEvent, MediaItem mediaItem,
            int actionEvent, int from) {
        // Empty override, so drag-drop events are ignored in the picker.
        return;
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // The base updates its own state first, then the change is passed on to a
        // BaseSelectActivity host; the limit callback below follows the same order.
        super.onSelectionChange(path, selected);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseSelectActivity) {
            ((BaseSelectActivity) activity).onSelectionChange(path, selected);
        }
    }

    @Override
    public void onSelectionLimitExceed(boolean selectExceed) {
        super.onSelectionLimitExceed(selectExceed);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseSelectActivity) {
            ((BaseSelectActivity) activity).onSelectionLimitExceed(selectExceed);
        }
    }

    @Override
    protected void updateActionBarOnLoadingFinished() {
        // Empty override, so the base's action-bar update after loading never runs here.
        return;
    }

    @Override
    protected void setWindowPadding(int left, View mainView, int right) {
        if (mainView == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }
        // The left and right arguments are not used. Top padding is the action bar plus the status
        // bar height, with the status bar counted as 0 in PC mode; for example, a 56 px bar and a
        // 24 px status bar give 80 to getTopPadding.
        boolean isPcMode = ProductShape.isPcMode(getActivity());
        int statusHeight = isPcMode ? 0 : SelectUtils.getStatusBarHeight(mIsNeedShowStatusBarInLand);
        int actionBarHeight = mActionBar.getActionBarHeight() + statusHeight;
        int navigationbarHeight = LayoutHelper.getRealNavigationBarHeight(getActivity());

        boolean showNavBarAndLand = ProductShape.isShowNavBarFootWhenTabletProductLand(getActivity())
            && LayoutHelper.isNavigationBarShow();
        int paddingRight = 0;
        // Right padding gets the navigation bar height only in landscape, when the bar is not
        // shown at the foot on a tablet and is not placed below.
        if (!showNavBarAndLand && !SelectUtils.isNavigationBarBelowWhenLand() && !LayoutHelper.isPort()) {
            paddingRight = LayoutHelper.getNavigationBarHeight();
        }
        mainView.setPadding(UIUtils.getLeftCutOutSize(useCutOutArea()), getTopPadding(actionBarHeight),
            UIUtils.getRightCutOutSize(useCutOutArea(), paddingRight), navigationbarHeight);
    }

    public void notifyFragmentShowWaitingView() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // commitAllowingStateLoss lets the mask be added even after the activity has saved its
            // state.
            manager.beginTransaction().add(R.id.recyclerView_container, mMaskLayerFragment)
                    .commitAllowingStateLoss();
        } else {
            GalleryLog.debug(TAG, "notifyFragmentShowWaitingView : fragmentManager is null");
        }
        setRightAction(mActionBar, Action.PICK_LISTALBUM_GRAY);
        // Set last, so createActionMode rebuilds the action bar with the grayed action while the
        // mask is up.
        mIsWaiting = true;
    }

    public void cancelSetResult() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // Removes the same mask instance and restores the normal pick action.
            manager.beginTransaction().remove(mMaskLayerFragment).commit();
        } else {
            GalleryLog.debug(TAG, "cancelSetResult : fragmentManager is null");
        }
        setRightAction(mActionBar, Action.PICK_LISTALBUM);
        mIsWaiting = false;
    }

    @Override
    protected boolean isSupportVoiceShare() {
        // The bundle value wins only when the key is present; otherwise the base decides.
        if (mData != null && mData.containsKey("is_support_voice_share")) {
            return mData.getBoolean("is_support_voice_share");
        }
        return super.isSupportVoiceShare();
    }

    // Display the bubble for choosing photo gallery guide
    private void showAlbumSetBubbleTips(Activity activity) {
        // Each guard below returns without showing: an invalid activity, the once-only flag
        // already set, no action bar, a mode without a title, or no right action item or view.
        if (!isContextValid(activity)) {
            GalleryLog.error(TAG, "showAlbumSetBubbleTips: context is invalid");
            return;
        }
        if (SharePreferenceUtils.getBoolean(
                activity, "help_tips", ALBUM_SET_BUBBLE, false)) {
            return;
        }
        if (mActionBar == null) {
            GalleryLog.error(TAG, "showAlbumSetBubbleTips: mActionBar is null");
            return;
        }
        ActionBarStateBase actionBarStateBase = mActionBar.getCurrentMode();
        if (!(actionBarStateBase instanceof AbstractTitleMode)) {
            GalleryLog.error(TAG, "showAlbumSetBubbleTips: actionBarStateBase is not instanceof AbstractTitleMode");
            return;
        }
        ActionItem rightActionItem = ((AbstractTitleMode) actionBarStateBase).getRightActionItem();
        if (rightActionItem == null) {
            GalleryLog.error(TAG, "showAlbumSetBubbleTips: rightActionItem is null");
            return;
        }
        View anchorView = rightActionItem.asView();
        if (anchorView == null) {
            GalleryLog.error(TAG, "showAlbumSetBubbleTips: anchorView is null");
            return;
        }

        // The bubble points up from its anchor, the album-pick action item's view, and shows the
        // external selector tip.
        mBubblePopupWindow = new BubblePopupWindow.Builder(activity)
                .setAlpha(1)
                .setTips(GalleryUtils.getString(R.string.external_selector_tips))
                .setArrowDirection(HwBubbleLayout.ArrowDirection.TOP)
                .setArrowStartLocation(2)
                .create();
        mBubblePopupWindow.show(anchorView);
        // The flag is written only after show, so a bubble that failed any guard is tried again on
        // a later resume.
        SharePreferenceUtils.putBoolean(activity,
                "help_tips",
                ALBUM_SET_BUBBLE, true);
    }

    private boolean isContextValid(Activity activity) {
        // The delayed call from onResume can arrive after the activity started finishing, so the
        // activity's finishing and destroyed states are both checked.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    protected void onSelectItemClickAccessibility(int index, boolean checked) {
        // With the camera tile shown, the announced position is shifted by one; index 3 becomes 4.
        int mIndex =  mIsSupportShowCameraItem ? (index + 1) : index;
        super.onSelectItemClickAccessibility(mIndex, checked);
    }

    @Override
    protected void slideOptimization() {
        // Caps fling speed at 15000, limits overscroll, and lays out extra content at the ratio
        // set by SLIDE_EXTRA_LAYOUT_RATIO to smooth fast scrolling.
        UIUtils.setMaxFlingVelocity(mGridPhotoView, 15000);
        UIUtils.setOverScrollerLimit(getContext(), mGridPhotoView);
        mLayoutManager.setExtraLayoutRatio(SLIDE_EXTRA_LAYOUT_RATIO);
    }

}
