/*
 * Drives a TV photo browser built on RemotePhotoBrowser, steered by remote-control keys. Left and
 * right switch pictures and show a thumbnail strip, up shows the strip and down hides it, and Menu
 * opens the action panel. OK or center while the strip is visible closes it; other key-down events
 * on a non-video item go to the current view's zoom handling first. Showing and hiding the strip
 * run through the shared handler, with a timed auto-hide. Outside multi-window mode, each change
 * of current photo posts its path and rotation after a short delay to the TvRenderManager
 * singleton, which draws the image and calls back once the layer is shown; resetGalleryCore and
 * destroyGalleryCore register and release this browser with that manager, tracked by
 * mIsGalleryCoreDestroy.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.leanback.widget.HorizontalGridView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.gallery.presenter.RemotePhotoBrowser;
import com.huawei.gallery.tvrender.TvRenderManager;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.ui.PhotoBrowseView;
import com.huawei.gallery.view.ui.ThumbPhotoBrowseAdapter;
import com.huawei.gallery.view.ui.TvPhotoBrowseView;
import com.huawei.gallery.view.ui.ZoomImageView;
import com.huawei.photos.R;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * Manager for showing picture.
 *
 */
public class TvPhotoBrowser extends RemotePhotoBrowser implements TvMultiWindowsCallback {
    private static final String TAG = "TvPhotoBrowser";
    private static final String USER_ENTER_PHOTO_BROWSER_RECORD = "user-enter-photo-browser-record";
    private static final String KEY_SHOW_TOAST = "key-show-toast";
    private static final String OK_KEY = "OK";
    /**
     * Rotation the render callback compares against when there is no current photo.
     */
    private static final int INVALID_ROTATION = -1;
    /**
     * Milliseconds the thumbnail strip stays visible after the last show request before the hide
     * message runs.
     */
    private static final int THUMB_RECYCLE_VIEW_TIME = 3000;
    /**
     * Delay before a queued render request is handled; a newer request in this window replaces the
     * older one, because sendViewImageToGalleryCore removes queued messages first.
     */
    private static final int UPDATE_VIDEO_LAYER_DELAY_MS = 100;
    /**
     * Handler codes handled in onHandleMessage; super.onHandleMessage sees every message before
     * these cases run.
     */
    private static final int MSG_SHOW_THUMB_RECYCLE_VIEW = 30;
    private static final int MSG_HIDE_THUMB_RECYCLE_VIEW = 31;
    private static final int MSG_GALLERY_CORE_VIEW_IMAGE = 32;
    private static final int MSG_VIDEO_LAYER_SHOW_COMPLETED = 33;

    protected ThumbPhotoBrowseAdapter mThumbPhotoBrowseAdapter;
    protected HorizontalGridView mThumbRecyclerView;
    protected ZoomImageView mZoomImage;

