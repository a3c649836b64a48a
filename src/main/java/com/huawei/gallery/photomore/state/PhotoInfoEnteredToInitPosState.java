/*
 * Handles vertical gestures while the info panel rests at its entered initial position. For each
 * drag, release or fling it decides whether to keep scrolling, spring back to that position, move
 * on to detail-show (state 4), hide back to init-enter (state 1) or quit photo-more mode. Each
 * handler reads the live scroll offset from the main view and the limits from the manager. It then
 * calls dispatchScrollEvent or createScrollYAnimator, whose second argument is the state to switch
 * to when the animation ends, with -1 keeping this one. The release and fling handlers read the
 * quit flag that onDetailModePortScroll stores.
 */
package com.huawei.gallery.photomore.state;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photomore.PhotoInfoMainView;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoStateMachine;

public class PhotoInfoEnteredToInitPosState extends PhotoInfoState {
    private static final String TAG = LogTags.getPhotoMore("PhotoInfoEnteredToInitPosState");

    public PhotoInfoEnteredToInitPosState(PhotoInfoManager manager,
            PhotoInfoStateMachine stateMachine, PhotoInfoMainView photoInfoView) {
        super(manager, stateMachine, photoInfoView);
    }

    @Override
    protected void onDetailModePortScroll(int quitPhotoMoreMode, int nowY, int toY) {
        // Stored first so that the later release and fling handlers see this drag's quit value.
        setQuitPhotoMoreMode(quitPhotoMoreMode);
        // scroll down and over the MaxDown transItionY, hide the view and go back to init-enter state.
        if (toY <= mManager.getMaxDownOffSetTransY()) {
            GalleryLog.debug(TAG, "move to edge, state will change to PhotoInfoInitEnterState");
            mPhotoInfoMainView.clearAnimation();
            mPhotoInfoMainView.startHiding();
            // Recording 3 lets the init-enter state return here through
            // changeState(getLastState()) once the panel is shown again.
            setLastState(3);
            changeState(1);
        } else {
            dispatchScrollEvent(nowY, toY, true);
        }
    }

    @Override
    protected void onDetailModePortMoveUp() {
        int nowY = mPhotoInfoMainView.getScrollY();
        int toY = mManager.getEnteredToInitPosTransY();
        if (nowY == toY){
            GalleryLog.debug(TAG, "nowY == mEnteredToInitPosTransY, nothing to do.");
        } else if (nowY > toY) {
            if (mManager.isNoDetailShowMode()) {
                GalleryLog.debug(TAG, "NoDetailShowMode , return to EnteredToInitPosTransY.");
                createScrollYAnimator(222,
                        -1, nowY, toY);
            } else {
                int transY = mManager.getMaxUpOffSetTransY();
                // 4: detail-show state
                changeState(4);
                if (nowY > transY)
                    createScrollYAnimator(222, -1, nowY,
                            transY);
            }
        } else {
            if (!isQuitPhotoMoreMode()) {
                createScrollYAnimator(300, -1, nowY,
                        toY);
            } else {
                // scroll goes down also nowY below init position
                GalleryLog.debug(TAG, "onUp, because user scroll goes down also nowY below init "
                        + "position, quit photoMore mode.");
                mManager.quitPhotoMoreMode(true,
                        1);
            }
        }
    }

    @Override
    protected void onFlingPortAnimation(int toY, int minInternalTime) {
        int nowY = mPhotoInfoMainView.getScrollY();
        int maxUpY = mManager.getMaxUpOffSetTransY();
        int initY = mManager.getEnteredToInitPosTransY();
        // While quitting, the panel leaves if it already sits below initY or if the fling would
        // end at or below it; only a fling ending above initY is pulled back.
        if (isQuitPhotoMoreMode()) {
            if (nowY < initY) {
                // scroll down but nowY below EnteredToInitPosTransY.
                GalleryLog.debug(TAG, "onFlingPortAnimation, mQuitPhotoMoreMode true also now "
                        + "position below EnteredToInitPosTransY, go out.");
                mManager.quitPhotoMoreMode(true,
                        1);
            } else if (toY <= initY) {
                // scroll down, nowY enough but toY below EnteredToInitPosTransY.
                mManager.quitPhotoMoreMode(true,
                        1);
            } else {
                createScrollYAnimator(Math.max(minInternalTime,
                        300),
                        -1, nowY, initY);
            }
        } else {
            int cededInternal = Math.max(minInternalTime,
                    300);
            if (toY > maxUpY) {
                if (mManager.isNoDetailShowMode()) {
                    GalleryLog.debug(TAG, "there will be no detail-show state, after animation "
                            + "come back to initY and keep state.");
                    createScrollYAnimator(cededInternal, -1, nowY, initY);
                } else {
                    GalleryLog.debug(TAG, "there will be detail-show state, after animation come "
                            + "back to maxUpY and change state to detail-show.");
                    createScrollYAnimator(cededInternal, 4, nowY, maxUpY);
                }
            } else {
                if (toY <= initY) {
                    GalleryLog.debug(TAG, "because targetY below initY, so animation goes to "
                            + "initY through targetY, also keep same state.");
                    createScrollYAnimator(cededInternal, -1, nowY, initY);
                } else {
                    GalleryLog.debug(TAG, "if comes in this case, means maxUpY does not "
                            + "equals initY, so isNoDetailShowMode false, after animation goes "
                            + "to targetY and change state to detail-show.");
                    // This is the only branch that uses the raw minInternalTime without the 300
                    // floor. With initY 400, maxUpY 600 and toY 520, the panel animates to 520 and
                    // then enters detail-show.
                    createScrollYAnimator(minInternalTime, 4, nowY, toY);
                }
            }
        }
    }
}
