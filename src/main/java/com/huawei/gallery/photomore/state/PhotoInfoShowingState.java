/*
 * Handles release and fling while the panel is in detail-show, keeping it between the initial
 * position and the upper limit from the manager. Animations that return to the initial position
 * switch to state 3 when they end; the others keep detail-show.
 */
package com.huawei.gallery.photomore.state;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photomore.PhotoInfoMainView;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoStateMachine;

public class PhotoInfoShowingState extends PhotoInfoState {
    private static final String TAG = LogTags.getPhotoMore("PhotoInfoShowingState");
    public PhotoInfoShowingState(PhotoInfoManager manager, PhotoInfoStateMachine stateMachine,
            PhotoInfoMainView photoInfoView) {
        super(manager, stateMachine, photoInfoView);
    }

    @Override
    protected void onDetailModePortMoveUp() {
        GalleryLog.debug(TAG, "onDetailModePortMoveUp.");
        int nowY = mPhotoInfoMainView.getScrollY();
        int initY = mManager.getEnteredToInitPosTransY();
        int maxUpY = mManager.getMaxUpOffSetTransY();
        // Between initY and maxUpY a release leaves the panel where it is. For example, with initY
        // 400 and maxUpY 600, nowY 350 goes to 400 and state 3, nowY 650 snaps to 600, and nowY
        // 500 stays.
        if (nowY <= initY) {
            createScrollYAnimator(300, 3, nowY,
                    initY);
        } else if (nowY > maxUpY) {
            createScrollYAnimator(222, -1, nowY,
                    maxUpY);
        }
    }

    @Override
    protected void onFlingPortAnimation(int toY, int minInternalTime) {
        int nowY = mPhotoInfoMainView.getScrollY();
        int maxUpY = mManager.getMaxUpOffSetTransY();
        int initY = mManager.getEnteredToInitPosTransY();
        if (isQuitPhotoMoreMode()) {
            // With the stored quit flag set, a fling ending at or below initY settles there and
            // changes to state 3 instead of quitting the mode.
            if (toY <= initY) {
                createScrollYAnimator(minInternalTime, 3, nowY, initY);
            } else {
                createScrollYAnimator(minInternalTime, -1, nowY, toY);
            }
        } else {
            if (toY > maxUpY) {
                /*
                 * goto transY and then go back to maxUpY, keep state to
                 * detail-show.
                 */
                GalleryLog.debug(TAG,
                        "goto transY and then go back to maxUpY, keep state to detail-show.");
                createScrollYAnimator(
                        Math.max(minInternalTime, 300),
                        -1, nowY, maxUpY);

            } else {
                createScrollYAnimator(minInternalTime, -1, nowY, toY);
            }
        }
    }
}
