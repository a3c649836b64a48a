package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.Optional;

/**
 * Builds one animator of a transition node: captures what it needs of the view at the start and the
 * end of the transition, then creates the animator from the two captures.
 */
public interface AnimCreator {
    /**
     * Captures the values of the start state.
     *
     * @param startValue values of the view at the start
     */
    void captureStart(AnimValue startValue);

    /**
     * Captures the values of the end state.
     *
     * @param endValue values of the view at the end
     */
    void captureEnd(AnimValue endValue);

    /**
     * Creates the animator.
     *
     * @param sceneRoot scene root
     * @param startValue start values
     * @param endValue end values
     * @param transition running transition
     * @return the animator, or empty when there is nothing to animate
     */
    Optional<Animator> create(ViewGroup sceneRoot, AnimValue startValue, AnimValue endValue,
        TransitionBase transition);

    /**
     * Turns the creator round so that it plays the other way.
     */
    void reverse();

    /**
     * Bits telling which overlay copies (drawable or image view, start or end) the creator needs.
     *
     * @return anim type bits
     */
    int getAnimType();

    /**
     * Whether the creator sets duration, delay and interpolator of its animators itself; otherwise
     * the node's values are applied.
     *
     * @return true for creator-defined timing
     */
    boolean isCustomAnimParam();
}
