/*
 * Bridges a host photo page and a PhotoInfoManager in both directions. initPhotoMoreFeatureManager
 * builds the manager and registers this object as its scroll, editor-comment, download-origin and
 * cinemagraph listener. Methods that reach the manager pass host calls such as lifecycle, bitmaps,
 * scrolling and entering or leaving the mode down to it. Methods that reach mDelegate pass the
 * manager's gestures, queries and requests up to the delegate set by
 * setPhotoMoreFeatureOuterDelegate. initPhotoMoreFeatureManager has to run before any
 * manager-bound call, and the delegate has to be set before the manager calls back, because only
 * onCinemaGraphSelected checks for null.
 */
package com.huawei.gallery.photomore.featureimpl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.MoveState;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.cinemagraph.CinemaGraphSelectListener;
import com.huawei.gallery.feature.photomore.IPhotoMoreFeature;
import com.huawei.gallery.photomore.PhotoInfoManager;

import java.util.Optional;

public class PhotoMoreFeatureImpl implements IPhotoMoreFeature, PhotoInfoManager.OnScrollListener,
        PhotoInfoManager.OnDownloadOriginListener, PhotoInfoManager.OnClickEditorCommentListener,
        CinemaGraphSelectListener {
    /**
     * Created by initPhotoMoreFeatureManager; every manager-bound method uses it without a null
     * check.
     */
    private PhotoInfoManager mPhotoInfoManager;
    /**
     * Receives the manager's callbacks; only onCinemaGraphSelected tolerates it being unset.
     */
    private IPhotoMoreFeatureOuterDelegate mDelegate;

    @Override
    public void initPhotoMoreFeatureManager(AbstractGalleryActivity activity, Context context,
            ViewGroup viewGroup, int rootPadding) {
        // Each call builds a fresh manager and drops the reference to any earlier one.
        mPhotoInfoManager = new PhotoInfoManager(activity, context, viewGroup, rootPadding);
        // Registering this object on all four hooks is what routes the manager's events to
        // mDelegate through the methods below.
        mPhotoInfoManager.setListener(this);
        mPhotoInfoManager.setEditorCommentListener(this);
        mPhotoInfoManager.setOnDownloadOriginLisener(this);
        mPhotoInfoManager.setCinemaGraphSelectListener(this);
    }

    @Override
    public void setPhotoMoreFeatureOuterDelegate(IPhotoMoreFeatureOuterDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onEditCommentClicked() {
        mDelegate.onEditCommentClicked();
    }

    @Override
    public void onDown(float x, float y) {
        mDelegate.onDown(x, y);
    }

    @Override
    public void onUp() {
        mDelegate.onUp();
    }

    @Override
    public Optional<MoveState> onScrollHorizontal(int keepInRegion) {
        return mDelegate.onScrollHorizontal(keepInRegion);
    }

    @Override
    public void onQuitPhotoMoreMode(boolean backFromCurrentImage, int quitType) {
        mDelegate.onQuitPhotoMoreMode(backFromCurrentImage, quitType);
    }

    @Override
    public boolean isSnapToNeighborImage(boolean current, boolean left) {
        return mDelegate.isSnapToNeighborImage(current, left);
    }

    @Override
    public boolean isSnapToNeighborImage() {
        return mDelegate.isSnapToNeighborImage();
    }

    @Override
    public boolean isCommentEnable() {
        return mDelegate.isCommentEnable();
    }

    @Override
    public String getCurrentCommentInfo() {
        return mDelegate.getCurrentCommentInfo();
    }

    @Override
    public void changePhotoMoreStatus() {
        mDelegate.changePhotoMoreStatus();
    }

    /**
     * Asks the delegate, that is the host page, for its mode, unlike isInPhotoMoreMode below,
     * which asks the manager.
     */
    @Override
    public boolean isPhotoPageInPhotoMoreMode() {
        return mDelegate.isInPhotoMoreMode();
    }

    /**
     * The name changes on the way up: a download request from the manager becomes
     * onDownloadOrigin, and its result is returned unchanged.
     */
    @Override
    public boolean onRequestDownloadOriginVideo() {
        return mDelegate.onDownloadOrigin();
    }

    @Override
    public void setDefaultVisibility() {
        mPhotoInfoManager.setDefaultVisibility();
    }

    @Override
    public void setCurrentItem(MediaItem item, Bitmap screenNail) {
        mPhotoInfoManager.setCurrentItem(item, screenNail);
    }

    @Override
    public void onCreate() {
        mPhotoInfoManager.onCreate();
    }

    @Override
    public void onResume() {
        mPhotoInfoManager.onResume();
    }

    @Override
    public void beginToEnterPhotoMore() {
        mPhotoInfoManager.beginToEnterPhotoMore();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        mPhotoInfoManager.setBitmap(bitmap);
    }

    @Override
    public boolean scroll(float x, float y, float distanceX, float distanceY) {
        return mPhotoInfoManager.scroll(x, y, distanceX, distanceY);
    }

    @Override
    public boolean isInPhotoMoreMode() {
        return mPhotoInfoManager.isInPhotoMoreMode();
    }

    @Override
    public void leavePhotoMore(boolean isFrameChanged, int inFilmStripMode) {
        mPhotoInfoManager.leavePhotoMore(isFrameChanged, inFilmStripMode);
    }

    @Override
    public void setInitStateForStateMachine() {
        mPhotoInfoManager.setInitStateForStateMachine();
    }

    /**
     * Host touch events go down to the manager's onDown, while the manager's own onDown callback
     * above goes up to the delegate.
     */
    @Override
    public void onPhotoPageDown(float x, float y) {
        mPhotoInfoManager.onDown(x, y);
    }

    @Override
    public void onPhotoPageUp() {
        mPhotoInfoManager.onUp();
    }

    @Override
    public Object get(String paramGet) {
        return mPhotoInfoManager.get(paramGet);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mPhotoInfoManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        mPhotoInfoManager.onPause();
    }

    @Override
    public void onDestroy() {
        mPhotoInfoManager.onDestroy();
    }

    @Override
    public void onNavigationBarChanged(boolean isVisible, int height) {
        mPhotoInfoManager.onNavigationBarChanged(isVisible, height);
    }

    @Override
    public void onCinemaGraphSelected(String name) {
        // Unlike the other delegate calls, a selection that arrives before a delegate is set is
        // dropped instead of throwing.
        if (mDelegate != null) {
            mDelegate.onCinemaGraphSelected(name);
        }
    }
}
