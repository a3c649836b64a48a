package com.huawei.gallery.ablumlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.ListAlbumSetFragment;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The albums tab: its list shows each album with its name and its number of items.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void insert(Application app, Uri uri, ContentValues values) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> app.getContentResolver().insert(uri, values)).get();
        } finally {
            worker.shutdown();
        }
    }

    @Test
    public void anAlbumIsListedWithItsNameAndCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues album = new ContentValues();
        album.put("albumId", "album-trips");
        album.put("albumName", "Trips");
        album.put("relativeBucketId", "11");
        album.put("lPath", "/Pictures/Trips");
        album.put("createTime", System.currentTimeMillis());
        insert(app, GalleryAlbum.URI, album);
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            ContentValues values = new ContentValues();
            values.put("_data", "/storage/emulated/0/Pictures/Trips/" + name);
            values.put("_display_name", name);
            values.put("mime_type", "image/jpeg");
            values.put("media_type", 1);
            values.put("_size", 4096L);
            values.put("datetaken", System.currentTimeMillis());
            values.put("local_media_id", (int) name.charAt(0));
            values.put("albumId", "album-trips");
            values.put("bucket_id", 11);
            values.put("relative_bucket_id", "11");
            insert(app, GalleryMedia.URI, values);
        }
        SharePreferenceUtils.putBoolean(app, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        GalleryMain main = Robolectric.buildActivity(GalleryMain.class,
                new Intent("android.intent.action.GET_ALBUM_CONTENT").setClass(app, GalleryMain.class)).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TimeUnit.MILLISECONDS.sleep(100);
        }
        Fragment albums = main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ListAlbumSetFragment).findFirst().get();
        RecyclerView list = findList(albums.getView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> shown = new ArrayList<>();
        texts(list, shown);

        int row = shown.indexOf("Trips");
        assertTrue(shown.toString(), row >= 0);
        assertEquals("2", shown.get(row + 1));
    }
}
