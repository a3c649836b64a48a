/*
 * Uses the recording activity from the action bar tests, which lists the actions it receives.
 * prepareFavoriteAnim returns false until a favourite item has been tapped. Once
 * onOptionsItemSelected has passed the item through, later calls put the heart drawable on that
 * same item and change its title to the opposite action's text.
 */
package com.huawei.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.huawei.collectdrawable.HwCollectDrawable;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.GalleryActionBarTest.RecordingActivity;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The favourite menu item: once tapped it shows the heart and offers the opposite action.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuUtilsTest {
    @Test
    public void theTappedFavouriteItemOffersTheOppositeAction() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        GalleryActionBar bar = activity.getGalleryActionBar();
        HwCollectDrawable heart = new HwCollectDrawable(activity, true, R.drawable.heart_collect,
                R.drawable.heart_cancel);
        // Nothing has been tapped yet, so there is no item to change.
        assertFalse(MenuUtils.prepareFavoriteAnim(activity, Action.MYFAVORITE, heart, bar));

        // The PopupMenu exists only to produce a real MenuItem with the favourite action's id. Its
        // title resource gets replaced by the calls below.
        MenuItem item = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu()
                .add(0, Action.MYFAVORITE.id, 0, R.string.gallery_settings_title);
        activity.onOptionsItemSelected(item);
        assertEquals(Action.MYFAVORITE, activity.clicked.get(0));

        assertTrue(MenuUtils.prepareFavoriteAnim(activity, Action.MYFAVORITE, heart, bar));
        assertSame(heart, item.getIcon());
        assertEquals(activity.getString(Action.NOT_MYFAVORITE.textResID), item.getTitle().toString());
        // Asking for the opposite action switches the title back to the favourite text.
        assertTrue(MenuUtils.prepareFavoriteAnim(activity, Action.NOT_MYFAVORITE, heart, bar));
        assertEquals(activity.getString(Action.MYFAVORITE.textResID), item.getTitle().toString());
    }
}
