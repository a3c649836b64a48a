/*
 * Drives the panel while it is first being dragged in from the photo page, before it settles at
 * its entered initial position. Drags become scroll events or, past the lower limit, hide the
 * panel and fall back to init-enter (state 1). Releases and flings either quit the mode, when the
 * stored quit flag is set and the panel sits low, or animate to the initial position and switch to
 * state 3 when done. Releases in the photo page and in detail mode share one path through
 * onPhotoPageUp.
 */
package com.huawei.gallery.photomore.state;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photomore.PhotoInfoMainView;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoStateMachine;
import com.huawei.gallery.util.VibratorHelper;

public class PhotoInfoEnteringState extends PhotoInfoState {
    private static final String TAG = LogTags.getPhotoMore("PhotoInfoEnteringState");

    public PhotoInfoEnteringState(PhotoInfoManager manager, PhotoInfoStateMachine stateMachine,
            PhotoInfoMainView photoInfoView) {
        super(manager, stateMachine, photoInfoView);
    }

    @Override
    protected void onPhotoPageDetailedScroll(float current, float target, float velocityX,
            float velocityY) {
        int nowY = mPhotoInfoMainView.getScrollY();
        // The target is truncated to a whole-pixel delta that serves both as the quit-mode value
        // and as the offset added to the current scroll, so nowY 100 and target -30 give toY 70.
        int deltaY = (int) target;
        onDetailModePortScroll(deltaY, nowY, mPhotoInfoMainView.getScrollY() + deltaY);
    }

    @Override
    public void onPhotoPageUp() {
        // At or below the initial position with the quit flag set, the mode is left. Otherwise the
        // panel settles at the initial position over 300 and may give vibration feedback.
        if (isQuitPhotoMoreMode() &&
                (mPhotoInfoMainView.getScrollY() <= mManager.getEnteredToInitPosTransY())) {
            // hide photoInfo view, exit photoInfo page
            GalleryLog.debug(TAG, "onUp, because user scroll goes down, quit photoMore mode.");
            mManager.quitPhotoMoreMode(true, 1);
        } else {
            int nowY = mPhotoInfoMainView.getScrollY();
            int toY = mManager.getEnteredToInitPosTransY();
            GalleryLog.debug(TAG, "onUp, nowY is " + nowY + ", toY is " + toY);
            createScrollYAnimator(300,
                    3, nowY, toY);
            VibratorHelper.getInstance().executeOldVibrateFeedbackIfNeed(mPhotoInfoMainView,
                    "haptic.gallery.upglide_related");
        }
    }

    @Override
    protected void onDetailModePortScroll(int quitPhotoMoreMode, int nowY, int toY) {
        setQuitPhotoMoreMode(quitPhotoMoreMode);
        // scroll down and over the MaxDown transItionY, hide the view and go back to init-enter state.
        if (toY <= mManager.getMaxDownOffSetTransY()) {
            GalleryLog.debug(TAG, "move to edge, state will change to PhotoInfoInitEnterState");
            mPhotoInfoMainView.clearAnimation();
            mPhotoInfoMainView.startHiding();
            // Records 2 so that init-enter can restore this state when the panel is shown again.
            setLastState(2);
            changeState(1);
        } else {
            dispatchScrollEvent(nowY, toY, false);
        }
    }

    @Override
    protected void onDetailModePortMoveUp() {
        GalleryLog.debug(TAG, "onDetailModePortMoveUp, same process as onPhotoPageUp.");
        onPhotoPageUp();
    }

    @Override
    protected void onFlingPortAnimation(int toY, int minInternalTime) {
        // Unlike onPhotoPageUp, this test is strict, so a fling starting exactly at the initial
        // position is animated rather than quitting.
        if (isQuitPhotoMoreMode() &&
                mPhotoInfoMainView.getScrollY() < mManager.getEnteredToInitPosTransY()) {
            // scroll down but nowY below EnteredToInitPosTransY.
            GalleryLog.debug(TAG,
                    "onFlingPortAnimation, mQuitPhotoMoreMode true also now position below "
                    + "EnteredToInitPosTransY, go out.");
            mManager.quitPhotoMoreMode(true, 1);
        } else {
            // The duration has a floor of 300: a minInternalTime of 120 gives 300, while 450 is
            // kept.
            createScrollYAnimator(Math.max(minInternalTime,
                    300),
                    3, mPhotoInfoMainView.getScrollY(),
                    mManager.getEnteredToInitPosTransY());
        }
    }

}
