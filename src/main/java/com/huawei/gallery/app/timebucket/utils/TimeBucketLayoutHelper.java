package com.huawei.gallery.app.timebucket.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.timebucket.TimelineViewModel;
import com.huawei.gallery.app.timebucket.normal.SearchView;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.photos.R;
import com.huawei.uikit.phone.hwsearchview.widget.HwSearchView;

/**
 * Static layout helpers of the photos tab: where the search bar sits (under the tips bar, at the
 * top, or below the big-font action bar), where the mode switch sits above the tab bar, when the
 * month view is shown, and the reset of views after scale animations.
 */
public final class TimeBucketLayoutHelper {
    private static final String TAG = LogTags.getAppTag("TimeBucketLayoutHelper");

    private TimeBucketLayoutHelper() {
    }

    /**
     * Sets a view's visibility; a view that was never created is skipped.
     */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Puts back the scale, translation and alpha that the scale animations change.
     */
    public static void resetViewProperties(View view) {
        if (view == null) {
            return;
        }
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setAlpha(1f);
    }

    /**
     * Makes the month view take part in layout again. It is visible in month mode; in the other
     * modes it waits INVISIBLE behind the current view, ready for a pinch and kept in step with
     * the day view's fast scrolling.
     */
    public static void showMonthView(View monthView, TimelineViewModel viewModel) {
        if (monthView == null || viewModel == null) {
            return;
        }
        setViewVisibility(monthView, viewModel.getMode() == TimeBucketPageViewMode.MONTH
                ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Posts an update of the search bar's hint (it names other devices when some are connected).
     */
    public static void updateSearchViewText(Handler handler, Activity activity, HwSearchView searchView) {
        if (handler == null || activity == null || searchView == null) {
            GalleryLog.debug(TAG, "updateSearchViewText: search view not ready");
            return;
        }
        handler.post(() -> {
            SearchFeatureWrapper wrapper = SearchFeatureWrapper.getInstanceInAppProcess(activity);
            if (wrapper.isSupported() && activity instanceof GalleryContext) {
                wrapper.updateMainSearchViewQueryHint((GalleryContext) activity, searchView);
            }
        });
    }

    /**
     * Keeps the mode switch (day/month seek bar) above the bottom tab bar.
     */
    public static void updateModeSwitchLayout(Activity activity, FrameLayout mainLayout, GalleryActionBar actionBar) {
        if (activity == null || mainLayout == null || actionBar == null) {
            return;
        }
        View modeSwitch = mainLayout.findViewById(R.id.mode_switch);
        if (modeSwitch == null || !(modeSwitch.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        int bottom = LayoutHelper.isTabVertical(activity) ? LayoutHelper.getNavigationBarHeight()
                : actionBar.getTabControllerView().map(View::getHeight).orElse(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) modeSwitch.getLayoutParams();
        if (params.bottomMargin != bottom) {
            params.bottomMargin = bottom;
            modeSwitch.setLayoutParams(params);
        }
    }

    /**
     * The search bar goes right under the tips bar while that shows, and back to the top when it
     * is gone.
     */
    public static void moveSearchBarUnderNetworkTipsLayout(SearchView searchView, LinearLayout tipsLayout) {
        if (tipsLayout == null) {
            return;
        }
        setSearchBarTop(searchView, tipsLayout.getVisibility() == View.VISIBLE ? tipsLayout.getBottom() : 0);
    }

    public static void moveSearchBarToTop(SearchView searchView) {
        setSearchBarTop(searchView, 0);
    }

    /**
     * At the largest font scale the action bar is taller and overlaps the content: the search bar
     * moves below it, with the margin of error added when the menu and expanded title both show.
     */
    public static void moveSearchBarToTopInBigFont(SearchView searchView, Context context, boolean hasMenu,
            boolean isExpanded) {
        if (context == null || !FontScaleUtils.isScaleHitLimit(context)) {
            return;
        }
        int top = context.getResources().getDimensionPixelSize(R.dimen.action_bar_height_bigfont);
        if (hasMenu && isExpanded) {
            top += context.getResources().getDimensionPixelSize(R.dimen.actionbar_margin_of_error);
        }
        setSearchBarTop(searchView, top);
    }

    private static void setSearchBarTop(SearchView searchView, int top) {
        if (searchView == null || !(searchView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchView.getLayoutParams();
        if (params.topMargin != top) {
            params.topMargin = top;
            searchView.setLayoutParams(params);
        }
    }
}
