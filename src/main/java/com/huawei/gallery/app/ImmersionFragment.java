/*
 * Sizes a status-bar placeholder view and up to two footer views so the screen content clears the
 * system bars, as a base for gallery fragments. Subclasses assign mStatusBarHolderView,
 * mFooterView and mMonthFooterView, and any view left null is skipped. The sizes are recomputed on
 * resume, on configuration change and, for the footers only, when the navigation bar changes. The
 * class also prepares the collages wrapper on attach, keeps the shared multi-window status in step
 * with the host activity, and opens the settings screen after a short delay.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.feature.collages.CollagesFeatureWrapper;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public abstract class ImmersionFragment extends AbstractGalleryFragment {
    private static final String TAG = LogTags.getAppTag(ImmersionFragment.class.getSimpleName());
    protected View mFooterView = null;
    protected View mMonthFooterView = null;
    protected View mStatusBarHolderView = null;
    protected CollagesFeatureWrapper mCollagesFeatureWrapper;

    protected boolean enterImmersionMode() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateStatusBarHolderView();
        updateFooterViewHeight();
    }

    /**
     * The view must already have layout params, because the result of getLayoutParams is written
     * to directly.
     */
    private void updateStatusBarHolderView() {
        if (mStatusBarHolderView != null) {
            ViewGroup.LayoutParams statusBarParams = mStatusBarHolderView.getLayoutParams();
            statusBarParams.height = LayoutHelper.getStatusBarHeight();
            statusBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mStatusBarHolderView.setLayoutParams(statusBarParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBarHolderView();
        updateFooterViewHeight();
    }

    protected void updateFooterViewHeight() {
        updateFooterViewHeight(mFooterView);
        updateFooterViewHeight(mMonthFooterView);
    }

    protected final void updateFooterViewHeight(View view) {
        Activity activity = getActivity();
        if (view != null && activity != null) {
            // The base height is the toolbar footer dimension plus the 20dp margin dimension. In
            // portrait the navigation bar height is added, and on products whose default
            // orientation is landscape the landscape bar height is added. Full-display products
            // add the navigation bar height once more, so portrait full display gets it twice: for
            // example 56 + 20 + 48 + 48 = 172 px.
            int footerViewHeight =
                    activity.getResources().getDimensionPixelSize(R.dimen.toolbar_footer_height)
                            + activity.getResources().getDimensionPixelSize(
                                    R.dimen.listalbum_item_margin_20dp);
            if (LayoutHelper.isPort()) {
                footerViewHeight += LayoutHelper.getNavigationBarHeight();
            } else if (LayoutHelper.isDefaultLandOrientationProduct()) {
                footerViewHeight += LayoutHelper.getNavigationBarHeightForDefaultLand();
            }
            if (ProductShape.isFullDisplay()) {
                footerViewHeight += LayoutHelper.getNavigationBarHeight();
            }
            GalleryLog.debug(TAG, "footerViewHeight " + footerViewHeight);
            ViewGroup.LayoutParams footerParams = view.getLayoutParams();
            footerParams.height = footerViewHeight;
            footerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(footerParams);
        }
    }

    /**
     * Returns only the toolbar part, without the margin or navigation bar, and returns 0 when
     * there is no footer view or the fragment is detached.
     */
    protected int getToolBarFooterHeight() {
        Activity activity = getActivity();
        if (mFooterView != null && activity != null) {
            return activity.getResources().getDimensionPixelSize(R.dimen.toolbar_footer_height);
        }
        return 0;
    }

    @Override
    public void onNavigationBarChanged(boolean isShowing, int heightInPx) {
        super.onNavigationBarChanged(isShowing, heightInPx);
        // Showing or hiding the navigation bar changes the footer height; the status-bar
        // placeholder is not touched here.
        updateFooterViewHeight();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        MultiWindowStatusHolder.updateMultiWindowMode(getActivity());
    }

    /**
     * The collages feature is readied for the host screen here, so that a collage of the selected
     * items (the Create menu's Collages) starts from it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new wrapper is created on every attach, but it is prepared only when the context is
        // both a GalleryContext and a FragmentActivity.
        mCollagesFeatureWrapper = CollagesFeatureWrapper.newInstanceWithCurrentContext(getContext());
        if (context instanceof GalleryContext && context instanceof FragmentActivity) {
            mCollagesFeatureWrapper.prepare((FragmentActivity) context);
        }
    }

    protected void processSettingActionItemClick(Handler handler, final Context context) {
        // A null handler or context does nothing. Otherwise the settings activity starts 150 ms
        // later on the handler's thread, and the runnable holds the context until then.
        if (handler != null && context != null) {
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    GalleryUtils.startActivityCatchSecurityEx(context, new Intent(
                            context, GallerySettings.class));
                }
            }, 150);
        }
    }

    @Override
    protected int getFeatureFlag() {
        return 1064;
    }
}
