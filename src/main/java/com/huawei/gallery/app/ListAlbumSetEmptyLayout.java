/*
 * Shows or hides an empty-album page over the album-set screen. The page is inflated into the
 * activity's albumset_root frame the first time it is shown, and after that it is only switched
 * between VISIBLE and GONE. The visibility of mEmptyListView is the one record of whether the page
 * is shown, and every public method checks it first. Callers report readiness flags through
 * tryToChangeEmptyLayoutState, and the fragment is asked whether to show the page only once all
 * required flags have arrived. While the page is shown, a multi-window listener re-lays it out;
 * hiding it unregisters that listener and drops the illustration drawable.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.util.EmptyPageLayoutUtils;
import com.huawei.gallery.util.IllustrationLayoutParams;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.Optional;

public class ListAlbumSetEmptyLayout {
    /**
     * Distinct bits that are OR-ed into mState, so passing 3 as canChangeEmptyLayout makes the
     * layout wait for both callbacks.
     */
    public static final int DISTRIBUTE_CALLBACK = 2;
    public static final int LOADING_FINISH_CALLBACK = 1;
    private static final int DIVIDER = 2;
    private static final String TAG = LogTags.getListAlbumSet("ListAlbumSetEmptyLayout");
    /**
     * The exact flag combination that mState must equal before the show or hide decision is made.
     */
    private int mCanChangeEmptyLayout;
    private LinearLayout mEmptyAlbumImageLayout;
    private LinearLayout mEmptyAlbumPhoto;
    private LinearLayout mEmptyAlbumPhotoLayout;
    private ImageView mEmptyAlbumImageTip;
    private ScrollView mEmptyAlbumScrollView;
    private TextView mEmptyAlbumTips;
    private TextView mEmptyAlbumTipsSubTitle;
    private RelativeLayout mEmptyListView;
    private ListAlbumSetFragment mListAlbumSetFragment;
    /**
     * Bits gathered from tryToChangeEmptyLayoutState; the shown code never clears them, so once
     * the target is reached every later call decides again.
     */
    private int mState = 0;
    /**
     * Created once and reused, so unregistering removes the same instance that was registered.
     */
    private MultiWindowStatusHolder.IMultiWindowModeChangeListener mMultiWindowModeChangeListener;

    Activity mActivity;

    public ListAlbumSetEmptyLayout(ListAlbumSetFragment fragment, Activity atvi, int canChangeEmptyLayout) {
        mCanChangeEmptyLayout = canChangeEmptyLayout;
        mListAlbumSetFragment = fragment;
        mActivity = atvi;
    }

    /**
     * By default the layout waits only for the loading-finished flag.
     */
    public ListAlbumSetEmptyLayout(ListAlbumSetFragment fragment, Activity atvi) {
        this(fragment, atvi, LOADING_FINISH_CALLBACK);
    }

    /**
     * Repeating a flag changes nothing because of the OR. For example, with a target of 3, passing
     * 1 gives mState 1, which is logged and ignored; passing 2 next gives 3, and the fragment then
     * decides. A flag outside the target pushes mState past it, and the values never match again.
     */
    public void tryToChangeEmptyLayoutState(int flag) {
        mState |= flag;
        if (mState != mCanChangeEmptyLayout) {
            GalleryLog.debug(TAG, "mState = " + mState);
            return;
        }

        if (mListAlbumSetFragment.isNeedShowEmptyLayout()) {
            showEmptyAlbum();
        } else {
            hideEmptyAlbum();
        }
    }

    /**
     * The early return keeps the listener from being registered twice and keeps the fragment from
     * hearing a repeated change. If the view cannot be created, nothing is shown and nothing is
     * reported.
     */
    public void showEmptyAlbum() {
        if (hasShowEmptyLayout()) {
            GalleryLog.debug(TAG, "has show empty layout");
            return;
        }

        if (mEmptyListView == null) {
            if (!createEmptyView()) {
                GalleryLog.debug(TAG, "showEmptyAlbum : mEmptyListView = " + mEmptyListView);
                return;
            }
        }

        // show empty album layout
        setEmptyAlbumLayoutVisibility(true);
        // add listener for multi window mode
        initAndRegisterMultiWindowModeChangeListener();
        // preview load illustration
        previewLoadIllustration();
        GalleryLog.debug(TAG, "showEmptyAlbum");
        // Reports the real visibility instead of a fixed true.
        mListAlbumSetFragment.emptyLayoutChange(hasShowEmptyLayout());
    }

    /**
     * A view that was never created counts as hidden.
     */
    private boolean hasShowEmptyLayout() {
        return mEmptyListView != null && mEmptyListView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing if the page was never created or is already gone, so hiding twice stays
     * harmless.
     */
    public void hideEmptyAlbum() {
        if (!hasShowEmptyLayout()) {
            GalleryLog.debug(TAG, "hideEmptyAlbum : mEmptyListView = " + mEmptyListView);
            return;
        }

        // hide empty album layout
        setEmptyAlbumLayoutVisibility(false);
        // unregister listener of multi window mode
        unregisterMultiWindowModeChangeListener();
        // RecycleBitmap
        Optional.ofNullable(mEmptyAlbumImageTip).ifPresent(imageView -> imageView.setImageDrawable(null));
        GalleryLog.debug(TAG, "hideEmptyAlbum");
        mListAlbumSetFragment.emptyLayoutChange(hasShowEmptyLayout());
    }

    /**
     * Works only while the page is shown. It re-lays out the tabs when the action bar is in
     * TabMode, and it resizes the illustration even when the action bar is null.
     */
    public void refreshEmptyLayout(GalleryActionBar actionBar) {
        if (!hasShowEmptyLayout()) {
            GalleryLog.debug(TAG, "refreshEmptyLayout : mEmptyListView = " + mEmptyListView);
            return;
        }

        if (actionBar != null) {
            // re-layout the tabs when in tab mode
            ActionBarStateBase currentMode = actionBar.getCurrentMode();
            if (currentMode instanceof TabMode) {
                ((TabMode) currentMode).layoutTabLayout();
            }
        } else {
            GalleryLog.debug(TAG, "refreshEmptyLayout : actionBar is null");
        }

        previewLoadIllustration();
    }

    /**
     * Hides the action panel and head bar only while the page is shown; it never turns them back
     * on.
     */
    public void refreshEmptyActionBar(GalleryActionBar actionBar) {
        if (actionBar == null) {
            return;
        }

        if (hasShowEmptyLayout()) {
            actionBar.setActionPanelVisible(false);
            actionBar.setHeadBarVisible(false);
        }
    }

    /**
     * Returns false, adding nothing, when there is no activity, no root frame, no inflater
     * service, or when the inflated root is not a RelativeLayout. The view is inflated without
     * attaching so that the root's layout params apply, and it is added explicitly at the end of
     * the frame, which draws it above the frame's earlier children.
     */
    private boolean createEmptyView() {
        if (mActivity == null) {
            GalleryLog.debug(TAG, "mActivity is null");
            return false;
        }
        FrameLayout root = (FrameLayout) mActivity.findViewById(R.id.albumset_root);
        if (root == null) {
            GalleryLog.debug(TAG, "root is null");
            return false;
        }
        Object service = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!(service instanceof LayoutInflater)) {
            GalleryLog.debug(TAG, "get System Service LAYOUT_INFLATER_SERVICE failed");
            return false;
        }
        LayoutInflater inflater = (LayoutInflater) service;
        View view = inflater.inflate(R.layout.empty_localcamera, root, false);
        if (!(view instanceof RelativeLayout)) {
            GalleryLog.debug(TAG, "view is not instanceof RelativeLayout");
            return false;
        }
        mEmptyListView = (RelativeLayout) view;
        mEmptyAlbumImageLayout = (LinearLayout) mEmptyListView.findViewById(R.id.no_picture_photo_layout);
        mEmptyAlbumImageTip = (ImageView) mEmptyListView.findViewById(R.id.no_picture_photo);
        mEmptyAlbumTips = (TextView) mEmptyListView.findViewById(R.id.no_picture_name_horizon);
        mEmptyAlbumTips.setText(R.string.album_set_empty_title);
        mEmptyAlbumTipsSubTitle = (TextView) mEmptyListView.findViewById(R.id.no_picture_name_horizon_subtitle);
        mEmptyAlbumTipsSubTitle.setText(R.string.album_set_empty_description);
        mEmptyAlbumPhoto = (LinearLayout) mEmptyListView.findViewById(R.id.empty_album_photo);
        mEmptyAlbumScrollView = mEmptyListView.findViewById(R.id.empty_album_scrollview);
        mEmptyAlbumPhotoLayout = (LinearLayout) mEmptyListView.findViewById(R.id.empty_album_photo_layout);
        // consume touches, blocking scrolling, unless in multi window mode outside PC mode
        mEmptyAlbumScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch so the scroll view cannot scroll. In PC mode
                // touches are always consumed; otherwise scrolling is allowed only in multi-window
                // mode.
                if (ProductShape.isPcMode(mActivity)) {
                    return true;
                } else {
                    return !MultiWindowStatusHolder.isInMultiWindowMode();
                }
            }
        });
        // The scroll bar follows the same rule as touch handling: it shows only in multi-window
        // mode outside PC mode.
        mEmptyAlbumScrollView.setVerticalScrollBarEnabled(
                MultiWindowStatusHolder.isInMultiWindowMode() && !ProductShape.isPcMode(mActivity));
        mEmptyListView.setFitsSystemWindows(false);
        mEmptyListView.setPadding(0, 0, 0, 0);
        mEmptyListView.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(mEmptyListView);

        return true;
    }

    /**
     * On each multi-window change, the listener re-lays out the page if it is visible and updates
     * the scroll bar to match the new mode.
     */
    private void initAndRegisterMultiWindowModeChangeListener() {
        if (mMultiWindowModeChangeListener == null) {
            mMultiWindowModeChangeListener = isInMultiWindowMode -> {
                if (hasShowEmptyLayout()) {
                    refreshEmptyLayout(mListAlbumSetFragment.mActionBar);
                }
                Optional.ofNullable(mEmptyAlbumScrollView)
                        .ifPresent(scrollView -> scrollView.setVerticalScrollBarEnabled(
                                isInMultiWindowMode && !ProductShape.isPcMode(mActivity)));
            };
        }
        MultiWindowStatusHolder.registerMultiWindowModeChangeListener(mMultiWindowModeChangeListener,
                false);
    }

    private void unregisterMultiWindowModeChangeListener() {
        MultiWindowStatusHolder.unregisterMultiWindowModeChangeListener(mMultiWindowModeChangeListener);
    }

    /**
     * Switches the container and the scroll view together. The scroll view is optional because
     * findViewById may not have found it.
     */
    private void setEmptyAlbumLayoutVisibility(boolean visibility) {

        if (visibility) {
            mEmptyListView.setVisibility(View.VISIBLE);
            Optional.ofNullable(mEmptyAlbumScrollView)
                    .ifPresent(scrollView -> scrollView.setVisibility(View.VISIBLE));
        } else {
            mEmptyListView.setVisibility(View.GONE);
            Optional.ofNullable(mEmptyAlbumScrollView).ifPresent(scrollView -> scrollView.setVisibility(View.GONE));
        }
    }

    /**
     * Skipped while the fragment is not visible to the user, is hidden or is detached. Otherwise
     * it works out the illustration size from the activity and the toolbar footer height. It then
     * applies the orientation, the default album illustration and the text block with a 24dp
     * margin.
     */
    private void previewLoadIllustration() {
        if (mActivity == null || !mListAlbumSetFragment.getUserVisibleHint() || mListAlbumSetFragment.isHidden()
                || mListAlbumSetFragment.isDetached()) {
            return;
        }
        // Reapplies the padding and gravity set at creation before the sizes are worked out again.
        Optional.ofNullable(mEmptyListView).ifPresent(listView -> {
            listView.setPadding(0, 0, 0, 0);
            listView.setGravity(Gravity.CENTER_HORIZONTAL);
        });
        IllustrationLayoutParams showSizeParams =
                EmptyPageLayoutUtils.preCalculateIllustrationLayoutParams(mActivity,
                        mListAlbumSetFragment.getToolBarFooterHeight(), true);
        EmptyPageLayoutUtils.setEmptyPageLayoutOrientation(mActivity, showSizeParams, mEmptyAlbumPhoto);
        EmptyPageLayoutUtils.setIllustrationLayout(mActivity, showSizeParams, R.drawable.img_gallery_illustration_album_default,
                mEmptyAlbumImageLayout, mEmptyAlbumImageTip);
        EmptyPageLayoutUtils.setTextLayout(mActivity, showSizeParams, mEmptyAlbumPhotoLayout,
                UIUtils.getDimen(mActivity, R.dimen.margin_24dp), 0);
    }

    /**
     * Contract the layout relies on: isNeedShowEmptyLayout decides show or hide, and
     * emptyLayoutChange receives the visibility that results.
     */
    public interface EmptyLayoutCallback {
        boolean isNeedShowEmptyLayout();

        void emptyLayoutChange(boolean emptyLayoutVisible);
    }
}
