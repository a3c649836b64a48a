/*
 * Checks, under Robolectric, that an ActivityTransition from HwTransition names the view carrying
 * the node's id and installs its share transition on the activity's window. It also checks that
 * the transition animates only views whose names it gave out. The first test captures values
 * around two layout calls and asks for an animator. The second runs Transition's start and end
 * through reflection to see where the target view ends up. Each test builds its own activity and
 * view tree, so the tests share only the fixed id.
 */
package com.huawei.transitionengine.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.graphics.RectF;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.transitionengine.anim.BoundsAnimCreator;
import com.huawei.transitionengine.anim.ClipBoundsAnimCreator;
import com.huawei.transitionengine.node.ShareAnimNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * The shared element transition the album screens set up: the target view is named after the
 * transition, its bounds are captured at both ends, and the node's creator animates between them
 * with the node's timing; a view drawn in the overlay for the run goes back to its layout after
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityTransitionTest {
    /**
     * The same id goes on the target view and into the node's toId, and that match is how
     * setTransition picks the view it names.
     */
    private static final int TARGET_ID = 0x7f0a0001;

    @Test
    public void sharedElementMovesBetweenCapturedBounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View target = new View(activity);
        target.setId(TARGET_ID);
        View other = new View(activity);
        root.addView(target);
        root.addView(other);
        activity.setContentView(root);

        ActivityTransition transition = HwTransition.createActivityTransition("galley");
        transition.addShareAnimNode(ShareAnimNode.create().toId(TARGET_ID).addAnimCreator(new BoundsAnimCreator()));
        // This runs after setContentView and addShareAnimNode, so both the view tree and the node
        // exist when the transition names views and sets the window's transition.
        transition.setTransition(activity);

        // The expected name is the transition's name followed by 0, for the only node added.
        assertEquals("galley0", target.getTransitionName());
        TransitionBase share = transition.getShareTransition();
        assertSame(share, activity.getWindow().getSharedElementEnterTransition());
        // Installing the transition does not count as a run.
        assertFalse(transition.isInTransition());

        // The start bounds of 100 by 100 at the origin become 200 by 200 at (50, 50), so the view
        // both moves and grows and the captured bounds differ.
        target.layout(0, 0, 100, 100);
        TransitionValues start = new TransitionValues(target);
        share.captureStartValues(start);
        target.layout(50, 50, 250, 250);
        TransitionValues end = new TransitionValues(target);
        share.captureEndValues(end);
        Animator animator = share.createAnimator(root, start, end);

        assertNotNull(animator);
        // No timing is set on the node, yet the animator lasts 400 ms, so that is the length the
        // node carries when left alone.
        assertEquals(400, animator.getDuration());

        // A view whose name is not one of the transition's gets no animator.
        other.setTransitionName("unrelated");
        other.layout(0, 0, 10, 10);
        TransitionValues otherStart = new TransitionValues(other);
        share.captureStartValues(otherStart);
        TransitionValues otherEnd = new TransitionValues(other);
        share.captureEndValues(otherEnd);
        assertNull(share.createAnimator(root, otherStart, otherEnd));
    }

    @Test
    public void clippedViewIsBackInItsLayoutAfterTheRun() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout layout = new FrameLayout(activity);
        View target = new View(activity);
        target.setId(TARGET_ID);
        // The target sits between two siblings, at index 1, so the later check can tell a return
        // to its own slot from a mere return to the parent.
        layout.addView(new View(activity));
        layout.addView(target);
        layout.addView(new View(activity));
        root.addView(layout);
        activity.setContentView(root);

        ActivityTransition transition = HwTransition.createActivityTransition("galley");
        transition.addShareAnimNode(ShareAnimNode.create().toId(TARGET_ID).addAnimCreator(
                new ClipBoundsAnimCreator(false).setEndClip(new RectF(0, 0, 1, 0.5f))));
        transition.setTransition(activity);
        TransitionBase share = transition.getShareTransition();

        target.layout(0, 0, 100, 100);
        TransitionValues start = new TransitionValues(target);
        share.captureStartValues(start);
        TransitionValues end = new TransitionValues(target);
        // Start and end are captured with no relayout between them, and an animator is still
        // expected.
        share.captureEndValues(end);
        assertNotNull(share.createAnimator(root, start, end));
        // createAnimator already takes the view out of its layout, before the run begins.
        assertNotSame(layout, target.getParent());

        // The run's start and end, as the framework calls them.
        for (String step : new String[] {"start", "end"}) {
            // start and end are not reachable from the test, so each is looked up on Transition
            // and opened with setAccessible; they are called in the framework's order.
            Method method = Transition.class.getDeclaredMethod(step);
            method.setAccessible(true);
            method.invoke(share);
        }
        assertSame(layout, target.getParent());
        // Index 1 is the slot it had between its two siblings.
        assertEquals(1, layout.indexOfChild(target));
    }
}
