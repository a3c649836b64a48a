/*
 * Inserts two share rows and one share-file row through the content resolver, then starts the
 * share list activity on the "/photoshare/all" path. The rows appear only after asynchronous
 * loading, so the test repeatedly idles the main looper, sleeps, and lays the list out again until
 * two album rows turn up. It then checks each row's texts, and that a tap on a row starts
 * PhotoShareTimeBucketActivity.
 */
package com.huawei.gallery.ablumlist;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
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

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.Path;
import com.huawei.gallery.app.PhotoShareTimeBucketActivity;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of shared albums: a row a shared album, with its name, its count and its tip line.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAlbumShareActivityTest {
    private static void insert(Application app, Uri uri, ContentValues values) throws Exception {
        onWorker(() -> app.getContentResolver().insert(uri, values));
    }

    private static void addShare(Application app, String shareId, String name, int type, String receivers)
            throws Exception {
        // Paths outlive a test: forget an album that an earlier test made for the same share id.
        Path.fromString("/photoshare/all/share/" + shareId).clearObject();
        ContentValues values = new ContentValues();
        values.put("shareId", shareId);
        values.put("shareName", name);
        values.put("ownerId", "owner-" + shareId);
        // The owner account shows up in the tip of a received album.
        values.put("ownerAcc", "anna@example.com");
        values.put("type", type);
        // The Family row later shows 1, which matches the single file row inserted for s1 rather
        // than this 0.
        values.put("countNum", 0);
        values.put("createTime", 1000L);
        values.put("receiverList", receivers);
        insert(app, GalleryShareInfo.URI, values);
    }

    /**
     * Walks the view tree depth first and collects every albumset_info view, without searching
     * inside a match, so nested matches would not be counted.
     */
    private static List<View> rows(View view, List<View> found) {
        if (view.getId() == R.id.albumset_info) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSharedAlbumIsARowWithItsNameCountAndTip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the permissions hold from its first lifecycle
        // call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        addShare(app, "s1", "Family", GalleryShareInfo.TYPE_SHARE,
                "[{\"receiverId\":\"r1\",\"receiverAcc\":\"bob\",\"status\":0,\"privilege\":0},"
                + "{\"receiverId\":\"r2\",\"receiverAcc\":\"eve\",\"status\":0,\"privilege\":0},"
                // a receiver of status 2 is not counted
                + "{\"receiverId\":\"r3\",\"receiverAcc\":\"max\",\"status\":2,\"privilege\":0}]");
        // A received album with no receiver list, whose tip names the owner instead of a member
        // count.
        addShare(app, "s2", "Trip", GalleryShareInfo.TYPE_RECEIVE, null);
        ContentValues file = new ContentValues();
        file.put("shareId", "s1");
        file.put("fileName", "a.jpg");
        file.put("hash", "h1");
        file.put("fileType", 1);
        file.put("createTime", 1000L);
        insert(app, GalleryShareFileInfo.URI, file);

        Intent intent = new Intent(app, ListAlbumShareActivity.class)
                .putExtra(ListAlbumShareActivity.TYPE, ListAlbumShareActivity.SHARE_ALBUM)
                .putExtra("media-path", "/photoshare/all");
        ListAlbumShareActivity activity = Robolectric.buildActivity(ListAlbumShareActivity.class, intent)
                .setup().get();
        List<View> rows = new ArrayList<>();
        // Polls at most 30 times, with 100 ms of looper time and 100 ms of real sleep each pass,
        // so it waits about 6 s at worst and stops once two rows exist.
        for (int i = 0; i < 30 && rows.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            View list = activity.findViewById(R.id.fragment_container);
            // An explicit measure and layout at 1080 by 2000 makes the RecyclerView create and
            // bind the rows that fit in that height.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            // A fresh list on each pass keeps rows found earlier from being counted twice.
            rows = rows(list, new ArrayList<>());
        }

        // Row order is not fixed by the test, so the loop tells the rows apart by name.
        assertEquals(2, rows.size());
        for (View row : rows) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.album_tips).getVisibility());
            if ("Family".equals(text(row, R.id.text_album_name))) {
                assertEquals("1", text(row, R.id.text_album_count));
                // Three receivers, one of them with status 2, give the count of 2 in the tip.
                assertEquals("Shared with 2 members", text(row, R.id.album_tips));
            } else {
                assertEquals("Trip", text(row, R.id.text_album_name));
                assertEquals("Shared by anna@example.com", text(row, R.id.album_tips));
            }
        }

        // a tap on a row opens that shared album
        View item = rows.get(0);
        // Climbs from the info view to the RecyclerView's direct child, the item view, and clicks
        // that.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        // The shadow records the started intent without launching the activity, so the component
        // name can be read back.
        assertEquals(PhotoShareTimeBucketActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