    /**
     * True until the first createActionBar call outside the single-photo activity;
     * notifyPhotoBrowserQuitListener sets it back so the next entry runs that branch again.
     */
    private boolean mIsFirstEnter = true;
    /**
     * Starts true so the first resetGalleryCore registers with TvRenderManager; it is set false
     * there and true again only by destroyGalleryCore.
     */
    private volatile boolean mIsGalleryCoreDestroy = true;
    /**
     * Last multi-window state seen; tvMultiWindowsStateChange uses it to ignore repeated
     * notifications, and updateCurrentPhoto skips rendering while it is true.
     */
    private boolean mIsInMultiWindows = false;
    /**
     * Turns off the base browser's translucent background and action bar, and makes the
     * transparent-state background color the same as the normal one.
     */
    public TvPhotoBrowser(AbstractGalleryActivity activity, PhotoBrowserContract.Model model,
                           ViewGroup root) {
        super(activity, model, root);
        mIsBackgroundTrans = false;
        mIsActionBarAllowed = false;
        mTransBackgroundColor = mBackgroundColor;
    }

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        //register MultiWindows callback
        TvFeatureWrapper.setMultiWindowsCallback(mActivity, this);
    }

    @Override
    protected void initViewAndData(Bundle data) {
        super.initViewAndData(data);
        //inflate view after super's initViewAndData
        ViewStub thumbNailsViewStub = mRoot.findViewById(R.id.tv_picture_view);
        // If the stub is not found, for example because it was already inflated and replaced, the
        // strip, zoom view and thumbnail adapter stay null.
        if (thumbNailsViewStub != null && (thumbNailsViewStub instanceof ViewStub)) {
            View thumbNailsView = thumbNailsViewStub.inflate();
            mThumbRecyclerView = thumbNailsView.findViewById(R.id.thumb_browser_recycler_view);
            mZoomImage = thumbNailsView.findViewById(R.id.zoom_image);
            // The thumbnail adapter reads the same data model as the pager, so onDataSetChanged
            // refreshes both.
            mThumbPhotoBrowseAdapter = new ThumbPhotoBrowseAdapter(mActivity, mDataModel);
            mThumbRecyclerView.setAdapter(mThumbPhotoBrowseAdapter);
        }
    }

    @Override
    public int getFeatureFlag() {
        return super.getFeatureFlag() | 2 | 1;
    }

    @Override
    public void createActionBar(boolean isShowPanel) {
        // Inside the single-photo activity the base creates the action bar and it is hidden at
        // once; otherwise only the first entry changes anything.
        if (mIsFromSinglePhotoActivity) {
            super.createActionBar(isShowPanel);
            //hide status bar and action bar in the photo browser activity
            UIUtils.hideStatusBar(mActivity);
            mActionBar.setActionBarVisible(false);
        } else {
            if (mActionBar == null || !mIsFirstEnter) {
                return;
            }
            UIUtils.hideStatusBar(mActivity);
            mIsFirstEnter = false;
            // When getEnterExtraAnimation returns an animator, the bar is left visible for that
            // animation.
            if (!getEnterExtraAnimation().isPresent()) {
                mActionBar.setActionBarVisible(false);
            }
        }
        // Runs in both branches unless the early return was taken; the action panel starts hidden
        // and only the Menu key opens it.
        mActionBar.setActionPanelVisible(false);
    }

    @Override
    public void setViewPagerBackgroundColor(boolean hasBackground) {
        // Ignores the caller's flag and always asks the base for no background.
        super.setViewPagerBackgroundColor(false);
    }

    /**
     * disable show
     *
     * @param context context
     */
    private static void disableShow(Context context) {
        // Stores false under the preference record so isNeedShow returns false from then on.
        SharePreferenceUtils.putBoolean(context, USER_ENTER_PHOTO_BROWSER_RECORD, KEY_SHOW_TOAST, false);
    }

    /**
     * check is need show or not
     *
     * @param context context
     * @return need show or not
     */
    private static boolean isNeedShow(Context context) {
        // Defaults to true when nothing is stored yet, so the hint shows until disableShow has
        // run.
        return SharePreferenceUtils.getBoolean(context, USER_ENTER_PHOTO_BROWSER_RECORD, KEY_SHOW_TOAST, true);
    }

    @Override
    protected void firstEnterShowToast() {
        // The hint appears once: right after the toast is shown, the stored flag is cleared.
        if (!isNeedShow(mActivity)) {
            return;
        }
        // Locale.ENGLISH keeps the formatting independent of the device locale; only the OK label
        // is filled in.
        String text = String.format(Locale.ENGLISH,
                mActivity.getResources().getString(R.string.press_ok_key_to_enlarge_picture_tips), OK_KEY);
        Toast toast = Toast.makeText(mActivity, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0,
                mActivity.getResources().getDimensionPixelSize(R.dimen.tv_photo_browser_toast_bottom_margin));
        toast.show();
        disableShow(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewPager != null) {
            mViewPager.requestFocus();
        }
        // Re-registers with the render manager if it was released during pause or multi-window
        // mode.
        resetGalleryCore();
        getGalleryActionBar().setPhotoBrowserStatus(true);
    }

    @Override
    public void onPause() {
        GalleryLog.debug(TAG, "onPause is called");
        super.onPause();
        // The strip and the zoom view are hidden on pause so neither is still showing on return.
        if (mThumbRecyclerView != null) {
            mThumbRecyclerView.setVisibility(View.GONE);
        }
        if (mZoomImage != null) {
            mZoomImage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            GalleryLog.error(TAG, "event is null!");
            return false;
        }
        // OK or center while the strip is visible only closes the strip and returns focus to the
        // photo; the key is consumed and never reaches zoom handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                && mThumbRecyclerView.getVisibility() == View.VISIBLE) {
            mThumbRecyclerView.setVisibility(View.GONE);
            resetViewFocus();
            return true;
        }
        // Only key-down events are offered for zoom, and only for non-video items; the shared zoom
        // view is attached to the current view before each event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Optional<TvPhotoBrowseView> viewOptional = getTvPhotoBrowseView();
            TvPhotoBrowseView currentView = viewOptional.orElse(null);
            MediaItem currentPhoto = mCurrentPhoto;
            if (currentView != null && currentPhoto != null
                    && currentPhoto.getMediaType() != MediaItem.MEDIA_TYPE_VIDEO) {
                if (mZoomImage != null) {
                    currentView.setZoomImage(mZoomImage);
                }
                if (currentView.handleZoomEvent(event)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event == null) {
            GalleryLog.error(TAG, "event is null!");
            return false;
        }
        GalleryLog.debug(TAG, "onKeyDown keyCode: " + keyCode + ", event: " + event);
        // Menu opens the action panel that createActionBar hid.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            GalleryLog.debug(TAG, "onKeyDown show menu");
            mActionBar.setActionPanelVisible(true);
            return true;
        }
        // With a single item, left and right still show the strip and play the sound but do not
        // switch pictures.
        boolean isSinglePhoto = mAdapter.getCount() == 1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Showing goes through the handler so the auto-hide timer restarts on every press.
                mHandler.sendEmptyMessage(MSG_SHOW_THUMB_RECYCLE_VIEW);
                mZoomImage.setVisibility(View.GONE);
                if (!isSinglePhoto) {
                    switchPicture(true);
                }
                mThumbRecyclerView.playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mHandler.sendEmptyMessage(MSG_SHOW_THUMB_RECYCLE_VIEW);
                mZoomImage.setVisibility(View.GONE);
                if (!isSinglePhoto) {
                    switchPicture(false);
                }
                mThumbRecyclerView.playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                mHandler.sendEmptyMessage(MSG_SHOW_THUMB_RECYCLE_VIEW);
                mThumbRecyclerView.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mHandler.sendEmptyMessage(MSG_HIDE_THUMB_RECYCLE_VIEW);
                mThumbRecyclerView.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setBrowseViewVisible() {
        super.setBrowseViewVisible();
        // The head bar is hidden again after the base shows the views, but only while the browser
        // is active.
        if (mIsActive) {
            mActionBar.setHeadBarVisible(false);
        }
    }

    @Override
    public void onActionItemClicked(Action action) {
        super.onActionItemClicked(action);
        if (action == Action.TV_SLIDESHOW) {
            startSlideShow();
            mActionBar.setActionPanelVisible(false);
        }
        if (action == Action.SHARE) {
            mActionBar.setActionPanelVisible(false);
        }
        if (action == Action.TV_ROTATE) {
            // After a rotation only the current thumbnail is redrawn.
            mThumbPhotoBrowseAdapter.notifyItemChanged(getCurrentIndex());
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mSelectedFacade != null) {
            // A TV photo view runs its exit step first and calls the base back handling when done;
            // with details shown, or for another view type, the base runs at once.
            if (mSelectedFacade.getPhotoView() instanceof TvPhotoBrowseView && !mIsShowDetails) {
                ((TvPhotoBrowseView) mSelectedFacade.getPhotoView()).exit(() -> super.onBackPressed());
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
        // Always reports the key as handled, even when the exit completes later.
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        GalleryLog.debug(TAG, "PhotoBrowseManager onPageSelected, position is " + position);
        if (mThumbRecyclerView != null) {
            // Keeps the strip's selection in step with the pager before the base handles the page
            // change.
            mThumbRecyclerView.setSelectedPosition(position);
        }
        super.onPageSelected(position);
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        switch (message.what) {
            case MSG_SHOW_THUMB_RECYCLE_VIEW:
                if (mIsShowDetails) {
                    hideDetails();
                }
                mThumbRecyclerView.setVisibility(View.VISIBLE);
                mThumbRecyclerView.requestFocus();
                // The focused child is looked up only for logging.
                View currentView = mThumbRecyclerView.getFocusedChild();
                if (currentView == null) {
                    GalleryLog.debug(TAG, "no focused view");
                } else {
                    long currentItemId = mThumbRecyclerView.getChildItemId(currentView);
                    GalleryLog.debug(TAG, "the current item id: " + currentItemId);
                }
                // Removing the pending hide and posting it again means the strip hides 3000 ms
                // after the last show; right presses at 0 and 2000 ms hide it at 5000 ms.
                mHandler.removeMessages(MSG_HIDE_THUMB_RECYCLE_VIEW);
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_THUMB_RECYCLE_VIEW, THUMB_RECYCLE_VIEW_TIME);
                break;
            case MSG_HIDE_THUMB_RECYCLE_VIEW:
                // The timed hide uses INVISIBLE, which keeps the strip's layout space, while OK
                // and onPause use GONE.
                mThumbRecyclerView.setVisibility(View.INVISIBLE);
                resetViewFocus();
                break;
            case MSG_GALLERY_CORE_VIEW_IMAGE:
                // obj carries the file path and arg1 the rotation, as packed by
                // sendViewImageToGalleryCore.
                if (message.obj instanceof String) {
                    handleGalleryCoreViewImage((String)message.obj, message.arg1);
                }
                break;
            case MSG_VIDEO_LAYER_SHOW_COMPLETED:
                if (mSelectedFacade != null) {
                    // Redraws the current page once the render manager reports the image layer as
                    // shown.
                    mSelectedFacade.invalidate();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyPhotoBrowserQuitListener() {
        if (mOnPhotoBrowserQuitListener != null) {
            mOnPhotoBrowserQuitListener.onPhotoBrowserQuit(currentIndexToLayoutIndex());
        }
        mIsShowBars = true;
        // Resetting mIsFirstEnter lets the next entry run the first-entry branch of
        // createActionBar again.
        mIsFirstEnter = true;
        getGalleryActionBar().setPhotoBrowserStatus(false);
    }

    @Override
    protected void changeJumpFromRecyclerViewVisibility(int visibility) {
        super.changeJumpFromRecyclerViewVisibility(visibility);
        // When the source list shows again, focus moves to the item of the current photo, if that
        // item is laid out.
        if (mJumpFromRecyclerView != null && visibility == View.VISIBLE) {
            View view = mJumpFromRecyclerView.getLayoutManager().findViewByPosition(currentIndexToLayoutIndex());
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the render manager after the base cleanup, then drops the multi-window callback
        // registered in onCreate.
        destroyGalleryCore();
        //unregister MultiWindows Callback
        TvFeatureWrapper.setMultiWindowsCallback(mActivity, null);
    }

    @Override
    public boolean isSupportPhotoMore() {
        return false;
    }

    @Override
    protected boolean canShowBars() {
        return false;
    }

    @Override
    public void onNavigationBarChanged(boolean show, int height) {
        return;
    }

    @Override
    protected Optional<Animator> getEnterExtraAnimation() {
        // createActionBar uses whether this animator is present to decide if the bar is hidden at
        // once.
        return mActionBar.getHeadBarAnimator(false);
    }

    @Override
    public boolean isSupportImmersiveVideoPlay(final MediaItem item) {
        return false;
    }

    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();
        // The adapter is null when the stub was not inflated; then only the base refresh runs.
        if (mThumbPhotoBrowseAdapter == null) {
            return;
        }
        mThumbPhotoBrowseAdapter.notifyDataSetChanged();
    }



    @Override
    protected void setResultUri() {
        // Only the single-photo activity gets a result, and none is set when the photo has no
        // content URI.
        if (mIsFromSinglePhotoActivity && mCurrentPhoto != null && mActivity != null) {
            mCurrentPhoto.getContentUri().ifPresent(uri -> {
                Intent intent = new Intent();
                intent.setData(uri);
                mActivity.setResult(Activity.RESULT_OK, intent);
            });
        }
    }

    private Optional<TvPhotoBrowseView> getTvPhotoBrowseView() {
        // Looks up the page at the current index; an empty result means that page uses another
        // view type.
        PhotoBrowseView PhotoBrowseView = mAdapter.get(getCurrentIndex()).getPhotoView();
        if (PhotoBrowseView  instanceof TvPhotoBrowseView) {
            return Optional.of((TvPhotoBrowseView) PhotoBrowseView);
        } else {
            GalleryLog.debug(TAG, "currentView not instanceof TvPhotoBrowseView");
            return Optional.empty();
        }
    }

    @Override
    protected boolean onFingerprintKeyActivated() {
        return false;
    }

    @Override
    public void tvMultiWindowsStateChange(boolean isInMultiWindow) {
        GalleryLog.debug(TAG, "TvMultiWindowsStateChange isInMultiWindows:" + isInMultiWindow
                + " mIsInMultiWindows:" + mIsInMultiWindows);
        // A repeated notification with the same state does nothing.
        if (mIsInMultiWindows == isInMultiWindow) {
            return;
        }
        mIsInMultiWindows = isInMultiWindow;
        // Entering multi-window releases the render manager; leaving it re-registers and sends the
        // current photo again, since updateCurrentPhoto skipped rendering in the meantime.
        if (mIsInMultiWindows) {
            destroyGalleryCore();
        } else {
            resetGalleryCore();
            sendViewImageToGalleryCore(mCurrentPhoto);
        }
    }

    /**
     * Returns focus to the current TV photo view; does nothing if the page is another type.
     */
    private void resetViewFocus() {
        Optional<TvPhotoBrowseView> viewOptional = getTvPhotoBrowseView();
        TvPhotoBrowseView photoBrowseView = viewOptional.orElse(null);
        if (photoBrowseView != null) {
            photoBrowseView.requestFocus();
        }
    }

    private void sendViewImageToGalleryCore(final MediaItem item) {
        if (item == null) {
            return;
        }
        // Only the newest request stays queued: two photo changes 50 ms apart lead to one render,
        // of the second photo, 100 ms after it.
        mHandler.removeMessages(MSG_GALLERY_CORE_VIEW_IMAGE);
        Message message = mHandler.obtainMessage(MSG_GALLERY_CORE_VIEW_IMAGE);
        message.obj = item.getFilePath();
        message.arg1 = item.getRotation();
        mHandler.sendMessageDelayed(message, UPDATE_VIDEO_LAYER_DELAY_MS);
    }

    @Override
    protected boolean updateCurrentPhoto(MediaItem photo) {
        // Returns false when the base rejects the photo, when it is null, or in multi-window mode;
        // only otherwise is a render request queued.
        if (!super.updateCurrentPhoto(photo)) {
            return false;
        }
        if (photo == null) {
            return false;
        }
        if (mIsInMultiWindows) {
            return false;
        }
        sendViewImageToGalleryCore(photo);
        return true;
    }

    private void handleGalleryCoreViewImage(String filePath, int rotation) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Drops stale requests: path and rotation must still match the current photo when the
        // delayed message runs.
        if (mCurrentPhoto == null || !Objects.equals(mCurrentPhoto.getFilePath(), filePath)
                || mCurrentPhoto.getRotation() != rotation) {
            return;
        }
        // No render call is made when the manager already shows this path at this rotation.
        if (Objects.equals(filePath, TvRenderManager.getInstance().getRenderedPath())
                && rotation == TvRenderManager.getInstance().getRenderedRotation()) {
            GalleryLog.debug(TAG, "need not to refresh vo");
            return;
        }
        TvRenderManager.OnViewCompletedListener mViewCompletedListener =
                new TvRenderManager.OnViewCompletedListener() {
                    @Override
                    public void onViewCompleted(boolean isSuccess, String filePath, int rotation) {
                        // The callback checks staleness again, because the photo may change while
                        // rendering; only a successful result that matches the current photo posts
                        // the completion message.
                        if (!isSuccess) {
                            return;
                        }
                        if (filePath == null) {
                            return;
                        }
                        String currentFilePath = mCurrentPhoto != null ? mCurrentPhoto.getFilePath() : "";
                        int currentRotation = mCurrentPhoto != null ? mCurrentPhoto.getRotation() : INVALID_ROTATION;
                        if (!filePath.equals(currentFilePath) || currentRotation != rotation) {
                            return;
                        }
                        Message message = mHandler.obtainMessage(MSG_VIDEO_LAYER_SHOW_COMPLETED, filePath);
                        // Pending completions are removed so only the latest one triggers a
                        // redraw.
                        mHandler.removeMessages(MSG_VIDEO_LAYER_SHOW_COMPLETED);
                        mHandler.sendMessage(message);
                    }
                };
        // Registers this browser before rendering; the image size is passed as the screen's long
        // side, then its short side.
        TvRenderManager.getInstance().addTvPhotoBrowser(this);
        TvRenderManager.getInstance().showImage(LayoutHelper.getScreenLongSide(),
                LayoutHelper.getScreenShortSide(), filePath, mViewCompletedListener, rotation);
    }

    public void resetGalleryCore() {
        // The multi-window state is read fresh here rather than taken from the last callback.
        mIsInMultiWindows = TvFeatureWrapper.isInMultiWindows(getContext());
        GalleryLog.debug(TAG, "resetGalleryCore:" + mIsGalleryCoreDestroy + " mIsInMultiWindows:" + mIsInMultiWindows);
        // Acts only when currently released and not in multi-window, so repeated resumes skip the
        // window reset and registration.
        if (mIsGalleryCoreDestroy && !mIsInMultiWindows) {
            // reset the activity background.
            mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mIsGalleryCoreDestroy = false;
            TvRenderManager.getInstance().addTvPhotoBrowser(this);
        }
    }

    public void destroyGalleryCore() {
        GalleryLog.debug(TAG, "destroyGalleryCore:" + mIsGalleryCoreDestroy);
        // Always unregisters this browser, but tears down the manager only when no browser remains
        // registered and this one has not already done so.
        TvRenderManager.getInstance().removeTvPhotoBrowser(this);
        if (!TvRenderManager.getInstance().isBrowserSetEmpty()) {
            return;
        }
        if (mIsGalleryCoreDestroy) {
            return;
        }
        // Gives the window the pager's background color again before the render layer is
        // destroyed.
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(getViewPagerBackgroundColor()));
        // Set TvRenderManager callback to null avoid invoke this instance.
        TvRenderManager.getInstance().destroy(null);
        mIsGalleryCoreDestroy = true;
    }
}
