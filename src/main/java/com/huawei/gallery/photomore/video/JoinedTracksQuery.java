/*
 * Loads the joined-track strings for one video hash into a map keyed by groupId and then serves
 * lookups from it; doQuery must run before getJoinedTrace returns anything.
 */
package com.huawei.gallery.photomore.video;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.Optional;

public class JoinedTracksQuery implements GalleryDatabaseUtils.QueryContent {
    private static final Uri URI =
            MergedMedia.makeMergeUri("video_ai_story_joined_tracks");

    private SparseArray<String> mJoinedTracks = new SparseArray<String>();
    private final String mHash;

    JoinedTracksQuery(String hash) {
        mHash = hash;
    }

    JoinedTracksQuery doQuery(ContentResolver resolver) {
        GalleryDatabaseUtils.query(resolver, this, "hash" + " = ? ",
                new String[] {mHash}, null);
        return this;
    }

    /**
     * Returns null for a groupId that no row carried.
     */
    String getJoinedTrace(int groupId) {
        return mJoinedTracks.get(groupId);
    }

    @Override
    public Uri getUri() {
        return URI;
    }

    @Override
    public String[] getProjections() {
        return new String[] {
                "groupId",
                "joined_tracks",
        };
    }

    /**
     * Rows are kept in mJoinedTracks instead of being returned, so the empty Optional is expected;
     * a repeated groupId overwrites the earlier value.
     */
    @Override
    public Optional<Object> createObjectByCursor(Cursor cursor) {
        if (cursor != null) {
            mJoinedTracks.put(cursor.getInt(0), cursor.getString(1));
        }
        return Optional.empty();
    }
}
