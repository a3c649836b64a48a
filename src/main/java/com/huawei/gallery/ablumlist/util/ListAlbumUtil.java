/*
 * Stateless helpers for the album list. They refresh every adapter row, check whether a position
 * is on screen, format a media count, attach and detach vertical over-scroll, pick the column
 * count of the search grid for the current device shape and window mode, and build image tags from
 * a media item. The tag helpers chain: getTagByMediaItem uses the thumbnail path as the key, and
 * getNewTag appends the item's rotation and, for some items, its modification time.
 */
package com.huawei.gallery.ablumlist.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.util.LayoutHelper;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.huawei.util.ProductShape;

public class ListAlbumUtil {
    private static final String TAG = LogTags.getAppTag("ListAlbumUtils");

    private static final int PORT_ITEM_NUM_TABLET = 5;

    private static final int TAHITI_ITEM_NUM_TAHITI = 8;

    private static final int MULTI_WINDOW_TAHITI_ITEM_NUM_TAHITI = 3;

    private static final int LAND_ITEM_NUM = 6;

    private static final int LAND_ITEM_NUM_TABLET = 8;

    private static final int PORT_ITEM_NUM = 3;

    private static final int TV_ITEM_NUM = 4;

    // for home vision
    private static final int NEW_UX_ITEM_NUM = 4;

    private static final int DEFAULT_POSITION = -1;

    private ListAlbumUtil() {
    }

    public static void notifyDataByRange(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (adapter != null) {
            // Marks every row from 0 up to the item count as changed, so every bound view is
            // rebound. A null adapter does nothing.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }

    public static boolean isDataRange(RecyclerView recyclerView, int position) {
        // With no RecyclerView, every position counts as in range.
        if (recyclerView == null) {
            return true;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int startPosition;
        // endPosition starts at -1. For an unknown layout manager both bounds are then -1, so only
        // position -1 passes the check.
        int endPosition = DEFAULT_POSITION;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            endPosition = gridLayoutManager.findLastVisibleItemPosition();
            startPosition = gridLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            endPosition = linearLayoutManager.findLastVisibleItemPosition();
            startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        } else {
            startPosition = DEFAULT_POSITION;
            GalleryLog.debug("ListAlbumUtil", "layoutManager is neither GridLayoutManager nor LinearLayoutManager");
        }
        // The range is inclusive. For example, with items 4 to 9 visible, 9 is in range and 10 is
        // not. When no item is visible, both find calls return RecyclerView.NO_POSITION (-1).
        return position >= startPosition && position <= endPosition;
    }

    public static String getMediaCountString(Context context, int itemCount, int count) {
        return GalleryUtils.getValueFormat(itemCount);
    }

    public static IOverScrollDecor getIOverScrollDecor(RecyclerView overScrollView) {
        // Returns the attached decorator, which the caller keeps so it can later hand it to
        // detachOverScrollDecor.
        return OverScrollDecoratorHelper.setUpOverScroll(overScrollView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    public static void detachOverScrollDecor(IOverScrollDecor iOverScrollDecor) {
        // A null decorator is logged as an error instead of throwing.
        if (iOverScrollDecor == null) {
            GalleryLog.error(TAG, " detachOverScrollDecor failed for null iOverScrollDecor");
        } else {
            iOverScrollDecor.detach();
        }
    }

    public static int getSearchItemColumns(Context context) {
        // The checks run in order and the first match wins: floating window, home-vision, full
        // display, large foldable, tablet, then phone. For example, a tablet in landscape that
        // matches none of the earlier cases gets 8 columns, and a phone in portrait gets 3.
        if (MultiWindowStatusHolder.isInSuspensionWindowMode()) {
            return MULTI_WINDOW_TAHITI_ITEM_NUM_TAHITI;
        } else if (ProductShape.isHomeVision()) {
            return NEW_UX_ITEM_NUM;
        } else if (ProductShape.isFullDisplay()) {
            // On a full display, multi-window mode drops the grid from 8 columns to 3.
            return MultiWindowStatusHolder.isInMultiWindowMode() ? MULTI_WINDOW_TAHITI_ITEM_NUM_TAHITI
                    : TAHITI_ITEM_NUM_TAHITI;
        } else if (ProductShape.isLargeFoldableProduct() && !ProductShape.isFullDisplay()) {
            // A large foldable also falls back to 3 columns while it feels portrait.
            return (MultiWindowStatusHolder.isInMultiWindowMode() || LayoutHelper.isPortFeel())
                           ? MULTI_WINDOW_TAHITI_ITEM_NUM_TAHITI
                           : TAHITI_ITEM_NUM_TAHITI;
        } else if (ProductShape.isTabletProduct(context)) {
            return LayoutHelper.isPort() ? PORT_ITEM_NUM_TABLET : LAND_ITEM_NUM_TABLET;
        }
        return LayoutHelper.isPort() ? PORT_ITEM_NUM : LAND_ITEM_NUM;
    }

    public static String getNewTag(MediaItem coverItem, String key) {
        String tag;
        if (coverItem == null) {
            GalleryLog.debug(TAG, "getNewTag coverItem is null");
            // Without a cover item, the key alone is the tag.
            tag = key;
        } else {
            int rotation = coverItem.getRotation();
            // The rotation is always appended, so a rotated image gets a different tag. Items that
            // need refresh and distribute-share items also get their modified time. For example,
            // key "k" with rotation 90 and modified time 1000 gives "k901000".
            tag = coverItem.isSpecialPhotoNeedRefresh()
                                  || DistributeSharePolicy.getDistributeShareFeatureInstance().isDistributeShareItem(coverItem)
                    ? String.valueOf(key) + rotation + coverItem.getDateModifiedInSec()
                    : key + rotation;
        }
        return tag;
    }

    /**
     * get the tag of a media item, built from its thumbnail path.
     *
     * @param mediaItem for mediaItem;
     * @return String, empty if mediaItem is null
     */
    public static String getTagByMediaItem(MediaItem mediaItem) {
        if (mediaItem == null) {
            return "";
        }
        // Because the thumbnail path is the key, the tag changes whenever the path, the rotation
        // or, for refreshable items, the modification time changes.
        return getNewTag(mediaItem, FrescoUtils.getThumbnailPath(mediaItem));
    }
}
