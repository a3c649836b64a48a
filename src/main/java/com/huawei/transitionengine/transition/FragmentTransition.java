/*
 * Wires a shared-element transition into a fragment transaction and returns this from each public
 * method so calls can be chained. The three-argument addTransition gives the source fragment's
 * root view the transition's name, registers it as a shared element, and attaches lifecycle
 * observers to both fragments. Those observers re-apply the name when each fragment starts, and
 * install the enter transition on the destination when it is created. The other overload shares
 * the root view under whatever name it already has, and setTransition installs the enter
 * transition directly.
 */
package com.huawei.transitionengine.transition;

import android.util.Log;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleEventObserver;

/**
 * Proxy for Fragment Transition
 *
 */
public class FragmentTransition extends SceneTransitionBase<FragmentTransition> {
    /**
     * The observer classes log under this same literal tag.
     */
    private static final String TAG = "TransitionEngine_FragmentTransition";

    /**
     * Built once in the constructor and reused for every fragment passed in, so the same objects
     * can later be removed and re-added.
     */
    private LifecycleEventObserver toObserver;
    private LifecycleEventObserver fromObserver;

    /**
     * fragment exception
     *
     */
    static class FragmentTransitionException extends RuntimeException {
        FragmentTransitionException(String message) {
            super(message);
        }
    }

    /**
     * Constructor
     *
     * @param name SceneTransitionBase Id
     */
    public FragmentTransition(String name) {
        super(name);
        toObserver = new ToFragmentObserver(this, name);
        fromObserver = new FromFragmentObserver(this, name);
    }

    /**
     * addTransition
     *
     * @param transaction FragmentTransaction
     * @param from fragment
     * @param to fragment
     * @param views views
     * @return FragmentTransition
     */
    public FragmentTransition addTransition(FragmentTransaction transaction, Fragment from, Fragment to, View... views) {
        // Bad input is logged and ignored rather than thrown, so the caller still gets the
        // chainable instance.
        if (transaction == null || from == null || to == null) {
            Log.e(TAG, "Input param is error.");
            return this;
        }

        // With no animation nodes there is nothing to run, so no shared element or observer is
        // registered.
        if (isAnimNodeEmpty()) {
            return this;
        }

        mapViews(views);

        View fromView = from.getView();
        if (fromView != null) {
            // The name lets addSharedElement pair this view with a destination view of the same
            // name. A fragment with no view yet is skipped here, and FromFragmentObserver names it
            // at ON_START.
            ViewCompat.setTransitionName(fromView, name);
            transaction.addSharedElement(fromView, name);
        }

        // A lifecycle ignores a second add of the same observer. Removing first means the add
        // replays events up to the fragment's current state, and keeps one registration per
        // fragment across repeated calls.
        from.getLifecycle().removeObserver(fromObserver);
        from.getLifecycle().addObserver(fromObserver);
        to.getLifecycle().removeObserver(toObserver);
        to.getLifecycle().addObserver(toObserver);

        return this;
    }

    /**
     * Adds the view of the from fragment as shared element under its existing transition name
     *
     * @param transaction FragmentTransaction
     * @param from fragment
     * @param views views
     * @return FragmentTransition
     */
    public FragmentTransition addTransition(FragmentTransaction transaction, Fragment from, View... views) {
        // No observers are attached here, so the destination must already carry a matching name
        // and enter transition, for example via setTransition.
        if (transaction == null || from == null) {
            Log.e(TAG, "Input param is error.");
            return this;
        }

        if (isAnimNodeEmpty()) {
            return this;
        }

        mapViews(views);

        View fromView = from.getView();
        if (fromView == null) {
            return this;
        }

        // A view without a transition name cannot be a shared element. This is the only path that
        // throws.
        if (fromView.getTransitionName() == null) {
            throw new FragmentTransitionException("The view of FromFragment should has transitionName");
        }

        transaction.addSharedElement(fromView, fromView.getTransitionName());

        return this;
    }

    /**
     * setTransition
     *
     * @param tos fragments
     * @return FragmentTransition
     */
    public FragmentTransition setTransition(Fragment... tos) {
        // A null or empty array is logged and leaves every fragment untouched.
        if (tos == null || tos.length == 0) {
            Log.e(TAG, "toFragments is null.");
            return this;
        }

        for (Fragment to : tos) {
            // Sets the enter transition at once, instead of waiting for ON_CREATE as
            // ToFragmentObserver does.
            to.setSharedElementEnterTransition(getTransitionAdapter());
        }

        return this;
    }
}
