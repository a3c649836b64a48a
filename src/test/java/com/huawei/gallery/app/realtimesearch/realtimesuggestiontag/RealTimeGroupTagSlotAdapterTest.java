package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.album.LocalMediaAlbum;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.ProcessedTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;
import com.huawei.gallery.app.timebucket.normal.TimeBucketConstants;
import com.huawei.gallery.data.AbsGroupData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the real-time search result: suggestion tags (five and a collapse row when there
 * are more), then per group a title and its photos up to two grid rows, then a footer.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeGroupTagSlotAdapterTest {
    private static AbsGroupData group(int count) {
        LocalMediaAlbum.LocalGroupData group = new LocalMediaAlbum.LocalGroupData();
        group.setCount(count);
        return group;
    }

    @Test
    public void tagsThenGroupedPhotosThenTheFooter() {
        Context context = RuntimeEnvironment.getApplication();
        RealTimeGroupTagSlotAdapter adapter = new RealTimeGroupTagSlotAdapter(context, new RecyclerView(context));
        List<SuggestTagData> tags = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            tags.add(new SuggestTagData("cat" + i, "tag_name", 7 - i));
        }
        adapter.setDumplicateRemoveAlgorithm(all -> new ProcessedTagData(all.subList(0, 5), all));
        adapter.onSizeChanged(tags);
        ArrayList<AbsGroupData> groups = new ArrayList<>(List.of(group(3), group(100)));
        adapter.onSizeChanged(103, groups, TimeBucketPageViewMode.DAY);

        int limit = TimeBucketConstants.getSpancCount(context, TimeBucketPageViewMode.DAY) * 2;
        // five tags and the collapse row; 1 + 3 rows, 1 + limit rows; the footer
        assertEquals(6 + 4 + 1 + limit + 1, adapter.getItemCount());
        assertEquals(0, adapter.getViewTypeFromPosition(4));
        assertEquals(1, adapter.getViewTypeFromPosition(5));
        assertEquals(3, adapter.getViewTypeFromPosition(6));
        assertEquals(4, adapter.getViewTypeFromPosition(9));
        assertEquals(3, adapter.getViewTypeFromPosition(10));
        assertEquals(5, adapter.getViewTypeFromPosition(adapter.getItemCount() - 1));

        // a new query hides the rows of the last one until its photos come
        adapter.clearContent();
        assertEquals(0, adapter.getItemCount());
        adapter.onContentChanged(0);
        assertEquals(4 + 1 + limit + 1, adapter.getItemCount());
    }

    /**
     * A group with more photos than two grid rows shows only those rows, and the next group's
     * title follows them.
     */
    @Test
    public void theNextGroupFollowsTheShownRowsOfALargerOne() {
        Context context = RuntimeEnvironment.getApplication();
        RealTimeGroupTagSlotAdapter adapter = new RealTimeGroupTagSlotAdapter(context, new RecyclerView(context));
        adapter.setDumplicateRemoveAlgorithm(all -> new ProcessedTagData(all, all));
        adapter.onSizeChanged(List.of(new SuggestTagData("cat", "tag_name", 1)));
        adapter.onSizeChanged(103, new ArrayList<>(List.of(group(100), group(3))), TimeBucketPageViewMode.DAY);

        int limit = TimeBucketConstants.getSpancCount(context, TimeBucketPageViewMode.DAY) * 2;
        // one tag; 1 + limit rows; 1 + 3 rows; the footer
        assertEquals(1 + 1 + limit + 4 + 1, adapter.getItemCount());
        assertEquals(4, adapter.getViewTypeFromPosition(limit + 1));
        assertEquals(3, adapter.getViewTypeFromPosition(limit + 2));
        assertEquals(4, adapter.getViewTypeFromPosition(limit + 3));
    }
}
