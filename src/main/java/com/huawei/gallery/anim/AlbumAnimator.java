/*
 * Builds a shared-element activity transition between gallery screens. On the exit side,
 * setShareElementCallback snapshots the shared view and some top views into a Bundle. On the enter
 * side, setTransitionCallBack and bundleToView rebuild bitmap-backed views from that Bundle, and
 * captureStart and captureEnd read the screen Rect tagged under R.id.exit_element_info to set the
 * direction (mIsEnter) and the endpoints (mFromRect, mToRect). create then places the views in
 * window overlays and plays their fade, bounds and zoom animators together in one AnimatorSet. A
 * listener on the transition restores the real view and clears overlays when an enter transition
 * ends, and forwards start, cancel and end to OnAnimatorListener.
 */
package com.huawei.gallery.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.photos.R;
import com.huawei.transitionengine.AnimValue;
import com.huawei.transitionengine.anim.BoundsAnimCreator;
import com.huawei.transitionengine.anim.ZoomAnimCreator;
import com.huawei.transitionengine.node.ShareAnimNode;
import com.huawei.transitionengine.transition.ActivityTransition;
import com.huawei.transitionengine.transition.HwTransition;
import com.huawei.transitionengine.transition.TransitionBase;
import com.huawei.transitionengine.utils.Utils;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AlbumAnimator extends BoundsAnimCreator {
    /**
     * Bits of mAnimatorStatusFlag; isStartReady needs both bits set at once.
     */
    private static final int FLAG_ANIMATOR_VIEW_READY = 0x1;
    private static final int FLAG_ANIMATOR_TIME_READY = 0x1 << 1;

    public static final String KEY_TRANSITION = "for-transition";

    public static final int ENTER_TRANSITION_ERROR = -1;
    public static final int ENTER_TRANSITION_START = 1;
    public static final int EXIT_TRANSITION_START = 2;
    public static final int TRANSITION_END = 3;

    /**
     * Bounds and zoom animators run for MOTION_DURATION, alpha animators for FADE_DURATION;
     * FADE_DELAY is applied only to exit views fading back in.
     */
    public static final long MOTION_DURATION = 350L;
    public static final long FADE_DURATION = 175L;
    private static final long FADE_DELAY = 100L;

    /**
     * The zoom view scales between this factor and 1.
     */
    private static final float SCALE = 0.8f;
    /**
     * Bundle keys written by setShareElementCallback and read back by bundleToView and
     * getExitViewInfo, so both sides must use the same strings.
     */
    private static final String KEY_BITMAP = "gallery:bitmap";
    private static final String KEY_SCREEN_RECT = "gallery_element:rect";
    private static final String KEY_EXIT_VIEW_BUNDLE = "gallery:exit_head_bundle";
    private static final String KEY_EXIT_SHARE_VIEW_BUNDLE = "gallery:exit_share_view_bundle";
    private static final String KEY_ENTER_SHARE_VIEW_BITMAP = "gallery:enter_share_view_bitmap";
    private static final String TAG = "AlbumAnimator";
    /**
     * Length of the x/y array filled by getLocationOnScreen.
     */
    private static final int DIR_NUMS = 2;
    /**
     * Property name for ObjectAnimator, which drives View.setTransitionAlpha rather than setAlpha.
     */
    private static final String TRANSITION_ALPHA = "transitionAlpha";
    private static final String TRANSITON_TAG_ID = "galley";

    private final Interpolator mFadeInterpolator;
    private final Interpolator mBoundsInterpolator;
    private final Activity mActivity;
    /**
     * The decor view when it is a ViewGroup, else null; it hosts exit-view overlays and is the
     * fallback host for shared-view overlays.
     */
    final ViewGroup mParent;

    /**
     * Set true by captureStart and false by captureEnd when the captured view carries a tagged
     * Rect; every animator factory branches on it.
     */
    boolean mIsEnter;
    View mEnterShareView;
    View mEnterShareViewCopy;
    View mExitShareView;
    private List<View> mEnterViewList;
    private List<View> mExitViewList;
    private View mEnterZoomView;

    /**
     * Screen-space endpoints of the shared-view bounds animation, filled by captureStart and
     * captureEnd.
     */
    private Rect mFromRect;
    private Rect mToRect;
    OnAnimatorListener mListener;

    public interface OnAnimatorListener {
        void onAnimatorCancel();
        void onAnimatorStart();
        void onAnimatorEnd();
    }

    public AlbumAnimator(Activity activity) {
        mActivity = activity;
        mFadeInterpolator =
                AnimationUtils.loadInterpolator(activity.getWindow().getContext(),
                        34078724);
        mBoundsInterpolator =
                AnimationUtils.loadInterpolator(activity.getWindow().getContext(),
                        34078890);
        View view = activity.getWindow().getDecorView();
        if (view instanceof ViewGroup) {
            mParent  = (ViewGroup)view;
        } else {
            mParent = null;
        }
    }

    /**
     * Starts with the time bit already set, so isStartReady turns true as soon as
     * animatorViewReady or prepareAnimators has run.
     */
    private int mAnimatorStatusFlag = FLAG_ANIMATOR_TIME_READY;
    public void animatorViewReady() {
        mAnimatorStatusFlag |= FLAG_ANIMATOR_VIEW_READY;
    }

    public void aniamtorTimeReady() {
        mAnimatorStatusFlag |= FLAG_ANIMATOR_TIME_READY;
    }

    public boolean isStartReady() {
        return (mAnimatorStatusFlag & FLAG_ANIMATOR_TIME_READY) != 0
                && (mAnimatorStatusFlag & FLAG_ANIMATOR_VIEW_READY) != 0;
    }

    /**
     * Forgets the shared view and its readiness: the enter transition waits until
     * prepareAnimators names the view to restore into.
     */
    public void flagPressToRestore() {
        mAnimatorStatusFlag &= ~FLAG_ANIMATOR_VIEW_READY;
        mEnterShareView = null;
    }

    /**
     * Takes the view as the shared view of the enter transition and marks the views ready.
     */
    public void prepareAnimators(View view) {
        setEnterShareView(view);
        animatorViewReady();
    }

    public void setOnAnimatorListener(OnAnimatorListener listener) {
        mListener = listener;
    }

    public void setEnterShareView(View enterShareView) {
        mEnterShareView = enterShareView;
    }

    public void setEnterZoomView(View enterZoomView) {
        mEnterZoomView = enterZoomView;
    }

    /**
     * Skips duplicates; null entries are accepted here and skipped when animators are built.
     */
    public void addEnterView(View view) {
        if (mEnterViewList == null) {
            mEnterViewList = new ArrayList<>();
        }
        if (!mEnterViewList.contains(view)) {
            mEnterViewList.add(view);
        }
    }

    @Override
    public boolean isCustomAnimParam() {
        return true;
    }

    public boolean isEnterTransition() {
        return mIsEnter;
    }

    /**
     * A Rect tag on the start view means the other activity supplied its shared view's screen
     * bounds, so this is an enter transition starting there; the tag is cleared so a later capture
     * does not read it again. Without a tag, the start is the live shared view's current screen
     * rect, or an empty rect when none is set. Example: tag Rect(100, 200, 300, 400) gives
     * mIsEnter true and mFromRect (100, 200, 300, 400).
     */
    @Override
    public void captureStart(AnimValue values) {
        super.captureStart(values);

        if (values == null) {
            GalleryLog.debug(TAG, "captureStart : values is null");
            return;
        }

        View targetView = values.getView();
        if (targetView == null) {
            GalleryLog.error(TAG, "capture start view is null.");
            return;
        }
        Object tag = targetView.getTag(R.id.exit_element_info);
        if (tag instanceof Rect) {
            mIsEnter = true;
            targetView.setTag(R.id.exit_element_info, null);
            mFromRect = (Rect)tag;
        } else {
            if (mEnterShareView != null) {
                mFromRect = Utils.getScreenRect(mEnterShareView);
            } else {
                mFromRect = new Rect(0, 0, 0, 0);
            }
        }
    }

    /**
     * Mirrors captureStart: a Rect tag on the end view marks a return transition ending at those
     * screen bounds; otherwise the end is the live shared view's rect or an empty rect.
     */
    @Override
    public void captureEnd(AnimValue values) {
        super.captureEnd(values);

        if (values == null) {
            GalleryLog.debug(TAG, "captureEnd : values is null");
            return;
        }

        View targetView = values.getView();
        if (targetView == null) {
            GalleryLog.error(TAG, "capture start view is null.");
            return;
        }
        Object tag = targetView.getTag(R.id.exit_element_info);
        if (tag instanceof Rect) {
            mIsEnter = false;
            targetView.setTag(R.id.exit_element_info, null);
            mToRect = (Rect)tag;
        } else {
            if (mEnterShareView != null) {
                mToRect = Utils.getScreenRect(mEnterShareView);
            } else {
                mToRect = new Rect(0, 0, 0, 0);
            }
        }
    }

    /**
     * Overlays must be filled first, because addShareViewToOverlay may create mEnterShareViewCopy,
     * and the share-view animators only animate a copy that exists. On lite soft-light devices the
     * shared views are not put into an overlay, but animators are still built for them.
     */
    @Override
    public Optional<Animator> create(ViewGroup sceneRoot, AnimValue startValues, AnimValue endValues,
            TransitionBase transitionBase) {
        if (!SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim()) {
            addShareViewToOverlay();
        }
        addExitViewToOverLay();

        // create animator.
        List<Animator> animators = new ArrayList<>();
        animators.addAll(createShareViewAnimators());
        animators.addAll(createExitViewAnimators());
        animators.addAll(createEnterViewAnimators());

        // Each call adds a new transition listener; that listener removes itself when the
        // transition ends.
        setTransitionListener(transitionBase);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);

        return Optional.of(set);
    }

    private void setTransitionListener(TransitionBase transitionBase) {
        if (transitionBase == null) {
            return;
        }

        transitionBase.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                GalleryLog.debug(TAG, "onTransitionStart");
                super.onTransitionStart(transition);
                transitionStartAction();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                super.onTransitionCancel(transition);
                GalleryLog.debug(TAG, "onTransitionCancel: " + transition);
                Optional.ofNullable(mListener).ifPresent(listener -> listener.onAnimatorCancel());
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                super.onTransitionEnd(transition);
                GalleryLog.debug(TAG, "onTransitionEnd mIsEnter:" + mIsEnter);
                // Only after an enter transition does the real shared view become visible again,
                // the bitmap copy get hidden, and both overlay hosts get cleared.
                if (mIsEnter) {
                    if (mEnterShareView != null && mEnterShareView.getParent() != null) {
                        mEnterShareView.setAlpha(1f);
                        ViewParent grandParent = mEnterShareView.getParent().getParent();
                        if (grandParent instanceof ViewGroup) {
                            ((ViewGroup)grandParent).getOverlay().clear();
                        }
                    }

                    if (mEnterShareViewCopy != null) {
                        mEnterShareViewCopy.setAlpha(0f);
                    }

                    if (mParent != null) {
                        mParent.getOverlay().clear();
                    }
                }

                // Detaching here keeps this listener from firing for a later run of the same
                // transition.
                if (transition != null) {
                    transition.removeListener(this);
                }

                if (mListener != null) {
                    mListener.onAnimatorEnd();
                }
            }
        });
    }

    /**
     * Hides the real shared view so only the overlay copies show during the motion; on lite
     * soft-light devices no overlays are added, so the real view stays visible.
     */
    final void transitionStartAction() {
        if (mEnterShareView != null) {
            if (!SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim()) {
                mEnterShareView.setAlpha(0f);
            }
        }

        if (mListener != null) {
            mListener.onAnimatorStart();
        }
    }

    /**
     * The overlay host is the shared view's grandparent when the view is attached, else the decor
     * view. An attached view whose grandparent is not a ViewGroup leaves parent null, and
     * addViewToOverLay then adds nothing. Both the exit snapshot and the copy start at mFromRect.
     */
    private void addShareViewToOverlay() {
        ViewGroup parent = null;
        if (mEnterShareView != null && mEnterShareView.getParent() != null) {
            ViewParent grandParent = mEnterShareView.getParent().getParent();
            if (grandParent instanceof ViewGroup) {
                parent = (ViewGroup)grandParent;
            }
        } else {
            parent = mParent;
        }

        addViewToOverLay(mExitShareView, mFromRect, parent);
        // On a return transition the copy is re-rendered from the live view, replacing any copy
        // that bundleToView built from the Bundle.
        if (!mIsEnter && mEnterShareView != null) {
            mEnterShareViewCopy = copyEnterShareView();
        }

        if (mEnterShareViewCopy != null) {
            addViewToOverLay(mEnterShareViewCopy, mFromRect, parent);
        }
    }

    /**
     * Each exit view sits in the decor overlay at the screen Rect tagged by getExitViewInfo; views
     * without that tag are not placed.
     */
    private void addExitViewToOverLay() {
        if (mExitViewList == null || mExitViewList.size() == 0) {
            return;
        }

        mExitViewList.forEach(view -> {
            Object tag = view.getTag(R.id.exit_element_info);
            if (tag instanceof Rect) {
                addViewToOverLay(view, (Rect)tag, mParent);
            }
        });
    }

    private List<Animator> createShareViewAnimators() {
        // Uses the same host choice as addShareViewToOverlay, so the offsets subtracted later
        // match the overlay the views were added to.
        ViewGroup parent = null;
        if (mEnterShareView != null && mEnterShareView.getParent() != null) {
            ViewParent grandParent = mEnterShareView.getParent().getParent();
            if (grandParent instanceof ViewGroup) {
                parent = (ViewGroup)grandParent;
            }
        } else {
            parent = mParent;
        }

        List<Animator> result = createShareViewFadeAnimaotr();
        result.addAll(createShareViewBoundsAnimators(parent));
        return result;
    }

    private List<Animator> createShareViewFadeAnimaotr() {
        List<Animator> fadeAnimators = new ArrayList<>();
        if (mEnterShareViewCopy != null) {
            if (mIsEnter) {
                fadeAnimators.add(ObjectAnimator.ofFloat(mEnterShareViewCopy, TRANSITION_ALPHA, 0f, 1f));
            } else {
                fadeAnimators.add(ObjectAnimator.ofFloat(mEnterShareViewCopy, TRANSITION_ALPHA, 1f, 0f));
            }
        }

        if (mExitShareView != null) {
            if (mIsEnter) {
                fadeAnimators.add(ObjectAnimator.ofFloat(mExitShareView, TRANSITION_ALPHA, 1f, 0f));
            } else {
                fadeAnimators.add(ObjectAnimator.ofFloat(mExitShareView, TRANSITION_ALPHA, 0f, 1f));
            }
        }

        fadeAnimators.forEach(anim -> anim.setDuration(FADE_DURATION).setInterpolator(mFadeInterpolator));
        return fadeAnimators;
    }

    /**
     * Returns no animators until both rects are captured and a host exists.
     */
    private List<Animator> createShareViewBoundsAnimators(ViewGroup parent) {
        if (parent == null || mFromRect == null || mToRect == null) {
            return new ArrayList<>();
        }

        // Overlay bounds are relative to the host, so the host's screen position is subtracted
        // from both screen rects. Example: mFromRect left 100, top 500 with the host at screen (0,
        // 80) gives startRect left 100, top 420.
        int[] offset = new int[DIR_NUMS];
        parent.getLocationOnScreen(offset);

        Rect startRect = new Rect();
        startRect.left = mFromRect.left - offset[0];
        startRect.right = mFromRect.right - offset[0];
        startRect.top = mFromRect.top - offset[1];
        startRect.bottom = mFromRect.bottom - offset[1];

        Rect endRect = new Rect();
        endRect.left = mToRect.left - offset[0];
        endRect.right = mToRect.right - offset[0];
        endRect.top = mToRect.top - offset[1];
        endRect.bottom = mToRect.bottom - offset[1];

        List<Animator> boundsAnimators = new ArrayList<>();
        if (mEnterShareViewCopy != null) {
            createBoundsAnimator(boundsAnimators, startRect, endRect, mEnterShareViewCopy);
        }

        if (mExitShareView != null) {
            createBoundsAnimator(boundsAnimators, startRect, endRect, mExitShareView);
        }

        boundsAnimators.forEach(anim -> anim.setDuration(MOTION_DURATION).setInterpolator(mBoundsInterpolator));
        return boundsAnimators;
    }

    /**
     * On enter, exit views fade out from full alpha at once. On return, they are made invisible
     * first and fade in after a 100 ms delay, ending at 275 ms, inside the 350 ms motion.
     */
    private List<Animator> createExitViewAnimators() {
        if (mExitViewList == null || mExitViewList.size() == 0) {
            return Collections.emptyList();
        }

        List<Animator> exitViewAnimators = new ArrayList<>();
        if (mIsEnter) {
            mExitViewList.forEach(view -> {
                exitViewAnimators.add(ObjectAnimator.ofFloat(view, TRANSITION_ALPHA, 1f, 0f));
            });
        } else {
            mExitViewList.forEach(view -> {
                view.setTransitionAlpha(0f);
                exitViewAnimators.add(ObjectAnimator.ofFloat(view, TRANSITION_ALPHA, 0f, 1f));
            });
            exitViewAnimators.forEach(anim -> anim.setStartDelay(FADE_DELAY));
        }

        exitViewAnimators.forEach(anim -> anim.setDuration(FADE_DURATION).setInterpolator(mFadeInterpolator));

        return exitViewAnimators;
    }

    private List<Animator> createEnterViewAnimators() {
        List<Animator> enterViewAnimators = new ArrayList<>();
        enterViewAnimators.addAll(createEnterTopViewAnimators());
        enterViewAnimators.addAll(createEnterZoomViewAnimators());
        return enterViewAnimators;
    }

    /**
     * Runs opposite to the exit views: on enter each top view is set invisible and fades in, and
     * on return it fades out, with no delay either way.
     */
    private List<Animator> createEnterTopViewAnimators() {
        List<Animator> elements = new ArrayList<>();
        if (mEnterViewList == null || mEnterViewList.size() == 0) {
            return Collections.emptyList();
        }

        mEnterViewList.forEach(view -> {
            if (view == null) {
                return;
            }

            if (mIsEnter) {
                view.setTransitionAlpha(0f);
                elements.add(ObjectAnimator.ofFloat(view, TRANSITION_ALPHA, 0f, 1f));
            } else {
                elements.add(ObjectAnimator.ofFloat(view, TRANSITION_ALPHA, 1f, 0f));
            }
        });

        elements.forEach(anim -> anim.setDuration(FADE_DURATION).setInterpolator(mFadeInterpolator));
        return elements;
    }

    /**
     * The zoom pivot comes from the view's current size with vertical centering, so the view needs
     * to be laid out already. The view grows from 0.8 to 1 while fading in on enter, and does the
     * reverse on return. Scale runs 350 ms and alpha 175 ms.
     */
    private List<Animator> createEnterZoomViewAnimators() {
        if (mEnterZoomView == null) {
            return Collections.emptyList();
        }

        int w = mEnterZoomView.getWidth();
        int h = mEnterZoomView.getHeight();
        Pair pivot = ZoomAnimCreator.calcPivot(w, h, Gravity.CENTER_VERTICAL);

        List<Animator> animators;
        Animator alphaAnimator;
        if (mIsEnter) {
            animators = ZoomAnimCreator.getAnimatorList(mEnterZoomView, SCALE, 1f, pivot);
            alphaAnimator = ObjectAnimator.ofFloat(mEnterZoomView, TRANSITION_ALPHA, 0f, 1f);
        } else {
            animators = ZoomAnimCreator.getAnimatorList(mEnterZoomView, 1f, SCALE, pivot);
            alphaAnimator = ObjectAnimator.ofFloat(mEnterZoomView, TRANSITION_ALPHA, 1f, 0f);
        }
        animators.forEach(anim -> anim.setDuration(MOTION_DURATION).setInterpolator(mBoundsInterpolator));
        alphaAnimator.setDuration(FADE_DURATION).setInterpolator(mFadeInterpolator);
        animators.add(alphaAnimator);
        return animators;
    }

    /**
     * Maps the view's local bounds through its view-to-global matrix and renders a bitmap of that
     * region. If rendering yields nothing, the existing mEnterShareViewCopy is returned unchanged,
     * which may be null.
     */
    private View copyEnterShareView() {
        Matrix matrix = new Matrix();
        mEnterShareView.transformMatrixToGlobal(matrix);
        RectF rect = new RectF(0, 0, mEnterShareView.getWidth(), mEnterShareView.getHeight());
        matrix.mapRect(rect);
        Optional<Bitmap> bitmap = Utils.createViewBitmap(mEnterShareView, matrix, rect, 1048576);
        if (bitmap.isPresent()) {
            mEnterShareViewCopy = getBitmapToView(mActivity, bitmap.get());
        }
        return mEnterShareViewCopy;
    }

    /**
     * Wraps the bitmap as the background of a plain View, so the view shows the image scaled to
     * whatever bounds it is given.
     */
    private static View getBitmapToView(Context context, Bitmap bitmap) {
        View view = new View(context);
        Resources resources = context.getResources();
        view.setBackground(new BitmapDrawable(resources, bitmap));
        return view;
    }

    /**
     * The overlay child is added first and then positioned: the screen Rect is mapped through the
     * host's global-to-local matrix and rounded to whole pixels. Nothing happens if any argument
     * is null.
     */
    private void addViewToOverLay(View view, Rect viewRect, ViewGroup parent) {
        if (parent == null || view == null || viewRect == null) {
            return;
        }

        parent.getOverlay().add(view);

        Matrix matrix = new Matrix();
        parent.transformMatrixToLocal(matrix);
        RectF boundRect = new RectF(viewRect);
        matrix.mapRect(boundRect);
        view.setLeftTopRightBottom(
                Math.round(boundRect.left),
                Math.round(boundRect.top),
                Math.round(boundRect.right),
                Math.round(boundRect.bottom));
    }

    /**
     * When the width and height are unchanged, only the top-left corner moves along a path.
     * Otherwise the whole Rect is interpolated. Example: 200x200 to 200x200 at another spot uses
     * the path, while 200x200 to 400x300 uses the rect evaluator.
     */
    private void createBoundsAnimator(List<Animator> animators, Rect startRect, Rect endRect, View view) {
        int fromWidth = startRect.right - startRect.left;
        int fromHeight = startRect.bottom - startRect.top;
        int toWidth = endRect.right - endRect.left;
        int toHeight = endRect.bottom - endRect.top;
        if (fromWidth == toWidth && fromHeight == toHeight) {
            Path path = Utils.getPath(startRect.left, startRect.top, endRect.left, endRect.top);
            animators.add(ObjectAnimator.ofObject(view, BoundsAnimCreator.POSITION_PROPERTY, null, path));
        } else {
            animators.add(ObjectAnimator.ofObject(view, Utils.VIEW_RECT_PROPERTY, Utils.RECT_TYPE_EVALUATOR,
                    new Rect[] {startRect, endRect}));
        }
    }

    /**
     * Installs the enter-side callback; a null activity leaves the callbacks unchanged.
     */
    public void setTransitionCallBack(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        activity.setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementStart(List<String> names,
                    List<View> sharedElements, List<View> sharedSnapshots) {
                super.onSharedElementStart(names, sharedElements, sharedSnapshots);

                List<View> snapshotViews = sharedSnapshots != null ? sharedSnapshots : new ArrayList<>();
                List<View> sharedElementViews = sharedElements != null ? sharedElements : new ArrayList<>();

                // Pairs snapshots with real shared elements by index, up to the shorter list. Each
                // snapshot's Rect tag moves onto the matching real element so captureStart can
                // read it.
                for (int i = 0; i < snapshotViews.size() && i < sharedElementViews.size(); ++i) {
                    View snapshotView = snapshotViews.get(i);
                    if (snapshotView != null) {
                        Object tag = snapshotView.getTag(R.id.exit_element_info);
                        if (tag instanceof Rect) {
                            sharedElementViews.get(i).setTag(R.id.exit_element_info, tag);
                            snapshotViews.get(i).setTag(R.id.exit_element_info, null);
                        }
                    }
                }
            }

            // Bundle snapshots are decoded into this object's fields, and the rebuilt exit share
            // view becomes the snapshot view; it is null if the Bundle lacked a valid bitmap and
            // rect. Other snapshot types use the default handling.
            @Override
            public View onCreateSnapshotView(Context context, Parcelable snapshot) {
                if (!(snapshot instanceof Bundle)) {
                    return super.onCreateSnapshotView(context, snapshot);
                }

                Bundle bundle = (Bundle)snapshot;
                bundleToView(bundle);
                return mExitShareView;
            }
        });
    }

    /**
     * Reads the three entries written by setShareElementCallback. mExitViewList is always replaced
     * with a fresh list, so it ends up empty when that key is missing.
     */
    final void bundleToView(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        SafeBundle safeBundle = new SafeBundle(bundle);

        Parcelable exitShareViewParcelable = safeBundle.getParcelable(KEY_EXIT_SHARE_VIEW_BUNDLE);
        if (exitShareViewParcelable instanceof Bundle) {
            getExitViewInfo(exitShareViewParcelable).ifPresent(view -> mExitShareView = view);
        }

        Parcelable enterShareViewBitmap = safeBundle.getParcelable(KEY_ENTER_SHARE_VIEW_BITMAP);
        if (enterShareViewBitmap instanceof Bitmap) {
            mEnterShareViewCopy = getBitmapToView(mActivity, (Bitmap)enterShareViewBitmap);
        }

        mExitViewList = new ArrayList<>();
        ArrayList<Parcelable> exitViewBundleList = safeBundle.getParcelableArrayList(KEY_EXIT_VIEW_BUNDLE);
        if (exitViewBundleList != null) {
            exitViewBundleList.forEach(item -> getExitViewInfo(item).ifPresent(view -> mExitViewList.add(view)));
        }
    }

    /**
     * Returns a view only when the Bundle holds both a Bitmap and a Rect. The Rect is stored as
     * the view's tag, which addExitViewToOverLay and onSharedElementStart rely on.
     */
    private Optional<View> getExitViewInfo(Parcelable bundleData) {
        if (!(bundleData instanceof Bundle)) {
            return Optional.empty();
        }

        Bundle bundle = (Bundle)bundleData;
        Parcelable parcelBitmap = bundle.getParcelable(KEY_BITMAP);
        if (!(parcelBitmap instanceof Bitmap)) {
            return Optional.empty();
        }

        Bitmap bitmap = (Bitmap)parcelBitmap;
        Parcelable parcelRect = bundle.getParcelable(KEY_SCREEN_RECT);
        if (!(parcelRect instanceof Rect)) {
            return Optional.empty();
        }

        View view = getBitmapToView(mActivity, bitmap);
        Rect rect = (Rect)parcelRect;
        view.setTag(R.id.exit_element_info, rect);
        return Optional.of(view);
    }

    /**
     * Builds the destination-side transition. With a null creator it returns the transition
     * without a share node, so no custom animation runs.
     */
    public static ActivityTransition createActivityTransitionToId(int Id, AlbumAnimator creator) {
        ActivityTransition activityTransition = HwTransition.createActivityTransition(TRANSITON_TAG_ID);
        if (creator == null) {
            return activityTransition;
        }

        ShareAnimNode shareAnimNode = ShareAnimNode.create()
                .toId(Id)
                .addAnimCreator(creator);
        activityTransition.addShareAnimNode(shareAnimNode);
        return activityTransition;
    }

    /**
     * Builds the source-side transition, which names only the source id and attaches no creator.
     */
    public static ActivityTransition createActivityTransitionFromId(int Id) {
        ActivityTransition activityTransition = HwTransition.createActivityTransition(TRANSITON_TAG_ID);
        ShareAnimNode shareAnimNode = ShareAnimNode.create()
                .fromId(Id);
        activityTransition.addShareAnimNode(shareAnimNode);
        return activityTransition;
    }

    /**
     * Bitmaps for the shared view and top views are captured when this method is called, not when
     * the framework asks for the snapshot. The shared view's screen rect is also fixed now, while
     * each top view's rect is read later, inside onCaptureSharedElementSnapshot.
     */
    public static void setShareElementCallback(FragmentActivity fragmentActivity,
            View shareView, Bitmap spinnerBitmap, List<View> topVies) {
        if (fragmentActivity == null || shareView == null) {
            return;
        }


        GalleryLog.debug(TAG, "createViewBitMap begin" +
                " width: " + (shareView.getRight() - shareView.getLeft()) +
                " height: " + (shareView.getBottom() - shareView.getTop()));
        TraceControllerUtils.beginSection("AlbumAnimator createViewBitmap");
        Bitmap shareBitmap = SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim()
                ? createSoftLightAnimViewBitmap(shareView) : Utils.createViewBitmap(shareView).get();
        TraceControllerUtils.endSection();
        GalleryLog.debug(TAG, "createViewBitMap end");

        Rect shareRect = Utils.getScreenRect(shareView);
        //create other topViews bitmap
        Map<View, Bitmap> topViewBitmapMap = new HashMap<>();
        if (topVies != null) {
            topVies.forEach(itemView -> {
                if (itemView != null) {
                    Utils.createViewBitmap(itemView)
                            .ifPresent(itemBitmap -> topViewBitmapMap.put(itemView, itemBitmap));
                }
            });
        }

        // The framework's matrix and bounds arguments are ignored. The returned Bundle carries
        // only this class's keys, which bundleToView decodes.
        fragmentActivity.setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix,
                    RectF screenBounds) {
                Bundle bundle = new Bundle();
                if (spinnerBitmap != null) {
                    bundle.putParcelable(KEY_ENTER_SHARE_VIEW_BITMAP, spinnerBitmap);
                }

                bundle.putParcelable(KEY_EXIT_SHARE_VIEW_BUNDLE, getParcelable(shareBitmap, shareRect));

                ArrayList<Parcelable> topViewBundleList = new ArrayList<>();
                if (topVies != null) {
                    topVies.forEach(itemView -> {
                        if (itemView != null) {
                            // A top view whose bitmap could not be rendered is stored with a null
                            // bitmap, and getExitViewInfo later drops that entry.
                            topViewBundleList.add(getViewParcelable(topViewBitmapMap.get(itemView), itemView));
                        }
                    });
                }

                bundle.putParcelableArrayList(KEY_EXIT_VIEW_BUNDLE, topViewBundleList);
                return bundle;
            }
        });
    }

    /**
     * Copies the drawing cache to an immutable ARGB_8888 bitmap before destroying the cache, so
     * the result does not depend on it. Returns null for a null view or when no cache was
     * produced.
     */
    private static Bitmap createSoftLightAnimViewBitmap(View view) {
        if (null == view) {
            GalleryLog.error(TAG, "createSoftLightAnimViewBitmap-> view is null");
            return null;
        }

        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        Bitmap bitmap = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Packs a bitmap and its screen rect under the keys that getExitViewInfo expects.
     */
    static Parcelable getParcelable(Bitmap bitmap, Rect rect) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BITMAP, bitmap);
        bundle.putParcelable(KEY_SCREEN_RECT, rect);
        return bundle;
    }

    /**
     * Same layout as getParcelable, but the rect is read from the view's screen position at call
     * time.
     */
    static Parcelable getViewParcelable(Bitmap bitmap, View view) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BITMAP, bitmap);
        Rect rect = Utils.getScreenRect(view);
        bundle.putParcelable(KEY_SCREEN_RECT, rect);
        return bundle;
    }
}
