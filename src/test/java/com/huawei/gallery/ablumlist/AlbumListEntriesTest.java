package com.huawei.gallery.ablumlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.ablumlist.fragment.ListSetAlbumOtherFragment;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.ListAlbumSetFragment;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The albums tab opens the list of the other albums from its "other albums" entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumListEntriesTest {
    @Test
    public void theOtherAlbumsEntryOpensTheOtherAlbumsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.putBoolean(app, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        GalleryMain main = Robolectric.buildActivity(GalleryMain.class,
                new Intent("android.intent.action.GET_ALBUM_CONTENT").setClass(app, GalleryMain.class)).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        Fragment albums = main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ListAlbumSetFragment).findFirst().get();
        RecyclerView list = albums.getView().findViewById(R.id.album_set_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The entries other than the "other albums" one open albums, or nothing (the search head).
        Intent other = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null && ListAlbumShareActivity.class.getName().equals(started.getComponent().getClassName())) {
                other = started;
            }
        }
        assertNotNull(other);
        assertEquals(ListAlbumShareActivity.OTHER_ALBUM, other.getIntExtra(ListAlbumShareActivity.TYPE, 0));
        assertEquals("/gallery/album/all/sortable/other", other.getStringExtra("media-path"));
        ListAlbumShareActivity screen = Robolectric.buildActivity(ListAlbumShareActivity.class, other).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof ListSetAlbumOtherFragment);
    }
}
