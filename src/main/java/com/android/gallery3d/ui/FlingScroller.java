package com.android.gallery3d.ui;

/**
 * Works out where a fling ends and how long it takes: the content slides on from its start with
 * the fling's velocity, slowing at a steady rate, and stops at the bounds.
 */
public class FlingScroller {
    /**
     * How fast a fling slows down, in pixels per second per second.
     */
    private static final float DECELERATION = 4000f;
    private static final int MILLIS_PER_SECOND = 1000;

    private int mFinalX;
    private int mFinalY;
    private int mDuration;

    /**
     * Starts a fling from (startX, startY) with the velocity in pixels per second.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, FlingScrollerParams params) {
        double velocity = Math.hypot(velocityX, velocityY);
        if (velocity == 0) {
            mFinalX = clamp(startX, params.getMinX(), params.getMaxX());
            mFinalY = clamp(startY, params.getMinY(), params.getMaxY());
            mDuration = 0;
            return;
        }
        double distance = velocity * velocity / (2 * DECELERATION);
        int targetX = startX + (int) Math.round(distance * velocityX / velocity);
        int targetY = startY + (int) Math.round(distance * velocityY / velocity);
        mFinalX = clamp(targetX, params.getMinX(), params.getMaxX());
        mFinalY = clamp(targetY, params.getMinY(), params.getMaxY());
        // Stopped early by a bound, the fling covers less of its way and ends sooner.
        double travelled = Math.hypot(mFinalX - startX, mFinalY - startY);
        double fullTime = velocity / DECELERATION;
        double timeLeftAtEnd = Math.sqrt(Math.max(0, (distance - travelled) * 2 / DECELERATION));
        mDuration = (int) Math.round((fullTime - timeLeftAtEnd) * MILLIS_PER_SECOND);
    }

    public int getFinalX() {
        return mFinalX;
    }

    public int getFinalY() {
        return mFinalY;
    }

    /**
     * Length of the fling in milliseconds.
     */
    public int getDuration() {
        return mDuration;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
