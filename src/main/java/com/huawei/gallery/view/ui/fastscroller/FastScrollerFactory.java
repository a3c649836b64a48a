package com.huawei.gallery.view.ui.fastscroller;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.LayoutHelper;

/**
 * This is factory used to create fast scroller.
 *
 */
public class FastScrollerFactory {
    /**
     * The default distance between the scroller and the bottom of the
     * recyclerview.
     */
    public static final int DEFAULT_BOTTOM_GAP = GalleryUtils.dpToPixel(32);

    private static final String TAG = LogTags.getAppTag("FastScrollerFactory");

    /**
     * Only the static factory methods are used; the class is never instantiated.
     */
    private FastScrollerFactory() {
    }

    /**
     * Create NormalSlotBaseFastScroller.
     * A normal slot indicate all views are same size
     *
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param recyclerView View that this scroller should be attached to.
     * @param layoutManager If recyclerView's layoutManager can't be gotten,
     *            layoutManager will be use.
     * @param onFastScrollToListener onFastScrollToListener
     * @param headerItemCount The number that should be added to the scroller
     *            position
     * @return The FastScroller instance
     */
    public static BaseFastScroller createNormalSlotFastScroller(
            Context context, RecyclerView recyclerView,
            GridLayoutManager layoutManager,
            FastScrollerInfoListener onFastScrollToListener,
            int headerItemCount) {
        // A null recyclerView or context gives a null scroller rather than an exception, so
        // callers must check the result.
        if (recyclerView == null || context == null) {
            GalleryLog.warning(TAG,
                    " error createNormalSlotFastScroller"
                            + " recyclerView or context is null.");
            return null;
        }

        // A top gap of 0 lets the scroller reach the top edge. Only the bottom keeps
        // DEFAULT_BOTTOM_GAP.
        return new NormalSlotBaseFastScroller(context, recyclerView,
                layoutManager, onFastScrollToListener, 0, DEFAULT_BOTTOM_GAP,
                headerItemCount);
    }

    /**
     * Create NormalSlotBaseFastScroller.
     * A normal slot indicate all views are same size
     *
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param recyclerView View that this scroller should be attached to.
     * @param layoutManager If recyclerView's layoutManager can't be gotten,
     *            layoutManager will be use.
     * @param onFastScrollToListener onFastScrollToListener
     * @return The FastScroller instance
     */
    public static BaseFastScroller createNormalSlotFastScroller(
            Context context, RecyclerView recyclerView,
            GridLayoutManager layoutManager,
            FastScrollerInfoListener onFastScrollToListener) {
        // With a header item count of 0, computed positions are not shifted past any header rows.
        return createNormalSlotFastScroller(context, recyclerView,
                layoutManager, onFastScrollToListener, 0);
    }

    /**
     * Create SlideTimeBucketFastScroller.
     *
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param recyclerView View that this scroller should be attached to.
     * @param layoutManager If recyclerView's layoutManager can't be gotten,
     *            layoutManager will be use.
     * @param fastScrollToListener onFastScrollToListener
     * @return The FastScroller instance
     */
    public static SlideTimeBucketFastScroller createSlideTimeBucketFastScroller(
            Context context, RecyclerView recyclerView,
            GridLayoutManager layoutManager,
            FastScrollerInfoListener fastScrollToListener) {
        // The same null rule applies here: no scroller is built and null is returned.
        if (recyclerView == null || context == null) {
            GalleryLog.warning(TAG,
                    " error createNormalSlotFastScroller"
                            + " recyclerView or context is null.");
            return null;
        }

        // The top gap is the action bar height plus the status bar height, so the scroller starts
        // below both bars. The heights are read once, when the scroller is created.
        return new SlideTimeBucketFastScroller(context, recyclerView,
                layoutManager, fastScrollToListener, LayoutHelper
                .getActionBarHeight() + LayoutHelper.getStatusBarHeight(),
                DEFAULT_BOTTOM_GAP);
    }
}
