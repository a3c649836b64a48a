package com.huawei.gallery.ablumlist.widget;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.ui.PhotoBrowseView;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.util.ProductShape;

import java.util.Optional;

/**
 * Picks the phone or the TV layout for a ViewStub and inflates it.
 */
public class GalleryViewLoader {
    private static final String TAG = LogTags.getAppTag("GalleryViewLoader");

    private GalleryViewLoader() {
    }

    /**
     * Inflate the phone or TV layout and load the album set recycler view
     *
     * @param container ViewStub
     * @return HwRecyclerView
     */
    public static HwRecyclerView loadAlbumSetRecyclerView(ViewStub container) {
        // Returns null, not an empty Optional, when the inflated root is not an HwRecyclerView.
        return loadRecyclerView(container, R.layout.phone_album_set_recycler_view,
                R.layout.tv_album_set_recycler_view);
    }

    /**
     * Inflate the phone or TV layout and load TimeBucketRecyclerView
     *
     * @param container ViewStub
     * @return HwRecyclerView
     */
    public static HwRecyclerView loadTimeBucketRecyclerView(ViewStub container) {
        return loadRecyclerView(container, R.layout.phone_time_bucket_recycler_view,
                R.layout.tv_time_bucket_recycler_view);
    }

    /**
     * Inflate the phone or TV layout and load RecyclerView
     *
     * @param container ViewStub
     * @return RecyclerView
     */
    public static Optional<RecyclerView> loadRecyclerView(ViewStub container) {
        View view = loadView(container, R.layout.phone_recycler_view, R.layout.tv_recycler_view);
        if (view instanceof RecyclerView) {
            return Optional.of((RecyclerView) view);
        }
        GalleryLog.warning(TAG, "can not get RecyclerView");
        return Optional.empty();
    }

    /**
     * Callers must handle a null result.
     */
    private static HwRecyclerView loadRecyclerView(ViewStub container, int phoneLayoutId, int tvLayoutId) {
        View view = loadView(container, phoneLayoutId, tvLayoutId);
        if (view instanceof HwRecyclerView) {
            return (HwRecyclerView) view;
        }
        GalleryLog.warning(TAG, "can not get HwRecyclerView:" + phoneLayoutId + ", " + tvLayoutId);
        return null;
    }

    /**
     * Inflate the phone or TV layout and load the recently deleted tips Linear Layout
     *
     * @param container ViewStub
     * @return Optional
     */
    public static Optional<LinearLayout> loadRecentFeletedTips(ViewStub container) {
        View view = loadView(container, R.layout.phone_recentlydeletedtips_view,
                R.layout.tv_recentlydeletedtips_view);
        if (view instanceof LinearLayout) {
            return Optional.of((LinearLayout) view);
        }
        GalleryLog.warning(TAG, "can not get TextView");
        return Optional.empty();
    }

    /**
     * Inflate the phone or TV layout and load PhotoBrowseView
     *
     * @param container ViewStub
     * @return PhotoBrowseView
     */
    public static Optional<PhotoBrowseView> loadPhotoBrowseView(ViewStub container) {
        // The sub-display variant replaces only the phone layout. The TV layout is the same either
        // way.
        int layoutId = ProductShape.isInBalSubDisplayMode() ? R.layout.phone_browse_view_for_sub_display
                : R.layout.phone_browse_view;
        View view = loadView(container, layoutId, R.layout.tv_browse_view);
        if (view instanceof PhotoBrowseView) {
            return Optional.ofNullable((PhotoBrowseView) view);
        }
        GalleryLog.warning(TAG, "can not get PhotoBrowseView");
        return Optional.empty();
    }

    /**
     * Inflate the phone or TV layout and load HwViewPager
     *
     * @param container ViewStub
     * @return HwViewPager
     */
    public static Optional<HwViewPager> loadViewPager(ViewStub container) {
        int layoutId = ProductShape.isInBalSubDisplayMode() ? R.layout.sub_display_phone_view_pager
                : R.layout.phone_view_pager;
        View view = loadView(container, layoutId, R.layout.tv_view_pager);
        if (view instanceof HwViewPager) {
            return Optional.of((HwViewPager) view);
        }
        GalleryLog.warning(TAG, "can not get HwViewPager");
        return Optional.empty();
    }

    /**
     * A ViewStub can be inflated only once, since inflating removes it from its parent. A second
     * call on the same stub throws, so each stub loads exactly one view.
     */
    private static View loadView(ViewStub container, int phoneLayoutId, int tvLayoutId) {
        // Home vision always gets the TV layout, whatever the phone layout would be.
        int layoutId = ProductShape.isHomeVision() ? tvLayoutId : phoneLayoutId;
        container.setLayoutResource(layoutId);
        return container.inflate();
    }
}
