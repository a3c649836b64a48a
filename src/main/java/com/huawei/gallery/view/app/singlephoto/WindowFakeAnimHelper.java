package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.MultiWindowStatusHolder;

/**
 * maintain fake animation of screen rotation.
 * pay attention:
 * the feature is only supported when SDK_INT >= 31
 * renew mLastOrientation is very important when you change the photo or
 * display mode
 */
public class WindowFakeAnimHelper {
    // no screen rotation animation
    private static final int GALLERY_ROTATION_ANIMATION_JUMPCUT = 100;
    /**
     * Returned when the window service is unavailable or the display rotation is not one of the
     * four Surface constants.
     */
    private static final int INVALID_ROTATION = -1;

    static final String TAG = WindowFakeAnimHelper.class.getSimpleName();
    private final Activity mActivity;
    // mLastOrientation:last screen orientation (-1,0,90,180,270).
    // the value of mLastOrientation must be initialized when you forward to
    // singlephoto page and update when you change the photo or display mode.
    private int mLastOrientation = 0;
    /**
     * Tracks whether rotationAnimation currently holds the jump-cut value. Remove and recover only
     * write the window attributes when this actually changes.
     */
    private boolean mHasRemovedDefaultAnim;
    /**
     * These flags mirror the view model's LiveData and stay false until the first emission. No
     * window change happens before mIsActive is first reported true.
     */
    boolean mIsActive;
    boolean mIsInAnimate;
    boolean mIsInPhotoMore;
    boolean mIsInEditMode;
    boolean mIsShowPopupMenu;
    private static final int SDK_INT_S = 31;

    /**
     * Constructor
     *
     * @param activity host activity
     */
    WindowFakeAnimHelper(final Activity activity) {
        // Read here so that the first judgeRotateDirection call compares against the orientation
        // at entry. If the value is -1 (unavailable), that first call returns UNKNOWN.
        mActivity = activity;
        mLastOrientation = getScreenRotation();
        GalleryLog.info(TAG, "the initial rotation = " + mLastOrientation);
    }

    /**
     * screen rotation enum
     */
    public enum RotateDirection {
        V_TO_H_BY_COUNTERCLOCKWISE, H_TO_V_BY_CLOCKWISE,
        V_TO_H_BY_CLOCKWISE, H_TO_V_BY_COUNTERCLOCKWISE,
        // if can't get the screen-rotation direction , should be return UNKNOWN
        UNKNOWN
    }

