/*
 * Animates a view from its captured start bounds to its end bounds, and can animate its clip
 * bounds as well. captureStart and captureEnd record the view's bounds, its parent and, when clip
 * resizing is on, its clip rect into each AnimValue. create compares the two sets, counts what
 * changed, and returns empty when nothing did. Otherwise it suppresses layout of the view's parent
 * for the transition's run. It then builds either a plain bounds animator or a move-plus-clip
 * animator, chosen by isResizeClip.
 */
package com.huawei.transitionengine.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.transition.TransitionBase;
import com.huawei.transitionengine.utils.Utils;

import java.util.Optional;

public class BoundsAnimCreator extends AbstractAnimCreator<BoundsAnimCreator> {
    private static final String TAG = "TransitionEngineer";
    protected static final String PROP_NAME_BOUNDS = "android:changeBounds:bounds";
    protected static final String PROP_NAME_CLIP = "android:changeBounds:clip";
    protected static final String PROP_NAME_PARENT = "android:changeBounds:parent";
    /**
     * Moves a view without resizing it. set rounds the point to whole pixels and keeps the current
     * width and height, so (10.6, 4.2) on a 100x50 view gives bounds (11, 4, 111, 54). get returns
     * the last point set on any view, because every use of this static property shares the one
     * PointF.
     */
    public static final Property<View, PointF> POSITION_PROPERTY = new Property<View, PointF>(PointF.class, "position") {
        PointF pointF = new PointF();

        @Override
        public void set(View view, PointF topLeft) {
            if (null == view || null == topLeft) {
                return;
            }
            int left = Math.round(topLeft.x);
            int top = Math.round(topLeft.y);
            pointF.x = left;
            pointF.y = top;
            view.setLeftTopRightBottom(left, top, left + view.getWidth(), top + view.getHeight());
        }

        @Override
        public PointF get(View view) {
            return pointF;
        }
    };
    /**
     * Shared by every instance and used only to interpolate the clip rect in getClipAnim.
     */
    private static RectEvaluator rectEvaluator = new RectEvaluator();
    /**
     * Read at capture time to decide whether the clip is recorded, and at create time to pick the
     * animator, so the two phases of one transition agree only if it is not changed in between.
     */
    private boolean isResizeClip = false;

    /**
     * Set whether clip resizing is enabled.
     *
     * @param isResizeClip resizeCLipEnabled state
     */
    public void setResizeClip(boolean isResizeClip) {
        this.isResizeClip = isResizeClip;
    }

    /**
     * Get resizeCLipEnabled state.
     *
     * @return resizeCLipEnabled state
     */
    public boolean getResizeClip() {
        return isResizeClip;
    }

    @Override
    public void captureStart(AnimValue startValue) {
        if (startValue == null) {
            return;
        }
        captureValues(startValue);
    }


    @Override
    public void captureEnd(AnimValue endValue) {
        if (endValue == null) {
            return;
        }
        captureValues(endValue);
    }


