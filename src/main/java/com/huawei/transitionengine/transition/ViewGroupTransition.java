/*
 * Runs a shared-element transition in which newChild replaces the container's content through a
 * Scene. The transition name is first given to prevChild so that start values are captured on it.
 * After the next layout change, the name moves to newChild so that the end values match the same
 * element.
 */
package com.huawei.transitionengine.transition;

import android.transition.Scene;
import android.transition.TransitionManager;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

public class ViewGroupTransition extends SceneTransitionBase<ViewGroupTransition> {
    public ViewGroupTransition(String transitionName) {
        super(transitionName);
        // The adapter accepts only transition values whose view carries this transition's name, on
        // top of the base checks.
        setTransitionAdapter(
                new SceneTransitionAdapter() {
                    @Override
                    protected boolean validTransitionValues(TransitionValues transitionValues) {
                        return super.validTransitionValues(transitionValues)
                                && transitionName.equals(transitionValues.view.getTransitionName());
                    }
                });
    }

    public void go(
            final ViewGroup container, View prevChild, final View newChild, View... roots) {
        // With no anim nodes there is nothing to animate, so neither the scene change nor the
        // renaming happens.
        if (isAnimNodeEmpty()) {
            return;
        }
        mapViews(roots);
        final Scene prevScene = new Scene(container, newChild);
        // Invoke setTransitionName on the shared element boundary view
        ViewCompat.setTransitionName(prevChild, name);
        // The listener removes itself first, so the name is moved only on the first layout after
        // the scene change.
        container.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(
                            View v,
                            int left,
                            int top,
                            int right,
                            int bottom,
                            int oldLeft,
                            int oldTop,
                            int oldRight,
                            int oldBottom) {
                        container.removeOnLayoutChangeListener(this);
                        // name moved shared element to new ViewGroup
                        ViewCompat.setTransitionName(newChild, name);
                    }
                });

        // Start values are captured with prevChild named; entering the scene then installs
        // newChild before the end values are taken.
        TransitionManager.go(prevScene, getTransitionAdapter());
    }
}
