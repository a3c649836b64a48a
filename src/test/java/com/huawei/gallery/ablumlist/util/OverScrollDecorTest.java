package com.huawei.gallery.ablumlist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.everything.android.ui.overscroll.IOverScrollDecor;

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
 * a third of the drag, and on release it springs back; once detached, a drag no longer moves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverScrollDecorTest {
    @Test
    public void dragPastTheTopMovesTheListAndReleaseBouncesBack() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.layout(0, 0, 400, 800);
        IOverScrollDecor decor = ListAlbumUtil.getIOverScrollDecor(list);
        List<Integer> states = new ArrayList<>();
        decor.setOverScrollUpdateListener((d, state, offset) -> states.add(state));

        assertTrue(drag(list, 100, 190));
        assertEquals(30f, list.getTranslationY(), 0.01f);
        assertEquals(1, (int) states.get(0));

        touch(list, MotionEvent.ACTION_UP, 190);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0f, list.getTranslationY(), 0.01f);
        assertTrue(states.contains(3));

        ListAlbumUtil.detachOverScrollDecor(decor);
        drag(list, 100, 190);
        assertEquals(0f, list.getTranslationY(), 0.01f);
    }

    /** A move from one y to the next, with the first as its history, as a finger's drag reports it. */
    private static boolean drag(RecyclerView list, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, fromY, 0);
        event.addBatch(now + 10, 10, toY, 1f, 1f, 0);
        return dispatch(list, event);
    }

    private static boolean touch(RecyclerView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        return dispatch(list, MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    private static boolean dispatch(RecyclerView list, MotionEvent event) {
        boolean handled = shadowOf(list).getOnTouchListener() != null
                && shadowOf(list).getOnTouchListener().onTouch(list, event);
        event.recycle();
        return handled;
    }
}
