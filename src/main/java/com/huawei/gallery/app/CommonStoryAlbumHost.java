/*
 * An abstract fragment base for story albums. It shows a time-grouped photo grid under a slideshow
 * header, and the slideshow's scroll offset drives the action bar's two-face alpha and the status
 * bar icon colour. A tap on a grid item either toggles its selection through the shared
 * TimeAxisSelectionManager or opens a full-screen photo browser. While a browser is working,
 * action items, back presses, activity results and status refreshes go to the browser or are
 * skipped. Removing selected items runs through a confirm dialog, an optional delete animation and
 * message 1114 before reaching handleRemoveItemClick, which subclasses fill in. onCreate captures
 * the action bar background, initializeViews wires the grid, browsers and delegate, and onResume
 * refreshes the status and the drag support.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.ActionDeleteAndConfirm;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.TimeAxisSelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.actionbar.AbstractTitleMode;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.anim.GridItemDeselectAnimator;
import com.huawei.gallery.anim.GridItemSelectAnimator;
import com.huawei.gallery.contracts.SlideshowContract;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.presenter.SlideshowPresenter;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.TimeBucketHeaderDecoration;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.SelectionPreviewPhotoBrowser;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.gallery.view.ui.ArtLayoutManger;
import com.huawei.gallery.view.ui.BaseGroupDataAdapter;
import com.huawei.gallery.view.ui.CommonStorySlideshowView;
import com.huawei.gallery.view.ui.CommonTimeBucketDataAdapter;
import com.huawei.gallery.view.ui.GridAlbumGridLayoutManager;
import com.huawei.gallery.view.ui.GridAlbumOnItemTouchListener;
import com.huawei.gallery.view.ui.StoryGridLayoutManager;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerFactory;
import com.huawei.gallery.view.ui.fastscroller.SlideTimeBucketFastScroller;
import com.huawei.gallery.view.ui.recyclerview.CommonTimeBucketItemViewHolder;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class CommonStoryAlbumHost extends AbsAlbumFragment
        implements SelectionManager.SelectionListener, TimeAxisSelectionManager.Delegate, SlideshowContract.View,
                TimeBucketHeaderDecoration.CallBack, AbsPhotoBrowser.OnPhotoBrowserQuitListener,
                CommonTimeBucketDataAdapter.GridAlbumItemClickListener,
                CommonTimeBucketDataAdapter.OnItemClickListener, CommonTimeBucketDataAdapter.OnItemDragListener {
    /**
     * Threshold for mAlpha in mSetStatusIconColorRunnable: below 0.4 the status bar icons turn
     * white, and at 0.4 or above they turn dark.
     */
    public static final float ALPHA_WHEN_STATUS_ICON_COLOR_CHANGE = 0.4f;
    /**
     * Extra gap that getSlideShowHeight adds below the circle area. It is converted from 10dp to
     * pixels once, when the class loads.
     */
    protected static final int MARGIN_TOP = GalleryUtils.dpToPixel(10);
    private static final float MIN_ACTIONBAR_ALPHA = 0.01f;
    /**
     * Resource name resolved with UIUtils.getAndroidId to find the toolbar view inside the
     * window's decor view.
     */
    private static final String ACTION_BAR = "action_bar";
    private static final String TAG = LogTags.getAppTag(CommonStoryAlbumHost.class.getSimpleName());

    protected static final int CIRCLE_TOP = 10;
    protected TimeBucketHeaderDecoration mDecoration;
    protected RecyclerView mGridPhotoView;
    protected CommonTimeBucketDataAdapter mDataAdapter;
    protected PopupMenu mPopupMenu;
    /**
     * Value that mAlpha takes whenever handleActionbarTransparent runs outside portrait or with
     * the slide view unsupported. No alpha is computed in that case.
     */
    protected float mLandAlpha = 1f;
    /**
     * Action bar alpha in the range 0 to 1, clamped in handleActionbarTransparent. It is volatile
     * because it is written there and read later by runnables posted with runOnUiThread. onCreate
     * starts it at 0.
     */
    protected volatile float mAlpha = 1;
    /**
     * When true, updateStatus forces a single opaque action bar face and
     * handleActionbarTransparent skips the scroll-based alpha.
     */
    protected boolean isLiteDissupportSlideView;
    protected GridItemSelectAnimator mSelectAnimator;
    protected ActionDeleteAndConfirm mDeleteDialog;
    /**
     * Toolbar background colour saved beside mBackDrawable, so showActionbarColor can restore it
     * after hideActionbarColor made the bar transparent.
     */
    protected int mBackColor;
    protected Drawable mBackDrawable;
    /**
     * Set from the album background in onCreate. When true, the status icon colour runnable is
     * never posted.
     */
    private boolean mIsAlbumDarkBackground;
    /**
     * When true, getSlideShowHeight returns the bare slideshow height without the circle height
     * and MARGIN_TOP.
     */
    protected boolean mIsFromSinglePhoto;
    /**
     * Gates creation of mSlideshowPresenter in onCreate and its pause in onPause. The presenter
     * exists only while this is true at onCreate.
     */
    protected boolean isNeedSlideShow = true;
    protected SlideshowPresenter mSlideshowPresenter;
    protected CommonStorySlideshowView mSlideshowView;
    /**
     * Last icon colour applied by this class. The runnable calls UIUtils only when the wanted
     * colour differs. It is reset to false wherever the photo browser forces dark icons.
     */
    protected boolean mIsStatusIconWhiteColor;
    /**
     * onPause forwards the pause to the presenter only while this is true, then clears it, so a
     * repeated pause is not forwarded.
     */
    protected boolean isSlideshowResumed = false;
    protected SlideTimeBucketFastScroller mFastScroller = null;
    protected TimeAxisSelectionManager mTimeAxisSelectionManager;
    private GridItemDeselectAnimator mDeselectAnimator;
    /**
     * Pixel height set by updateSlideshowView. It is the basis of the alpha fraction in
     * handleActionbarTransparent and of getSlideShowHeight.
     */
    protected int mSlideShowHeight = 0;
    /**
     * Created lazily once by initDragManager, then stopped and set back to null in onDestroy.
     */
    protected DragViewManager mDragViewManager = null;
    /**
     * Posted to the UI thread from handleActionbarTransparent. It re-checks portrait and mIsActive
     * when it runs, so an alpha computed before a rotation or deactivation is not applied.
     */
    protected Runnable mAlphaRunnable = new Runnable() {
        @Override
        public void run() {
            if (getSlotSpec().isPort(getActivity()) && mIsActive) {
                setDoubleFaceAlpha();
            }
        }
    };
    /**
     * Registered in onResume and unregistered in onDestroy. It reapplies updateStatus with the
     * activity's current configuration when multi-window mode toggles.
     */
    protected MultiWindowStatusHolder.IMultiWindowModeChangeListener mMultiWindowModeChangeListener =
            new MultiWindowStatusHolder.IMultiWindowModeChangeListener() {
        @Override
        public void multiWindowModeChangeCallback(boolean isInMultiWindowMode) {
            // refresh the action bar state when the multi-window mode changes
            Activity activity = getActivity();
            if (activity != null) {
                updateStatus(activity.getResources().getConfiguration());
            }
        }
    };
    protected GridAlbumGridLayoutManager mLayoutManager;
    protected BasePhotoDelegate mPhotoDelegate;
    /**
     * Switches the status bar icons between white and dark from mAlpha. It is posted only on light
     * backgrounds in SLIDE_HALF mode. For example, mAlpha 0.3 with dark icons turns them white,
     * and mAlpha 0.5 with white icons turns them dark.
     */
    private Runnable mSetStatusIconColorRunnable = new Runnable() {
        @Override
        public void run() {
            // if photobrowser is in operation, just return
            if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
                return;
            }
            if (mAlpha < ALPHA_WHEN_STATUS_ICON_COLOR_CHANGE) {
                if (!mIsStatusIconWhiteColor) {
                    UIUtils.setStatusBarIconWhiteColor(getActivity());
                    mIsStatusIconWhiteColor = true;
                }
            } else {
                if (mIsStatusIconWhiteColor) {
                    UIUtils.setStatusBarIconDarkColor(getActivity());
                    mIsStatusIconWhiteColor = false;
                }
            }
        }
    };
    /**
     * Base footer height. addFooterView adds the navigation bar height on top of it.
     */
    private static final int FOOTER_VIEW_HEIGHT = GalleryUtils.dpToPixel(24);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a media set, nothing below runs: no presenter, no alpha reset and no captured
        // action bar background.
        if (mMediaSet == null) {
            GalleryLog.debug(TAG, "mMediaset is null !");
            return;
        }
        // Starting at 0 means the first call to handleActionbarTransparent always sees a change
        // unless it computes 0 itself.
        mAlpha = 0f;
        SafeBundle args = new SafeBundle(mData);
        args.putString("media-set-path", mMediaSet.getPath().toString());
        args.putBoolean("repeat", true);
        if (isNeedSlideShow) {
            mSlideshowPresenter = new SlideshowPresenter(mData, this, true);
        }
        // Read once here. It decides for the whole fragment life whether the status icon colour
        // ever follows the scroll.
        mIsAlbumDarkBackground = UIUtils.isAlbumDarkBackground(getActivity().getBaseContext());
        Window window = getActivity().getWindow();
        View decView = window.getDecorView();
        View actionBarView = decView.findViewById(UIUtils.getAndroidId(getActivity(), ACTION_BAR));
        // Some windows have no action bar view by that name. Then the background is left
        // uncaptured and showActionbarColor stays a no-op until hideActionbarColor captures it.
        if (actionBarView == null) {
            return;
        }
        // Captured only when nothing is saved yet, so an already saved background is never
        // replaced.
        if (mBackDrawable == null) {
            mBackDrawable = actionBarView.getBackground();
            // The colour is only read from a plain ColorDrawable. Any other drawable leaves
            // mBackColor at its previous value.
            if (mBackDrawable instanceof ColorDrawable) {
                mBackColor = ((ColorDrawable) mBackDrawable).getColor();
            }
        }
    }

    /**
     * Keeps the created manager in mTimeAxisSelectionManager, so getSelectionManager and the
     * inherited mSelectionManager refer to one instance. The fragment is passed as its delegate.
     */
    @Override
    protected SelectionManager createSelectionManager(GalleryContext context) {
        mTimeAxisSelectionManager = new TimeAxisSelectionManager(getGalleryContext(), this);
        return mTimeAxisSelectionManager;
    }

    /**
     * Builds the start arguments for a photo browser opened at pos. For pos 5 in a 40-item loader,
     * it puts index-hint 5 and media-count 40, adds the item path only when the loader returns an
     * item at 5, and adds the scene name only when mScene is set.
     */
    protected Bundle packageBundle(int pos) {
        Bundle data = new Bundle();
        data.putInt("index-hint", pos);
        data.putString("media-set-path", mMediaSetPath.toString());
        MediaItem item = mDataLoader.get(pos).orElse(null);
        if (item != null) {
            data.putString("media-item-path", item.getPath().toString());
        }
        data.putInt("media-count", mDataLoader.size());
        if (mScene != null) {
            data.putString("scene", mScene.name());
        }
        return data;
    }

    /**
     * Does nothing while a photo browser is working, so the browser keeps its own action bar.
     * Otherwise it picks a single or double action bar face and always ends with updateFlag, even
     * when the current mode is not an AbstractTitleMode.
     */
    protected void updateStatus(Configuration config) {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            return;
        }
        ActionBarStateBase currentMode = mActionBar.getCurrentMode();
        if (currentMode instanceof AbstractTitleMode) {
            AbstractTitleMode doubleFaceActionMode = (AbstractTitleMode) currentMode;
            // Full-screen landscape and lite devices get one fully opaque face (alpha 1, second
            // face 0). Portrait and multi-window get the scroll-driven double face.
            if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && !MultiWindowStatusHolder.isInMultiWindowMode()) || isLiteDissupportSlideView) {
                doubleFaceActionMode.setSupportDoubleFace(false, true);
                doubleFaceActionMode.setDoubleFaceAlpha(1, 0);
                doubleFaceActionMode.setDoubleFaceColor(1, getContext().getColor(R.color.ic_public_cancel_inner_color),
                        getContext().getColor(R.color.ic_public_cancel_bound_color));
            } else {
                doubleFaceActionMode.setSupportDoubleFace(true, true);
                setDoubleFaceAlpha();
            }
            doubleFaceActionMode.show();
        }
        updateFlag();
    }

    /**
     * Turns how far the slideshow is covered into an action bar alpha. With mSlideShowHeight 800
     * and a margin of 200, visibleHeight is 600. shotActionBarHeight 500 gives 1 - 300/600 = 0.5,
     * 200 gives 1, and 900 gives -0.17, which is clamped to 0.
     */
    @Override
    public void handleActionbarTransparent(int shotActionBarHeight) {
        if (getSlotSpec().isPort(getActivity()) && !isLiteDissupportSlideView) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            float visibleHeight = mSlideShowHeight - getOverflowMarginTop();
            float actionbarAlpha = Utils
                    .clamp(1 - (shotActionBarHeight - getOverflowMarginTop()) / visibleHeight, 0f, 1f);

            // An unchanged alpha returns before any runnable is posted, so scroll events that
            // don't move it cost no UI work.
            if (mAlpha == actionbarAlpha) {
                return;
            }
            mAlpha = actionbarAlpha;

            // Icon colour only follows the alpha on light album backgrounds in SLIDE_HALF mode.
            // The alpha runnable below is posted in every portrait case.
            if (!mIsAlbumDarkBackground && getStatusNaviBarMode() == StatusNaviBarColorController.MODE.SLIDE_HALF) {
                activity.runOnUiThread(mSetStatusIconColorRunnable);
            }

            activity.runOnUiThread(mAlphaRunnable);
        } else {
            // Outside portrait, or on lite devices, the alpha is pinned to mLandAlpha and no
            // action bar update is posted from here.
            mAlpha = mLandAlpha;
        }
    }

    /**
     * Re-selecting the current tab jumps the grid back to the first position.
     */
    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        if (mGridPhotoView != null) {
            mGridPhotoView.scrollToPosition(0);
        }
    }

    protected int getStatusHeight() {
        return LayoutHelper.getStatusBarHeight();
    }

    /**
     * Portion of the slideshow hidden under the status bar and action bar. It is 0 in landscape,
     * where the visible height is the full slideshow height.
     */
    protected int getOverflowMarginTop() {
        if (!getSlotSpec().isPort(getActivity())) {
            return 0;
        }
        return mActionBar.getActionBarHeight() + getStatusHeight();
    }

    /**
     * Sets the status bar translucency flag for the story page only when UIUtils reports the newer
     * flag scheme. onStop clears it.
     */
    protected void updateFlag() {
        if (UIUtils.isNewStatusTransFlag()) {
            UIUtils.setStatusBarTransFlagForCommonStoryPage(getActivity(), true);
        }
    }

    /**
     * The configuration may have changed while the fragment was paused, so the status is
     * re-derived here. initDragManager returns early when a manager already exists, so repeated
     * resumes don't create a second one.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        updateStatus(activity.getResources().getConfiguration());
        MultiWindowStatusHolder.registerMultiWindowModeChangeListener(mMultiWindowModeChangeListener, false);
        initDragManager();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed only when the menu has visible items.
        if (mPopupMenu != null && mPopupMenu.getMenu().hasVisibleItems()) {
            mPopupMenu.dismiss();
        }
        if (isNeedSlideShow && isSlideshowResumed) {
            mSlideshowPresenter.onPause();
            isSlideshowResumed = false;
        }
        // Called without a null check, so mDataAdapter must be set before the fragment can pause.
        mDataAdapter.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in every onResume.
        MultiWindowStatusHolder.unregisterMultiWindowModeChangeListener(mMultiWindowModeChangeListener);
        if (mDataAdapter != null) {
            mDataAdapter.clear();
        }
        if (mDragViewManager != null) {
            mDragViewManager.stop();
            mDragViewManager = null;
            GalleryLog.debug(TAG, "destroy mDragViewManager");
        }
    }

    /**
     * Slide callback from the presenter. It forwards the slide and returns true when a slideshow
     * view exists, and returns false otherwise.
     */
    @Override
    public boolean next(SlideshowPresenter.Slide slide, int index) {
        if (mSlideshowView != null) {
            mSlideshowView.next(slide, index);
            return true;
        }
        return false;
    }

    @Override
    public TimeAxisSelectionManager getSelectionManager() {
        return mTimeAxisSelectionManager;
    }

    public MediaSet getMediaSet() {
        return mMediaSet;
    }

    @Override
    public float getAlpha() {
        return mAlpha;
    }

    /**
     * Applies mAlpha to the two action bar faces as alpha and 1 - alpha. For example, mAlpha 0.3
     * gives 0.3 and 0.7. It is skipped while a photo browser is working and only acts on an
     * AbstractTitleMode. Landscape gets fixed values of 1 and 0.
     */
    protected void setDoubleFaceAlpha() {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            return;
        }
        ActionBarStateBase currentMode = mActionBar.getCurrentMode();
        if (currentMode instanceof AbstractTitleMode) {
            AbstractTitleMode doubleFaceActionModeStoryTimeAxis = (AbstractTitleMode) currentMode;
            if (getSlotSpec().isPort(getActivity())) {
                float alpha;
                // An exact 0 is replaced by 0.01, so the call becomes 0.01 and 0.99 rather than 0
                // and 1.
                if (mAlpha == 0) {
                    alpha = MIN_ACTIONBAR_ALPHA;
                } else {
                    alpha = mAlpha;
                }
                doubleFaceActionModeStoryTimeAxis.setDoubleFaceAlpha(alpha, 1 - alpha);
                doubleFaceActionModeStoryTimeAxis.setDoubleFaceColor(alpha,
                        getContext().getColor(R.color.ic_public_cancel_inner_color),
                        getContext().getColor(R.color.ic_public_cancel_bound_color));
                // Only the portrait branch updates the header tips. In landscape they keep their
                // last state.
                showTitleTips();
            } else {
                doubleFaceActionModeStoryTimeAxis.setDoubleFaceAlpha(1, 0);
                doubleFaceActionModeStoryTimeAxis.setDoubleFaceColor(1,
                        getContext().getColor(R.color.ic_public_cancel_inner_color),
                        getContext().getColor(R.color.ic_public_cancel_bound_color));
            }
        }
    }

    /**
     * Header tips are shown only when the action bar is fully transparent (mAlpha at or below 0).
     */
    private void showTitleTips() {
        mDataAdapter.showHeaderTips(mAlpha <= 0f);
    }

    /**
     * Releases the slideshow view and clears the translucency flag that updateFlag sets on resume
     * and on status updates.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSlideshowView != null) {
            mSlideshowView.release();
        }
        UIUtils.setStatusBarTransFlagForCommonStoryPage(getActivity(), false);
    }

    /**
     * A working photo browser gets every action item first. Otherwise remove goes to the confirm
     * dialog, the three back-like actions go through onBackPressed, and the rest go to the parent.
     */
    @Override
    public void onActionItemClicked(Action action) {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(action);
            return;
        }
        switch (action) {
            case COMMONSTORY_ITEM_REMOVE:
                onRemoveItem();
                break;
            case STORY_BACK:
            case BACK:
            case NO:
                onBackPressed();
                break;
            default:
                super.onActionItemClicked(action);
                break;
        }
    }

    /**
     * A photo browser that consumes the result stops it here. Request codes 100 and 102 both
     * restore mFocusIndex from return-index-hint, with 0 as the default, but only when data is
     * present. Code 102 also puts the grid back into selection mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 100: {
                if (data != null) {
                    mFocusIndex = new SafeIntent(data).getIntExtra("return-index-hint", 0);
                }
                break;
            }
            case 102: {
                if (data != null) {
                    mFocusIndex = new SafeIntent(data).getIntExtra("return-index-hint", 0);
                }
                // This fragment is added as a selection listener before entering selection mode,
                // so the manager reports to it in the mode that follows.
                mTimeAxisSelectionManager.addSelectionListener(this);
                enterSelectionMode();
                mTimeAxisSelectionManager.updateSelectMode(mIsGetContent);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Checks in order: a browser that handles back, then selection mode, which is left in both the
     * get-content and the normal case, and finally finishing the activity. It always returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onBackPressed()) {
            return true;
        } else if (mTimeAxisSelectionManager.inSelectionMode() && !mIsGetContent) {
            mTimeAxisSelectionManager.leaveSelectionMode();
            return true;
        } else if (mTimeAxisSelectionManager.inSelectionMode()) {
            mTimeAxisSelectionManager.leaveSelectionMode();
            return true;
        }
        Utils.safeFinishActivity(getActivity());
        return true;
    }

    /**
     * Runs only on drag-capable products or in cast mode, and only once per manager life. The
     * grid's drag listener is attached only if the grid already exists.
     */
    protected void initDragManager() {
        if (!ProductShape.isSupportDrag() && !DragViewManager.isInCastMode()) {
            return;
        }
        if (mDragViewManager != null) {
            return;
        }
        mDragViewManager = new DragViewManager(getActivity(), getGalleryContext(), mSelectionManager);
        Optional.ofNullable(mGridPhotoView).ifPresent(
                gridPhotoView -> gridPhotoView.setOnDragListener(mDragViewManager.getDragListenerImpl(false)));
        // The provider is null when the loader, selection manager or adapter is missing, and the
        // manager is given null in that case.
        mDragViewManager.setDragDataProvider(getDragDataProvider().orElse(null));
    }

    /**
     * Adapts the loader, selection manager and adapter to the drag manager. Touches count only on
     * view type -3, the grid item type, so headers and the footer can't start a drag. No photo
     * page parameter is offered.
     */
    protected Optional<DragViewManager.DragDataProvider> getDragDataProvider() {
        if (mDataLoader != null && mSelectionManager != null && mDataAdapter != null) {
            return Optional.ofNullable(new DragViewManager.DragDataProvider() {

                @Override
                public MediaItem getMediaItem(int index) {
                    return mDataLoader.get(index).orElse(null);
                }

                @Override
                public ArrayList<Path> getSelectedPath() {
                    return mSelectionManager.getSelected(false);
                }

                @Override
                public Optional<DragViewManager.PhotoPageParameter> getPhotoPageParameter() {
                    return Optional.empty();
                }

                @Override
                public int getGridAdapterIndex(int index) {
                    return mDataAdapter.getRealIndex(index);
                }

                @Override
                public boolean isValidTouchType(int index) {
                    return mDataAdapter.getItemViewType(index) == -3;
                }
            });
        }
        return Optional.empty();
    }

    @Override
    public void enterSelectionMode() {
        super.enterSelectionMode();
    }

    /**
     * Outside a delete, it animates deselection (except on HomeVision) and refreshes the visible
     * grid padded by one row on each side. With first visible 12, last 30 and span 4, it refreshes
     * 26 positions from 8. setWindowPadding runs in every case.
     */
    @Override
    protected void leaveSelectionMode() {
        super.leaveSelectionMode();
        if (!mIsDeleteing) {
            if (!ProductShape.isHomeVision()) {
                if (mDeselectAnimator == null) {
                    mDeselectAnimator = new GridItemDeselectAnimator(mDataAdapter);
                }
                mGridPhotoView.setItemAnimator(mDeselectAnimator);
            }
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof GridAlbumGridLayoutManager) {
                GridAlbumGridLayoutManager gridLayoutManager = (GridAlbumGridLayoutManager) layoutManager;
                int start = gridLayoutManager.findFirstVisibleItemPosition() - gridLayoutManager.getSpanCount();
                int end = gridLayoutManager.findLastVisibleItemPosition() + gridLayoutManager.getSpanCount();
                mDataAdapter.notifyItemRangeChanged(start, end - start);
            } else if (layoutManager instanceof ArtLayoutManger) {
                ((ArtLayoutManger) layoutManager).setIsOnSelectMode(false);
                mDataAdapter.notifyDataSetChanged();
            }
        }
        setWindowPadding(mRequestedFeature);
    }

    /**
     * After the parent handles the change, the action bar faces, the portrait status bar handling
     * and the header decoration are all recomputed for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateStatus(newConfig);
        UIUtils.processStatusBarInPort(getActivity());
        if (mDecoration != null) {
            mDecoration.onConfigurationChanged();
        }
    }

    /**
     * Sizes the slideshow from the story feature's calculation and caches the height in
     * mSlideShowHeight, which the alpha math and getSlideShowHeight read.
     */
    protected void updateSlideshowView() {
        if (mSlideshowView == null) {
            return;
        }
        ViewGroup.LayoutParams params = mSlideshowView.getLayoutParams();
        FragmentActivity activity = getActivity();
        StoryAlbumFeatureWrapper storyFeatureMgr = StoryAlbumFeatureWrapper.getInstanceInAppProcess(activity);
        params.height = storyFeatureMgr.calculateSlideShowHeight(activity);
        mSlideShowHeight = params.height;
        mSlideshowView.setLayoutParams(params);
    }

    @Override
    public void onNavigationBarChanged(boolean isShow, int barSize) {
        super.onNavigationBarChanged(isShow, barSize);
        updateSpanCount();
    }

    /**
     * Total header height above the grid. For mSlideShowHeight 600, circle height 0 and MARGIN_TOP
     * of 30 pixels, it returns 630. Coming from a single photo, it returns just 600.
     */
    @Override
    public int getSlideShowHeight() {
        if (mIsFromSinglePhoto) {
            return mSlideShowHeight;
        }
        return mSlideShowHeight + getCircleHeight() + MARGIN_TOP;
    }

    /**
     * Makes the toolbar and its container transparent. If no background was saved yet, the current
     * one is saved first, so showActionbarColor can undo this. The saved drawable is cast to
     * ColorDrawable here without a check.
     */
    protected void hideActionbarColor() {
        View actionBarView = getActivity().getWindow().getDecorView()
                .findViewById(UIUtils.getAndroidId(getActivity(), ACTION_BAR));
        if (mBackDrawable == null) {
            mBackDrawable = actionBarView.getBackground();
            mBackColor = ((ColorDrawable) mBackDrawable).getColor();
        }
        ((Toolbar) actionBarView).setBackgroundDrawable(null);
        actionBarView.setBackgroundColor(Color.TRANSPARENT);
        getActivity().getWindow().getDecorView()
                .findViewById(UIUtils.getAndroidId(getActivity(), "action_bar_container"))
                .setBackground(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Restores the saved drawable and colour on the toolbar and the container. It is a no-op when
     * no background was ever captured.
     */
    protected void showActionbarColor() {
        if (mBackDrawable != null) {
            View actionBarView = getActivity().getWindow().getDecorView()
                    .findViewById(UIUtils.getAndroidId(getActivity(), ACTION_BAR));
            ((Toolbar) actionBarView).setBackgroundDrawable(mBackDrawable);
            actionBarView.setBackgroundColor(mBackColor);
            getActivity().getWindow().getDecorView()
                    .findViewById(UIUtils.getAndroidId(getActivity(), "action_bar_container"))
                    .setBackground(new ColorDrawable(mBackColor));
        }
    }

    /**
     * Picks the dialog text from the selection. For example, 3 of 3 selected uses the remove-all
     * string, while 1 of 1 or 2 of 5 uses the plural with that count. The dialog is created once
     * per showing, since dismissing sets it back to null. A showing dialog only updates its text,
     * and a kept hidden one is shown again.
     */
    protected void onRemoveItem() {
        int mAlreadySelect = mTimeAxisSelectionManager.getSelectedCount();
        int mCurrentTotal = mTimeAxisSelectionManager.getTotalCount();
        String quantityString;
        if (mAlreadySelect == mCurrentTotal && mCurrentTotal > 1) {
            quantityString = getResources().getString(R.string.story_album_remove_all_files);
        } else {
            quantityString = getResources().getQuantityString(R.plurals.story_album_moveout_files, mAlreadySelect,
                    mAlreadySelect);
        }
        if (mDeleteDialog == null) {
            mDeleteDialog = new ActionDeleteAndConfirm(getContext(), null, quantityString, R.string.story_album_moveout,
                    R.string.cancel);
            mDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDeleteDialog = null;
                }
            });
            mDeleteDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // startDeleteAnimation returning false counts as an interruption. The
                        // removal is then deferred through sendDeleteMsg instead of running now.
                        boolean hasInterrupt = !startDeleteAnimation(true);
                        if (hasInterrupt) {
                            sendDeleteMsg(null);
                            return;
                        } else {
                            handleRemoveItem();
                        }
                    }
                }
            });
            mDeleteDialog.updateStatus(false, false);
            mDeleteDialog.show();
        } else if (mDeleteDialog.isShowing()) {
            mDeleteDialog.updateMessage(null, quantityString);
        } else {
            mDeleteDialog.updateStatus(false, false);
            mDeleteDialog.show(null, quantityString);
        }
    }

    /**
     * Renames only when GalleryUtils accepts the name and a media set exists. Otherwise the call
     * is silently ignored.
     */
    protected void rename(String newName) {
        if (GalleryUtils.isAlbumNameValid(getContext(), newName) && mMediaSet != null) {
            mMediaSet.rename(newName);
        }
    }

    /**
     * Wires the grid and must run after mDataAdapter is set, since the fast scroller and layout
     * manager take it unchecked. The item animator starts as null and is only swapped in for
     * select and deselect.
     */
    protected void initializeViews(View rootView) {
        if (rootView == null) {
            GalleryLog.error(TAG, " initializeViews failed for null view");
            return;
        }
        mGridPhotoView = (RecyclerView) rootView.findViewById(R.id.grid_photo_view);
        mGridPhotoView.setItemAnimator(null);
        mLayoutManager = new StoryGridLayoutManager(getActivity(), getSlotSpec());
        mFastScroller = FastScrollerFactory.createSlideTimeBucketFastScroller(getActivity(), mGridPhotoView,
                mLayoutManager, mDataAdapter);
        mFastScroller.setOnFastScrollListener(mDataAdapter);
        mFastScroller.setScrollStateListener(mDataAdapter);
        ((StoryGridLayoutManager) mLayoutManager).setAdapter(mDataAdapter);
        mGridPhotoView.setLayoutManager(mLayoutManager);
        if (mDataAdapter != null) {
            mDataAdapter.setRecyclerView(mGridPhotoView);
            mDataAdapter.setItemDragListener(this);
            // Group span lookup from the adapter, so header rows can span differently from grid
            // cells. addFooterView later replaces it.
            BaseGroupDataAdapter.GroupSpanSizeLookup spanSizeLookup = mDataAdapter.new GroupSpanSizeLookup(
                    mDataAdapter, mLayoutManager);
            mLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }
        mGridPhotoView.setAdapter(mDataAdapter);
        // -3 is the view type of a grid album item
        mGridPhotoView.getRecycledViewPool().setMaxRecycledViews(-3, ConstantUtils.MAX_RECYCLE_SLOT_VIEW);

        // Decoration comes from an overridable factory and calls back into this fragment.
        mDecoration = getDecorations();
        mDecoration.setCallBack(this);
        mGridPhotoView.addItemDecoration(mDecoration);
        mGridPhotoView.addOnItemTouchListener(new GridAlbumOnItemTouchListener(getContext(), mDataAdapter));
        // The full-screen browser shares the grid's loader and is drawn inside common_story_root.
        // It is registered for activity results so onActivityResult can reach it.
        mPhotoBrowser = new PhotoBrowser((AbstractGalleryActivity) getGalleryContext(),
                (MediaItemsDataLoader) mDataLoader, (ViewGroup) rootView.findViewById(R.id.common_story_root));
        // Delegate that lets the browsers read the adapter's group data and move its sliding
        // window as the browser index changes.
        mPhotoDelegate = new TimeBucketPhotoDelegate(mLayoutManager, mFastScroller) {
            @Override
            protected List<AbsGroupData> getGroupDatas() {
                return mDataAdapter.getGroupDatas();
            }

            @Override
            public void updateSlingWindow(int mCurrentIndex) {
                mDataAdapter.updateSlidingWindow(mCurrentIndex);
            }
        };
        mPhotoBrowser.setDelegate(mPhotoDelegate);
        mPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        mActivityResultDispatcher.register((PhotoBrowser) mPhotoBrowser);
        // Created after mPhotoDelegate, because the selection preview browser is given that
        // delegate.
        initSelectionPreviewPhotoBrowser();
        updateSlideshowView();
        ListAlbumUtil.getIOverScrollDecor(mGridPhotoView);
        // The grid is exposed as the parent's main recycler view.
        mMainRecyclerView = mGridPhotoView;
    }

    protected TimeBucketHeaderDecoration getDecorations() {
        return new TimeBucketHeaderDecoration(getActivity(), mDataAdapter, true, getSlotSpec());
    }

    public void initSlideshowView(View rootView) {

    }

    /**
     * Created only when hosted by an AbstractGalleryActivity. It returns this fragment's selection
     * manager instead of making its own, so toggles in the preview show in the grid.
     */
    public void initSelectionPreviewPhotoBrowser() {
        Activity activity = getActivity();
        if (activity instanceof AbstractGalleryActivity) {
            mSelectionPreviewPhotoBrowser = new SelectionPreviewPhotoBrowser(this,
                    (AbstractGalleryActivity) activity, (MediaItemsDataLoader) mDataLoader,
                    (ViewGroup) activity.findViewById(R.id.gallery_main_root)) {
                @Override
                protected SelectionManager createSelectionManager(GalleryContext context) {
                    return CommonStoryAlbumHost.this.getSelectionManager();
                }
            };

            mSelectionPreviewPhotoBrowser.setOnPhotoBrowserQuitListener(this);
            mSelectionPreviewPhotoBrowser.setDelegate(mPhotoDelegate);
        }
    }

    /**
     * Long-press style entry into selection. It is ignored in single-select mode or when the
     * loader has no item at position. Outside selection mode, it animates grid items in the
     * visible range padded by one row. With first visible 0 and span 4, start is -4, and indices
     * -4 to -1 are skipped.
     */
    @Override
    public void onSingleSelect(int position) {
        if (mTimeAxisSelectionManager.inSingleMode()) {
            return;
        }
        MediaItem mediaItem = mDataLoader.get(position).orElse(null);
        if (mediaItem == null) {
            return;
        }
        if (mTimeAxisSelectionManager.inSelectionMode()) {
            mGridPhotoView.setItemAnimator(null);
        } else {
            if (!ProductShape.isHomeVision()) {
                if (mSelectAnimator == null) {
                    mSelectAnimator = new GridItemSelectAnimator(mDataAdapter);
                }
                mSelectAnimator.setCurrentPosition(position);
                mGridPhotoView.setItemAnimator(mSelectAnimator);
            }
            int start = 0;
            int end = 0;
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof GridAlbumGridLayoutManager) {
                GridAlbumGridLayoutManager gridLayoutManager = (GridAlbumGridLayoutManager) layoutManager;
                start = gridLayoutManager.findFirstVisibleItemPosition() - gridLayoutManager.getSpanCount();
                end = gridLayoutManager.findLastVisibleItemPosition() + gridLayoutManager.getSpanCount();
            } else if (layoutManager instanceof ArtLayoutManger) {
                ArtLayoutManger artLayoutManger = (ArtLayoutManger) layoutManager;
                start = artLayoutManger.findFirstVisibleItemPosition() - artLayoutManger.getSpanCount();
                end = artLayoutManger.findLastVisibleItemPosition() + artLayoutManger.getSpanCount();
            }

            for (int i = start; i < end; i++) {
                if (i < 0) {
                    continue;
                }
                // Only grid items (view type -3) are refreshed. Headers and the footer are left
                // alone.
                if (mDataAdapter.getItemViewType(i) == -3) {
                    mDataAdapter.notifyItemChanged(i);
                }
            }
        }
        // Auto-leave is disabled before entering, so the mode can stay on even if the toggle
        // deselects the last item.
        mSelectionManager.setAutoLeaveSelectionMode(false);
        mSelectionManager.enterSelectionMode();
        mSelectionManager.toggle(mDataAdapter.getItemCoordinateByAbsIndex(position), mediaItem.getPath());
    }

    /**
     * Every item's checked state changes, so the whole adapter is refreshed rather than a range.
     */
    @Override
    protected void selectAll() {
        super.selectAll();
        notifyDataSetChanged();
    }

    @Override
    protected void deSelectAll() {
        super.deSelectAll();
        notifyDataSetChanged();
    }

    protected void notifyDataSetChanged() {
        mDataAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the changed item and the nearest section header at or above it, without going
     * above the visible start. Index 14 with a header at 10 and start 8 refreshes 10 and 14. A
     * header at 5 would be skipped. Move-select mode skips all of this.
     */
    @Override
    public void onSelectionChange(Path path, boolean selected) {
        super.onSelectionChange(path, selected);
        if (mDataAdapter.isOnMoveSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int index = mDataAdapter.getIndexInRecyclerView(mDataLoader.findItem(path), getGroupDatas());
        int start = 0;
        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            GridAlbumGridLayoutManager gridLayoutManager = (GridAlbumGridLayoutManager) layoutManager;
            start = gridLayoutManager.findFirstVisibleItemPosition() - gridLayoutManager.getSpanCount();
        } else if (layoutManager instanceof ArtLayoutManger) {
            ArtLayoutManger artLayoutManger = (ArtLayoutManger) layoutManager;
            start = artLayoutManger.findFirstVisibleItemPosition() - artLayoutManger.getSpanCount();
        }
        // refresh the nearest section header above the item, within the visible range
        for (int i = index; i >= start && i >= 0; i--) {
            if (mDataAdapter.isSectionHeaderPosition(i)) {
                mDataAdapter.notifyItemChanged(i);
                break;
            }
        }
        mDataAdapter.notifyItemChanged(index);
    }

    public GridAlbumGridLayoutManager getLayloutManager() {
        return mLayoutManager;
    }

    @Override
    public ArrayList<AbsGroupData> getGroupDatas() {
        return ((MediaItemsDataLoader) mDataLoader).getGroupDatas();
    }

    /**
     * Group data goes to the selection manager before the parent reacts to the load, so
     * group-level selection works on the new groups.
     */
    @Override
    protected void onLoadingFinished(boolean loadingFailed) {
        mTimeAxisSelectionManager.updateGroupData(((MediaItemsDataLoader) mDataLoader).getGroupDatas());
        super.onLoadingFinished(loadingFailed);
    }

    /**
     * Sums the counts of earlier groups and adds subIndex. Groups of 5, 3 and 7 with group 2 and
     * subIndex 1 give 5 + 3 + 1 = 9. The group must be less than the number of groups.
     */
    protected int getPositionFromItemCoordinate(ItemCoordinate itemCoordinate) {
        int index = 0;
        ArrayList<AbsGroupData> groupDatas = ((MediaItemsDataLoader) mDataLoader).getGroupDatas();
        for (int i = 0; i < itemCoordinate.group; i++) {
            index = index + groupDatas.get(i).getCount();
        }
        index += itemCoordinate.subIndex;
        return index;
    }

    /**
     * Returns control to the grid: it clears the current browser, rebuilds the action bar, points
     * the loader's data listener back at the adapter, and re-evaluates the icon colour under the
     * same conditions as handleActionbarTransparent.
     */
    @Override
    public void onPhotoBrowserQuit() {
        super.onPhotoBrowserQuit();
        mCurrentPhotoBrowser = null;
        createActionBar();
        UIUtils.processStatusBarInPort(getActivity());
        if (mDataLoader != null) {
            ((MediaItemsDataLoader) mDataLoader).setDataListener(mDataAdapter);
        }
        if (!mIsAlbumDarkBackground && getStatusNaviBarMode() == StatusNaviBarColorController.MODE.SLIDE_HALF) {
            getActivity().runOnUiThread(mSetStatusIconColorRunnable);
        }
    }

    /**
     * Ignored while inactive, on null input, when no item exists, or while an item animator is
     * running. A tap during a select or deselect animation therefore does nothing. The view id
     * picks between opening or toggling and the preview button.
     */
    @Override
    public void onItemClick(View itemView, ItemCoordinate itemCoordinate) {
        if (!mIsActive) {
            GalleryLog.debug(TAG, "onItemClick, but mIsActive is false");
            return;
        }
        if (itemCoordinate == null || itemView == null) {
            GalleryLog.error(TAG, "onItemClick failed for null view or itemCoordinate");
            return;
        }
        int position = getPositionFromItemCoordinate(itemCoordinate);
        MediaItem mediaItem = ((MediaItemsDataLoader) mDataLoader).get(position).orElse(null);
        RecyclerView.ItemAnimator itemAnimator = mGridPhotoView.getItemAnimator();
        if (mediaItem != null && (itemAnimator == null || !itemAnimator.isRunning())) {
            mGridPhotoView.setItemAnimator(null);
            switch (itemView.getId()) {
                case R.id.iv_thumbnail:
                    pressThumbNail(itemView, itemCoordinate, position, mediaItem);
                    break;
                case R.id.id_item_preview_btn:
                    photoPreview(position, itemView);
                    break;
            }
        }
    }

    /**
     * Announces the new checked state only when touch exploration is on. Layout position adds one
     * header row per group up to and including the item's own: group 2 and index 9 give 12. The
     * message is the state, the item description, then the hint for the next toggle.
     */
    protected void onSelectItemClickAccessibility(int index, ItemCoordinate itemCoordinate) {
        if (!AccessibilityUtils.isTouchExplorationEnabled(mActivity)) {
            return;
        }
        Optional.ofNullable(mGridPhotoView).ifPresent(recyclerView -> {
            int layoutPosition = itemCoordinate.group + index + 1;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(layoutPosition);
            if (!(holder instanceof CommonTimeBucketItemViewHolder)) {
                return;
            }
            mDataLoader.get(index).ifPresent(mediaItem -> {
                boolean isItemSelected = mSelectionManager.isItemSelected(itemCoordinate, mediaItem.getPath());
                CommonTimeBucketItemViewHolder viewHolder = (CommonTimeBucketItemViewHolder) holder;
                String selectedStatus = isItemSelected
                        ? mActivity.getString(R.string.item_is_checked)
                        : mActivity.getString(R.string.item_is_unchecked);
                String preSelectedStatus = isItemSelected
                        ? mActivity.getString(R.string.image_selected_state_to_unselected)
                        : mActivity.getString(R.string.image_selected_state_to_selected);
                StringBuilder sb = new StringBuilder();
                sb.append(selectedStatus).append(' ')
                        .append(viewHolder.getItemView().getContentDescription()).append(",")
                        .append(preSelectedStatus);
                holder.itemView.announceForAccessibility(sb);
            });
        });
    }

    /**
     * In multi-select mode, a tap toggles the item and announces it. Otherwise it opens the full
     * photo browser from the grid cell. The browser is started with packageBundle, and the icons
     * turn dark only if the enter animation starts.
     */
    protected void pressThumbNail(View itemView, ItemCoordinate itemCoordinate, int position, MediaItem mediaItem) {
        if (mDataAdapter == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            GalleryLog.debug(TAG, "maybe detached or activity is finishing " + activity);
            return;
        }
        if (!mTimeAxisSelectionManager.inSingleMode() && mTimeAxisSelectionManager.inSelectionMode()) {
            mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
            if (mediaItem != null) {
                mTimeAxisSelectionManager.toggle(itemCoordinate, mediaItem.getPath());
                onSelectItemClickAccessibility(position, itemCoordinate);
            }
        } else {
            GalleryLog.debug(TAG, "start enter photoBrowser");
            mCurrentPhotoBrowser = mPhotoBrowser;
            mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
            if (mCurrentPhotoBrowser.startEnterAnimation(position, mDataLoader.get(position).orElse(null),
                    itemView, false, mDataAdapter.getCurrentScale())) {
                mCurrentPhotoBrowser.start(position, packageBundle(position));
                UIUtils.setStatusBarIconDarkColor(getActivity());
                mIsStatusIconWhiteColor = false;
            } else {
                GalleryLog.error(TAG, "enter photoBrowser fail");
            }
        }
    }

    /**
     * Preview works only in selection mode. It opens the selection preview browser, zeroes the
     * action bar face colour and forces dark icons. Nothing happens if the enter animation does
     * not start.
     */
    private void photoPreview(int position, View itemView) {
        if (mTimeAxisSelectionManager.inSelectionMode()) {
            mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
            mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
            if (mCurrentPhotoBrowser.startEnterAnimation(position, mDataLoader.get(position).orElse(null),
                    itemView, false, mDataAdapter.getCurrentScale())) {
                ActionBarStateBase currentMode = mActionBar.getCurrentMode();
                if (currentMode instanceof AbstractTitleMode) {
                    AbstractTitleMode doubleFaceActionModeStoryTimeAxis = (AbstractTitleMode) currentMode;
                    doubleFaceActionModeStoryTimeAxis.setDoubleFaceColor(0,
                            getContext().getColor(R.color.ic_public_cancel_inner_color),
                            getContext().getColor(R.color.ic_public_cancel_bound_color));
                }
                mCurrentPhotoBrowser.start(position, packageBundle(position));
                UIUtils.setStatusBarIconDarkColor(getActivity());
                mIsStatusIconWhiteColor = false;
            }
        }
    }

    /**
     * Applies the slot count for the current screen to the layout manager, and passes it to the
     * adapter with the gap and cut-out flag. Either target may still be null.
     */
    protected void updateSpanCount() {
        SlotSpec slotSpec = getSlotSpec();
        int slotCount = slotSpec.getSlotCount(getActivity());
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(slotCount);
        }
        if (mDataAdapter != null) {
            mDataAdapter.setLayoutParam(slotCount, slotSpec.getSlotGap(), useCutOutArea());
        }
    }

    public boolean isFromSinglePhoto() {
        return mIsFromSinglePhoto;
    }

    /**
     * Base classes have no circle area, so getSlideShowHeight adds nothing for it.
     */
    public int getCircleHeight() {
        return 0;
    }

    public void onClickRelationEdit() {
    }

    public void onClickNameEdit() {
    }

    public void onClickCirclePortrait(int index, ArrayList<MediaSet> mediaSet) {
    }

    public void onClickCheckSimilar() {
    }

    public void setSubName(TextView publicText, TextView privateText, TextView number) {
        GalleryLog.debug(TAG, "setSubName()");
    }

    public String getName() {
        return "";
    }

    /**
     * SLIDE_HALF is the mode that enables the scroll-driven status icon colour in
     * handleActionbarTransparent and onPhotoBrowserQuit.
     */
    @Override
    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {
        return StatusNaviBarColorController.MODE.SLIDE_HALF;
    }

    public void onRename() {
    }

    @Override
    protected Optional<RecyclerView> getRecyclerView() {
        return Optional.ofNullable(mGridPhotoView);
    }

    /**
     * Maps the loader's active window to adapter positions by adding the group index, one header
     * per group. With an active start of 20, start drops to 19; if 19 is in group 1, startPos is
     * 20. endPos is clamped to the last adapter position. mOldViewHolderPosition is rebuilt from
     * scratch.
     */
    @Override
    protected List<Integer> findVisibleSelectedItems(boolean recycleLocalOnly) {
        List<Integer> visibleSelectedList = new ArrayList<>();
        if (!(mDataLoader instanceof MediaItemsDataLoader)) {
            return visibleSelectedList;
        }
        MediaItemsDataLoader dataLoader = (MediaItemsDataLoader) mDataLoader;
        int start = dataLoader.getActiveStart();
        int end = dataLoader.getActiveEnd();
        int itemCount = mDataAdapter.getItemCount();
        if (start > 0) {
            start = start - 1;
        }
        int startPos = mDataAdapter.getItemCoordinateByAbsIndex(start).group + start;
        int endPos = mDataAdapter.getItemCoordinateByAbsIndex(end).group + end;
        if (endPos >= itemCount) {
            endPos = itemCount - 1;
        }
        mOldViewHolderPosition.clear();
        visibleSelectedList = buildToBeDeletedList(startPos, endPos, recycleLocalOnly, dataLoader);
        return visibleSelectedList;
    }

    /**
     * Splits positions into those to delete and survivors. Survivors go into
     * mOldViewHolderPosition under a running count. The result must hold exactly the selected
     * items plus the headers of fully selected groups, or it is empty. For example, 2 selected
     * items forming a whole group need 3 entries.
     */
    private List<Integer> buildToBeDeletedList(int startPos, int endPos, boolean recycleLocalOnly,
            MediaItemsDataLoader dataLoader) {
        int sectionItemCount = 0;
        int count = 0;
        int index = startPos;
        List<Integer> visibleSelectedList = new ArrayList<>();
        while (index <= endPos) {
            int realPos = index;
            if (mDataAdapter.isSectionHeaderPosition(realPos)) {
                // With a fixed header, position 0 always survives.
                if (getFixHeaderNum() > 0 && realPos == 0) {
                    mOldViewHolderPosition.put(count++, realPos);
                    index++;
                    continue;
                }
                if (mSelectionManager.inSelectAllGroupMode(
                        mDataAdapter.getSectionCoordinateByAbsIndex(realPos).group)) {
                    sectionItemCount++;
                    visibleSelectedList.add(realPos);
                    index++;
                    continue;
                }
                mOldViewHolderPosition.put(count++, realPos);
                index++;
                continue;
            }
            int realIndex = mDataAdapter.getRealIndex(realPos);
            // Past the loader's active end, no more items can be checked, so the list must already
            // be complete or the build fails.
            if (realIndex > dataLoader.getActiveEnd()) {
                if (visibleSelectedList.size() == sectionItemCount + mSelectionManager.getSelectedCount()) {
                    return visibleSelectedList;
                } else {
                    /* fail to build delete list */
                    return new ArrayList<>();
                }
            }
            MediaItem mediaItem = mDataLoader.get(realIndex).orElse(null);
            // Missing items are neither deleted nor recorded as survivors, and they don't advance
            // count.
            if (mediaItem == null) {
                index++;
                continue;
            }
            if (mSelectionManager.isItemSelected(mDataAdapter.getItemCoordinateByAbsIndex(realIndex),
                    mediaItem.getPath())
                    && !recycleLocalOnly(mIsJudgeDeleteAnimationNeeded, mediaItem, recycleLocalOnly)) {
                visibleSelectedList.add(realPos);
                index++;
                continue;
            }
            mOldViewHolderPosition.put(count++, realPos);
            index++;
        }
        if (visibleSelectedList.isEmpty()
                || (visibleSelectedList.size() != sectionItemCount + mSelectionManager.getSelectedCount())) {
            /* fail to build delete list */
            return new ArrayList<>();
        }
        return visibleSelectedList;
    }

    /**
     * Message 1114 removes the selected items. While a delete animation still runs, it is posted
     * again instead of removing.
     */
    @Override
    protected void onHandleMessage(Message message) {
        // 1114: remove the selected items
        if (message.what == 1114) {
            if (isDeleteAnimating()) {
                sendDeleteMsg(null);
            } else {
                handleRemoveItem();
            }
        } else {
            super.onHandleMessage(message);
        }
    }

    /**
     * Runs the subclass removal hook, then reports event 235. It is final, so every removal path
     * reports the same way.
     */
    final void handleRemoveItem() {
        handleRemoveItemClick();
        ReportToBigDataUtils.report(235);
    }

    protected void handleRemoveItemClick() {
    }

    /**
     * Hides the title of each section header whose checkbox is checked. The first header lacking a
     * title or checkbox, or not checked, ends the whole loop, so later headers are left untouched.
     */
    @Override
    protected void hideSelectionIcons() {
        super.hideSelectionIcons();
        int childCount = mGridPhotoView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mGridPhotoView.getChildAt(i);
            if (mDataAdapter.isHeadView(child)) {
                View titleView = child.findViewById(R.id.item_header_title);
                CheckBox checkBox = (CheckBox) child.findViewById(R.id.id_checkbox);
                if (titleView != null && checkBox != null && checkBox.isChecked()) {
                    titleView.setVisibility(View.GONE);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Adds a spacer footer 24dp taller than the navigation bar. The span lookup is replaced so
     * headers and the last position, the footer, span the full row and every other cell takes one
     * span.
     */
    protected void addFooterView() {
        mFooterView = new View(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                FOOTER_VIEW_HEIGHT + LayoutHelper.getNavigationBarHeight());
        mFooterView.setLayoutParams(params);
        mDataAdapter.setFooterView(mFooterView);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mDataAdapter.isSectionHeaderPosition(position)
                        || position == mDataAdapter.getItemCount() - 1) {
                    return mLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    /**
     * Resizes the footer to the real navigation bar height, plus the action bar height in portrait
     * selection mode. For example, 130 + 168 gives 298.
     */
    @Override
    protected void updateFooterViewHeight() {
        if (mFooterView == null) {
            return;
        }
        int height = LayoutHelper.getRealNavigationBarHeight(getActivity());
        if (mActionBar.getCurrentMode() instanceof SelectionMode) {
            int actionBarHeight = getSlotSpec().isPort(getActivity()) ? mActionBar.getActionBarHeight() : 0;
            height += actionBarHeight;
        }
        ViewGroup.LayoutParams params = mFooterView.getLayoutParams();
        params.height = height;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (params instanceof RecyclerView.LayoutParams) {
            mFooterView.setLayoutParams((RecyclerView.LayoutParams) params);
        } else {
            mFooterView.setLayoutParams(params);
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     * Drag gestures on grid items reach the drag manager only when one exists.
     */
    @Override
    public void onItemDragDrop(RecyclerView recyclerView, MotionEvent event, MediaItem mediaItem,
            int recyclerViewPoistion, int adapterPostion) {
        Optional.ofNullable(mDragViewManager).ifPresent(
                dragViewManager -> dragViewManager.onGridAlbumTouchEvent(recyclerView, event, mediaItem,
                        recyclerViewPoistion, adapterPostion));
    }

    /**
     * Silent while the adapter is in move-select mode.
     */
    @Override
    protected boolean isSilentMode() {
        return mDataAdapter.isOnMoveSelectMode();
    }

    /**
     * Horizontal padding follows the notch cut-out sizes. Top and bottom padding are kept.
     */
    public void setRecyclerViewPadding() {
        if (mGridPhotoView == null) {
            return;
        }
        mGridPhotoView.setPadding(NotchScreenManager.getInstance().getLeftCutOutSize(),
                mGridPhotoView.getPaddingTop(), NotchScreenManager.getInstance().getRightCutOutSize(),
                mGridPhotoView.getPaddingBottom());
    }

    public void onClickVideoButton() {
    }

    @Override
    public void release() {

    }

    public void updateSlideshowViewCopy(View rootView) {

    }

    public void setSimilarTipsView(LinearLayout similarTipsView, SimpleDraweeView iconView, TextView count,
            TextView addSimilarAlbum) {

    }

    /**
     * Runnable that shows the soft keyboard for the wrapped EditText when run, so it can be posted
     * after the view is ready.
     */
    public static class ToggleSoftInputRunable implements Runnable {
        private EditText mText;

        public ToggleSoftInputRunable(EditText text) {
            mText = text;
        }

        @Override
        public void run() {
            PhotoShareUtils.showSoftInput(mText);
        }
    }
}
