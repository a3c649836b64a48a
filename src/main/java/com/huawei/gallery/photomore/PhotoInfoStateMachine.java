/*
 * Dispatches photo-page and info-panel touch, scroll and fling events to whichever of four state
 * objects is current, so behaviour changes by swapping the state rather than by branching here.
 * All four states are built once in the constructor, and each receives the manager, this machine
 * and the main view. That lets a state move the machine on by calling setState with a sibling
 * state taken from the getters. The machine starts in the init-enter state, and resetState returns
 * it there.
 */
package com.huawei.gallery.photomore;

import com.huawei.gallery.photomore.state.PhotoInfoEnteredToInitPosState;
import com.huawei.gallery.photomore.state.PhotoInfoEnteringState;
import com.huawei.gallery.photomore.state.PhotoInfoInitEnterState;
import com.huawei.gallery.photomore.state.PhotoInfoShowingState;
import com.huawei.gallery.photomore.state.PhotoInfoState;

public class PhotoInfoStateMachine {
    private final PhotoInfoState mPhotoInfoInitEnterState;
    private final PhotoInfoState mPhotoInfoEnteringState;
    private final PhotoInfoState mPhotoInfoEnteredInitPosState;
    private final PhotoInfoState mPhotoInfoShowingState;
    /**
     * Target of every forwarding method below; it starts as the init-enter state and changes only
     * through setState or resetState.
     */
    private PhotoInfoState mState;

    public PhotoInfoStateMachine(PhotoInfoManager maincontroller, PhotoInfoMainView mainview) {
        mPhotoInfoInitEnterState = new PhotoInfoInitEnterState(maincontroller, this, mainview);
        mPhotoInfoEnteringState = new PhotoInfoEnteringState(maincontroller, this, mainview);
        mPhotoInfoEnteredInitPosState = new PhotoInfoEnteredToInitPosState(maincontroller, this,
                mainview);
        mPhotoInfoShowingState = new PhotoInfoShowingState(maincontroller, this, mainview);
        mState = mPhotoInfoInitEnterState;
    }

    public PhotoInfoState getPhotoInfoInitEnterState() {
        return mPhotoInfoInitEnterState;
    }

    public PhotoInfoState getPhotoInfoEnteringState() {
        return mPhotoInfoEnteringState;
    }

    public PhotoInfoState getPhotoInfoEnteredInitPosState() {
        return mPhotoInfoEnteredInitPosState;
    }

    public PhotoInfoState getPhotoInfoShowingState() {
        return mPhotoInfoShowingState;
    }

    public PhotoInfoState getState() {
        return mState;
    }

    public void setState(PhotoInfoState state) {
        mState = state;
    }

    public void onPhotoPageDown(float x, float y) {
        mState.onPhotoPageDown(x, y);
    }

    public void onPhotoPageUp() {
        mState.onPhotoPageUp();
    }

    public void onPhotoPageScroll(float distanceX, float distanceY, float totalX, float totalY) {
        mState.onPhotoPageScroll(distanceX, distanceY, totalX, totalY);
    }

    public void onPhotoInfoDown() {
        mState.onPhotoInfoDown();
    }

    public void onPhotoInfoUp() {
        mState.onPhotoInfoUp();
    }

    public void onPhotoInfoScroll(float distanceX, float distanceY, float totalX, float totalY) {
        mState.onPhotoInfoScroll(distanceX, distanceY, totalX, totalY);
    }

    public void onPhotoInfoFling(float velocityX, float velocityY) {
        mState.onPhotoInfoFling(velocityX, velocityY);
    }

    /**
     * The answer comes from the current state, so the same gesture can report a different
     * direction once the machine has switched state.
     */
    public boolean getPhotoInfoMotionDirection() {
        return mState.getPhotoInfoMotionDirection();
    }

    public void createScrollYAnimator(int startY, int delta, int scrollDistance, int fullDuration) {
        mState.createScrollYAnimator(startY, fullDuration, delta, scrollDistance);
    }

    /**
     * mState is reassigned before resetLastState is called, so the reset runs on the init-enter
     * state itself rather than on the state being left.
     */
    public void resetState() {
        mState = mPhotoInfoInitEnterState;
        mState.resetLastState();
    }
}