    /**
     * get the screen rotation
     *
     * @return Screen rotation
     */
    private int getScreenRotation() {
        // Maps Surface.ROTATION_* to degrees 0, 90, 180 or 270.
        Object windowService = mActivity.getSystemService(
                Context.WINDOW_SERVICE);
        final WindowManager windowManager;
        windowManager = windowService instanceof WindowManager
                ? (WindowManager) windowService : null;
        int rotation = INVALID_ROTATION;
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } else {
            GalleryLog.info(TAG,
                    "getScreenRotation failed, can not get window service");
            return INVALID_ROTATION;
        }
        return rotation;
    }

    /**
     * judge the screen rotation direction.
     *
     * @return Screen rotation Direction.
     */
    public RotateDirection judgeRotateDirection() {
        // Only rotations that start or end at 0 are recognised: 0→90, 90→0, 0→270 and 270→0.
        // 90↔270 and anything involving 180 or -1 give UNKNOWN. mLastOrientation is overwritten
        // either way, so a second call with no further rotation also returns UNKNOWN (e.g. 0→90
        // gives V_TO_H_BY_COUNTERCLOCKWISE, then 90→90 gives UNKNOWN).
        final int currentRotation = getScreenRotation();
        RotateDirection direction;
        direction = RotateDirection.UNKNOWN;
        if (mLastOrientation == 0 && currentRotation == 90) {
            GalleryLog.info(TAG, "from vertical to horizontal by counterclockwise");
            direction = RotateDirection.V_TO_H_BY_COUNTERCLOCKWISE;
        } else if (mLastOrientation == 90 && currentRotation == 0) {
            GalleryLog.info(TAG, "from horizontal to vertical by clockwise");
            direction = RotateDirection.H_TO_V_BY_CLOCKWISE;
        } else if (mLastOrientation == 0 && currentRotation == 270) {
            GalleryLog.info(TAG, "from vertical to horizontal by clockwise");
            direction = RotateDirection.V_TO_H_BY_CLOCKWISE;
        } else if (mLastOrientation == 270 && currentRotation == 0) {
            GalleryLog.info(TAG, "from horizontal to vertical by counterclockwise");
            direction = RotateDirection.H_TO_V_BY_COUNTERCLOCKWISE;
        } else {
            GalleryLog.info(TAG, "judgeRotateDirection failed! "
                    + "mLastOrientation=" + mLastOrientation
                    + ";currentRotation=" + currentRotation);
        }
        // renew mLastOrientation
        mLastOrientation = currentRotation;
        return direction;
    }

    /**
     * update LastRotation
     */
    public void updateLastRotation() {
        // need update mLastOrientation after screen rotation finished
        mLastOrientation = getScreenRotation();
    }

    /**
     * request to remove the window default animation.
     */
    private void requestRemoveWindowDefaultAnim() {
        GalleryLog.info(TAG, "requestRemoveWindowDefaultAnim");
        if (mHasRemovedDefaultAnim) {
            GalleryLog.info(TAG, "now the window's default animation "
                    + "has been removed!");
            return;
        }
        // Only rotationAnimation is changed on the window's existing attributes; the early return
        // above avoids rewriting the same value.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.rotationAnimation = GALLERY_ROTATION_ANIMATION_JUMPCUT;
        mActivity.getWindow().setAttributes(lp);
        mHasRemovedDefaultAnim = true;
    }

    /**
     * request to recover the default window animation.
     */
    private void requestRecoverWindowDefaultAnim() {
        GalleryLog.info(TAG, "requestRecoverWindowDefaultAnim");
        if (!mHasRemovedDefaultAnim) {
            GalleryLog.info(TAG, "now the window's anim is the "
                    + "default animation!");
            return;
        }
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Recovery always writes ROTATION_ANIMATION_ROTATE, not whatever value the window held
        // before removal.
        lp.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE;
        mActivity.getWindow().setAttributes(lp);
        mHasRemovedDefaultAnim = false;
    }

    /**
     * observe photo brows state
     *
     * @param owner   Life Cycle owner
     * @param mModel  PhotoBrowserViewModel Object
     */
    public void observePhotoBrowseState(
            final LifecycleOwner owner,
            final PhotoBrowserViewModel mModel) {
        // Below API 31 no observers are registered, so this class never changes the window's
        // rotation animation.
        if (!isFeatureSupport()) {
            return; // can't support the feature;
        }
        if (mModel == null) {
            return; // should NOT run to here
        }
        // LiveData ties each observer to owner's lifecycle: it receives updates only while owner
        // is active and is removed when owner is destroyed.
        mModel.getIsActiveLive().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean aBoolean) {
                mIsActive = aBoolean;
                GalleryLog.debug(TAG, "mIsActive=" + mIsActive);
                determineRemoveOrRecoverDefaultWindowAnim();
            }
        });
        // mIsInAnimate does not trigger a re-evaluation, because only canDoFakeAnim reads it.
        mModel.getIsInAnimateLive().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean aBoolean) {
                GalleryLog.debug(TAG, "isInAnimate=" + aBoolean);
                mIsInAnimate = aBoolean;
            }
        });
        mModel.getIsInPhotoMoreLive().observe(owner,
                new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean aBoolean) {
                GalleryLog.debug(TAG, "isInPhotoMore=" + aBoolean);
                mIsInPhotoMore = aBoolean;
                determineRemoveOrRecoverDefaultWindowAnim();
            }
        });
        mModel.getIsInEditModeLive().observe(owner,
                new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean aBoolean) {
                GalleryLog.debug(TAG, "isInEditMode=" + aBoolean);
                mIsInEditMode = aBoolean;
                determineRemoveOrRecoverDefaultWindowAnim();
            }
        });
        mModel.getIsShowPopupMenuLive().observe(owner,
                new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean aBoolean) {
                GalleryLog.debug(TAG, "isShowPopupMenu=" + aBoolean);
                mIsShowPopupMenu = aBoolean;
                determineRemoveOrRecoverDefaultWindowAnim();
            }
        });
    }

    /**
     * determine remove or recover default window anim
     */
    public void determineRemoveOrRecoverDefaultWindowAnim() {
        // Multi-window state is read only when this runs. The observers here call it only on flag
        // changes, so a change in multi-window mode alone does not re-evaluate the animation.
        boolean isSuitable = mIsActive
                && !mIsInEditMode
                && !mIsInPhotoMore
                && !mIsShowPopupMenu;
        if (isSuitable && !isInMultiWindowMode()) {
            // request to remove the window default animation.
            requestRemoveWindowDefaultAnim();
        } else {
            // request to recover the window default animation.
            requestRecoverWindowDefaultAnim();
        }
    }

    /**
     * whether it can do fake animation.
     *
     * @return fake animation flag, true by can do.
     */
    public boolean canDoFakeAnim() {
        if (!isFeatureSupport()) {
            GalleryLog.debug(TAG, "current sdk version:"
                    + Build.VERSION.SDK_INT + ",is not support "
                    + "fake window animation feature");
            return false;
        }

        // judge the current scene is or not suitable to make a fake
        final boolean isNormalScene = !mIsInAnimate
                && !mIsInPhotoMore
                && !mIsInEditMode
                && !mIsShowPopupMenu;
        final boolean canDoFakeAnim;
        canDoFakeAnim = mIsActive
                && isNormalScene
                && !isInMultiWindowMode();
        GalleryLog.debug(TAG, "the current scene is suitable "
                + "for fake screen-turn animation:" + canDoFakeAnim
                + " because mIsActive=" + mIsActive
                + ",mIsInAnimate=" + mIsInAnimate
                + ",mIsInPhotoMore=" + mIsInPhotoMore
                + ",mIsInEditMode=" + mIsInEditMode
                + ",isInMultiWindowMode=" + isInMultiWindowMode());
        return canDoFakeAnim;
    }

    /**
     * whether the API is supported, i.e. SDK_INT >= 31
     *
     * @return true by can support fake screen turn animation
     */
    private boolean isFeatureSupport() {
        // SDK_INT_S (31) is Android 12.
        return Build.VERSION.SDK_INT >= SDK_INT_S;
    }

    /**
     * judge whether it is In MultiWindowMode.
     *
     * @return isInMultiWindowMode flag
     */
    private boolean isInMultiWindowMode() {
        return MultiWindowStatusHolder.isInMultiWindowMode();
    }
}
