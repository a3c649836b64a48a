/*
 * Registers a paged content provider, runs a batched query against it, and checks three things:
 * the sequence of page limits asked for, the count of rows returned, and the rows the reader kept.
 * The provider records each limit in a static list that the test also reads, so the assertion sees
 * every page in the order it was requested.
 */
package com.huawei.huava.model.query;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A batched query as the album and cover caches run it: the provider is asked page by page with
 * an "offset,count" limit until a page is empty, rows the reader leaves out still move the offset,
 * and the count is of the rows the provider gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatchQueryTest {
    /**
     * Used both to register the provider and to build the query uri, so the query reaches this
     * provider.
     */
    private static final String AUTHORITY = "batchquery.test";

    /**
     * Ids 0 to 119 exist; with pages of 50, the third page is short at 20 rows and the fourth is
     * empty.
     */
    private static final int ROWS = 120;

    /**
     * Static, because Robolectric creates the provider instance, not the test. It is never
     * cleared; with the single test here, it holds exactly that test's pages.
     */
    private static final List<String> LIMITS = new ArrayList<>();

    @Test
    public void pagesUntilAnEmptyPage() {
        Robolectric.setupContentProvider(PagedProvider.class, AUTHORITY);
        BatchQuery<Integer> query = new BatchQuery.Builder<Integer>()
                .withContext(RuntimeEnvironment.getApplication())
                .withUri(Uri.parse("content://" + AUTHORITY + "/files"))
                .withProj(new String[] {"_id"})
                .withOrder("_id", true)
                .build();

        // The reader keeps even ids and returns empty for odd ones, so half of each page is left
        // out.
        QueryResultSet<Integer> result = query.getQueryResult(cursor -> {
            int id = cursor.getInt(0);
            return id % 2 == 0 ? Optional.of(id) : Optional.empty();
        }).get();

        // Trace: offsets 0, 50 and 100 return 50, 50 and 20 rows, and offset 120 returns an empty
        // page, which ends the query. The offset grows by the rows the provider returned (100 to
        // 120 after 20 rows), not by the rows the reader kept.
        assertEquals("[0,50, 50,50, 100,50, 120,50]", LIMITS.toString());
        // The count is all 120 rows the provider returned, even though the reader kept only half
        // of them.
        assertEquals(ROWS, result.getCount());
        assertEquals(ROWS / 2, result.getRowResult().size());
        // The even ids 0 to 118 give 60 kept values in ascending order, so the last one, at index
        // 59, is 118.
        assertEquals(118, (int) result.getRowResult().get(ROWS / 2 - 1));
    }

    /**
     * Serves rows 0..119 by id in the page the limit names.
     */
    public static class PagedProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // The limit arrives as an "offset,count" query parameter on the uri.
            String limit = uri.getQueryParameter("limit");
            LIMITS.add(limit);
            String[] parts = limit.split(",");
            int offset = Integer.parseInt(parts[0]);
            // Clamped to ROWS: offset 100 with count 50 ends at 120, and offset 120 also ends at
            // 120, which gives an empty page.
            int end = Math.min(ROWS, offset + Integer.parseInt(parts[1]));
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            // Each id equals its row position, so a page's content follows from its limit alone.
            for (int id = offset; id < end; id++) {
                cursor.addRow(new Object[] {id});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
