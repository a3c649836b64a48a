/*
 * Keeps joined face tracks per video in video_ai_story_joined_tracks, one JSON array per hash and
 * groupId. insertFileDataToDatabase takes a JSON string of VideoTrack objects plus a file name,
 * from which VideoFileBase extracts the hash and groupId. It then delegates to
 * insertJoinedTracksToDatabase, which converts each track to VideoTimeTracks and stores the whole
 * list in one row. getJoinedTracks reads that JSON back for a hash and groupId and rebuilds the
 * VideoTimeTracks array, so the stored format is the Gson form of VideoTimeTracks, not of
 * VideoTrack.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoTimeTracks;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoFileBase;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the schema of database table video_ai_story_joined_tracks.
 *
 */
public class VideoAiStoryJoinedTracksColumn {
    public static final String TABLE_NAME = "video_ai_story_joined_tracks";
    public static final String JOINED_TRACKS = "joined_tracks";
    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;
    private static final int DEFAULT_LIST_SIZE = 10;
    // In the URI for accessing the table, the table name of the file path.
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(VideoAiStoryJoinedTracksColumn.TABLE_NAME).build();

    private static final String TAG = LogTags.getAppTag("VideoAiStoryJoinedTracksColumn");
    /**
     * Only the last constraint lacks a trailing comma, giving "(hash TEXT,groupId
     * TEXT,joined_tracks TEXT);".
     */
    private static final LinkedHashMap<String, String> VIDEO_FACE_JOINED_TRACKS_COLUMN_AND_CONSTRAINT
            = new LinkedHashMap<String, String>(8) {
        {
            put(VideoAiStoryColumn.HASH, " TEXT,");
            put(VideoAiStoryColumn.GROUPID, " TEXT,");
            put(JOINED_TRACKS, " TEXT");
        }
    };

    // private constructor for video_ai_story_joined_tracks table.
    private VideoAiStoryJoinedTracksColumn() {
    }

    /**
     * In order for storing video aiStory information in database.
     * @return createClause
     */
    public static String getCreateClause() {
        StringBuilder createClause = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        createClause.append("(");
        for (Map.Entry<String, String> item : VIDEO_FACE_JOINED_TRACKS_COLUMN_AND_CONSTRAINT.entrySet()) {
            createClause.append(item.getKey()).append(item.getValue());
        }
        createClause.append(");");
        GalleryLog.debug(TAG, createClause.toString());
        return createClause.toString();
    }

