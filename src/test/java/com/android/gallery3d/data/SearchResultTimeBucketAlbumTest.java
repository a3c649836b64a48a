/*
 * Builds a search index with Lucene beside gallery rows and checks two result albums built from
 * it. addPhoto inserts each row and indexes a document with the row id and its words. The index
 * writer is closed before the albums read it. A search chip is then set in the process-wide
 * TagSearchHistory. Both albums count the matching unrecycled rows: the search album groups them
 * by day, and the real-time album puts them in a single titled group.
 */
package com.android.gallery3d.data;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.android.gallery3d.app.GalleryApp;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SingleChipSearchInfo;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.search.SearchService;
import com.huawei.gallery.search.service.EmptyAnalyzer;
import com.huawei.gallery.search.util.SearchData;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A search's result album: the hits of the gallery's search index for the search screen's words,
 * shown from the gallery's table without recycled items, by day; the real-time rows show them as
 * one group of at most two grid rows, titled with the number found.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTimeBucketAlbumTest {
    /**
     * One day in milliseconds, 86400000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final GalleryApp mApp = (GalleryApp) RuntimeEnvironment.getApplication();

    /**
     * The search words and the hidden albums' clause are kept process-wide: those of earlier tests
     * are dropped.
     */
    @Before
    @After
    public void clearSearch() {
        // The history's search chips are emptied and the cached clause for hidden albums is
        // invalidated, so each test starts without those of an earlier one.
        TagSearchHistory.getInstance().clear();
        GalleryAlbum.invalidateExcludeHiddenWhereClause();
    }

    /**
     * A photo in the gallery's table, and its document in the index with the words it carries.
     */
    private void addPhoto(IndexWriter index, String name, long taken, int recycleFlag, String words)
            throws Exception {
        // The gallery row is inserted first, because the document must carry the id the provider
        // assigns.
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/" + name);
        values.put("_display_name", name);
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("local_media_id", (int) (taken % 100000));
        values.put("datetaken", taken);
        values.put("showDateToken", taken);
        values.put("recycleFlag", recycleFlag);
        values.put("bucket_id", 11);
        values.put("relative_bucket_id", "11");
        String id = onWorker(() -> mApp.getContentResolver().insert(GalleryMedia.URI, values)).getLastPathSegment();
        Document document = new Document();
        // The id field ties each hit in the index to its gallery row.
        document.add(new TextField("id", id, Field.Store.YES));
        // The searchable words, in the field that the chip names.
        document.add(new TextField("mix_all_value", words, Field.Store.YES));
        // Both status fields are fixed and the same for every document.
        document.add(new TextField("display_status", "0", Field.Store.YES));
        document.add(new TextField("relation_status", "1", Field.Store.YES));
        index.addDocument(document);
    }

    /**
     * Sets only the hour to 12 and keeps the current minutes and seconds. A second earlier
     * therefore stays on the same day, and 3 days earlier falls on another day.
     */
    private static long noonToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTimeInMillis();
    }

    @Test
    public void findsTheIndexedPhotosOfTheWordsByDayWithoutRecycledOnes() throws Exception {
        Context context = mApp.getAndroidContext();
        long now = noonToday();
        // The index goes under the app's files directory at the path the search service uses.
        // Closing the writer at the end of try-with-resources commits the documents before the
        // albums search.
        try (IndexWriter index = new IndexWriter(FSDirectory.open(Paths.get(context.getFilesDir()
                + SearchService.getIndexFile())), new IndexWriterConfig(new EmptyAnalyzer()))) {
            // Four photos carry beach and one carries city. Of the beach ones, d has recycle flag
            // 2, so a, b and c are expected.
            addPhoto(index, "a.jpg", now, 0, "a camera beach");
            addPhoto(index, "b.jpg", now - 1000, 0, "b camera beach");
            addPhoto(index, "c.jpg", now - 3 * DAY, 0, "c camera beach");
            addPhoto(index, "d.jpg", now - 3 * DAY, 2, "d camera beach");
            addPhoto(index, "e.jpg", now, 0, "e camera city");
        }
        List<SingleChipSearchInfo> words = new ArrayList<>();
        // One chip for Beach, searched in the mix_all_value field.
        words.add(new SingleChipSearchInfo("Beach", "Beach", null, true, List.of("mix_all_value")));
        TagSearchHistory.getInstance().updateExtraSearchChip(words);

        SearchResultTimeBucketAlbum result = new SearchResultTimeBucketAlbum(
                Path.fromString("/gallery/album/search/Beach/search_date_and_more/80000"), mApp, "Beach",
                "search_date_and_more", 80000);
        result.setSearchData(new SearchData(), false);
        // Three hits: a and b today, and c three days back.
        assertEquals(3, result.getMediaItemCount());
        List<AbsGroupData> days = result.getGroupDataList();
        // Two day groups. The first, today, holds a and b.
        assertEquals(2, days.size());
        assertEquals(2, days.get(0).getCount());
        // The first item is a, the newest, taken a second after b.
        assertEquals("/storage/emulated/0/DCIM/Camera/a.jpg", result.getMediaItem(0, 1).get(0).getFilePath());

        RealSearchTimeBucketAlbum rows = new RealSearchTimeBucketAlbum(
                Path.fromString("/gallery/album/realsearch//search_date_and_more/80000"), mApp, "",
                "search_date_and_more", 80000);
        rows.setSearchData(new SearchData(), false);
        assertEquals(3, rows.getMediaItemCount());
        List<AbsGroupData> group = rows.getGroupDataList();
        assertEquals(1, group.size());
        // All three hits form one group, titled with their number.
        assertEquals("3 photos", group.get(0).getTitle());
    }
}
