/*
 * Treats every nonzero swipe velocity as a fling of at least 1201 in its direction before the base
 * pager picks the target page; zero velocity passes through unchanged.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SubDisplayPhoneGalleryViewPager extends PhoneGalleryViewPager {

    private static final int DEFAULT_FLING_VELOCITY = 1201;

    public SubDisplayPhoneGalleryViewPager(Context context) {
        super(context);
    }

    public SubDisplayPhoneGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
        if (velocity == 0) {
            return super.determineTargetPage(currentPage, pageOffset, velocity, deltaX);
        }

        // For example, -300 becomes -1201, while 5000 stays 5000.
        if (Math.abs(velocity) <= DEFAULT_FLING_VELOCITY) {
            if (velocity > 0) {
                velocity = DEFAULT_FLING_VELOCITY;
            } else {
                velocity = -DEFAULT_FLING_VELOCITY;
            }
        }

        return super.determineTargetPage(currentPage, pageOffset, velocity, deltaX);
    }
}
