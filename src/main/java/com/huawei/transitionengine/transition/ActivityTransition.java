/*
 * Builds Android window transitions for moving between two activities from the exit, enter and
 * shared animation node lists held by the HwTransition base. On the source side, getBundle
 * installs an exit transition on the calling window and returns a scene-transition options bundle
 * that pairs each resolvable shared source view with the name of this transition plus the node
 * index. On the destination side, setTransition installs enter and shared-element enter
 * transitions. The two inner adapters store an AnimValue per view under "VALUE_ANIM_KEY", with its
 * screen rectangle under "VALUE_LOC", then ask each node's AnimCreators for animators and merge
 * them so they play together. The shared adapter finds its node again by parsing the index back
 * out of the transition name, so getBundle and the adapter constructor must keep the same
 * name-plus-index scheme.
 */
package com.huawei.transitionengine.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.TransitionValues;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.anim.AnimCreator;
import com.huawei.transitionengine.node.ExitEnterAnimNode;
import com.huawei.transitionengine.node.ShareAnimNode;
import com.huawei.transitionengine.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * ActivityTransition
 * 页面转场动画
 *
 */
public class ActivityTransition extends HwTransition<ActivityTransition> {
    private static final String TAG = "ActivityTransition";

    /**
     * Created by setTransition the first time enter nodes exist and reused afterwards, so its
     * targets stay the ones resolved on that first call.
     */
    private ActivityEnterOrExitTransitionAdapter enterTransition;

    /**
     * Created by getBundle on the first call with exit nodes; a later call with another activity
     * reuses the targets found in the first one.
     */
    private ActivityEnterOrExitTransitionAdapter exitTransition;

    /**
     * Created by setTransition when shared nodes exist; its constructor also assigns transition
     * names on the destination views.
     */
    private ActivityShareTransitionAdapter shareTransition;

    /**
     * constructor
     *
     * @param name name
     */
    public ActivityTransition(String name) {
        super(name);
    }

    /**
     * getBundle
     *
     * @param fromActivity fromActivity
     * @param reuseViewArray reuseViewArray
     * @return Bundle
     */
    public Bundle getBundle(Activity fromActivity, View... reuseViewArray) {
        // The exit transition is installed only when exit nodes exist, so with an empty list the
        // window's existing exit transition is left unchanged.
        if (!exitAnimNodeList.isEmpty()) {
            if (exitTransition == null) {
                exitTransition = new ActivityEnterOrExitTransitionAdapter(fromActivity, true);
            }
            fromActivity.getWindow().setExitTransition(exitTransition);
            Log.i(TAG, "getBundle: exit transition added");
        }

        // With no shared nodes the bundle still requests a scene transition, but it carries no
        // shared-element pairs.
        if (shareAnimNodeList.isEmpty()) {
            Log.i(TAG, "getBundle: shareAnimNode is empty");
            return ActivityOptionsCompat.makeSceneTransitionAnimation(fromActivity).toBundle();
        }

        // Binds the passed views to shared nodes by position and sets the epicenter before the
        // source views are looked up below.
        mapViews(reuseViewArray);

        final List<Pair<View, String>> pairList = new ArrayList<>();

        // The pair name is name plus the index; for example, name "card" and index 2 give "card2",
        // which the destination adapter sets on its view and parses back to 2. A node whose source
        // view is missing is skipped but keeps its index, so names stay aligned with list
        // positions.
        for (int i = 0; i < shareAnimNodeList.size(); ++i) {
            Optional<View> fromView = shareAnimNodeList.get(i).getFromView(fromActivity);
            final String pairName = name + i;
            fromView.ifPresent(view -> {
                pairList.add(Pair.create(view, pairName));
                Log.d(TAG, "getBundle: add pair, view=" + view + "name=" + pairName);
            });
        }

        // Falls back to a plain scene-transition bundle when no shared source view could be
        // resolved, so the launch still works without shared elements.
        if (!pairList.isEmpty()) {
            Log.i(TAG, "getBundle: pairList size=" + pairList.size() + ", return share bundle");
            return ActivityOptionsCompat.makeSceneTransitionAnimation(fromActivity,
                pairList.toArray(new Pair[pairList.size()])).toBundle();
        }
        Log.i(TAG, "getBundle: pairList is empty, return default bundle");
        return ActivityOptionsCompat.makeSceneTransitionAnimation(fromActivity).toBundle();
    }

