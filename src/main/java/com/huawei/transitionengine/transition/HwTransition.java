package com.huawei.transitionengine.transition;

import android.animation.Animator;
import android.graphics.Rect;

import com.huawei.transitionengine.anim.AnimCreator;
import com.huawei.transitionengine.node.AnimNodeBase;
import com.huawei.transitionengine.node.ExitEnterAnimNode;
import com.huawei.transitionengine.node.ShareAnimNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the transitions: a name, the share, enter and exit nodes, and the epicenter of the run.
 *
 * @param <T> the transition's own type
 */
public abstract class HwTransition<T extends HwTransition> {
    /**
     * Name of the transition; shared element names are built from it.
     */
    protected final String name;

    /**
     * Nodes of the shared elements, in the order their names are numbered.
     */
    protected final List<ShareAnimNode> shareAnimNodeList = new ArrayList<>();

    /**
     * Nodes of views that enter.
     */
    protected final List<ExitEnterAnimNode> enterAnimNodeList = new ArrayList<>();

    /**
     * Nodes of views that exit.
     */
    protected final List<ExitEnterAnimNode> exitAnimNodeList = new ArrayList<>();

    /**
     * Screen rect the transition starts from.
     */
    protected Rect epicenterRect;

    private boolean isReverse;

    /**
     * constructor
     *
     * @param name transition name
     */
    protected HwTransition(String name) {
        this.name = name;
    }

    /**
     * Creates an activity transition.
     *
     * @param name transition name, the same in the calling and the started activity
     * @return ActivityTransition
     */
    public static ActivityTransition createActivityTransition(String name) {
        return new ActivityTransition(name);
    }

    /**
     * Adds a shared element node; null is ignored.
     *
     * @param shareAnimNode node
     * @return this transition
     */
    public T addShareAnimNode(ShareAnimNode shareAnimNode) {
        if (shareAnimNode != null) {
            shareAnimNodeList.add(shareAnimNode);
        }
        return (T) this;
    }

    /**
     * Whether the creators are turned round when the transition starts.
     *
     * @return true when reversed
     */
    public boolean isReverse() {
        return isReverse;
    }

    /**
     * @return nodes of views that enter
     */
    public List<ExitEnterAnimNode> getEnterAnimNodeList() {
        return enterAnimNodeList;
    }

    /**
     * @return nodes of views that exit
     */
    public List<ExitEnterAnimNode> getExitAnimNodeList() {
        return exitAnimNodeList;
    }

    /**
     * Gives the animator the node's duration, delay and interpolator, unless the creator sets its own.
     *
     * @param animator animator made by the creator
     * @param animCreator the creator
     * @param animNode the creator's node
     * @return the animator
     */
    Animator setAnimatorInfo(Animator animator, AnimCreator animCreator, AnimNodeBase animNode) {
        if (animator == null || animCreator == null || animNode == null || animCreator.isCustomAnimParam()) {
            return animator;
        }
        animator.setDuration(animNode.duration());
        animator.setStartDelay(animNode.delay());
        animator.setInterpolator(animNode.interpolator());
        return animator;
    }
}
