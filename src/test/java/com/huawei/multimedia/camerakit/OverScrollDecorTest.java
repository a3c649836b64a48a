package com.huawei.multimedia.camerakit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.ablumlist.util.ListAlbumUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The bounce the album lists attach: a drag past the top of a list that cannot scroll moves it by
 * a third of the drag, a drag into the list does nothing, and on release it springs back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverScrollDecorTest {
    @Test
    public void dragPastTheTopMovesTheListAndReleaseBouncesBack() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        ad decor = ListAlbumUtil.getIOverScrollDecor(list);
        List<Integer> states = new ArrayList<>();
        decor.a((d, state, offset) -> states.add(state));

        assertFalse(touch(list, MotionEvent.ACTION_DOWN, 100));
        assertTrue(touch(list, MotionEvent.ACTION_MOVE, 190));
        assertEquals(30f, list.getTranslationY(), 0.01f);
        assertEquals(1, (int) states.get(0));

        assertTrue(touch(list, MotionEvent.ACTION_UP, 190));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, list.getTranslationY(), 0.01f);
        assertTrue(states.contains(3));
        assertEquals(0, (int) states.get(states.size() - 1));

        // Once detached, a drag no longer moves the list.
        ListAlbumUtil.detachOverScrollDecor(decor);
        touch(list, MotionEvent.ACTION_DOWN, 100);
        touch(list, MotionEvent.ACTION_MOVE, 190);
        assertEquals(0f, list.getTranslationY(), 0.01f);
    }

    @Test
    public void aTouchWhileTheListSpringsBackHoldsItWhereTheFingerDragsIt() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        ListAlbumUtil.getIOverScrollDecor(list);
        touch(list, MotionEvent.ACTION_DOWN, 100);
        touch(list, MotionEvent.ACTION_MOVE, 190);
        touch(list, MotionEvent.ACTION_UP, 190);

        // Caught again as it springs back, the list stays where the finger takes it.
        touch(list, MotionEvent.ACTION_DOWN, 190);
        touch(list, MotionEvent.ACTION_MOVE, 220);
        float held = list.getTranslationY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(40f, held, 0.01f);
        assertEquals(held, list.getTranslationY(), 0.01f);
    }

    private static boolean touch(RecyclerView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        boolean handled = shadowOf(list).getOnTouchListener() != null
                && shadowOf(list).getOnTouchListener().onTouch(list, event);
        event.recycle();
        return handled;
    }
}
