/*
 * Inflates views through GalleryViewLoader into a ViewStub that sits in a started activity, then
 * checks two behaviours. A HwRecyclerView answers canScrollVertically from an adapter that
 * implements FastCanScrollLookUp. A HwViewPager intercepts a sideways drag unless its
 * ICustomViewPager callback returns true. The stub is added to a parent before use, since a
 * ViewStub inflates into its parent.
 */
package com.huawei.gallery.ablumlist.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.ui.ICustomViewPager;
import com.huawei.gallery.view.ui.fastscroller.FastCanScrollLookUp;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lists and pagers that the screens load through GalleryViewLoader: an album list asks its
 * adapter whether it can scroll, and the photo viewer's pager leaves a drag to the picture while the
 * viewer holds the page.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewLoaderTest {
    /**
     * Each call builds a new activity, so the two tests share no views.
     */
    private static ViewStub stub() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ViewStub stub = new ViewStub(activity);
        root.addView(stub);
        activity.setContentView(root);
        return stub;
    }

    /**
     * An adapter that knows its edges without a layout: it can always go down, never up.
     */
    private static class EdgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements FastCanScrollLookUp {
        @Override
        public boolean canScrollVertically(int direction) {
            // A positive direction means down, so the list claims it can scroll down but not up,
            // even though it is empty.
            return direction > 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // With no items, the scroll answer cannot come from laid out children and can only
            // come from canScrollVertically above.
            return 0;
        }
    }

    @Test
    public void anAlbumListAsksItsAdapterWhetherItCanScroll() {
        HwRecyclerView list = GalleryViewLoader.loadAlbumSetRecyclerView(stub());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new EdgeAdapter());
        assertTrue(list.canScrollVertically(1));
        assertFalse(list.canScrollVertically(-1));
    }

    /**
     * A down at x 10 followed by a move to x 300, with y changing by only 2, is a clearly
     * horizontal drag of 290 pixels. The down comes first so the pager has a start point, and the
     * return value says whether the move was intercepted.
     */
    private static boolean dragSideways(HwViewPager pager) {
        long now = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        return pager.onInterceptTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 300, 12, 0));
    }

    @Test
    public void thePhotoPagerLeavesADragToThePictureWhileTheViewerHoldsThePage() {
        HwViewPager pager = GalleryViewLoader.loadViewPager(stub()).get();
        // Three plain views give the pager pages to drag between.
        pager.setAdapter(new HwPagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // Measured and laid out at phone size so the pager and its pages have real bounds before
        // any touch arrives.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        boolean[] holdsPage = {false};
        ((ICustomViewPager) pager).setCallback(() -> holdsPage[0]);
        assertTrue(dragSideways(pager));
        holdsPage[0] = true;
        // With the callback returning true, the pager lets the same drag pass instead of
        // intercepting it.
        assertFalse(dragSideways(pager));
    }
}