    @Override
    public Optional<Animator> create(ViewGroup sceneRoot, AnimValue startValues,
            AnimValue endValues, TransitionBase transition) {
        if (!isParamValid(startValues, endValues, transition)) {
            return Optional.empty();
        }

        Object startBoundsObj = startValues.get(PROP_NAME_BOUNDS);
        Object endBoundsObj = endValues.get(PROP_NAME_BOUNDS);

        if (!(startBoundsObj instanceof Rect && endBoundsObj instanceof Rect)) {
            return Optional.empty();
        }

        Rect startBounds = (Rect) startBoundsObj;
        Rect endBounds = (Rect) endBoundsObj;
        // Bounds changes count only if at least one of the two rects has both a non-zero width and
        // a non-zero height. A view that is empty at both ends can still change through its clip.
        int startWidth = startBounds.right - startBounds.left;
        int startHeight = startBounds.bottom - startBounds.top;
        int endWidth = endBounds.right - endBounds.left;
        int endHeight = endBounds.bottom - endBounds.top;
        // One point counts for a moved top-left corner and one for a moved bottom-right corner:
        // start (0,0,100,100) to end (50,0,150,100) gives 2.
        int change = 0;
        if ((startWidth != 0 && startHeight != 0) || (endWidth != 0 && endHeight != 0)) {
            if (startBounds.left != endBounds.left || startBounds.top != endBounds.top) {
                change++;
            }
            if (startBounds.right != endBounds.right || startBounds.bottom != endBounds.bottom) {
                change++;
            }
        }

        Object startClipObj = startValues.get(PROP_NAME_CLIP);
        Object endClipObj = endValues.get(PROP_NAME_CLIP);
        Rect startClip = null;
        Rect endClip = null;
        if (startClipObj instanceof Rect) {
            startClip = (Rect) startClipObj;
        }
        if (endClipObj instanceof Rect) {
            endClip = (Rect) endClipObj;
        }

        // A clip that appears, disappears or changes adds one. Two null clips add nothing, so with
        // clip resizing off only the bounds can count.
        if (startClip != null && !startClip.equals(endClip)) {
            change++;
        } else if (startClip == null && endClip != null) {
            change++;
        }
        if (change <= 0) {
            return Optional.empty();
        }
        // The end view is the one animated. Layout of its parent is frozen before the animator is
        // built, so a layout pass does not reset the bounds being animated.
        View view = endValues.getView();
        addTransListener(view, transition);
        return getAnimator(view, startBounds, endBounds, startClip, endClip);
    }

    private boolean isParamValid(AnimValue startValues, AnimValue endValues, TransitionBase transition) {
        if (null == startValues
                || null == endValues
                || null == transition) {
            Log.e(TAG, "BoundsAnimCreator isParamValid params error.");
            return false;
        }

        // The parent is stored only when captureValues found the view laid out or sized. This
        // check therefore also rejects views that had no bounds captured, or whose parent is not a
        // ViewGroup.
        if (!(startValues.get(PROP_NAME_PARENT) instanceof ViewGroup)) {
            Log.e(TAG, "BoundsAnimCreator startValues PROP_NAME_PARENT error.");
            return false;
        }

        if (!(endValues.get(PROP_NAME_PARENT) instanceof ViewGroup)) {
            Log.e(TAG, "BoundsAnimCreator endValues PROP_NAME_PARENT error.");
            return false;
        }

        return true;
    }

    private void addTransListener(View view, TransitionBase transition) {
        if (!(view.getParent() instanceof ViewGroup)) {
            return;
        }

        final ViewGroup parent = (ViewGroup) view.getParent();
        // Layout stays suppressed from here until the transition ends or is cancelled, and is
        // lifted while the transition is paused.
        parent.suppressLayout(true);

        transition.addListener(new TransitionListenerAdapter() {
            // Set on cancel so the later end callback does not lift suppression a second time. The
            // listener removes itself at end, so it acts on one run only.
            boolean isCanceled = false;
            @Override
            public void onTransitionEnd(Transition transition) {
                if (!isCanceled) {
                    parent.suppressLayout(false);
                }
                transition.removeListener(this);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                parent.suppressLayout(false);
                isCanceled = true;
            }

            @Override
            public void onTransitionPause(Transition transition) {
                parent.suppressLayout(false);
            }

            @Override
            public void onTransitionResume(Transition transition) {
                parent.suppressLayout(true);
            }
        });
    }

    private Optional<Animator> getAnimator(final View view, final Rect startBounds,
                                             final Rect endBounds,Rect startClip, Rect endClip) {
        if (!isResizeClip) {
            return getUnClipAnim(view, startBounds, endBounds);
        } else {
            return getClipAnim(view, startBounds, endBounds, startClip, endClip);
        }
    }