    /**
     * insert videofile to database.
     */
    public static void insertFileDataToDatabase(Context context, String fileName, String joinedTracks) {
        if (context == null) {
            GalleryLog.debug(TAG, "insertFileDataToDatabase failed, context null.");
            return;
        }
        if (joinedTracks == null) {
            GalleryLog.debug(TAG, "insertFileDataToDatabase joinedTracks is null");
            return;
        }
        Gson gson = new Gson();
        // A malformed string makes Gson throw JsonSyntaxException. Nothing in this method catches
        // it, so it propagates to the caller.
        VideoTrack[] tracksArray = gson.fromJson(joinedTracks, VideoTrack[].class);
        if (tracksArray == null) {
            GalleryLog.debug(TAG, "insertFileDataToDatabase tracksArray is null");
            return;
        }
        List<VideoTrack> joinedTracksList = Arrays.asList(tracksArray);
        // Index 0 selects the hash part of the file name and index 1 the groupId part. Both must
        // be non-empty before anything is inserted.
        String hash = VideoFileBase.getHashOrGroupid(fileName, 0);
        String groupId = VideoFileBase.getHashOrGroupid(fileName, 1);
        if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(groupId)) {
            // -1 is the parse-failure default, so a groupId that really is "-1" is rejected the
            // same way as non-numeric text.
            int intGroupId = Utils.parseIntSafely(groupId, -1);
            if (intGroupId == -1) {
                GalleryLog.debug(TAG, "insertFileDataToDatabase failed, groupId invalid");
                return;
            }
            insertJoinedTracksToDatabase(context, hash, intGroupId, joinedTracksList);
        } else {
            GalleryLog.debug(TAG, "hash or groupId is empty");
        }
    }

    /**
     * Insert joinedTracks data to database.
     *
     * @param context the application context
     * @param hash the video hash
     * @param groupId the video group id
     * @param joinedTracks the list of humantracks
     */
    public static void insertJoinedTracksToDatabase(Context context, String hash, int groupId,
                                                    List<VideoTrack> joinedTracks) {
        if (context == null) {
            GalleryLog.warning(TAG, "insertFileDataToDatabase context is null");
            return;
        }
        if (joinedTracks == null) {
            GalleryLog.warning(TAG, "insertFileDataToDatabase joinedTracks is null");
            return;
        }

        // Each VideoTrack becomes a VideoTimeTracks in the same order. An empty list still inserts
        // a row, holding "[]".
        List<VideoTimeTracks> joinedTimeTracks = new ArrayList<>(DEFAULT_LIST_SIZE);
        for (int i = 0, size = joinedTracks.size(); i < size; i++) {
            joinedTimeTracks.add(new VideoTimeTracks(joinedTracks.get(i)));
        }

        Gson gson = new Gson();
        ContentValues insertValues = new ContentValues();
        insertValues.put(VideoAiStoryColumn.HASH, hash);
        // The groupId column has TEXT affinity, so SQLite stores this int as text such as "5".
        // That is the form getJoinedTracks binds with String.valueOf.
        insertValues.put(VideoAiStoryColumn.GROUPID, groupId);
        insertValues.put(JOINED_TRACKS, gson.toJson(joinedTimeTracks));
        // Each call inserts a new row without looking for an existing one. Repeated calls for the
        // same hash and groupId therefore add rows, while getJoinedTracks reads only the first row
        // returned.
        GalleryDatabaseUtils.insert(context.getContentResolver(), URI, insertValues);
    }

    /**
     * get joinedTracks from database.
     */
    public static List<VideoTimeTracks> getJoinedTracks(Context context, String hash, int groupId) {
        if (context == null) {
            // A null context is replaced with the app context instead of ending the lookup.
            context = GalleryUtils.getContext();
        }
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] {hash, String.valueOf(groupId)};
            String[] columns = new String[] {JOINED_TRACKS};
            cursor = context.getContentResolver()
                    .query(URI, columns, VideoAiStoryColumn.HASH + " = ? AND " + VideoAiStoryColumn.GROUPID + " = ?",
                            selectionArgs, null);
            if (cursor != null) {
                // Only the first row is read. If nothing matches, moveToNext returns false and
                // getString throws, and the generic catch turns that into an empty list.
                cursor.moveToNext();
                String joinedTracks = cursor.getString(0);
                if (joinedTracks == null) {
                    GalleryLog.debug(TAG, "getJoinedTracks is null");
                    return new ArrayList<>(0);
                }
                Gson gson = new Gson();
                VideoTimeTracks[] tracksArray = gson.fromJson(joinedTracks, VideoTimeTracks[].class);
                if (tracksArray == null) {
                    GalleryLog.debug(TAG, "gson.fromJson tracks null");
                    return new ArrayList<>(0);
                }
                // Arrays.asList returns a fixed-size list backed by the array, so callers cannot
                // add or remove elements.
                return Arrays.asList(tracksArray);
            }
        } catch (SQLException ex) {
            GalleryLog.error(TAG, "query database failed");
        } catch (Exception e) {
            GalleryLog.error(TAG, "getJoinedTracks exception");
        } finally {
            // The finally block runs on every path, including the early returns inside try, so the
            // cursor is always closed before the list reaches the caller.
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }

        // This is reached when the query gives a null cursor or an exception was caught. Callers
        // always receive a non-null list.
        return new ArrayList<>(0);
    }
}
