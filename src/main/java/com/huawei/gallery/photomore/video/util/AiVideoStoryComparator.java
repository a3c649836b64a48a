/*
 * Sorts AI video stories so that stories whose face album was renamed come first, then stories
 * whose tag has more face rows, then stories with a longer joinedDuration. Both the rename flag
 * and the face count come from content provider queries keyed by the story's tag. Because of this,
 * each compare call issues up to four queries.
 */
package com.huawei.gallery.photomore.video.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.photomore.video.AIVideoStory;

import java.io.Serializable;
import java.util.Comparator;

public class AiVideoStoryComparator implements Serializable, Comparator<AIVideoStory> {
    private static final long serialVersionUID = 1L;
    private static final String TAG = LogTags.getAppTag("AiVideoStoryComparator");
    private Context mContext;

    public AiVideoStoryComparator(Context context) {
        this.mContext = context;
    }

    @Override
    public int compare(AIVideoStory lhs, AIVideoStory rhs) {
        // With no context or a null story there is nothing to query, so the pair is reported as
        // equal.
        if ((this.mContext == null) || (lhs == null) || (rhs == null)) {
            return 0;
        }

        boolean lhsRenamed = isRenamed(lhs);
        boolean rhsRenamed = isRenamed(rhs);
        // A renamed story sorts first; for example, if lhs is renamed and rhs is not, the result
        // is -1.
        if (lhsRenamed != rhsRenamed) {
            return lhsRenamed ? -1 : 1;
        }

        int lhsCount = getFaceCount(lhs);
        int rhsCount = getFaceCount(rhs);
        // Face count sorts in descending order. An empty tag yields -1, so such a story sorts
        // after any tag whose count query returns 0 or more.
        if (lhsCount != rhsCount) {
            return lhsCount > rhsCount ? -1 : 1;
        }

        // This is the final tie-breaker: the longer joinedDuration sorts first, and equal
        // durations compare as 0.
        if (lhs.joinedDuration == rhs.joinedDuration) {
            return 0;
        }
        return lhs.joinedDuration > rhs.joinedDuration ? -1 : 1;
    }

    private boolean isRenamed(AIVideoStory story) {
        String tag = story.tag;
        if (TextUtils.isEmpty(tag)) {
            GalleryLog.d(TAG, "isRenamed invalid tag.");
            return false;
        }
        Cursor cursor = null;
        try {
            String[] projection = {"rename_operation"};
            String[] selectionArgs = {tag};
            cursor = mContext.getContentResolver().query(GalleryFaceAlbum.URI, projection,
                    "tag_id = ?", selectionArgs, null);
            // A tag with no face album row is treated as not renamed.
            if ((cursor == null) || (cursor.getCount() == 0)) {
                GalleryLog.d(TAG, "isRenamed cursor is null.");
                return false;
            } else {
                // Only the first matching row is read, and only a rename_operation value of 1
                // counts as renamed.
                cursor.moveToNext();
                int renameOperation = cursor.getInt(0);
                GalleryLog.d(TAG, "tag:" + tag + " renameOperation:" + renameOperation);
                return renameOperation == 1;
            }
        } catch (IllegalArgumentException e) {
            GalleryLog.d(TAG, "isRenamed IllegalArgumentException:" + e.getMessage());
            return false;
        } catch (SecurityException e) {
            GalleryLog.d(TAG, "isRenamed SecurityException:" + e.getMessage());
            return false;
        } finally {
            // Closing in finally releases the cursor on every path, including the early returns
            // and the caught exceptions.
            Utils.closeSilently(cursor);
        }
    }

    private int getFaceCount(AIVideoStory story) {
        int count = -1;
        String tag = story.tag;
        if (TextUtils.isEmpty(tag)) {
            GalleryLog.d(TAG, "getFaceCount empty tag.");
            return count;
        }

        String selection = "tag_id = ?";
        String[] selectionArgs = {tag};
        count = QueryUtils.queryCount(mContext.getContentResolver(), GalleryFace.URI,
                selection, selectionArgs);
        GalleryLog.d(TAG, "tag:" + tag + " count:" + count);
        return count;
    }

    @Override
    public String toString() {
        return "AiVideoStoryComparator";
    }

}
