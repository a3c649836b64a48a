/*
 * Checks that the privacy card's album, looked up by its path on the data manager, lists every
 * photo whose hash has a matching image-collection row, paged newest first with each photo once.
 * The test stores 205 photos and 205 collection rows that share hashes, reloads the album, reads
 * its count and then pages through it 50 at a time. Every insert and every data-manager and album
 * call runs through onWorker.
 */
package com.android.gallery3d.data.album;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PrivacyProtectionAdviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The privacy card's album holds the photos whose hash the image collection marks as sensitive.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPrivacyCardAlbumTest {
    /**
     * Robolectric's application for this run, cast so the content resolver and data manager are
     * the gallery's own.
     */
    private final GalleryApp mApp = (GalleryApp) RuntimeEnvironment.getApplication();

    /**
     * More hashes than one query takes are asked for in batches; the pages still run newest first,
     * each photo once.
     */
    @Test
    public void pagesOverManyHashesRunNewestFirstWithEachPhotoOnce() throws Exception {
        // 205 is not a multiple of 50, so the last page is a short one of 5 items.
        int total = 205;
        ContentValues[] photos = new ContentValues[total];
        ContentValues[] collection = new ContentValues[total];
        for (int i = 0; i < total; i++) {
            photos[i] = new ContentValues();
            photos[i].put("_data", "/storage/emulated/0/DCIM/Camera/p" + i + ".jpg");
            photos[i].put("_display_name", "p" + i + ".jpg");
            photos[i].put("mime_type", "image/jpeg");
            photos[i].put("media_type", 1);
            // Taken times rise with i, so newest first means p204 comes first and p0 comes last.
            photos[i].put("datetaken", 1000000000000L + i);
            photos[i].put("showDateToken", 1000000000000L + i);
            photos[i].put("local_media_id", i + 1);
            photos[i].put("bucket_id", 11);
            photos[i].put("relative_bucket_id", "11");
            photos[i].put("albumId", "album-1");
            photos[i].put("story_cluster_state", "todo");
            // Photo i and collection row i share the hash "hash-" + i, one to one.
            photos[i].put("hash", "hash-" + i);
            collection[i] = new ContentValues();
            collection[i].put("hash", "hash-" + i);
            collection[i].put("category_id", 3);
            collection[i].put("sub_label", "4");
        }
        onWorker(() -> mApp.getContentResolver().bulkInsert(GalleryMedia.URI, photos));
        onWorker(() -> mApp.getContentResolver().bulkInsert(ImageCollectionFile.URI, collection));

        // Paths live as long as the JVM: an album another test made is not this application's.
        PrivacyProtectionAdviceUtils.PRIVACY_PATH.clearObject();
        MediaSet album = onWorker(() -> mApp.getDataManager()
                .getMediaSet(PrivacyProtectionAdviceUtils.PRIVACY_PATH).orElse(null));
        // The album is reloaded after the inserts, before its count and pages are read.
        onWorker(album::reload);
        assertEquals(total, (int) onWorker(album::getMediaItemCount));
        List<String> shown = new ArrayList<>();
        for (int start = 0; start < total; start += 50) {
            int from = start;
            List<MediaItem> page = onWorker(() -> album.getMediaItem(from, 50));
            // The pages starting at 0, 50, 100 and 150 hold 50 items each; the page at 200 holds
            // min(50, 205 - 200) = 5.
            assertEquals(Math.min(50, total - start), page.size());
            for (MediaItem item : page) {
                shown.add(item.getDisplayName());
            }
        }
        assertEquals("p204.jpg", shown.get(0));
        assertEquals("p0.jpg", shown.get(total - 1));
        // A set as large as the list shows that no photo appeared twice across the pages.
        assertEquals(total, new HashSet<>(shown).size());
    }
}
