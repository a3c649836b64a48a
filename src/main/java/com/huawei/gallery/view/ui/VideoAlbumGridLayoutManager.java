/*
 * Grid layout manager for album pages that works out the scrollbar offset and range from row
 * arithmetic instead of measuring each item. The span count comes from the video slot spec when
 * the album is flagged as video, otherwise from the normal slot spec, using the portrait or
 * landscape count. The row height equals the slot width worked out from the screen size and gap,
 * and measuring the offset also moves the adapter's sliding window to the first visible position.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.gallery.view.ui.fastscroller.NormalSlotLayoutParams;

public class VideoAlbumGridLayoutManager extends GridAlbumGridLayoutManager implements NormalSlotLayoutParams{
    private static final String TAG = LogTags.getAppTag("VideoAlbumGridLayoutManager");
    private boolean mIsVideoAlbum;

    public VideoAlbumGridLayoutManager(Context context, int spanCount, AlbumDataLoader dataLoader) {
        super(context, spanCount, dataLoader);
    }

    public void setVideoAlbum(boolean isVideoAlbum) {
        mIsVideoAlbum = isVideoAlbum;
    }

    /**
     * Divides the width that is left after the gaps between the spans. In landscape the gap is
     * dropped and the screen height is used as the width. Example: width 1080, gap 6, 4 spans
     * gives (1080 - 18) / 4 = 265, because integer division truncates.
     */
    @Override
    public int getItemHeight(Context context, int spanCount) {
        boolean isPort = LayoutHelper.isPort();
        int slotGap = Config.CommonAlbumFragment.get(context).getSlotViewSpec().getSlotGap();
        int screenWidth = LayoutHelper.getScreenWidth();
        if (!isPort) {
            slotGap = 0;
            screenWidth = LayoutHelper.getScreenHeight();
        }
        return ((screenWidth - ((spanCount - 1) * slotGap)) / spanCount);
    }

    public int getSpanCount(Context context) {
        SlotSpec slotSpec;
        Config.CommonAlbumFragment spec = Config.CommonAlbumFragment.get(context);
        if (mIsVideoAlbum) {
            slotSpec = spec.getVideoSlotSpec();
        } else {
            slotSpec = spec.getSlotViewSpec();
        }
        return LayoutHelper.isPort() ? slotSpec.getPortSlotCount() : slotSpec.getLandSlotCount();
    }

    @Override
    public int getSlotGap(Context context) {
        return Config.CommonAlbumFragment.get(context).getSlotViewSpec().getSlotGap();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        TraceControllerUtils.beginSection("computeVerticalScrollOffset");
        // The first visible position also moves the adapter's sliding window, so each scrollbar
        // measurement keeps that window in step with the scroll.
        int firstPosition = findFirstVisibleItemPosition();
        if (mAdapter != null) {
            mAdapter.updateSlidingWindow(firstPosition);
        }
        View view = findViewByPosition(firstPosition);

        // With no laid-out view for that position the offset is reported as 0, and the trace
        // section still closes first.
        if (view == null) {
            TraceControllerUtils.endSection();
            return 0;
        }

        // The decorated top goes negative as the row scrolls up, so negating it gives the distance
        // already scrolled inside that row.
        int offset = -getDecoratedTop(view);
        if (firstPosition == 0) {
            GalleryLog.d(TAG, "computeVerticalScrollOffset offset:" + offset);
            TraceControllerUtils.endSection();
            return offset;
        }

        int spanCount = getSpanCount(mContext);
        // Counts the rows above the first visible item, with position 0 as a row of its own: with
        // 4 spans, position 5 gives (5 - 1) / 4 + 1 = 2 full rows of height plus gap.
        int nRow = (firstPosition - 1) / spanCount + 1;
        TraceControllerUtils.endSection();
        return offset + (getItemHeight(mContext, spanCount) + getSlotGap(mContext)) * nRow;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (mDataLoader == null) {
            GalleryLog.d(TAG, "computeVerticalScrollRange invalid dataLoader.");
            return 0;
        }

        int spanCount = getSpanCount(mContext);

        TraceControllerUtils.beginSection("computeVerticalScrollRange");
        int itemHeight = getItemHeight(mContext, spanCount);
        int slotGap = getSlotGap(mContext);

        int photoCount = mDataLoader.getTotalCount();
        // Ceiling division: 9 photos over 4 spans give 3 rows, so the range is 3 item heights plus
        // 2 gaps. With 0 photos, (-1) / 4 truncates to 0 in Java, so nRow is 1 and the range is
        // one item height.
        int nRow = ((photoCount - 1) / spanCount) + 1;
        TraceControllerUtils.endSection();
        return itemHeight * nRow + slotGap * (nRow - 1);    }
}
