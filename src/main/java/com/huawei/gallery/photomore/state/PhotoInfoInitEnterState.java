/*
 * Handles gestures while the info panel is hidden. An upward photo-page scroll, or a detail scroll
 * above the lower limit, shows the panel, enters photo-more through the manager, forwards the
 * first scroll and then restores the state recorded through setLastState. Releases quit the mode,
 * and a fling either quits or animates to the initial position.
 */
package com.huawei.gallery.photomore.state;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photomore.PhotoInfoMainView;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoStateMachine;

public class PhotoInfoInitEnterState extends PhotoInfoState {
    private static final String TAG = LogTags.getPhotoMore("PhotoInfoInitEnterState");
    public PhotoInfoInitEnterState(PhotoInfoManager manager, PhotoInfoStateMachine stateMachine,
            PhotoInfoMainView photoInfoView) {
        super(manager, stateMachine, photoInfoView);
    }

    @Override
    protected void onPhotoPageDetailedScroll(float current, float target, float velocityX,
            float velocityY) {
        // A positive vertical velocity is ignored; otherwise scrolling starts from offset 0 and
        // moves by the truncated target.
        if (velocityY > 0) {
            GalleryLog.warning(TAG,
                    "scroll below resulting in picture return to origin place, nothing todo.");
        } else {
            showPhotoMoreDetail(0, 0 + (int) target);
        }
    }

    private void showPhotoMoreDetail(int nowY, int toY) {
        // The quit flag is cleared so that the restored state starts without a pending quit.
        setQuitPhotoMoreMode(false);
        mPhotoInfoMainView.clearAnimation();
        mPhotoInfoMainView.startShowing();
        mManager.enterPhotoMore();
        dispatchScrollEvent(nowY, toY, false);
        GalleryLog.debug(TAG, "start recover state.");
        changeState(getLastState());
    }

    @Override
    public void onPhotoPageUp() {
        mManager.quitPhotoMoreMode(false, 1);
    }

    @Override
    protected void onDetailModePortMoveUp() {
        mManager.quitPhotoMoreMode(false, 1);
    }

    @Override
    protected void onDetailModePortScroll(int quitPhotoMoreMode, int nowY, int toY) {
        // The quitPhotoMoreMode argument is not stored here; showPhotoMoreDetail clears the flag
        // instead.
        if (toY <= mManager.getMaxDownOffSetTransY()) {
            GalleryLog.debug(TAG,
                    "scroll below resulting in picture return to origin place, nothing todo.");
        } else {
            showPhotoMoreDetail(nowY, toY);
        }
    }

    @Override
    protected void onFlingPortAnimation(int toY, int minInternalTime) {
        GalleryLog.debug(TAG, "onFlingPortAnimation, targetY is " + toY);
        if (isQuitPhotoMoreMode()) {
            mManager.quitPhotoMoreMode(false, 1);
        } else {
            // The animation ends in state 3, and its start already hands control to the recorded
            // state through onAnimationStartCallBack.
            createScrollYAnimator(Math.max(minInternalTime,
                    300),
                    3, mPhotoInfoMainView.getScrollY(),
                    mManager.getEnteredToInitPosTransY());
        }
    }

    /**
     * Once an animation starts, the recorded state takes over handling.
     */
    @Override
    protected void onAnimationStartCallBack() {
        changeState(getLastState());
    }

}
