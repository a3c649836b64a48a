package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;

import java.util.Optional;

/**
 * Common base class of CustomViewAnimCreator template.
 *
 * @param <StartViewT> The type of Start View
 * @param <EndViewT> The type of End View
 */
public abstract class CustomViewAnimCreatorBase<StartViewT extends View, EndViewT extends View>
    extends AbstractAnimCreator<CustomViewAnimCreatorBase> {

    /**
     * Must be implemented by subclass.
     * Collecting the capture start phase transition properties
     *
     * @param startView start view
     * @param startValue  the info of start view
     */
    public abstract void captureStartViewValue(StartViewT startView, AnimValue startValue);

    /**
     * Must be implemented by subclass.
     * Collecting the captureEnd phase transition properties
     *
     * @param endView the end view
     * @param endValue the info of end view
     */
    public abstract void captureEndViewValue(EndViewT endView, AnimValue endValue);

    /**
     * Must be implemented by subclass.
     * Creating animator
     *
     * @param startView start view
     * @param endView end view
     * @param startValue Contains the target view, the info of start view
     * @param endValue Contains the target view. the info of end view
     * @return animator
     */
    public abstract Optional<Animator> createAnimator(StartViewT startView, EndViewT endView,
        AnimValue startValue, AnimValue endValue);

    @Override
    public void captureStart(AnimValue startValue) {
        // A null value is ignored and the subclass is not called.
        if (null != startValue) {
            // The cast to StartViewT is unchecked. A view of another type fails only once the
            // subclass override receives it.
            captureStartViewValue((StartViewT)(startValue.getView()), startValue);
        }
    }

    @Override
    public void captureEnd(AnimValue endValue) {
        if (null != endValue) {
            captureEndViewValue((EndViewT)(endValue.getView()), endValue);
        }
    }

    @Override
    public Optional<Animator> create(ViewGroup sceneRoot, AnimValue startValue, AnimValue endValue,
        TransitionBase transition) {
        // The missing side gets a null view, so subclasses must accept a null start or end view.
        // When both sides are missing, the subclass is not called.
        if (null != startValue && null != endValue) {
            return createAnimator((StartViewT)(startValue.getView()), (EndViewT)(endValue.getView()),
                startValue, endValue);
        } else if (null != startValue) {
            return createAnimator((StartViewT)(startValue.getView()), null, startValue, endValue);
        } else if (null != endValue) {
            return createAnimator(null, (EndViewT)(endValue.getView()), startValue, endValue);
        } else {
            return Optional.empty();
        }
    }
}
