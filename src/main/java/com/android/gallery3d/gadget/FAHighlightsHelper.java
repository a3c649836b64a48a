/*
 * Turns story-album changes into requests for FACardManager and stores the time of the last
 * featured query. notifyDataModified queues a task on FACardManager's update runner and picks a
 * handler by event code. Each handler packs the code and the album tag into ContentValues, adding
 * the new name on rename, and sends them to HIGHLIGHTS_MODIFIED_URI through callHmPhotos. The
 * featured-query time is written and read in a private SharedPreferences file. Both parts are
 * reached through one lazily created shared instance.
 */
package com.android.gallery3d.gadget;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class FAHighlightsHelper {
    private static final String STORY_ID = "story_id";

    private static final String STORY_NAME = "story_name";

    private static final String DATA_MODIFIED_TYPE = "data_modified_type";

    /**
     * Appended to a story album name to form its cover file name in FaThumbCopier, so story "abc"
     * maps to "abc_fa.png" in the style folder.
     */
    public static final String SUFFIX_FA = "_fa";

    private static final String LAST_QUERY_RECOMMEND_TIME = "last_query_recommend_time";

    /**
     * Event codes for notifyDataModified. Each code is also written unchanged as
     * data_modified_type, so the receiver sees the same number the caller passed.
     */
    public static final int INSTEAD_STORY_COVER = 1;

    public static final int RENAME_STORY_ALBUM = 2;

    public static final int REMOVE_STORY_ALBUM = 3;

    public static final int GENERATE_STYLE_COVER = 4;

    public static final int REMOVE_STORY_ALBUM_FILE = 5;

    private static final String TAG = LogTags.getAppTag("FAHighlightsHelper");

    private static FAHighlightsHelper sFAHighlightsHelper;

    public static final int REMINISCENCES = 1;

    public static final int FEATURED = 2;

    private static final String STORY_ALBUM_GENERATE_TIME = "StoryAlbumGenerateTime";

    /**
     * Synchronized so that concurrent first calls create only one instance; the class has no
     * instance fields.
     */
    public static synchronized FAHighlightsHelper getInstance() {
        if (sFAHighlightsHelper == null) {
            sFAHighlightsHelper = new FAHighlightsHelper();
        }

        return sFAHighlightsHelper;
    }

    public void notifyDataModified(int event, DataModifiedParams param) {
        // The switch runs later on FACardManager's update task, so param is read only then. It
        // must be non-null for codes 1 to 5; any other code is dropped without touching it.
        FACardManager.getInstance().runUpdateTask(() -> {
            switch (event) {
                case INSTEAD_STORY_COVER:
                    dealInsteadStoryCover(param.getAlbumTag());
                    break;
                case RENAME_STORY_ALBUM:
                    dealRenameStoryAlbum(param.getAlbumTag(), param.getUpdateText());
                    break;
                case REMOVE_STORY_ALBUM:
                    dealRemoveStoryAlbum(param.getAlbumTag());
                    break;
                case GENERATE_STYLE_COVER:
                    dealGenerateStyleCover(param.getAlbumTag());
                    break;
                case REMOVE_STORY_ALBUM_FILE:
                    dealRemoveStoryAlbumFile(param.getAlbumTag());
                    break;
                default:
                    break;
            }
        });
    }

    private void dealInsteadStoryCover(String tagId) {
        GalleryLog.debug(TAG, "deal instead story cover : " + tagId);
        ContentValues values = new ContentValues();
        // The receiver tells events apart by data_modified_type, and story_id names the album tag
        // the event applies to.
        values.put(DATA_MODIFIED_TYPE, INSTEAD_STORY_COVER);
        values.put(STORY_ID, tagId);
        FACardManager.getInstance().callHmPhotos(FACardManager.HIGHLIGHTS_MODIFIED_URI, values);
    }

    private void dealRenameStoryAlbum(String tagId, String tagName) {
        GalleryLog.debug(TAG, "deal rename story album : " + tagId + ", storyName is : " + tagName);
        ContentValues values = new ContentValues();
        values.put(DATA_MODIFIED_TYPE, RENAME_STORY_ALBUM);
        values.put(STORY_ID, tagId);
        // Rename is the only event that also carries the new name, taken from
        // param.getUpdateText().
        values.put(STORY_NAME, tagName);
        FACardManager.getInstance().callHmPhotos(FACardManager.HIGHLIGHTS_MODIFIED_URI, values);
    }

    private void dealRemoveStoryAlbum(String tagId) {
        GalleryLog.debug(TAG, "deal remove story album : " + tagId);
        ContentValues values = new ContentValues();
        values.put(DATA_MODIFIED_TYPE, REMOVE_STORY_ALBUM);
        values.put(STORY_ID, tagId);
        FACardManager.getInstance().callHmPhotos(FACardManager.HIGHLIGHTS_MODIFIED_URI, values);
    }

    private void dealGenerateStyleCover(String tagId) {
        GalleryLog.debug(TAG, "deal generate style cover: " + tagId);
        ContentValues values = new ContentValues();
        values.put(DATA_MODIFIED_TYPE, GENERATE_STYLE_COVER);
        values.put(STORY_ID, tagId);
        FACardManager.getInstance().callHmPhotos(FACardManager.HIGHLIGHTS_MODIFIED_URI, values);
    }

    private void dealRemoveStoryAlbumFile(String tagId) {
        GalleryLog.debug(TAG, "deal remove story album : " + tagId);
        ContentValues values = new ContentValues();
        values.put(DATA_MODIFIED_TYPE, REMOVE_STORY_ALBUM_FILE);
        values.put(STORY_ID, tagId);
        FACardManager.getInstance().callHmPhotos(FACardManager.HIGHLIGHTS_MODIFIED_URI, values);
    }

    /**
     * 保存最后一次查询推荐的时间
     *
     * @param context context
     */
    public void saveQueryFeaturedTime(Context context) {
        if (context == null) {
            return;
        }
        GalleryLog.error(TAG, "saveQueryFeaturedTime " + System.currentTimeMillis());
        // Both preference methods use the same file and key, so getQueryFeaturedTime reads back
        // what this writes. apply() commits to disk asynchronously, but the in-memory value is
        // visible at once.
        SharedPreferences sp = context.getSharedPreferences(STORY_ALBUM_GENERATE_TIME,
                Context.MODE_PRIVATE);
        sp.edit().putLong(LAST_QUERY_RECOMMEND_TIME, System.currentTimeMillis()).apply();
    }

    public long getQueryFeaturedTime(Context context) {
        if (context == null) {
            // Zero means no recorded time; it is returned for a null context and when nothing has
            // been saved yet.
            return 0L;
        }
        SharedPreferences sp = context.getSharedPreferences(STORY_ALBUM_GENERATE_TIME,
                Context.MODE_PRIVATE);
        return sp.getLong(LAST_QUERY_RECOMMEND_TIME, 0L);
    }
}