    /**
     * setTransition
     *
     * @param activity activity
     * @return ActivityTransition
     */
    public ActivityTransition setTransition(Activity activity) {
        // A null activity installs nothing; the instance is still returned so chained calls keep
        // working.
        if (activity == null) {
            Log.e(TAG, "setTransition toActivity is null.");
            return this;
        }

        // The enter adapter looks up id-based targets when it is first built, so the views must
        // already be in the activity at this point; otherwise the lookup yields null.
        if (!enterAnimNodeList.isEmpty()) {
            if (enterTransition == null) {
                enterTransition = new ActivityEnterOrExitTransitionAdapter(activity, false);
            }
            Log.i(TAG, "setTransition: enterTransition added");
            activity.getWindow().setEnterTransition(enterTransition);
        }

        // The shared adapter names its destination views with the same name-plus-index scheme used
        // by getBundle, which is how the framework pairs source and destination elements.
        if (!shareAnimNodeList.isEmpty()) {
            if (shareTransition == null) {
                shareTransition = new ActivityShareTransitionAdapter(activity);
            }
            Log.i(TAG, "setTransition: shareTransition added");
            activity.getWindow().setSharedElementEnterTransition(shareTransition);
        }
        return this;
    }

    /**
     * getExitTransition
     *
     * @return TransitionBase
     */
    public TransitionBase getExitTransition() {
        // Null until getBundle has run with exit nodes.
        return exitTransition;
    }

    /**
     * getShareTransition
     *
     * @return TransitionBase
     */
    public TransitionBase getShareTransition() {
        // Null until setTransition has run with shared nodes.
        return shareTransition;
    }

    /**
     * getEnterTransition
     *
     * @return TransitionBase
     */
    public TransitionBase getEnterTransition() {
        // Null until setTransition has run with enter nodes.
        return enterTransition;
    }

    /**
     * viewArray[i] becomes the source view of shared node i. Extra views beyond the node count are
     * ignored, and nodes without a matching view keep their previous source.
     */
    private ActivityTransition mapViews(View... viewArray) {
        if (viewArray == null || viewArray.length <= 0) {
            return this;
        }

        /*
         * Set epicenter rect to oldView bound for exit activity transition
         */
        epicenterRect = Utils.getScreenRect(viewArray[0]);

        if (shareAnimNodeList.isEmpty()) {
            return this;
        }

        for (int i = 0; i < viewArray.length; ++i) {
            if (i < shareAnimNodeList.size()) {
                shareAnimNodeList.get(i).fromView(viewArray[i]);
            }
        }
        return this;
    }

