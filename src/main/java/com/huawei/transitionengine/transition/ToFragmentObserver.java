/*
 * Prepares the destination fragment for the shared-element animation. At ON_CREATE it installs the
 * owning transition's adapter as the enter transition, and at ON_START it gives the root view the
 * same name as the source view so the pair can be matched. All other events are ignored.
 */
package com.huawei.transitionengine.transition;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Listening for FragmentTransition's to Fragment LifecycleEvent
 *
 */
class ToFragmentObserver implements LifecycleEventObserver {
    /**
     * getTransitionAdapter is read at event time, not in the constructor, so it returns whatever
     * the transition holds when the fragment is created.
     */
    final FragmentTransition transition;
    final String name;

    /**
     * Constructor
     *
     * @param transition FragmentTransition
     * @param name bound shared element name
     */
    ToFragmentObserver(FragmentTransition transition, String name) {
        this.transition = transition;
        this.name = name;
    }

    @Override
    public void onStateChanged(@NonNull final LifecycleOwner source, @NonNull final Lifecycle.Event event) {
        if (event == null) {
            Log.e("TransitionEngine_FragmentTransition", "onStateChanged parm is error.");
            return;
        }

        // Checked before the switch so both cases can cast the source safely.
        if (!(source instanceof Fragment)) {
            Log.e("TransitionEngine_FragmentTransition", "onStateChanged source is not fragment type.");
            return;
        }

        Fragment to = (Fragment)source;
        switch (event) {
            case ON_CREATE:
                to.setSharedElementEnterTransition(transition.getTransitionAdapter());
                break;
            case ON_START:
                View toView = to.getView();
                if (toView != null) {
                    // This must equal the name set on the source view, or the shared element has
                    // no counterpart to animate into.
                    ViewCompat.setTransitionName(toView, name);
                }
                break;
            default:
                break;
        }
    }
}
