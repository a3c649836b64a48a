/*
 * Re-applies the shared-element name to the source fragment's root view each time that fragment
 * reaches ON_START. A view created or recreated after addTransition therefore still carries the
 * name the transaction registered. Every other event is ignored.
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
 * Listening for FragmentTransition's from Fragment LifecycleEvent
 *
 */
class FromFragmentObserver implements LifecycleEventObserver {
    final FragmentTransition transition;
    /**
     * Set as the transition name on the source view. FragmentTransition passes its own name here.
     */
    final String name;

    /**
     * Constructor
     *
     * @param transition FragmentTransition
     * @param name bound shared element name
     */
    FromFragmentObserver(FragmentTransition transition, String name) {
        this.transition = transition;
        this.name = name;
    }

    @Override
    public void onStateChanged(@NonNull final LifecycleOwner source, @NonNull final Lifecycle.Event event) {
        if (event == null) {
            Log.e("TransitionEngine_FragmentTransition", "onStateChanged parm is error.");
            return;
        }

        switch (event) {
            case ON_START:
                // Only a fragment has a root view to name, so any other lifecycle owner is logged
                // and skipped.
                if (!(source instanceof Fragment)) {
                    Log.e("TransitionEngine_FragmentTransition", "onStateChanged source is error.");
                    return;
                }

                Fragment from = (Fragment)source;
                View fromView = from.getView();
                // A fragment that has no view at start is left unnamed.
                if (fromView != null) {
                    ViewCompat.setTransitionName(fromView, name);
                }
                break;
            default:
                break;
        }
    }
}
