/*
 * Static helpers for a grid of media items grouped by time, where each layout row is a group title
 * or an item. The helpers tear down the recycler view, animators and photo browsers, and turn a
 * data loader's active window into a range of layout rows. That range is scanned to find which
 * visible rows are selected, and other helpers build the bundle that opens an item, freeze or
 * resume loaders, and refresh selection rows. On first layout a screenshot overlay is attached,
 * falling back to the group list saved by initPreGroupData, so that call should come before
 * addRecyclerViewListener. On R and above the overlay's layout listener stays registered until a
 * one-time background thread has waited 450 ms and set sOverlayCanRemove.
 */
package com.huawei.gallery.app.timebucket;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.TimeAxisSelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.anim.GridItemDeselectAnimator;
import com.huawei.gallery.anim.GridItemSelectAnimator;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.MediaItemsDataLoader;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAdapter;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.photoshare.cloudsdk.ThumbDownloadHelper;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.TimeBucketUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;
import com.huawei.huava.model.MutablePair;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class TimeBucketHelper {
    private static final int FIRST_ITEM_POSITION = 1;
    /**
     * Fallback group list for attachScreenShot when the loader has no groups yet; initPreGroupData
     * replaces it, turning null into an empty list so the emptiness check can always run.
     */
    private static List<AbsGroupData> sPreGroupData = new ArrayList<>();
    private static final String TAG = LogTags.getAppTag(TimeBucketHelper.class.getSimpleName());
    private static final int WAIT_TIME_FOR_PRELOAD_IMAGE = 450;
    /**
     * Set right after the overlay-remove thread starts, so later listener installs in the same
     * process do not start a second thread.
     */
    private static boolean sOverlayRemoveThreadStarted = false;
    /**
     * Written by the background thread and read on the layout callback through
     * getOverlayCanRemove, hence volatile.
     */
    static volatile boolean sOverlayCanRemove = false;

    private TimeBucketHelper() {
    }

    /**
     * The given list is kept by reference; attachScreenShot copies it only when it attaches.
     */
    public static void initPreGroupData(List<AbsGroupData> groupData) {
        sPreGroupData = groupData == null ? new ArrayList<>() : groupData;
    }

    /**
     * Drops the adapter, layout manager, animations, pooled views and child views so the view
     * holds nothing from the old page; a null view is a no-op.
     */
    public static void removeRecyclerView(HwRecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.setAnimation(null);
        recyclerView.setItemAnimator(null);
        recyclerView.getRecycledViewPool().clear();
        recyclerView.removeAllViews();
    }

    /**
     * Each non-null argument is released on its own, so any mix of nulls is accepted.
     */
    public static void removeAnimator(GridItemSelectAnimator selectAnimator,
            GridItemDeselectAnimator deselectAnimator, AbsPhotoBrowser photoBrowser) {
        if (selectAnimator != null) {
            selectAnimator.onDestroy();
        }
        if (deselectAnimator != null) {
            deselectAnimator.onDestroy();
        }
        if (photoBrowser != null) {
            photoBrowser.destroyBySwitch();
        }
    }

    /**
     * Breaks the links between the adapter, the photo browsers and the layout manager; the
     * equal-scale browser also loses its recycler view and quit listener, while the other browser
     * only loses its delegate.
     */
    public static void removeDayAdapter(TimeBucketAdapter dayAdapter, AbsPhotoBrowser mEqualScaleTransPhotoBrowser,
            AbsPhotoBrowser mPhotoBrowser, IrregularLayoutManager mIrregularLayoutManager) {
        if (dayAdapter != null) {
            dayAdapter.removeContact();
        }
        if (mEqualScaleTransPhotoBrowser != null) {
            mEqualScaleTransPhotoBrowser.setCurrentRecyclerView(null);
            mEqualScaleTransPhotoBrowser.setOnPhotoBrowserQuitListener(null);
            mEqualScaleTransPhotoBrowser.setDelegate(null);
        }
        if (mPhotoBrowser != null) {
            mPhotoBrowser.setDelegate(null);
        }
        if (mIrregularLayoutManager != null) {
            mIrregularLayoutManager.onDestroy();
        }
    }

    /**
     * Converts the loader's active data window into an inclusive range of layout rows; returns (0,
     * 0) if either argument is null.
     */
    public static MutablePair<Integer, Integer> getRange(MediaItemsDataLoader mediaItemsDataLoader,
            TimeBucketAdapter dayAdapter) {
        if (mediaItemsDataLoader == null || dayAdapter == null) {
            return new MutablePair<>(0, 0);
        }
        int activeStart = mediaItemsDataLoader.getActiveStart();
        int activeEnd = mediaItemsDataLoader.getActiveEnd();
        int itemSize = dayAdapter.getItemSize();
        // Clamps the end to the last data item, e.g. activeEnd 120 with itemSize 100 becomes 99.
        if (activeEnd >= itemSize) {
            activeEnd = itemSize - 1;
        }
        int dataLayoutPosition = dayAdapter.getPositionHelper().getDataLayoutPosition(activeStart);
        int dataLayoutPosition2 = dayAdapter.getPositionHelper().getDataLayoutPosition(activeEnd);
        // Steps back one row so the row just before the first active item is also scanned; a start
        // of 0 stays 0.
        if (dataLayoutPosition > 0) {
            dataLayoutPosition--;
        }
        return new MutablePair<>(Integer.valueOf(dataLayoutPosition), Integer.valueOf(dataLayoutPosition2));
    }

    public static void forceRefreshInCloudUpdate(MediaSet mediaSet, Handler handler, YearPresenter yearPresenter) {
        if (handler == null) {
            return;
        }
        // Does nothing unless a thumbnail or LCD download happened within the cloud limit time.
        if (System.currentTimeMillis() - ThumbDownloadHelper.getDownloadThumbOrLcdLastTime() > GalleryMediaTimegroupAlbum
                .getCloudLimitTime()) {
            return;
        }
        // Marks the album dirty after 200 ms on the given handler, so the reload runs later rather
        // than inside this call.
        if (mediaSet instanceof GalleryMediaTimegroupAlbum) {
            handler.postDelayed(() -> {
                ((GalleryMediaTimegroupAlbum) mediaSet).forceIsDataDirtyTrue();
            }, 200L);
        }
        // The year view's media set gets the same delayed dirty mark; an empty optional yields
        // null, which fails the instanceof checks.
        if (yearPresenter != null) {
            Object yearMediaSet = yearPresenter.getYearMediaSet().orElseGet(() -> {
                return null;
            });
            if (yearMediaSet instanceof MediaSet) {
                if (yearMediaSet instanceof GalleryMediaTimegroupAlbum) {
                    GalleryMediaTimegroupAlbum albumMediaSet = (GalleryMediaTimegroupAlbum) yearMediaSet;
                    handler.postDelayed(() -> {
                        albumMediaSet.forceIsDataDirtyTrue();
                    }, 200L);
                }
            }
        }
    }

    /**
     * Returns empty when setPath or the loader is null, or when the item at slotIndex is missing
     * or has no path; otherwise it returns the index, set path, item path, total count and
     * album-page flag under fixed keys.
     */
    public static Optional<Bundle> packageBundle(AlbumDataLoader dataLoader, int slotIndex, Path setPath,
            boolean isAlbumPage) {
        MediaItem mediaItem;
        if (setPath == null) {
            return Optional.empty();
        }
        boolean isItemValid = false;
        if (dataLoader != null) {
            mediaItem = dataLoader.get(slotIndex).orElse(null);
            if (mediaItem != null && mediaItem.getPath() != null) {
                isItemValid = true;
            }
        } else {
            mediaItem = null;
        }
        if (!isItemValid) {
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("index-hint", slotIndex);
        bundle.putString("media-set-path", setPath.toString());
        bundle.putString("media-item-path", mediaItem.getPath().toString());
        bundle.putInt("media-count", dataLoader.size());
        bundle.putBoolean("change_album_cover_for_album_list", isAlbumPage);
        return Optional.ofNullable(bundle);
    }

    public static void refreshStatusAndActionbar(TimeBucketAdapter dayAdapter, boolean isResumed) {
        if (dayAdapter == null) {
            return;
        }
        dayAdapter.refreshStatusAndActionbar(isResumed);
    }

    public static void startMapAlbumActivity(Activity activity, Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INIT_VISIBLE_MAP_FOR_ALL", true);
        bundle.putBoolean("KEY_INIT_ACTIONBAR_TO_MAP_ALBUM", true);
        MapsBundleFeatureWrapper.getInstanceInAppProcess(context).startMapAlbumActivity(activity, bundle);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("EnterMapMethod", "FromToolBar");
        ReportToBigDataUtils.report(14, jsonObject.toString());
    }

    /**
     * Scans the visible range and collects the layout rows of selected items, plus title rows
     * whose group is in select-all mode. posMap maps each unselected row's index, shifted down by
     * the selected rows before it, to its real layout row. Example: title row 0, item rows 1 to 5,
     * with rows 2 and 4 selected, gives [2, 4] and posMap {0→0, 1→1, 2→3, 3→5}. The list is
     * returned only if its size equals selected titles plus the selection count, meaning every
     * selected item is visible; otherwise it is empty.
     */
    public static List<Integer> findVisibleSelectedItems(AlbumDataLoader baseDataLoader, TimeBucketAdapter dayAdapter,
            HashMap<Integer, Integer> posMap, SelectionManager selectionManager, boolean isLocalOnly) {
        if (selectionManager == null || dayAdapter == null || posMap == null) {
            return new ArrayList();
        }
        if (!(baseDataLoader instanceof MediaItemsDataLoader)) {
            return new ArrayList();
        }
        MediaItemsDataLoader mediaItemsDataLoader = (MediaItemsDataLoader) baseDataLoader;
        MutablePair<Integer, Integer> range = getRange(mediaItemsDataLoader, dayAdapter);
        posMap.clear();
        ArrayList selectedPositions = new ArrayList();
        int selectedTitleCount = 0;
        for (int layoutPosition = range.getFirst().intValue(); layoutPosition <= range.getSecond().intValue();
                layoutPosition++) {
            int itemViewType = dayAdapter.getItemViewType(layoutPosition);
            // View type 0 is a title row and 1 an item row, matching TimeBucketPositionType;
            // header and footer rows are skipped.
            if (itemViewType == 0) {
                if (precessTitleView(dayAdapter, selectionManager, posMap, selectedPositions, layoutPosition)) {
                    selectedTitleCount++;
                }
            } else if (itemViewType == 1) {
                Optional<TimeBucketPositionType> mapLayoutPositionToDataPosition = dayAdapter
                        .mapLayoutPositionToDataPosition(layoutPosition);
                if (!mapLayoutPositionToDataPosition.isPresent()) {
                    continue;
                } else {
                    TimeBucketPositionType timeBucketPositionType = mapLayoutPositionToDataPosition.get();
                    // Once past the loader's active end the scan stops early, and the list is
                    // returned only if it already covers every selection.
                    if (timeBucketPositionType.getPosition() > mediaItemsDataLoader.getActiveEnd()) {
                        if (selectedPositions.size() == selectedTitleCount + selectionManager.getSelectedCount()) {
                            return selectedPositions;
                        }
                        return new ArrayList();
                    }
                    // A row whose item is not loaded goes into neither the list nor posMap.
                    Optional<MediaItem> optional = baseDataLoader.get(timeBucketPositionType.getPosition());
                    if (optional.isPresent()) {
                        MediaItem mediaItem = optional.get();
                        // Selected items for which recycleLocalOnly reports true are treated as
                        // unselected and go into posMap.
                        if (selectionManager.isItemSelected(
                                new ItemCoordinate(timeBucketPositionType.getGroup(), timeBucketPositionType.getSubIndex()),
                                mediaItem.getPath()) && !recycleLocalOnly(true, mediaItem, isLocalOnly)) {
                            selectedPositions.add(Integer.valueOf(layoutPosition));
                        } else {
                            posMap.put(Integer.valueOf(layoutPosition - selectedPositions.size()),
                                    Integer.valueOf(layoutPosition));
                        }
                    }
                }
            }
        }
        // Unlike the early exit, this path also needs at least one selected row.
        if (!selectedPositions.isEmpty()
                && selectedPositions.size() == selectedTitleCount + selectionManager.getSelectedCount()) {
            return selectedPositions;
        }
        return new ArrayList();
    }

    /**
     * A title row counts as selected when its group is in select-all mode; otherwise it is put
     * into posMap with the same shift as item rows. An unmappable row touches neither and returns
     * false.
     */
    private static boolean precessTitleView(TimeBucketAdapter dayAdapter, SelectionManager selectionManager,
            HashMap<Integer, Integer> posMap, List<Integer> snapshotPos, int curPos) {
        if (dayAdapter == null) {
            return false;
        }
        Optional<TimeBucketPositionType> mapLayoutPositionToDataPosition = dayAdapter.mapLayoutPositionToDataPosition(curPos);
        if (!mapLayoutPositionToDataPosition.isPresent()) {
            return false;
        }
        TimeBucketPositionType timeBucketPositionType = mapLayoutPositionToDataPosition.get();
        if (selectionManager != null && selectionManager.inSelectAllGroupMode(timeBucketPositionType.getGroup())) {
            snapshotPos.add(Integer.valueOf(curPos));
            return true;
        }
        posMap.put(Integer.valueOf(curPos - snapshotPos.size()), Integer.valueOf(curPos));
        return false;
    }

    /**
     * True only when isLocalOnly is set, the item is a GalleryMediaItem, and
     * RecycleUtils.isRecycleLocalOnly agrees for the given page flag.
     */
    public static boolean recycleLocalOnly(boolean isLocalOnly, MediaItem mediaItem, boolean isInAlbumPage) {
        if (!isLocalOnly) {
            return false;
        }
        GalleryMediaItem galleryMediaItem;
        if (mediaItem instanceof GalleryMediaItem) {
            galleryMediaItem = (GalleryMediaItem) mediaItem;
        } else {
            galleryMediaItem = null;
        }
        if (galleryMediaItem == null || !RecycleUtils.isRecycleLocalOnly(isInAlbumPage, mediaItem)) {
            return false;
        }
        return true;
    }

    /**
     * Refreshes the rows affected when the item at path changes selection; it skips move-select
     * mode, a null loader, and paths not found or out of range.
     */
    public static void onSelectionChange(TimeBucketAdapter dayAdapter, AlbumDataLoader dataLoader, Path path) {
        if (dayAdapter == null) {
            return;
        }
        if (dayAdapter.isOnMoveSelectMode() || dataLoader == null) {
            return;
        }
        int findItem = dataLoader.findItem(path);
        if (findItem < 0 || findItem >= dataLoader.size()) {
            return;
        }
        // Walks back from the item's row to the nearest title row and redraws it so the group's
        // selection state updates; row 0 is never checked.
        for (int dataLayoutPosition = dayAdapter.getPositionHelper().getDataLayoutPosition(findItem);
                dataLayoutPosition >= 1; dataLayoutPosition--) {
            if (dayAdapter.getItemViewType(dataLayoutPosition) == 0) {
                dayAdapter.notifyItemChanged(dataLayoutPosition);
                break;
            }
        }
        dayAdapter.onContentChanged(findItem);
    }

    /**
     * The provider reads the three arguments when its methods run, not when it is created.
     */
    public static DragViewManager.DragDataProvider getDataProvider(TimeBucketAdapter dayAdapter,
            AlbumDataLoader dataLoader, SelectionManager selectionManager) {
        return new DragViewManager.DragDataProvider() {
            @Override 
            public MediaItem getMediaItem(int position) {
                return dataLoader.get(position).orElse(null);
            }

            @Override 
            public ArrayList<Path> getSelectedPath() {
                return selectionManager.getSelected(false);
            }

            @Override 
            public Optional<DragViewManager.PhotoPageParameter> getPhotoPageParameter() {
                return Optional.empty();
            }

            @Override 
            public int getGridAdapterIndex(int position) {
                Optional<TimeBucketPositionType> mapLayoutPositionToDataPosition = dayAdapter
                        .mapLayoutPositionToDataPosition(position);
                if (mapLayoutPositionToDataPosition.isPresent()) {
                    return mapLayoutPositionToDataPosition.get().getPosition();
                }
                // A row with no data mapping reports index 0.
                return 0;
            }

            @Override 
            public boolean isValidTouchType(int position) {
                Optional<TimeBucketPositionType> mapLayoutPositionToDataPosition = dayAdapter
                        .mapLayoutPositionToDataPosition(position);
                if (!mapLayoutPositionToDataPosition.isPresent()) {
                    return false;
                }
                // Title rows and unmappable rows do not count as valid drag targets.
                if (mapLayoutPositionToDataPosition.get().getType() == 0) {
                    return false;
                }
                return true;
            }
        };
    }

    public static void setEmptyAlbumLayoutParams(RelativeLayout relativeLayout) {
        if (relativeLayout == null) {
            return;
        }
        relativeLayout.setPadding(0, 0, 0, 0);
        // Gravity value 1 is Gravity.CENTER_HORIZONTAL.
        relativeLayout.setGravity(1);
    }

    /**
     * Creates the day loader for mediaSet, resets the album's cloud auto-upload switch when it is
     * a time-group album, and shares the loader's group list with a time-axis selection manager.
     * The loader also becomes the selection manager's total-count delegate.
     */
    public static TimeBucketItemsDataLoader initDayDataLoader(MediaSet mediaSet, SelectionManager selectionManager,
            GalleryContext context) {
        TimeBucketItemsDataLoader timeBucketItemsDataLoader;
        timeBucketItemsDataLoader = new TimeBucketItemsDataLoader(context, mediaSet);
        if (mediaSet instanceof GalleryMediaTimegroupAlbum) {
            ((GalleryMediaTimegroupAlbum) mediaSet).resetCloudAutoUploadSwitchIfNeed();
        }
        if (selectionManager instanceof TimeAxisSelectionManager) {
            ((TimeAxisSelectionManager) selectionManager).setGroupData(timeBucketItemsDataLoader.getGroupDatas());
        }
        if (selectionManager != null) {
            selectionManager.setTotalCountDelegate(timeBucketItemsDataLoader);
        }
        return timeBucketItemsDataLoader;
    }

    public static void addRecyclerViewListener(final HwRecyclerView recyclerView, final FragmentActivity activity,
            final Context context, final AlbumDataLoader dataLoader) {
        if (recyclerView == null) {
            return;
        }
        // An empty trace section marking when the listener is installed.
        TraceControllerUtils.beginSection("sOverlayCanRemove time begin");
        TraceControllerUtils.endSection();
        // The first layout attaches the screenshot overlay; later layouts only invalidate it until
        // getOverlayCanRemove turns true and the listener removes itself. Below R that is true at
        // once, so the listener is removed after the first pass.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Per-listener flag so the overlay is attached only once per install.
            private boolean isAttached = false;

            @Override 
            public void onGlobalLayout() {
                if (activity == null) {
                    return;
                }
                ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.gallery_main_root);
                if (viewGroup == null) {
                    return;
                }
                if (!this.isAttached) {
                    TimeBucketHelper.attachScreenShot(viewGroup, context, dataLoader);
                    this.isAttached = true;
                } else {
                    TimeBucketUtils.invalidateOverlay();
                }
                if (TimeBucketHelper.getOverlayCanRemove()) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        startOverlayRemoveThreadIfNeed();
        // Any touch cancels the screenshot; returning false lets the touch be handled as usual.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            TimeBucketUtils.cancelScreenShot();
            return false;
        });
    }

    /**
     * Prefers the loader's groups and otherwise uses a copy of sPreGroupData; if both are empty
     * nothing is attached.
     */
    static void attachScreenShot(ViewGroup viewGroup, Context context, AlbumDataLoader dataLoader) {
        if (dataLoader == null ? false : !ListUtil.isEmpty(dataLoader.getGroupDatas())) {
            TraceControllerUtils.beginSection("attach:dataLoader.getGroupData");
            TimeBucketUtils.attach(context, viewGroup, dataLoader.getGroupDatas());
            TraceControllerUtils.endSection();
        } else if (!ListUtil.isEmpty(sPreGroupData)) {
            TraceControllerUtils.beginSection("attach:getPreGroupData");
            TimeBucketUtils.attach(context, viewGroup, new ArrayList(sPreGroupData));
            TraceControllerUtils.endSection();
        }
    }

    /**
     * Below R nothing starts, because getOverlayCanRemove is already true there. Otherwise it
     * starts one thread per process that waits 450 ms on its own monitor and then sets
     * sOverlayCanRemove.
     */
    private static void startOverlayRemoveThreadIfNeed() {
        if (!GalleryUtils.IS_R_VERSION_AND_ABOVE) {
            return;
        }
        if (!sOverlayRemoveThreadStarted) {
            Thread overlayRemoveThread = new Thread("OverlayRemove") {
                @Override 
                public void run() {
                    TraceControllerUtils.beginSection("sOverlayCanRemove time end");
                    synchronized (this) {
                        Utils.waitWithoutInterrupt(this, 450L);
                    }
                    TimeBucketHelper.sOverlayCanRemove = true;
                    TraceControllerUtils.endSection();
                }
            };
            overlayRemoveThread.start();
            sOverlayRemoveThreadStarted = true;
        }
    }

    /**
     * A null list is ignored, and only a time-axis selection manager receives the groups.
     */
    public static void updateTimeAxisSelGroupData(ArrayList<AbsGroupData> arrayList, SelectionManager selectionManager) {
        if (arrayList == null) {
            return;
        }
        if (selectionManager instanceof TimeAxisSelectionManager) {
            ((TimeAxisSelectionManager) selectionManager).updateGroupData(arrayList);
        }
    }

    /**
     * Unfreezes every non-null loader and resumes each one only when isActive; the array itself
     * must not be null.
     */
    public static void dataLoaderUnFreeze(AlbumDataLoader[] dataLoaders, boolean isActive) {
        for (int i = 0; i < dataLoaders.length; i++) {
            if (dataLoaders[i] != null) {
                dataLoaders[i].unfreeze();
                if (isActive) {
                    dataLoaderResume(dataLoaders[i]);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("dataLoaderUnFreeze: isActive = ");
        sb.append(isActive);
        GalleryLog.debug(TAG, sb.toString());
    }

    /**
     * Freezes every non-null loader; the array must not be null.
     */
    public static void dataLoaderFreeze(AlbumDataLoader[] dataLoaders) {
        for (int i = 0; i < dataLoaders.length; i++) {
            if (dataLoaders[i] != null) {
                dataLoaders[i].freeze();
            }
        }
        GalleryLog.debug(TAG, "dataLoaderFreeze");
    }

    /**
     * A time-bucket loader is resumed with the true flag; any other loader uses plain resume.
     */
    public static void dataLoaderResume(AlbumDataLoader dataLoader) {
        if (dataLoader instanceof TimeBucketItemsDataLoader) {
            ((TimeBucketItemsDataLoader) dataLoader).resume(true);
        } else {
            dataLoader.resume();
        }
    }

    /**
     * Below R the overlay can always be removed; from R on it waits for the background thread.
     */
    static boolean getOverlayCanRemove() {
        return !GalleryUtils.IS_R_VERSION_AND_ABOVE || sOverlayCanRemove;
    }

    /**
     * A null selection mode is logged instead of throwing.
     */
    public static void updateMenu(SelectionMode selectionMode, int menuId, Action[] actions) {
        if (selectionMode == null) {
            GalleryLog.error(TAG, "sm is null");
        } else {
            selectionMode.setMenu(menuId, actions);
        }
    }

    /**
     * Acts only in PC mode when the action bar's current mode is a TabMode, passing the none and
     * slideshow action ids to changeAction.
     */
    public static void updateMenu(Context context, GalleryActionBar actionBar) {
        TabMode tabMode;
        if (!ProductShape.isPcMode(context)) {
            return;
        }
        if ((actionBar == null ? null : actionBar.getCurrentMode()) instanceof TabMode) {
            if (actionBar != null) {
                tabMode = (TabMode) actionBar.getCurrentMode();
            } else {
                tabMode = null;
            }
            tabMode.changeAction(Action.ACTION_ID_NONE, Action.ACTION_ID_SLIDESHOW);
        }
    }
}
