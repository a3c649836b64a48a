package com.huawei.photos.highlight.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files of the story albums: the gallery's own rows. A row names the stories it belongs to as
 * a comma-framed list in story_id (",12,31,"; portrait stories use portrait_id) and counts in them
 * while its state column reads 'done'; 'duplicated' (a near copy of another file of the story) and
 * 'removed' (taken out by the user) keep it out, 'todo' means not clustered yet.
 */
public class StoryAlbumFile {
    public static final Uri URI = GalleryMedia.URI;

    public static final String STATE_TODO = "todo";
    public static final String STATE_DONE = "done";
    public static final String STATE_DUPLICATED = "duplicated";
    public static final String STATE_REMOVED = "removed";

    /**
     * Files that are not in the recycle bin.
     */
    public static final String NOT_RECYCLED = "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    private static final String TAG = LogTags.getStoryTag("StoryAlbumFile");
    private static final String SEPARATOR = ",";

    private StoryAlbumFile() {
    }

    /**
     * The column that lists the stories of a row, for the given album type.
     */
    public static String getIdColumn(int albumType) {
        return albumType == IStoryAlbumFeature.NORMAL_ALBUM_TYPE ? "story_id" : "portrait_id";
    }

    public static String getStateColumn(int albumType) {
        return albumType == IStoryAlbumFeature.NORMAL_ALBUM_TYPE ? "story_cluster_state" : "portrait_cluster_state";
    }

    /**
     * The rows shown in a story of the given type; its one argument is getStoryIdArg.
     */
    public static String getWhereClause(int albumType) {
        return getIdColumn(albumType) + " LIKE ? AND " + getStateColumn(albumType) + " = '" + STATE_DONE + "' AND "
                + NOT_RECYCLED;
    }

    public static String getStoryIdArg(String storyId) {
        return "%" + SEPARATOR + storyId + SEPARATOR + "%";
    }

    /**
     * Adds the files to the story and marks them done (shown in it). Returns the number of rows
     * updated.
     */
    public static int setStoryAlbumFileDone(List<Integer> ids, String storyId, int albumType,
            ContentResolver resolver) {
        if (ids == null || ids.isEmpty() || storyId == null || resolver == null) {
            return 0;
        }
        String idColumn = getIdColumn(albumType);
        // Rows are updated a group per current list, so that each keeps the stories it was in.
        Map<String, List<String>> groups = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(URI, new String[] {"_id", idColumn}, inClause(ids.size()), toArgs(ids), null);
            while (cursor != null && cursor.moveToNext()) {
                String list = cursor.getString(1);
                groups.computeIfAbsent(list == null ? "" : list, key -> new ArrayList<>())
                        .add(String.valueOf(cursor.getInt(0)));
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        int updated = 0;
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            ContentValues values = new ContentValues();
            values.put(idColumn, addToList(group.getKey(), storyId));
            values.put(getStateColumn(albumType), STATE_DONE);
            List<String> rows = group.getValue();
            updated += GalleryDatabaseUtils.update(resolver, URI, values, inClause(rows.size()),
                    rows.toArray(new String[0]));
        }
        GalleryLog.debug(TAG, "story " + storyId + " takes " + updated + " files");
        return updated;
    }

    /**
     * The list with the story added once: "" and 12 give ",12,", ",3," and 12 give ",3,12,".
     */
    static String addToList(String list, String storyId) {
        if (list == null || !list.startsWith(SEPARATOR)) {
            return SEPARATOR + storyId + SEPARATOR;
        }
        if (list.contains(SEPARATOR + storyId + SEPARATOR)) {
            return list;
        }
        return list + storyId + SEPARATOR;
    }

    /**
     * The list without the story: ",3,12," and 12 give ",3,", ",12," gives "".
     */
    public static String removeFromList(String list, String storyId) {
        if (list == null) {
            return "";
        }
        String rest = list.replace(SEPARATOR + storyId + SEPARATOR, SEPARATOR);
        return SEPARATOR.equals(rest) ? "" : rest;
    }

    public static String inClause(int count) {
        StringBuilder clause = new StringBuilder("_id IN (");
        for (int i = 0; i < count; i++) {
            clause.append(i == 0 ? "?" : ",?");
        }
        return clause.append(')').toString();
    }

    private static String[] toArgs(List<Integer> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }
}
