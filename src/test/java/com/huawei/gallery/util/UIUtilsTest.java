/*
 * Builds a RecyclerView of 100 rows, each 100 pixels high, inside a real Robolectric activity. It
 * installs the scroller from UIUtils.setOverScrollerLimit and records every vertical step of a
 * smooth scroll. The main looper is advanced 16 ms at a time for 120 frames, about 1.9 seconds, so
 * the scroll animation runs to its end in test time.
 */
package com.huawei.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIUtilsTest {
    /**
     * A list whose scroller setOverScrollerLimit replaced eases forward from where it stands to
     * where it was sent, never stepping back.
     */
    @Test
    public void aListWithTheLimitedScrollerScrollsOnlyForward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Fixed 100-pixel rows give 10000 pixels of content, far more than the 2500 pixels
                // scrolled in total.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        activity.setContentView(list);
        // Idling lets the first layout pass run, so the list has a size and rows before it is
        // scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        UIUtils.setOverScrollerLimit(activity, list);
        // Starts 2000 pixels down, well away from the top, before the smooth scroll begins.
        list.scrollBy(0, 2000);

        List<Integer> steps = new ArrayList<>();
        // The listener is added after the plain scroll, so only the smooth scroll's steps are
        // recorded.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                steps.add(dy);
            }
        });
        list.smoothScrollBy(0, 500);
        for (int frame = 0; frame < 120; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Every step must be zero or downward. The recorded steps are used as the failure message.
        assertTrue(String.valueOf(steps), steps.stream().allMatch(dy -> dy >= 0));
        // The steps must add up to exactly 500, so the scroller ends where it was sent, neither
        // short of it nor past it.
        assertEquals(500, steps.stream().mapToInt(Integer::intValue).sum());
    }
}