    private Optional<Animator> getClipAnim(final View view, final Rect startBounds,
                                           final Rect endBounds, Rect startClip, final Rect endClip) {
        // For the whole run the view gets the larger width and the larger height of the two
        // bounds, and the clip shows the part that should be visible. For start (0,0,100,50) and
        // end (20,10,60,90) the view becomes (0,0,100,80).
        int width = Math.max(startBounds.right - startBounds.left,endBounds.right - endBounds.left);
        int height = Math.max(startBounds.bottom - startBounds.top,endBounds.bottom - endBounds.top);
        view.setLeftTopRightBottom(startBounds.left, startBounds.top, startBounds.left + width,
                startBounds.top + height);
        ObjectAnimator movePos = null;
        if (startBounds.left != endBounds.left || startBounds.top != endBounds.top) {
            Path path = Utils.getPath(startBounds.left, startBounds.top, endBounds.left, endBounds.top);
            // The converter is null because the property already takes the PointF values produced
            // along the path.
            movePos = ObjectAnimator.ofObject(view, POSITION_PROPERTY, null, path);
        }
        Rect startClipRect = startClip;
        Rect endClipRect = endClip;
        // A missing clip stands for the full view at that end, in the view's own coordinates: a
        // start width of 100 and height of 50 give (0,0,100,50).
        if (startClip == null) {
            startClipRect = new Rect(0, 0, (startBounds.right - startBounds.left), (startBounds.bottom - startBounds.top));
        }
        if (endClip == null) {
            endClipRect = new Rect(0, 0, (endBounds.right - endBounds.left), (endBounds.bottom - endBounds.top));
        }
        // When the clips match, only the move animator, which may be null, is passed on.
        if (startClipRect.equals(endClipRect)) {
            return Utils.mergeAnimators(movePos, null);
        }
        view.setClipBounds(startClipRect);
        ObjectAnimator toBounds = ObjectAnimator.ofObject(view, "clipBounds", rectEvaluator, startClipRect, endClipRect);

        // A one-element array lets the anonymous listener flag a cancel. Only an uncancelled run
        // applies the final clip, which may be null, and the real end bounds, shrinking the view
        // back from its enlarged size.
        final boolean[] isCanceled = new boolean[1];
        toBounds.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isCanceled[0]) {
                    view.setClipBounds(endClip);
                    view.setLeftTopRightBottom(endBounds.left,endBounds.top,endBounds.right,endBounds.bottom);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled[0] = true;
            }
        });
        return Utils.mergeAnimators(movePos, toBounds);
    }

    private Optional<Animator> getUnClipAnim(View view, Rect startBounds, Rect endBounds) {
        // The view starts at its start bounds. A same-size change moves it along a path with
        // POSITION_PROPERTY; any other change interpolates the whole rect.
        view.setLeftTopRightBottom(startBounds.left, startBounds.top,
                startBounds.right, startBounds.bottom);
        ObjectAnimator anim = null;
        int startWidth = startBounds.right - startBounds.left;
        int startHeight = startBounds.bottom - startBounds.top;
        int endWidth = endBounds.right - endBounds.left;
        int endHeight = endBounds.bottom - endBounds.top;
        if (startWidth == endWidth && startHeight == endHeight) {
            Path path = Utils.getPath(startBounds.left, startBounds.top, endBounds.left, endBounds.top);
            anim = ObjectAnimator.ofObject(view, POSITION_PROPERTY, null, path);
        } else {
            anim = ObjectAnimator.ofObject(view, Utils.VIEW_RECT_PROPERTY,
                    Utils.RECT_TYPE_EVALUATOR, startBounds, endBounds);
        }
        return Optional.ofNullable(anim);
    }

    private void captureValues(AnimValue transitionValues) {
        View view = transitionValues.getView();
        // Views that are neither laid out nor sized get nothing recorded, which makes isParamValid
        // reject the transition. getClipBounds gives null when no clip is set, and create treats
        // that as no clip.
        if (view.isLaidOut() || (view.getWidth() != 0 || view.getHeight() != 0)) {
            transitionValues.put(PROP_NAME_BOUNDS, new Rect(view.getLeft(), view.getTop(),
                    view.getRight(), view.getBottom()));
            transitionValues.put(PROP_NAME_PARENT, transitionValues.getView().getParent());
            if (isResizeClip) {
                transitionValues.put(PROP_NAME_CLIP, view.getClipBounds());
            }
        }
    }
}
