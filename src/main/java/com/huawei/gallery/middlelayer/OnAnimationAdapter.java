/*
 * Implements OnAnimationListener with empty callbacks, so subclasses override only the ones they
 * need.
 */
package com.huawei.gallery.middlelayer;

public class OnAnimationAdapter implements TransitionAnimationProcessor.OnAnimationListener {

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onAnimationProgress(float fraction) {
    }

    @Override
    public void onAnimationStart() {
    }

}