    /**
     * Gives empty for no animators and the animator itself for exactly one. For several, it wraps
     * them in an AnimatorSet that starts them together; for example, three creator results start
     * at the same moment.
     */
    private Optional<Animator> fetchAnimator(List<Animator> animatorList) {
        Log.i(TAG, "fetchAnimator: animator size=" + animatorList.size());
        if (animatorList.isEmpty()) {
            Log.w(TAG, "createAnimator: animatorList is empty, return null");
            return Optional.empty();
        }

        if (animatorList.size() == 1) {
            return Optional.of(animatorList.get(0));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        return Optional.of(animatorSet);
    }

    /**
     * Check whether ActivityTransition is in transiting.
     *
     * @return return true, if ActivityTransition is in transiting, otherwise return false.
     */
    public boolean isInTransition() {
        // Reports true if any adapter that has been created says it is transitioning; adapters not
        // yet created count as idle.
        if ((exitTransition != null) && exitTransition.getIsInTransition()) {
            return true;
        } else if ((enterTransition != null) && enterTransition.getIsInTransition()) {
            return true;
        } else if ((shareTransition != null) && (shareTransition.getIsInTransition())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * class for activity enter and exit transition adapter.
     */
    public class ActivityEnterOrExitTransitionAdapter extends TransitionBase {
        /**
         * Selects the node list and the log label once, in the constructor.
         */
        private boolean isExit;

        private String logTag;

        /**
         * Holds the outer exit or enter list itself rather than a copy, so nodes added later are
         * seen by capture and createAnimator, even though the targets were fixed at construction.
         */
        private List<ExitEnterAnimNode> animNodeList;

        /**
         * constructor
         *
         * @param activity activity
         * @param isExit isExit
        */
        public ActivityEnterOrExitTransitionAdapter(Activity activity, boolean isExit) {
            this.isExit = isExit;
            this.animNodeList = isExit ? exitAnimNodeList : enterAnimNodeList;
            this.logTag = isExit ? "exit" : "enter";

            if (activity == null) {
                Log.e(TAG, "ActivityEnterOrExitTransitionAdapter activity is null.");
                return;
            }

            // Targets are resolved per node in priority order: an explicit view first, then a
            // group id, then a plain id. A node with none of these adds no target.
            for (ExitEnterAnimNode eeAnimNode : animNodeList) {
                View toView = eeAnimNode.view();

                if (toView != null) {
                    addTarget(eeAnimNode.view());
                    Log.i(TAG, String.format(Locale.ENGLISH,
                            "ActivityEETransitionAdapter: %s view add target view=%s",
                            logTag, eeAnimNode.view()));
                    continue;
                }

                // When the group id is valid but does not resolve to a ViewGroup, nothing is added
                // and the plain id is not tried, because of the continue below.
                if (Utils.isIdValid(eeAnimNode.groupId())) {
                    View groupView = activity.findViewById(eeAnimNode.groupId());
                    if (groupView instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) groupView;
                        if (Utils.isIdValid(eeAnimNode.groupChildIndex())) {
                            // ViewGroup.getChildAt returns null for an index outside the group, so
                            // an out-of-range child index adds a null target.
                            View childView = group.getChildAt(eeAnimNode.groupChildIndex());
                            addTarget(childView);
                            Log.i(TAG, logTag + " group childIndex add target view=" + childView);
                        } else {
                            // An invalid child index means the whole group is targeted, one child
                            // at a time.
                            for (int i = 0; i < group.getChildCount(); ++i) {
                                addTarget(group.getChildAt(i));
                                Log.i(TAG, logTag + " group add target view=" + group.getChildAt(i));
                            }
                        }
                    }
                    continue;
                }

                if (Utils.isIdValid(eeAnimNode.id())) {
                    View view = activity.findViewById(eeAnimNode.id());
                    addTarget(view);
                    Log.i(TAG, logTag + " id add target view=" + view);
                    continue;
                }

                Log.i(TAG, logTag + " add target view=" + null);
            }
            addAniListener();
        }

        @Override
        public void captureStartValues(TransitionValues transitionValues) {
            // Start and end share one capture routine, so both sides write the same keys that
            // createAnimator reads.
            captureValues(transitionValues, true);
            Log.i(TAG, "captureStartValues: " + logTag);
        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {
            captureValues(transitionValues, false);
            Log.i(TAG, "captureEndValues: " + logTag);
        }

        @Override
        public Rect getEpicenter() {
            // Both adapters return the outer rect, which mapViews sets from the first view passed
            // to getBundle.
            return ActivityTransition.this.epicenterRect;
        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startTransitionValues,
                                       TransitionValues endTransitionValues) {
            // A view captured on only one side gets no animator from this adapter.
            if ((startTransitionValues == null) || (endTransitionValues == null)) {
                String valueName = (startTransitionValues == null)
                        ? "startTransitionValues" : "endTransitionValues";
                Log.w(TAG, "createAnimator:" + logTag + valueName + " is null");
                return null;
            }

            Object startViewValue = startTransitionValues.values.get("VALUE_ANIM_KEY");
            Object endViewValue = endTransitionValues.values.get("VALUE_ANIM_KEY");
            if (!(startViewValue instanceof AnimValue) || !(endViewValue instanceof AnimValue)) {
                Log.w(TAG, "endViewValue or startViewValue type is error.");
                return null;
            }

            View view = endTransitionValues.view;
            // The node is chosen from the end view; the first node in the list whose isViewMatched
            // accepts it wins.
            Optional<ExitEnterAnimNode> animNodeOption = findAnimNodeByView(view);
            if (!animNodeOption.isPresent()) {
                Log.w(TAG, "createAnimator: " + logTag + " find animNode of " + view + " is null");
                return null;
            }

            ExitEnterAnimNode animNode = animNodeOption.get();

            // Each side needs a "VALUE_LOC" rectangle, which captureValues stores after the
            // creators capture; without it no animator is built.
            AnimValue startAnimValue = (AnimValue) startViewValue;
            if (!(startAnimValue.get("VALUE_LOC") instanceof Rect)) {
                return null;
            }
            Rect startRect = (Rect) startAnimValue.get("VALUE_LOC");
            // The start and end values are prepared from the node's anim type info before any
            // creator reads them in create.
            getStartAnimObj(startAnimValue, animNode.getAnimTypeInfo(), sceneRoot, startTransitionValues.view, startRect);

            AnimValue endAnimValue = (AnimValue) endViewValue;
            if (!(endAnimValue.get("VALUE_LOC") instanceof Rect)) {
                return null;
            }
            Rect endRect = (Rect) endAnimValue.get("VALUE_LOC");
            getEndAnimObj(endAnimValue, animNode.getAnimTypeInfo(), sceneRoot, view, endRect);

            List<Animator> animatorList = new ArrayList<>();

            // Each creator yields at most one animator. For example, a node with three creators
            // where one returns empty gives two animators, which fetchAnimator plays together.
            for (AnimCreator animCreator : animNode.getAnimCreatorList()) {
                Optional<Animator> animatorOptional = animCreator.create(sceneRoot,
                        startAnimValue, endAnimValue, this);
                Log.i(TAG, "createAnimator: " + logTag
                        + ", AnimCreator, animator status is = " + animatorOptional.isPresent());

                if (animatorOptional.isPresent()) {
                    animatorList.add(
                        ActivityTransition.this.setAnimatorInfo(animatorOptional.get(), animCreator, animNode));
                }
            }

            return fetchAnimator(animatorList).orElse(null);
        }

        @Override
        protected void doReverse() {
            // Reversal happens only when the outer transition is flagged as reverse; it then
            // reverses every creator of this side's nodes.
            if (!ActivityTransition.this.isReverse()) {
                return;
            }

            List<ExitEnterAnimNode> nodeList = isExit ? ActivityTransition.this.getExitAnimNodeList()
                    : ActivityTransition.this.getEnterAnimNodeList();
            for (ExitEnterAnimNode eeAniNode : nodeList) {
                for (AnimCreator animCreator : eeAniNode.getAnimCreatorList()) {
                    animCreator.reverse();
                }
            }
        }

        /**
         * A linear search that returns the first matching node; a null view gives empty.
         */
        private Optional<ExitEnterAnimNode> findAnimNodeByView(View view) {
            if (view == null) {
                return Optional.empty();
            }

            ExitEnterAnimNode animNode = null;
            for (ExitEnterAnimNode eeAniNode : animNodeList) {
                if (eeAniNode.isViewMatched(view)) {
                    animNode = eeAniNode;
                    break;
                }
            }
            return Optional.ofNullable(animNode);
        }

        /**
         * Nodes without animations and nodes that do not match the view are skipped. If several
         * nodes match one view, all of their creators capture into a single AnimValue.
         */
        private void captureValues(TransitionValues transitionValues, boolean isStart) {
            if (transitionValues == null || transitionValues.view == null) {
                return;
            }

            View view = transitionValues.view;
            Log.d(TAG, "activityTransition cpatureValues : " + logTag + " isStart: " + isStart + " View: " + view);

            for (ExitEnterAnimNode eeAniNode : animNodeList) {
                if (eeAniNode.isAnimEmpty()) {
                    continue;
                }

                if (!eeAniNode.isViewMatched(view)) {
                    continue;
                }

                Object animObj = transitionValues.values.get("VALUE_ANIM_KEY");
                // An AnimValue already stored by an earlier matching node is reused rather than
                // replaced, so data from several nodes accumulates.
                AnimValue animValue = (animObj instanceof AnimValue) ? (AnimValue) animObj : null;
                if (animValue == null) {
                    animValue = new AnimValue(view);
                    transitionValues.values.put("VALUE_ANIM_KEY", animValue);
                }

                List<AnimCreator> animCreatorList = eeAniNode.getAnimCreatorList();

                if (isStart) {
                    for (AnimCreator animCreator : animCreatorList) {
                        animCreator.captureStart(animValue);
                    }
                } else {
                    for (AnimCreator animCreator : animCreatorList) {
                        animCreator.captureEnd(animValue);
                    }
                }
                // The screen rectangle is stored after the creators capture, once per matching
                // node; createAnimator gives up when it is missing.
                animValue.put("VALUE_LOC", Utils.getScreenRect(view));
            }
        }
    }

    /**
     * class for activity share transition adapter.
     */
    public class ActivityShareTransitionAdapter extends TransitionBase {
        /**
         * constructor
         *
         * @param activity activity
         */
        public ActivityShareTransitionAdapter(Activity activity) {
            // Used only to log how long target resolution took.
            final long startTime = SystemClock.elapsedRealtime();
            if (activity == null) {
                Log.e(TAG, "ActivityShareTransitionAdapter activity is null.");
                return;
            }

            for (int i = 0; i < shareAnimNodeList.size(); i++) {
                ShareAnimNode item = shareAnimNodeList.get(i);

                View targetView = null;

                // The destination view is resolved as an explicit toView first, then a group
                // child, then a toId. When a child index is valid but no group resolves, the toId
                // lookup is not tried.
                if (item.toView() != null) {
                    targetView = item.toView();
                } else if (Utils.isIdValid(item.toGroupChildIndex())) {
                    ViewGroup group = getViewGroup(activity, item);
                    if (group != null) {
                        targetView = group.getChildAt(item.toGroupChildIndex());
                    }
                } else if (Utils.isIdValid(item.toId())) {
                    targetView = activity.findViewById(item.toId());
                }

                if (targetView != null) {
                    // Setting the name on the view and targeting by that name lets the framework
                    // pair it with the source view that getBundle gave the same name; for example,
                    // "card0" for index 0.
                    targetView.setTransitionName(ActivityTransition.this.name + i);
                    addTarget(ActivityTransition.this.name + i);
                    Log.d(TAG, "ActivityShareTransitionAdapter: add transitionName=" + targetView
                        .getTransitionName() + ", view=" + targetView);
                }
            }

            addAniListener();
            Log.i(TAG, "create ActivityShareTransitionAdapter cost="
                + (SystemClock.elapsedRealtime() - startTime) + " ms: ");
        }

        /**
         * An explicit group view takes precedence over a lookup by group id; with neither, the
         * result is null and no child is targeted.
         */
        private ViewGroup getViewGroup(Activity activity, ShareAnimNode item) {
            if (item.toGroupView() != null) {
                return item.toGroupView();
            }

            if (Utils.isIdValid(item.toGroupId())) {
                return (ViewGroup) activity.findViewById(item.toGroupId());
            }

            return null;
        }

        @Override
        public void captureStartValues(TransitionValues transitionValues) {
            captureValues(transitionValues, true);
            Log.i(TAG, "captureStartValues: share");
        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {
            captureValues(transitionValues, false);
            Log.i(TAG, "captureEndValues: share");
        }

        @Override
        public Rect getEpicenter() {
            return ActivityTransition.this.epicenterRect;
        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startTransitionValues,
                                       TransitionValues endTransitionValues) {
            final long startTime = SystemClock.elapsedRealtime();

            // isValid rejects missing views and end views whose transition name maps to no shared
            // node, before any values are read.
            final View startView = (startTransitionValues == null) ? null : startTransitionValues.view;
            final View endView = (endTransitionValues == null) ? null : endTransitionValues.view;
            if (!isValid(startView, endView)) {
                Log.e(TAG, "startView or endView is error.");
                return null;
            }

            Object startObj = startTransitionValues.values.get("VALUE_ANIM_KEY");
            Object endObj = endTransitionValues.values.get("VALUE_ANIM_KEY");
            if (!(startObj instanceof AnimValue) || !(endObj instanceof AnimValue)) {
                Log.e(TAG, "startAnimValue or endAnimValue is error.");
                return null;
            }

            final AnimValue startAnimValue = (AnimValue) startObj;
            final AnimValue endAnimValue = (AnimValue) endObj;

            // Both rectangles come from captureValues; if either side was not captured for this
            // node, no animator is built.
            Object startRectValue = startAnimValue.get("VALUE_LOC");
            Object endRectValue = endAnimValue.get("VALUE_LOC");
            if (!(startRectValue instanceof Rect) || !(endRectValue instanceof Rect)) {
                Log.e(TAG, "startRectValue or endRectValue is error.");
                return null;
            }

            final Rect startRect = (Rect) startRectValue;
            final Rect endRect = (Rect) endRectValue;

            if (endView == null) {
                return null;
            }

            // The node is found again from the end view's transition name, the same way
            // captureValues found it.
            Optional<ShareAnimNode> animNodeOption = getAnimNodeByName(endView.getTransitionName());

            final List<Animator> animatorList = new ArrayList<>();

            // Start and end values are prepared from the node's type info first, then each creator
            // may add one animator.
            animNodeOption.ifPresent(animNode -> {
                getStartAnimObj(startAnimValue, animNode.getAnimTypeInfo(), sceneRoot, startView, startRect);
                getEndAnimObj(endAnimValue, animNode.getAnimTypeInfo(), sceneRoot, endView, endRect);

                for (AnimCreator animCreator : animNode.getAnimCreatorList()) {
                    Optional<Animator> animatorOptional = animCreator.create(sceneRoot,
                        startAnimValue,
                        endAnimValue, this);
                    Log.i(TAG, "createAnimator: share create animCreator=%s, "
                        + "animator is null=" + !animatorOptional.isPresent());
                    if (animatorOptional.isPresent()) {
                        animatorList
                            .add(ActivityTransition.this.setAnimatorInfo(animatorOptional.get(), animCreator,
                                animNode));
                    }
                }
            });
            Log.i(TAG, "createAnimator: share cost=" + (SystemClock.elapsedRealtime() - startTime)
                + " ms, size=" + animatorList.size());
            return fetchAnimator(animatorList).orElse(null);
        }

        /**
         * Checks both views for null, then checks that the end view's transition name maps to an
         * existing shared node.
         */
        private boolean isValid(View startView, View endView) {
            if (startView == null || endView == null) {
                Log.w(TAG, "createAnimator: share startView=" + startView + "endView=" + endView);
                return false;
            }

            if (!getAnimNodeByName(endView.getTransitionName()).isPresent()) {
                Log.w(TAG, "createAnimator: getTransitionName, animNode is null");
                return false;
            }

            return true;
        }

        @Override
        protected void doReverse() {
            // When reverse is set, every shared node's creators are reversed, whether or not that
            // node found a target view.
            if (!ActivityTransition.this.isReverse()) {
                return;
            }

            for (ShareAnimNode sharedAnimNode : shareAnimNodeList) {
                for (AnimCreator animCreator : sharedAnimNode.getAnimCreatorList()) {
                    animCreator.reverse();
                }
            }
        }

        /**
         * Everything hinges on the view's transition name; a view whose name does not map to a
         * node is left uncaptured.
         */
        private void captureValues(TransitionValues transitionValues, boolean isStart) {
            if (transitionValues == null) {
                Log.e(TAG, "captureValues transitionValues is null.");
                return;
            }
            View targetView = transitionValues.view;

            Optional<ShareAnimNode> animNodeOption = getAnimNodeByName(targetView.getTransitionName());

            if (!animNodeOption.isPresent()) {
                Log.w(TAG, "captureValues: get share animNode null, transitionName=" + targetView
                    .getTransitionName());
                return;
            }

            ShareAnimNode animNode = animNodeOption.get();

            // An existing AnimValue is reused; a new one is stored only when the key is absent or
            // holds another type.
            Object animObj = transitionValues.values.get("VALUE_ANIM_KEY");
            AnimValue animValue =
                (animObj instanceof AnimValue) ? (AnimValue) animObj : new AnimValue(targetView);
            if (!(animObj instanceof AnimValue)) {
                transitionValues.values.put("VALUE_ANIM_KEY", animValue);
            }
            // Unlike the enter/exit adapter, here the rectangle is stored before the creators
            // capture.
            animValue.put("VALUE_LOC", Utils.getScreenRect(targetView));

            List<AnimCreator> animCreatorList = animNode.getAnimCreatorList();

            if (isStart) {
                for (AnimCreator animCreator : animCreatorList) {
                    animCreator.captureStart(animValue);
                }
            } else {
                for (AnimCreator animCreator : animCreatorList) {
                    animCreator.captureEnd(animValue);
                }
            }
        }

        /**
         * Strips as many characters as the outer name has and parses the rest as an index; only
         * the prefix length is used, not its content. For example, with name "card" and two nodes,
         * "card1" gives node 1, "card3" gives empty, and a name shorter than four characters or a
         * non-numeric rest is caught and gives empty.
         */
        private Optional<ShareAnimNode> getAnimNodeByName(String transitionName) {
            if (transitionName == null) {
                return Optional.empty();
            }

            ShareAnimNode animNode = null;

            try {
                int pos = Integer.parseInt(transitionName.substring(ActivityTransition.this.name.length()));
                if (pos <= shareAnimNodeList.size() - 1) {
                    animNode = shareAnimNodeList.get(pos);
                }
            } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                Log.e(TAG, "captureEEValues error");
            }

            return Optional.ofNullable(animNode);
        }
    }
}
