package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.Optional;

/**
 * Creator for views that appear or disappear: captures whether the view is shown at each end and
 * calls onAppear when it turns visible, onDisappear when it turns hidden.
 *
 * @param <T> the creator's own type
 */
public abstract class VisibilityAnimCreator<T extends VisibilityAnimCreator> extends AbstractAnimCreator<T> {
    private static final String PROP_VISIBILITY = "TransitionEngine:visibility:visibility";
    private static final String PROP_PARENT = "TransitionEngine:visibility:parent";

    /**
     * Animator for a view that turns visible.
     */
    protected abstract Optional<Animator> onAppear(ViewGroup container, View view, AnimValue startValue,
        AnimValue endValue, TransitionBase transition);

    /**
     * Animator for a view that turns hidden.
     */
    protected abstract Optional<Animator> onDisappear(ViewGroup container, View view, AnimValue startValue,
        AnimValue endValue, TransitionBase transition);

    @Override
    public void captureStart(AnimValue startValue) {
        captureValues(startValue);
    }

    @Override
    public void captureEnd(AnimValue endValue) {
        captureValues(endValue);
    }

    @Override
    public Optional<Animator> create(ViewGroup sceneRoot, AnimValue startValue, AnimValue endValue,
        TransitionBase transition) {
        boolean isStartVisible = isVisible(startValue);
        boolean isEndVisible = isVisible(endValue);
        if (isStartVisible && !isEndVisible) {
            return onDisappear(sceneRoot, startValue.getView(), startValue, endValue, transition);
        }
        if (!isStartVisible && isEndVisible) {
            return onAppear(sceneRoot, endValue.getView(), startValue, endValue, transition);
        }
        return Optional.empty();
    }

    private void captureValues(AnimValue value) {
        if (value == null || value.getView() == null) {
            return;
        }
        View view = value.getView();
        value.put(PROP_VISIBILITY, view.getVisibility());
        value.put(PROP_PARENT, view.getParent());
    }

    private boolean isVisible(AnimValue value) {
        if (value == null) {
            return false;
        }
        Object visibility = value.get(PROP_VISIBILITY);
        return visibility instanceof Integer && (Integer) visibility == View.VISIBLE
            && value.get(PROP_PARENT) != null;
    }
}
