package com.huawei.transitionengine.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.transition.TransitionValues;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.anim.AnimCreator;
import com.huawei.transitionengine.node.ShareAnimNode;
import com.huawei.transitionengine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of transitions inside one window (fragments, view groups): the shared element is the view
 * named after the transition, and every share node's creators animate it through one
 * SceneTransitionAdapter.
 *
 * @param <T> the transition's own type
 */
public abstract class SceneTransitionBase<T extends SceneTransitionBase> extends HwTransition<T> {
    private static final String TAG = "TransitionEngine_SceneTransition";

    private SceneTransitionAdapter transitionAdapter;

    /**
     * constructor
     *
     * @param name transition name
     */
    protected SceneTransitionBase(String name) {
        super(name);
        transitionAdapter = new SceneTransitionAdapter();
    }

    /**
     * The platform transition that runs this transition's nodes.
     *
     * @return transition adapter
     */
    public SceneTransitionAdapter getTransitionAdapter() {
        return transitionAdapter;
    }

    /**
     * Replaces the transition adapter; null is ignored.
     *
     * @param adapter transition adapter
     */
    protected void setTransitionAdapter(SceneTransitionAdapter adapter) {
        if (adapter != null) {
            transitionAdapter = adapter;
        }
    }

    /**
     * Whether there is no node with a creator to run.
     *
     * @return true when nothing would animate
     */
    protected boolean isAnimNodeEmpty() {
        for (ShareAnimNode node : shareAnimNodeList) {
            if (!node.isAnimEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Views are matched to share nodes by position, and the first view also sets the epicenter.
     *
     * @param views views the transition starts from
     * @return this transition
     */
    protected T mapViews(View... views) {
        if (views == null || views.length == 0) {
            return (T) this;
        }
        epicenterRect = Utils.getScreenRect(views[0]);
        for (int i = 0; i < views.length && i < shareAnimNodeList.size(); ++i) {
            shareAnimNodeList.get(i).fromView(views[i]);
        }
        return (T) this;
    }

    /**
     * Platform transition that captures the shared element for every share node's creators and plays
     * their animators together.
     */
    public class SceneTransitionAdapter extends TransitionBase {
        /**
         * constructor
         */
        public SceneTransitionAdapter() {
            addAniListener();
        }

        /**
         * Which captured values take part.
         *
         * @param transitionValues captured values
         * @return true when they hold a view
         */
        protected boolean validTransitionValues(TransitionValues transitionValues) {
            return transitionValues != null && transitionValues.view != null;
        }

        @Override
        public void captureStartValues(TransitionValues transitionValues) {
            captureValues(transitionValues, true);
        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {
            captureValues(transitionValues, false);
        }

        @Override
        public Rect getEpicenter() {
            return epicenterRect;
        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
            TransitionValues endValues) {
            if (startValues == null || endValues == null) {
                return null;
            }
            Object startObj = startValues.values.get(VALUE_ANIM_VALUE);
            Object endObj = endValues.values.get(VALUE_ANIM_VALUE);
            if (!(startObj instanceof AnimValue) || !(endObj instanceof AnimValue)) {
                Log.w(TAG, "createAnimator: no captured values of " + name);
                return null;
            }
            AnimValue startAnimValue = (AnimValue) startObj;
            AnimValue endAnimValue = (AnimValue) endObj;
            Object startRect = startAnimValue.get(VALUE_LOC);
            Object endRect = endAnimValue.get(VALUE_LOC);
            List<Animator> animators = new ArrayList<>();
            for (ShareAnimNode node : shareAnimNodeList) {
                if (startRect instanceof Rect && endRect instanceof Rect) {
                    getStartAnimObj(startAnimValue, node.getAnimTypeInfo(), sceneRoot, startValues.view,
                        (Rect) startRect);
                    getEndAnimObj(endAnimValue, node.getAnimTypeInfo(), sceneRoot, endValues.view, (Rect) endRect);
                }
                for (AnimCreator creator : node.getAnimCreatorList()) {
                    creator.create(sceneRoot, startAnimValue, endAnimValue, this)
                        .ifPresent(animator -> animators.add(setAnimatorInfo(animator, creator, node)));
                }
            }
            if (animators.isEmpty()) {
                return null;
            }
            if (animators.size() == 1) {
                return animators.get(0);
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            return animatorSet;
        }

        @Override
        protected void doReverse() {
            if (!isReverse()) {
                return;
            }
            for (ShareAnimNode node : shareAnimNodeList) {
                for (AnimCreator creator : node.getAnimCreatorList()) {
                    creator.reverse();
                }
            }
        }

        private void captureValues(TransitionValues transitionValues, boolean isStart) {
            if (!validTransitionValues(transitionValues)) {
                return;
            }
            View view = transitionValues.view;
            Object animObj = transitionValues.values.get(VALUE_ANIM_VALUE);
            AnimValue animValue = (animObj instanceof AnimValue) ? (AnimValue) animObj : new AnimValue(view);
            transitionValues.values.put(VALUE_ANIM_VALUE, animValue);
            animValue.put(VALUE_LOC, Utils.getScreenRect(view));
            for (ShareAnimNode node : shareAnimNodeList) {
                for (AnimCreator creator : node.getAnimCreatorList()) {
                    if (isStart) {
                        creator.captureStart(animValue);
                    } else {
                        creator.captureEnd(animValue);
                    }
                }
            }
        }
    }
}
