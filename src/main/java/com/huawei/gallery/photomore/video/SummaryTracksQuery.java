/*
 * Collects the video_summary string of each group for one hash from the merged summary URI, keyed
 * by groupId, so callers run doQuery once and then call getSummary per group.
 */
package com.huawei.gallery.photomore.video;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.Optional;

public class SummaryTracksQuery implements GalleryDatabaseUtils.QueryContent {
    private static final Uri URI =
            MergedMedia.makeMergeUri("video_ai_story_summary");

    private SparseArray<String> mSummarys = new SparseArray<String>();
    private final String mHash;

    SummaryTracksQuery(String hash) {
        mHash = hash;
    }

    SummaryTracksQuery doQuery(ContentResolver resolver) {
        GalleryDatabaseUtils.query(resolver, this, "hash" + " = ? ",
                new String[] {mHash}, null);
        return this;
    }

    /**
     * Gives null when no row carried this groupId or doQuery has not run.
     */
    String getSummary(int groupId) {
        return mSummarys.get(groupId);
    }

    @Override
    public Uri getUri() {
        return URI;
    }

    @Override
    public String[] getProjections() {
        return new String[] {
                "groupId",
                "video_summary",
        };
    }

    /**
     * Each row is stored in mSummarys and the empty Optional is expected; a later row with the
     * same groupId replaces the earlier one.
     */
    @Override
    public Optional<Object> createObjectByCursor(Cursor cursor) {
        if (cursor != null) {
            mSummarys.put(cursor.getInt(0), cursor.getString(1));
        }
        return Optional.empty();
    }

}
