/*
 * Shows photos full screen in the kids gallery, with a fixed menu of not-favourite and delete.
 * Deleting goes through the menu executor with KidsConfirmDialogListener, which calls
 * slideToNextPicture back to animate to a neighbouring photo. Favourite toggles run an optional
 * icon animation and then handleFavoriteAction. Bar visibility is held in mIsShowBars: showBars,
 * hideBars and onResume set the window and action bar to match it, and when auto play is on they
 * start or cancel handler message 100, which is pending only while the bars are hidden.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.DetailActionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.feature.burst.BurstPolicy;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.MenuUtils;

public class KidsPhotoBrowser extends AbsPhotoBrowser {
    private static final int INVALID_POSITION = -1;
    private static final String TAG = LogTags.getAppTag("KidsPhotoBrowser");
    /**
     * Delay in milliseconds before the auto-play message 100 is delivered.
     */
    private static final int TIME_SLIDE_PLAY_INTERVAL = 5000;
    /**
     * Handed to the menu executor on delete; it holds a back reference to this browser.
     */
    protected MenuExecutor.ProgressListener mConfirmDialogListener = new KidsConfirmDialogListener(this);
    /**
     * Read from the "key-auto-play-slide" boolean in onCreate.
     */
    private boolean mIsAutoPlaySlide = false;
    private boolean mIsFromCamera = false;
    /**
     * The only actions shown in the detail action bar menu.
     */
    private Action[] mKidsMenu = {Action.NOT_MYFAVORITE, Action.DEL};
    /**
     * Target page chosen by slideToNextPicture; updateNewItemAndThumb reads it and then resets it
     * to 0.
     */
    private int mSlidePositionAfterDel = 0;

    public KidsPhotoBrowser(AbstractGalleryActivity activity, PhotoBrowserContract.Model model, ViewGroup root) {
        super(activity, model, root);
        this.mOrientationManager = new KidsOrientationManager(null);
    }

    /**
     * Picks the page that replaces the current one and animates the swap. Examples: with 5 items
     * at position 2 the target is 3; at position 4 it is 3, since 5 is past the end. When browsing
     * backwards from position 2 the target is 1, and the pager also jumps to 1. From position 0
     * the target stays 1. With one item there is no neighbour, so only the disappear animation
     * runs and no page change happens.
     */
    final void slideToNextPicture() {
        int position = this.mViewPager.getCurrentItem();
        int size = this.mAdapter.getCount();
        // Nothing to slide when the adapter is empty.
        if (size <= 0) {
            return;
        }
        SinglePhotoBrowseFacade facade = this.mAdapter.get(position);
        View oldView = facade.getSinglePhotoBrowseView();
        if (oldView == null) {
            return;
        }
        // Recorded before the animator caches the old view, so the base class knows which item is
        // leaving.
        this.mDeletedItem = facade.getCurrentItem();
        int left = oldView.getLeft();
        this.mDeletePhotoAnimator.setDisappearCache(oldView);
        int oldPos = INVALID_POSITION;
        if (size > 1) {
            int newPos = position + 1;
            if (newPos > size - 1) {
                newPos = position - 1;
            }
            if (this.mIsBrowseBackDirection && position >= 1) {
                newPos = position - 1;
            }
            this.mSlidePositionAfterDel = newPos;
            View newView = this.mAdapter.get(newPos).getSinglePhotoBrowseView();
            if (newView == null) {
                return;
            }
            MediaItem newItem = this.mModel.get(newPos).orElse(null);
            updateCurrentPhoto(newItem);
            this.mDataModel.setCurrentPhoto(this.mModel.get(newPos).orElse(null), newPos);
            // The offset lines the incoming view up with the old view's left edge, so the
            // animation starts from the vanishing photo's slot.
            this.mDeletePhotoAnimator.setAppearCache(newView, left - newView.getLeft());
            if (this.mIsBrowseBackDirection && position >= 1) {
                oldPos = newPos;
            }
        }
        this.mDeletePhotoAnimator.start(null);
        // Only the backward case moves the pager; in the forward case the pager position is left
        // as is.
        if (oldPos >= 0) {
            this.mViewPager.setCurrentItem(oldPos, false);
        }
        updateNewItemAndThumb();
    }

    @Override
    protected void initializeData(Bundle data) {
        if (data == null) {
            GalleryLog.debug(TAG, "initializeData invalid data.");
            return;
        }
        super.initializeData(data);
    }

    /**
     * Puts the media item at mSlidePositionAfterDel into a pager facade. After a backward jump the
     * pager index is one behind the deleted photo's slot, so it is incremented; for example,
     * jumping from 2 to 1 gives index 2 here.
     */
    private void updateNewItemAndThumb() {
        int current = this.mViewPager.getCurrentItem();
        if (this.mIsBrowseBackDirection && current != 0) {
            current++;
        }
        SinglePhotoBrowseFacade facade = this.mAdapter.get(current);
        MediaItem item = this.mModel.get(this.mSlidePositionAfterDel).orElse(null);
        // When the model has no item at that position, the method returns early and
        // mSlidePositionAfterDel keeps its value.
        if (item == null) {
            return;
        }
        GalleryLog.debug(TAG, "updateNewItemAndThumb enter:" + current + " new:" + this.mSlidePositionAfterDel + " back direction:" + this.mIsBrowseBackDirection);
        facade.setCurrentMediaItem(item);
        this.mSlidePositionAfterDel = 0;
    }

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        // Assumes a non-null bundle; a missing key yields false.
        this.mIsAutoPlaySlide = data.getBoolean("key-auto-play-slide");
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Keeps the status bar hidden after rotation or resize instead of running the base
        // handling.
        UIUtils.hideStatusBar(this.mActivity);
    }

    @Override
    public void createActionBar(boolean isAnimate) {
        // The mode is transparent while the window feature is requested and custom once the detail
        // mode is set up.
        this.mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.TRANSPARENT);
        if (this.mOnPhotoBrowserQuitListener instanceof AbstractGalleryFragment) {
            ((AbstractGalleryFragment) this.mOnPhotoBrowserQuitListener).requestFeature(getFeatureFlag(), isAnimate);
        } else {
            this.mActivity.requestFeature(getFeatureFlag());
        }
        this.mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.CUSTOM);
        DetailActionMode mode = this.mActionBar.enterDetailActionMode(false).orElse(null);
        if (mode != null) {
            mode.setBothAction(Action.BACK, Action.NONE);
            Action[] kidsMenu = this.mKidsMenu;
            mode.setMenu(kidsMenu.length, kidsMenu);
            mode.show();
        }
        // With no current photo the menu stays hidden, since both actions need a target.
        this.mActionBar.setMenuVisible(this.mCurrentPhoto != null);
    }

    @Override
    public void onActionItemClicked(Action action) {
        MediaItem targetItem = this.mCurrentPhoto;
        if (action != null && targetItem != null) {
            Path targetPath = targetItem.getPath();
            if (action != Action.BACK) {
                if (action != Action.DEL) {
                    if (action == Action.NOT_MYFAVORITE || action == Action.MYFAVORITE) {
                        startAnim(action, targetPath);
                    } else {
                        GalleryLog.error(TAG, "undefined action : " + action.name());
                    }
                } else {
                    // The selection is narrowed to just this photo, so the listener's
                    // getExecutePath returns exactly one path.
                    this.mSelectionManager.deSelectAll();
                    this.mSelectionManager.toggle(targetPath);
                    Bundle params = new Bundle();
                    params.putInt("recycleFlag", 2);
                    params.putInt("action_recycle_select_count", 1);
                    if (this.mMediaSet instanceof GalleryMediaSetBase) {
                        params.putInt("filter_type", ((GalleryMediaSetBase) this.mMediaSet).getFilterType());
                    }
                    boolean isBurst = targetItem.isBurstCover();
                    params.putBoolean("single_burst_set", isBurst);
                    params.putBoolean("isHwPartner", HwPartnerStorageManager.getInstance().isHwPartnerData(this.mCurrentPhoto));
                    if (isBurst) {
                        params.putInt("recycle_burst_cover_count", BurstPolicy.getBurstFeatureInstance().getMediaItemCount(this.mActivity.getDataManager(), this.mCurrentPhoto.getBurstSetPath()));
                    }
                    // Plural text is picked for a count of 1, matching the single selected photo.
                    String message = this.mActivity.getResources().getQuantityString(R.plurals.delete_selection, 1);
                    GalleryLog.debug(TAG, "want delete file:" + targetItem.getPath());
                    params.putBoolean("key_recycle_isVideo", this.mCurrentPhoto.getMediaType() == 4);
                    this.mMenuExecutor.onMenuClicked(action, "", message, this.mConfirmDialogListener, params);
                }
            } else {
                onBackPressed();
            }
        }
    }

    private void startAnim(Action action, Path targetPath) {
        // A tap that comes while the icon is still animating is ignored, so repeated taps cannot
        // queue toggles.
        initHwCollectDrawable();
        if (!this.mCollectDrawable.isAnimating()) {
            // Stores the opposite action for this path (MYFAVORITE becomes NOT_MYFAVORITE and the
            // other way round), which is the state the menu should offer next.
            this.mPhotoBrowserFavoriteParams.getFavoriteMenuUserOperationMap().put(targetPath, Action.MYFAVORITE.equalAction(action) ? Action.NOT_MYFAVORITE : Action.MYFAVORITE);
            // With the animation, the real toggle runs in its completion callback; otherwise it
            // runs at once.
            if (MenuUtils.prepareFavoriteAnim(this.mActivity, action, this.mCollectDrawable, this.mActionBar)) {
                this.mCollectDrawable.startCollectAnim(action.highLight, () -> handleFavoriteAction(action, targetPath));
            } else {
                handleFavoriteAction(action, targetPath);
            }
        }
    }

    @Override
    public void onSizeChanged(int mediaItemSize) {
        super.onSizeChanged(mediaItemSize);
        // Leaves the browser when the last item is gone, for example after deleting the only
        // photo.
        if (mediaItemSize == 0) {
            onBackPressed();
        }
    }

    @Override
    public void onPageSelected(int position) {
        GalleryLog.debug(TAG, "PhotoBrowseManager onPageSelected, position is " + position);
        super.onPageSelected(position);
        MediaItem item = this.mModel.get(position).orElse(null);
        updateCurrentPhoto(item);
    }

    /**
     * Orientation manager created with a null handler; whatever the reported orientation, it marks
     * the orientation for reset and requests orientation 0.
     */
    private class KidsOrientationManager extends AbsPhotoBrowser.MyOrientationManager {
        KidsOrientationManager(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean isLandscape) {
            mIsNeedResetOrientation = true;
            KidsPhotoBrowser.this.mActivity.setRequestedOrientation(0);
        }
    }

    @Override
    protected boolean canShowBars() {
        return super.canShowBars() && !this.mIsFromCamera;
    }

    /**
     * Swaps the favourite menu item first, so the bar reflects the new state before the executor
     * runs on the one-item selection.
     */
    private void handleFavoriteAction(Action action, Path targetPath) {
        if (Action.MYFAVORITE.equalAction(action)) {
            this.mActionBar.getCurrentMode().changeAction(Action.ACTION_ID_MYFAVORITE, Action.ACTION_ID_NOT_MYFAVORITE);
        } else {
            this.mActionBar.getCurrentMode().changeAction(Action.ACTION_ID_NOT_MYFAVORITE, Action.ACTION_ID_MYFAVORITE);
        }
        this.mSelectionManager.deSelectAll();
        this.mSelectionManager.toggle(targetPath);
        this.mMenuExecutor.onMenuClicked(action, null, false, false);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Applies the look that matches mIsShowBars without changing it, repeating the steps of
        // showBars or hideBars.
        super.onResume();
        UIUtils.hideStatusBar(this.mActivity);
        if (this.mIsShowBars) {
            setViewPagerBackgroundColor(true);
            setNavigationFlag(false);
            int statusBarColor = UIUtils.getStatusBarColor(this.mActivity.getWindow());
            UIUtils.setNavigationBarColor(this.mActivity.getWindow(), statusBarColor);
            if (this.mActionBar.getCurrentMode() instanceof DetailActionMode) {
                ((DetailActionMode) this.mActionBar.getCurrentMode()).setActionBarVisible(true, true, true);
            }
            this.mActionBar.setActionBarVisible(true);
            this.mActionBar.setMenuVisible(true);
        } else {
            setNavigationFlag(true);
            UIUtils.setNavigationBarColor(this.mActivity.getWindow(), 0);
            ActionBarStateBase currentMode = this.mActionBar.getCurrentMode();
            if (currentMode instanceof DetailActionMode) {
                this.mActionBar.hideHeadActionContainer();
                ((DetailActionMode) currentMode).setActionBarVisible(false, false, false);
                this.mActionBar.setActionPanelVisible(false);
                this.mActionBar.setMenuVisible(false);
            } else {
                this.mActionBar.setActionBarVisible(false);
            }
        }
        updateCurrentPhoto(this.mCurrentPhoto);
        updateMenuOperations();
        // The slideshow timer is restarted only while bars are hidden; removing the old message
        // first keeps at most one pending.
        if (this.mIsAutoPlaySlide && !this.mIsShowBars) {
            this.mHandler.removeMessages(100);
            this.mHandler.sendEmptyMessageDelayed(100, TIME_SLIDE_PLAY_INTERVAL);
        }
        if (this.mIsFromCamera) {
            hideBars(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mIsAutoPlaySlide) {
            // Stops auto play from advancing while the browser is not visible.
            this.mHandler.removeMessages(100);
        }
    }

    @Override
    protected boolean toggleBars() {
        return super.toggleBars();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Left in the shown-bars state so a later reuse starts with bars visible.
        this.mIsShowBars = true;
    }

    @Override
    protected void showBars(boolean hasMessage) {
        // The guard makes repeated calls do nothing and honours canShowBars.
        if (!this.mIsShowBars && canShowBars()) {
            this.mIsShowBars = true;
            if (this.mIsAutoPlaySlide) {
                // Showing bars pauses the slideshow; hideBars schedules it again.
                this.mHandler.removeMessages(100);
            }
            setNavigationFlag(false);
            UIUtils.hideStatusBar(this.mActivity);
            int statusBarColor = UIUtils.getStatusBarColor(this.mActivity.getWindow());
            UIUtils.setNavigationBarColor(this.mActivity.getWindow(), statusBarColor);
            setViewPagerBackgroundColor(true);
            if (this.mActionBar.getCurrentMode() instanceof DetailActionMode) {
                Log.i(TAG, "DetailActionMode");
                ((DetailActionMode) this.mActionBar.getCurrentMode()).setActionBarVisible(true, true, true);
            }
            this.mActionBar.setActionBarVisible(true);
            this.mActionBar.setMenuVisible(true);
        }
    }

    @Override
    protected void hideBars(boolean hasMessage) {
        if (this.mIsShowBars) {
            this.mIsShowBars = false;
            setNavigationFlag(true);
            UIUtils.hideStatusBar(this.mActivity);
            UIUtils.setNavigationBarColor(this.mActivity.getWindow(), 0);
            setViewPagerBackgroundColor(false);
            ActionBarStateBase currentMode = this.mActionBar.getCurrentMode();
            if (currentMode instanceof DetailActionMode) {
                this.mActionBar.hideHeadActionContainer();
                ((DetailActionMode) currentMode).setActionBarVisible(false, false, false);
                this.mActionBar.setActionPanelVisible(false);
                this.mActionBar.setMenuVisible(false);
            } else {
                this.mActionBar.setActionBarVisible(false);
            }
            // Clears message 1, the same message the confirm listener drops when its dialog
            // appears.
            this.mHandler.removeMessages(1);
            if (this.mIsAutoPlaySlide) {
                this.mHandler.removeMessages(100);
                this.mHandler.sendEmptyMessageDelayed(100, TIME_SLIDE_PLAY_INTERVAL);
            }
        }
    }

    /**
     * Sets which of the two favourite action ids the current mode shows, based on isMyFavorite.
     * Skipped when there is no photo, action bar or mode.
     */
    private void updateMenuOperations() {
        ActionBarStateBase currentMode;
        MediaItem item = this.mCurrentPhoto;
        if (!(item == null || this.mActionBar == null || (currentMode = this.mActionBar.getCurrentMode()) == null)) {
            if (item.isMyFavorite()) {
                currentMode.changeAction(Action.ACTION_ID_NOT_MYFAVORITE, Action.ACTION_ID_MYFAVORITE);
            } else {
                currentMode.changeAction(Action.ACTION_ID_MYFAVORITE, Action.ACTION_ID_NOT_MYFAVORITE);
            }
        }
    }

    @Override
    protected boolean updateCurrentPhoto(MediaItem item) {
        // The menu is refreshed whether or not the base class accepted the item; only the return
        // value differs.
        if (super.updateCurrentPhoto(item)) {
            updateMenuOperations();
            return true;
        }
        updateMenuOperations();
        return false;
    }

    // Sets or clears the translucent navigation window flag.
    private void setNavigationFlag(boolean visible) {
        Window window = this.mActivity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (visible) {
            params.flags |= 134217728;
        } else {
            // -134217729 is the bitwise complement of 134217728, so this clears that single bit
            // and keeps every other flag.
            params.flags &= -134217729;
        }
        window.setAttributes(params);
    }
}
