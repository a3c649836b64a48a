/*
 * Looks up a story album by the story id in the first selection argument, reading its name and
 * cover media id from the story album provider, then resolves the cover's file path from the
 * gallery media table. The result is a one-row cursor with name and cover_path columns, or null
 * when context or arguments are missing, no album matches, the query fails, or name or cover id is
 * unusable.
 */
package com.huawei.photos.highlight.media;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.util.MyPrinter;
import com.huawei.photos.highlight.story.utils.StoryAlbumUtils;

public class StoryAlbumTableOperateHelper {
    private static final String TAG = LogTags.getStoryTag("StoryAlbumTableOperateHelper");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Only selectionArgs[0] is used; further elements are ignored.
     */
    public static Cursor queryRecentAlbumInfo(Context context, String[] selectionArgs) {
        if (context == null) {
            return null;
        }
        if (selectionArgs == null || selectionArgs.length <= 0 || TextUtils.isEmpty(selectionArgs[0])) {
            LOG.w("queryRecentAlbumInfo, error selectionArgs.");
            return null;
        }
        String storyId = selectionArgs[0];
        Cursor albumCursor = null;
        String albumName = "";
        // -1 marks "no cover found" and is rejected by the check after the query.
        int coverId = -1;
        try {
            albumCursor = context.getContentResolver()
                    .query(IStoryAlbumFeature.URI, new String[]{"name", "cover_id"}, "story_id = ?",
                            new String[]{storyId}, null);
            // No matching story album: give up without logging
            if (albumCursor == null || !albumCursor.moveToNext()) {
                // Returning here still runs the finally block, so the cursor is closed.
                return null;
            }
            albumName = albumCursor.getString(0);
            coverId = albumCursor.getInt(1);
        } catch (SQLException e) {
            LOG.e("query recent story album fail.");
            // Keeps the later check rejecting the result even if the name was already read.
            coverId = -1;
        } catch (RuntimeException e) {
            LOG.e("Exception.");
            coverId = -1;
        } finally {
            Utils.closeSilently(albumCursor);
        }
        if (TextUtils.isEmpty(albumName) || coverId == -1) {
            LOG.e("fail to get story album name & cover id");
            return null;
        }
        String coverPath = StoryAlbumUtils.queryDataFromGalleryMediaTable(context.getContentResolver(), coverId);
        // If the stored cover id gives no path, a cover id is fetched again for the story and the
        // path is looked up once more. An empty path is still returned as it is.
        if (TextUtils.isEmpty(coverPath)) {
            coverId = StoryAlbumUtils.getStoryAlbumCoverId(storyId, context.getContentResolver());
            coverPath = StoryAlbumUtils.queryDataFromGalleryMediaTable(context.getContentResolver(), coverId);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "cover_path"}, 1);
        cursor.addRow(new Object[]{albumName, coverPath});
        return cursor;
    }
}
