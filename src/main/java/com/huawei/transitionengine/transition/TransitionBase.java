/*
 * Captures the start and end objects of an animation as overlay copies of views, finds target
 * views by id or group position, and tracks whether the transition is running. getStartAnimObj and
 * getEndAnimObj test bits of the anim type. They choose either a bitmap drawable on the root
 * view's overlay or a copied image view on the container's overlay. Each copy is cached in a view
 * tag, so repeated calls within one transition reuse it. A listener added to this transition hides
 * the original through its transition alpha while the copy shows, then removes the copy, restores
 * the original and clears the tag when the transition ends. addAniListener ties isInTransition and
 * the clear and doReverse hooks to the transition lifecycle.
 */
package com.huawei.transitionengine.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewOverlay;

import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.R;
import com.huawei.transitionengine.node.AnimTypeInfo;
import com.huawei.transitionengine.node.ExitEnterAnimNode;
import com.huawei.transitionengine.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public abstract class TransitionBase extends Transition {
    public static final String VALUE_ANIM_VALUE = "VALUE_ANIM_KEY";
    public static final String VALUE_LOC = "VALUE_LOC";
    private static final String TAG = "TransitionEngine_TransitionBase";
    /**
     * Length of the x/y array filled by getLocationOnScreen.
     */
    private static final int LOCATION_CAPACITY = 2;
    /**
     * Set and reset only by the listener from addAniListener; false until that listener sees a
     * start.
     */
    boolean isInTransition;

    /**
     * Results are delivered through animValue's setters and not returned; invalid input only logs
     * and leaves animValue untouched.
     */
    void getStartAnimObj(AnimValue animValue, AnimTypeInfo animTypeInfo, ViewGroup container, View view, Rect loc) {
        if (animValue == null || view == null || loc == null || container == null) {
            Log.e(TAG, "transitionbase getStartAnimObj para is invalid.");
            return;
        }
        if (animTypeInfo == null) {
            Log.e(TAG, "transitionbase anim type info is invalid.");
            return;
        }

        // Bit 0x4: start object is a drawable, bit 0x2: start object is an image view
        if ((animTypeInfo.getAnimType() & 4) == 4) {
            // The drawable bit is tested first, so a type with both start bits set (for example 6)
            // takes the drawable path.
            getOverlayDrawable(this, container, view, loc).ifPresent(
                drawable -> animValue.setOverlayDrawable(drawable));
        } else if ((animTypeInfo.getAnimType() & 2) == 2) {
            getOverlayView(this, container, view, loc, animTypeInfo.getImageViewSize())
                .ifPresent(view1 -> animValue.setOverlayView(view1));
        } else {
            Log.d(TAG, "start obj is not drawable or image type.");
        }
    }

    /**
     * Mirrors getStartAnimObj but reads the end bits 0x20 and 0x10; a type of 0x30 takes the
     * drawable path.
     */
    void getEndAnimObj(AnimValue animValue, AnimTypeInfo animTypeInfo, ViewGroup container, View view, Rect loc) {
        if (animValue == null || view == null || loc == null || container == null) {
            Log.e(TAG, "getEndAnimObj para is error.");
            return;
        }
        if (animTypeInfo == null) {
            Log.e(TAG, "transitionbase anim type info is invalid.");
            return;
        }
        // Bit 0x20: end object is a drawable, bit 0x10: end object is an image view
        if ((animTypeInfo.getAnimType() & 0x20) == 0x20) {
            getOverlayDrawable(this, container, view, loc).ifPresent(
                drawable -> animValue.setOverlayDrawable(drawable));
        } else if ((animTypeInfo.getAnimType() & 0x10) == 0x10) {
            getOverlayView(this, container, view, loc, animTypeInfo.getImageViewSize())
                .ifPresent(view1 -> animValue.setOverlayView(view1));
        } else {
            Log.d(TAG, "end obj is not drawable or image type.");
        }
    }

    /**
     * Group plus child index wins over viewId; if the group id does not resolve to a ViewGroup,
     * the lookup falls through to viewId rather than failing.
     */
    protected Optional<View> getView(ViewGroup container, int viewGroupId, int index, int viewId) {
        if (container == null) {
            Log.e(TAG, "getView container is null");
            return Optional.empty();
        }
        // Try viewGroup first
        if (Utils.isIdValid(viewGroupId) && Utils.isIdValid(index)) {
            View parent = container.findViewById(viewGroupId);
            if (parent instanceof ViewGroup) {
                // getChildAt yields null for an index out of range, which becomes an empty
                // Optional.
                return Optional.ofNullable(((ViewGroup) parent).getChildAt(index));
            }
        }
        // Try view next
        if (Utils.isIdValid(viewId)) {
            return Optional.ofNullable(container.findViewById(viewId));
        }

        Log.e(TAG, "getView no valid param.");
        return Optional.empty();
    }

    /**
     * An explicit view on the node wins over any id. When the group is valid but its view cannot
     * be found, the result is empty and viewId is not tried.
     */
    protected Optional<Collection<View>> getViews(ViewGroup container, ExitEnterAnimNode animNode) {
        if (container == null || animNode == null) {
            Log.e(TAG, "getViews input para is error.");
            return Optional.empty();
        }
        int index = animNode.groupChildIndex();
        int viewId = animNode.id();
        View view = animNode.view();
        if (view != null) {
            return Optional.of(Arrays.asList(view));
        }
        // Try view group first
        if (animNode.isGroupValid()) {
            return animNode.getGroupView(container).map(view1 -> getViewGroupViews(view1, index));
        }
        // Then try view
        if (Utils.isIdValid(viewId)) {
            View v = container.findViewById(viewId);
            return v != null ? Optional.of(Arrays.asList(v)) : Optional.empty();
        }
        Log.e(TAG, "transition base get views error.");
        return Optional.empty();
    }

    /**
     * An invalid index selects every child of the group; a valid index that has no child gives an
     * empty list, as does a parent that is not a ViewGroup.
     */
    private Collection<View> getViewGroupViews(View parent, int index) {
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            View child = viewGroup.getChildAt(index);
            if (!Utils.isIdValid(index)) {
                List<View> viewList = new ArrayList<>();

                for (int i = 0, c = viewGroup.getChildCount(); i < c; i++) {
                    viewList.add(viewGroup.getChildAt(i));
                }
                return viewList;
            }
            if (child != null) {
                return Arrays.asList(child);
            }
        }
        return Collections.emptyList();
    }

    /**
     * The snapshot is stored in the target's tag, so a second call during the same transition
     * returns the cached drawable without registering another listener.
     */
    private Optional<Drawable> getOverlayDrawable(Transition transition, ViewGroup container, View target, Rect loc) {
        Drawable drawable;
        Object overlayDrawable = target.getTag(R.id.transition_overlay_drawable);
        if (overlayDrawable instanceof Drawable) {
            drawable = (Drawable) overlayDrawable;
        } else {
            int[] rootLoc = new int[LOCATION_CAPACITY];
            // The bitmap is sized from loc, so its width and height equal the on-screen rectangle
            // of the target.
            Bitmap bitmap = Bitmap.createBitmap(loc.right - loc.left, loc.bottom - loc.top, Bitmap.Config.ARGB_8888);
            target.draw(new Canvas(bitmap));

            drawable = new BitmapDrawable(bitmap);
            container.getRootView().getLocationOnScreen(rootLoc);
            Log.i(TAG, "getOverlayDrawable: rootView" + rootLoc[0] + " " + rootLoc[1]);
            // Bounds are turned from screen coordinates into root-view coordinates: with loc.left
            // 300, loc.top 400 and the root at screen (0, 50), the drawable starts at (300, 350).
            drawable.setBounds(
                loc.left - rootLoc[0], loc.top - rootLoc[1], loc.right - rootLoc[0], loc.bottom - rootLoc[1]);
            target.setTag(R.id.transition_overlay_drawable, drawable);
            // The alpha is read before the start callback sets it to 0, so the end callback can
            // put back the real value.
            float originAlpha = target.getTransitionAlpha();
            ViewOverlay overlay = container.getRootView().getOverlay();
            transition.addListener(
                new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                        // Draw the image at the original place and hide the original.
                        overlay.add(drawable);
                        target.setTransitionAlpha(0);
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        overlay.remove(drawable);
                        target.setTransitionAlpha(originAlpha);
                        // The listener removes itself so it runs for this snapshot only, and
                        // clearing the tag lets the next transition take a fresh snapshot.
                        transition.removeListener(this);
                        target.setTag(R.id.transition_overlay_drawable, null);
                    }
                });
        }
        return Optional.ofNullable(drawable);
    }

    /**
     * A cached copy is returned as is; only a newly created copy is placed in the overlay and gets
     * a listener.
     */
    private Optional<View> getOverlayView(Transition transition, ViewGroup container, View target, Rect loc, int imageViewSize) {
        Object overlayViewTag = target.getTag(R.id.transition_overlay_view);
        if (overlayViewTag instanceof View) {
            return Optional.ofNullable((View) overlayViewTag);
        }
        Optional<View> optionalCopied = createOverlayView(container, target, imageViewSize);
        optionalCopied.ifPresent(
                copied -> {
                    addViewToOverlay(container, copied, loc);
                    addTransitionListner(transition, target, copied, container);
                });

        return optionalCopied;
    }

    /**
     * The tag is set only when a copy was actually created, so a failed copy is retried on the
     * next call.
     */
    private Optional<View> createOverlayView(ViewGroup container, View target, int imageViewSize) {
        Optional<View> copied = Utils.createOverlayImageView(container, target, imageViewSize);
        copied.ifPresent(copiedView -> target.setTag(R.id.transition_overlay_view, copiedView));
        return copied;
    }

    /**
     * offsetLeftAndRight shifts by a delta, so the current left is subtracted. With loc.left 200,
     * the container at screen x 50 and the copy's left at 0, the copy moves by 150 to sit at
     * container x 150.
     */
    private void addViewToOverlay(ViewGroup container, View copied, Rect loc) {
        container.getOverlay().add(copied);
        int[] parentLoc = new int[2];
        container.getLocationOnScreen(parentLoc);
        copied.offsetLeftAndRight(loc.left - parentLoc[0] - copied.getLeft());
        copied.offsetTopAndBottom(loc.top - parentLoc[1] - copied.getTop());
    }

    /**
     * Pause takes the copy out of the overlay and resume puts it back, so a paused transition
     * shows neither the hidden original nor a stale copy.
     */
    private void addTransitionListner(Transition transition, View target, View copied, ViewGroup container) {
        ViewGroupOverlay overlay = container.getOverlay();
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                target.setTransitionAlpha(0);
            }

            @Override
            public void onTransitionResume(Transition transition) {
                // In case the overlay has been removed by onTransitionPause
                if (copied.getParent() == null) {
                    overlay.add(copied);
                }
            }

            @Override
            public void onTransitionPause(Transition transition) {
                overlay.remove(copied);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                overlay.remove(copied);
                target.setTag(R.id.transition_overlay_view, null);
                // The target is set back to fully opaque, not to a saved alpha.
                target.setTransitionAlpha(1);
                transition.removeListener(this);
            }
        });
    }

    /**
     * On start, clear runs before doReverse, and both run before the flag is raised. A pause
     * counts as not in transition, and a resume counts as in transition again.
     */
    protected void addAniListener() {
        addListener(
                new TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                        clear();
                        doReverse();
                        isInTransition = true;
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        isInTransition = false;
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                        isInTransition = false;
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {
                        isInTransition = false;
                    }

                    @Override
                    public void onTransitionResume(Transition transition) {
                        isInTransition = true;
                    }
                });
    }

    boolean getIsInTransition() {
        return isInTransition;
    }

    /**
     * Empty hook for subclasses, called at each transition start after clear.
     */
    protected void doReverse() {
    }

    void clear() {
    }
}
