/*
 * Finds which selected grid items are on screen and animates them, for a print hand-off effect.
 * getSelectedRect walks the data loader's active window and keeps at most three selected items,
 * favouring visible ones. It then gives each a screen rectangle: the item's real bounds when
 * visible, or a fixed-size box just above or below the screen. getSelectedView gathers every
 * visible selected item view, and startHiLinkGridAnimator pulses their alpha. The data loader is
 * passed as Object and must be an AlbumDataLoader or GridAlbumSetDataLoader; any other type gives
 * an empty active window and so no results. The two group-position helpers map a flat data index
 * past group header rows.
 */
package com.huawei.gallery.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.view.ui.LayoutPositionConverter;
import com.huawei.gallery.view.ui.recyclerview.RecyclerViewItemFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class HiLinkPrintUtils {
    public static final int HI_LINK_START_DURATION = 350;
    public static final int HI_LINK_END_DURATION = 400;
    public static final float HI_LINK_SCALE_START = 0.95f;
    public static final float HI_LINK_SCALE_END = 1.0f;

    /**
     * Upper bound on how many path/rect pairs getSelectedRect returns.
     */
    private static final int HI_LINK_MAX_ANIMATOR_COUNT = 3;
    private static final float HI_LINK_ALPHA_START = 0.75f;
    private static final float HI_LINK_ALPHA_END = 1.0f;

    /**
     * Side length in pixels of the placeholder square used for selected items that are scrolled
     * off screen.
     */
    private static final int HI_LINK_DEFAULT_GRID_WIDTH = 300;
    private static final String TAG = LogTags.getAppTag(HiLinkPrintUtils.class.getSimpleName());

    private HiLinkPrintUtils() {
    }

    /**
     * get all selected path rect
     *
     * @param dataLoader AlbumDataLoader or GridAlbumSetDataLoader
     * @param selectedPaths selectedPaths
     * @param recyclerView RecyclerView
     * @return list
     */
    public static List<Pair<Path, Rect>> getSelectedRect(Object dataLoader,
            List<Path> selectedPaths, RecyclerView recyclerView) {
        // Any missing input yields an immutable empty list, so callers must not add to the result.
        if ((dataLoader == null) || (recyclerView == null) || ListUtil.isEmpty(selectedPaths)) {
            GalleryLog.debug(TAG, "dataLoader or recyclerView or selectedPaths is null");
            return Collections.emptyList();
        }
        // When the layout manager is not a RecyclerViewItemFinder this range is (-1, -1). Every
        // real position then counts as below the screen.
        Pair<Integer, Integer> visibleRangeInAdapter =
                getFirstAndLastVisibleItemPosition(recyclerView);
        List<Pair<Integer, Path>> layoutPositionPaths = new ArrayList<>(HI_LINK_MAX_ANIMATOR_COUNT);
        // Fills layoutPositionPaths in place with up to three (layout position, path) pairs.
        getSelectedLayoutPositionPath(dataLoader, selectedPaths, recyclerView, layoutPositionPaths);
        return getSelectedPathRect(visibleRangeInAdapter, layoutPositionPaths, recyclerView);
    }

    /**
     * Scans data indices in the active window and fills layoutPositionPaths. The first three
     * selected matches are appended whatever their visibility. After that, visible matches
     * overwrite slots from the end backwards, so visible items win over off-screen ones. Example
     * with visible range 15..30 and selected positions 5, 6, 7, 20, 21: 5, 6 and 7 are appended,
     * then 20 replaces slot 2 and 21 replaces slot 1, giving [5, 21, 20].
     */
    private static void getSelectedLayoutPositionPath(Object dataLoader,
            List<Path> selectedPaths, RecyclerView recyclerView,
            List<Pair<Integer, Path>> layoutPositionPaths) {
        Optional<Pair<Integer, Integer>> activeRange = getActiveWindow(dataLoader);
        Pair<Integer, Integer> visibleRangeInAdapter =
                getFirstAndLastVisibleItemPosition(recyclerView);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // With no active window the list stays empty, so getSelectedRect returns an empty list.
        if (!activeRange.isPresent()) {
            GalleryLog.error(TAG, "activeRange is not exist");
            return;
        }
        Pair<Integer, Integer> activeRangePair = activeRange.get();
        Path tmpPath = null;
        // slot to fill next, from the end of the list towards its start
        int selectSize = HI_LINK_MAX_ANIMATOR_COUNT - 1;
        for (int i = activeRangePair.first; i < activeRangePair.second; i++) {
            Path path = getPath(i, dataLoader).orElse(null);
            // A negative selectSize means the three visible slots are already used, so the
            // remaining indices are skipped.
            if (!selectedPaths.contains(path) || (selectSize < 0)) {
                continue;
            }
            // Without a LayoutPositionConverter adapter the layout position is taken as the data
            // index plus one.
            int position = i + 1;
            if (adapter instanceof LayoutPositionConverter) {
                position = ((LayoutPositionConverter) adapter).convertDataPositionToLayoutPosition(i);
            }
            // Filling phase: an entry is added even when off screen, but only a visible one uses
            // up a slot counter.
            if (layoutPositionPaths.size() < HI_LINK_MAX_ANIMATOR_COUNT) {
                tmpPath = path;
                // For album sets the match is made on the set's own path, but the stored path is
                // that of the set's cover item.
                if (dataLoader instanceof GridAlbumSetDataLoader) {
                    tmpPath = getPathFromDataLoader(i, dataLoader).orElse(null);
                }
                layoutPositionPaths.add(new Pair<>(position, tmpPath));
                if (isInCurrentPage(position, visibleRangeInAdapter)) {
                    --selectSize;
                }
            } else {
                // Replacement phase: only a visible position not already stored may take slot
                // selectSize, which keeps the list free of duplicate positions.
                if (isInCurrentPage(position, visibleRangeInAdapter)
                        && isLayoutPositionExist(position, layoutPositionPaths)) {
                    tmpPath = path;
                    if (dataLoader instanceof GridAlbumSetDataLoader) {
                        tmpPath = getPathFromDataLoader(i, dataLoader).orElse(null);
                    }
                    layoutPositionPaths.set(selectSize,
                            new Pair<>(position, tmpPath));
                    --selectSize;
                } else {
                    GalleryLog.doNothing();
                }
            }
        }
    }

    /**
     * Returns true when the position is not yet in the list, including when the list is empty. A
     * false result blocks the replacement.
     */
    private static boolean isLayoutPositionExist(
            int position, List<Pair<Integer, Path>> layoutPositionPaths) {
        if (ListUtil.isEmpty(layoutPositionPaths)) {
            return true;
        }
        for (Pair<Integer, Path> pair : layoutPositionPaths) {
            if (position == pair.first) {
                return false;
            }
        }
        return true;
    }

    /**
     * get all selected view
     *
     * @param dataLoader AlbumDataLoader or GridAlbumSetDataLoader
     * @param selectedPaths selectedPaths
     * @param recyclerView RecyclerView
     * @return list
     */
    public static List<View> getSelectedView(Object dataLoader, List<Path> selectedPaths,
            RecyclerView recyclerView) {
        // Unlike getSelectedRect there is no cap of three here. Every visible selected position in
        // the active window is collected once. The initial capacity is only a sizing hint.
        Pair<Integer, Integer> visibleRangeInAdapter =
                getFirstAndLastVisibleItemPosition(recyclerView);
        List<Integer> layoutPositionPaths = new ArrayList<>(HI_LINK_MAX_ANIMATOR_COUNT);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        getActiveWindow(dataLoader).ifPresent(activeRange -> {
            for (int i = activeRange.first; i < activeRange.second; i++) {
                Path path = getPath(i, dataLoader).orElse(null);
                if (!selectedPaths.contains(path)) {
                    continue;
                }
                int position = i + 1;
                if (adapter instanceof LayoutPositionConverter) {
                    position = ((LayoutPositionConverter) adapter).convertDataPositionToLayoutPosition(i);
                }
                if (!isInCurrentPage(position, visibleRangeInAdapter)
                        || layoutPositionPaths.contains(position)) {
                    continue;
                }
                layoutPositionPaths.add(position);
            }
        });
        // Positions with no laid-out child view are dropped, so the view list can be shorter than
        // the position list.
        List<View> views = new ArrayList<>(layoutPositionPaths.size());
        for (int i = 0; i < layoutPositionPaths.size(); i++) {
            getChildView(layoutPositionPaths.get(i), recyclerView).ifPresent(views::add);
        }
        return views;
    }

    /**
     * Keeps the order of layoutPositionPaths. For a visible position the rect is the item's
     * on-screen bounds, or null when no view is found.
     */
    private static List<Pair<Path, Rect>> getSelectedPathRect(
            Pair<Integer, Integer> visibleRangeInAdapter,
            List<Pair<Integer, Path>> layoutPositionPaths, RecyclerView recyclerView) {
        List<Pair<Path, Rect>> selectedPathRect = new ArrayList<>();
        for (int i = 0; i < layoutPositionPaths.size(); i++) {
            int layoutPosition = layoutPositionPaths.get(i).first;
            Rect rect;
            if (isInCurrentPage(layoutPosition, visibleRangeInAdapter)) {
                rect = getViewRectInRecyclerView(layoutPosition, recyclerView).orElse(null);
            } else if (layoutPosition < visibleRangeInAdapter.first) {
                rect = new Rect((LayoutHelper.getScreenWidth() - HI_LINK_DEFAULT_GRID_WIDTH) / 2,
                        -1 * HI_LINK_DEFAULT_GRID_WIDTH,
                        (LayoutHelper.getScreenWidth() + HI_LINK_DEFAULT_GRID_WIDTH) / 2, 0);
            } else {
                // Otherwise the square is placed just past the bottom edge, from screen height to
                // screen height plus 300.
                rect = new Rect((LayoutHelper.getScreenWidth() - HI_LINK_DEFAULT_GRID_WIDTH) / 2,
                        LayoutHelper.getScreenHeight(),
                        (LayoutHelper.getScreenWidth() + HI_LINK_DEFAULT_GRID_WIDTH) / 2,
                        LayoutHelper.getScreenHeight() + HI_LINK_DEFAULT_GRID_WIDTH);
            }
            selectedPathRect.add(new Pair<>(layoutPositionPaths.get(i).second, rect));
        }
        return selectedPathRect;
    }

    /**
     * Returns the loader's active start and end. Callers loop from start up to but not including
     * end.
     */
    private static Optional<Pair<Integer, Integer>> getActiveWindow(Object dataLoader) {
        if (dataLoader == null) {
            return Optional.empty();
        }
        if (dataLoader instanceof AlbumDataLoader) {
            final AlbumDataLoader albumDataLoader = (AlbumDataLoader) (dataLoader);
            return Optional.of(new Pair<>(
                    albumDataLoader.getActiveStart(), albumDataLoader.getActiveEnd()));
        }
        if (dataLoader instanceof GridAlbumSetDataLoader) {
            final GridAlbumSetDataLoader albumSetDataLoader = (GridAlbumSetDataLoader) (dataLoader);
            return Optional.of(new Pair<>(
                    albumSetDataLoader.getActiveStart(), albumSetDataLoader.getActiveEnd()));
        }
        return Optional.empty();
    }

    /**
     * For album sets the path of the set itself is used. For albums it is the item path.
     */
    private static Optional<Path> getPath(int index, Object dataLoader) {
        return dataLoader instanceof GridAlbumSetDataLoader
                ? getMediaSetPathFromDataLoader(index, (GridAlbumSetDataLoader) (dataLoader))
                : getPathFromDataLoader(index, dataLoader);
    }

    private static Optional<Path> getPathFromDataLoader(int index, Object dataLoader) {
        if (dataLoader == null) {
            return Optional.empty();
        }
        Optional<? extends MediaObject> mediaObject = Optional.empty();
        if (dataLoader instanceof AlbumDataLoader) {
            mediaObject = ((AlbumDataLoader) (dataLoader)).get(index);
        } else if (dataLoader instanceof GridAlbumSetDataLoader) {
            // For an album set this resolves to the path of the set's cover item, not the set.
            mediaObject = ((GridAlbumSetDataLoader) (dataLoader)).getMediaSet(index)
                    .getCoverMediaItem();
        } else {
            GalleryLog.doNothing();
        }
        return mediaObject.map(MediaObject::getPath);
    }

    private static Optional<Path> getMediaSetPathFromDataLoader(
            int index, GridAlbumSetDataLoader dataLoader) {
        if (dataLoader == null) {
            return Optional.empty();
        }
        return Optional.of(dataLoader.getMediaSet(index).getPath());
    }

    /**
     * Both ends are inclusive, matching the first and last visible positions.
     */
    private static boolean isInCurrentPage(int position, Pair<Integer, Integer> visibleRange) {
        return position >= visibleRange.first && position <= visibleRange.second;
    }

    /**
     * Returns (-1, -1) unless the layout manager can report its visible positions.
     */
    private static Pair<Integer, Integer> getFirstAndLastVisibleItemPosition(
            RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int first = -1;
        int second = -1;
        if (layoutManager instanceof RecyclerViewItemFinder) {
            RecyclerViewItemFinder finder = (RecyclerViewItemFinder) layoutManager;
            first = finder.findFirstVisibleItemPosition();
            second = finder.findLastVisibleItemPosition();
        } else {
            GalleryLog.doNothing();
        }
        return new Pair<>(first, second);
    }

    /**
     * convert input dataPosition to layoutPosition
     *
     * @param dataPosition input dataPosition
     * @param groupDatas input list
     * @return layoutPosition
     */
    public static int convertDataPositionToLayoutPosition(
            int dataPosition, List<AbsGroupData> groupDatas) {
        // Without group data the input index is returned unchanged.
        if (groupDatas == null) {
            GalleryLog.error(TAG, "error groupDatas is null");
            return dataPosition;
        }
        // Each group adds one header row to its item count. The loop also adds one row per group
        // passed, and the result adds one more. Example: groups of 3 and 2 items map index 0 to 2
        // and index 3 to 6. An empty list gives dataPosition + 1.
        int groupCount = 0;
        int layoutPosition = dataPosition;
        for (AbsGroupData data : groupDatas) {
            groupCount += data.getCount() + 1;
            ++layoutPosition;
            if (layoutPosition < groupCount) {
                return layoutPosition + 1;
            }
        }
        return layoutPosition + 1;
    }

    /**
     * Same walk as convertDataPositionToLayoutPosition but without the final +1. Groups of 3 and 2
     * map index 0 to 1 and index 3 to 5. A null list returns the index unchanged.
     */
    public static int getIndexForGroupData(int dataPosition, List<AbsGroupData> groupDatas) {
        if (groupDatas == null) {
            GalleryLog.error(TAG, "error groupDatas is null");
            return dataPosition;
        }
        int groupCount = 0;
        int layoutPosition = dataPosition;
        for (AbsGroupData data : groupDatas) {
            groupCount = groupCount + data.getCount() + 1;
            ++layoutPosition;
            if (layoutPosition < groupCount) {
                return layoutPosition ;
            }
        }
        return layoutPosition;
    }

    /**
     * start hilink animator
     *
     * @param dataLoader AlbumDataLoader or GridAlbumSetDataLoader
     * @param selectedPaths selectedPaths
     * @param recyclerView RecyclerView
     */
    public static void startHiLinkGridAnimator(Object dataLoader, List<Path> selectedPaths,
            RecyclerView recyclerView) {
        // Alpha goes 0.75 to 1 over 350 ms, then back to 0.75 over 400 ms, and full alpha is
        // restored once the set ends. Both animators drive the same view list.
        List<View> views = getSelectedView(dataLoader, selectedPaths, recyclerView);
        // The view list is captured once, so both animators and the end listener act on the same
        // View objects even if the list scrolls while the animation runs.
        ValueAnimator startValueAnimator = getValueAnimator(
                HI_LINK_ALPHA_START, HI_LINK_ALPHA_END, HI_LINK_START_DURATION, views);
        ValueAnimator endValueAnimator = getValueAnimator(
                HI_LINK_ALPHA_END, HI_LINK_ALPHA_START, HI_LINK_END_DURATION, views);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(startValueAnimator).before(endValueAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (View view : views) {
                    view.setAlpha(HI_LINK_ALPHA_END);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Builds an animator that writes its current float to the alpha of each view on every frame.
     * The instanceof check skips frames whose animated value is not a Float.
     */
    private static ValueAnimator getValueAnimator(float start, float end, long duration,
            final List<View> views) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> {
                if (animation == null) {
                    return;
                }
                Object object = animation.getAnimatedValue();
                for (int i = 0; i < views.size(); i++) {
                    if (object instanceof Float) {
                        views.get(i).setAlpha((Float) object);
                    }
                }
            });
        return valueAnimator;
    }

    /**
     * Uses getGlobalVisibleRect, so the rect is in window coordinates and covers only the visible
     * part of the item. Empty when the view is not laid out.
     */
    private static Optional<Rect> getViewRectInRecyclerView(int position, RecyclerView parent) {
        View itemView = getChildView(position, parent).orElse(null);
        if (itemView == null) {
            return Optional.empty();
        }
        Rect result = new Rect();
        itemView.getGlobalVisibleRect(result);
        return Optional.of(result);
    }

    /**
     * findViewByPosition only finds attached children, so off-screen positions give an empty
     * result.
     */
    private static Optional<View> getChildView(int position, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(manager.findViewByPosition(position));
    }
}
