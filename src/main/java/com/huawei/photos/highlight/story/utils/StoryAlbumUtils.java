/*
 * Reads and writes story albums through a ContentResolver: each story has one row under
 * IStoryAlbumFeature.URI (name, cover, type, scene, rename count, remarks), and its files are rows
 * under StoryAlbumFile.URI whose story-id column depends on the album type. Most file queries
 * therefore look up the story's type first with queryStoryAlbumType, so that
 * StoryAlbumFile.getWhereClause and getIdColumn pick the right column. Cursor reads share one
 * pattern: query inside try, log a SecurityException as a missing permission, close in finally,
 * and return a default. Cover, rename and single-file writes notify FAHighlightsHelper only when
 * their update touched a row. The class also renders a shareable JPEG of the story list and sends
 * in-app broadcasts about stories.
 */
package com.huawei.photos.highlight.story.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.gadget.FAHighlightsHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.feature.story.ClusterType;
import com.huawei.gallery.feature.story.FeaturedStoryAlbum;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.feature.story.IStoryAlbumFeature.ColumnName;
import com.huawei.gallery.feature.story.StoryAlbumFeatureUtils;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.photos.highlight.media.StoryAlbumFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The queries and updates of the story albums: their rows in t_story_album (IStoryAlbumFeature.URI)
 * and their files in the gallery's rows (StoryAlbumFile).
 */
public class StoryAlbumUtils {
    private static final String TAG = LogTags.getStoryTag("StoryAlbumUtils");
    /**
     * Selection for one story's rows, always paired with a single argument holding the story id.
     */
    private static final String STORY_WHERE = ColumnName.STORY_ID + " = ?";
    /**
     * The albums the highlights list: named and displayable.
     */
    private static final String SHOWN_WHERE = ColumnName.NAME + " != '' AND " + ColumnName.DISPLAYABLE + " = "
            + StoryAlbumFeatureUtils.STORY_ALBUM_DISPLAY;
    /**
     * Key inside the JSON held in the REMARKS column; the seen getter and setter both use it.
     */
    private static final String SEEN_STATUS = "storyAlbumSeenStatus";
    /**
     * Provider path of the featured query; it is queried with no projection, so the columns it
     * returns must come in the order readStoryAlbumInfo reads them.
     */
    private static final Uri FEATURED_URI = GalleryProvider.BASE_URI.buildUpon()
            .appendPath(StoryAlbumFeatureUtils.QUERY_FEATURED_HIGH_LIGHT_ALBUM).build();
    /**
     * Sent as the second selection argument of the featured query, after the since time.
     */
    private static final int MAX_FEATURED_COUNT = 20;
    /**
     * JPEG quality on Bitmap.compress's 0 to 100 scale for the shared screenshot.
     */
    private static final int SCREENSHOT_QUALITY = 90;

    /**
     * Static helpers only; no instances are made.
     */
    private StoryAlbumUtils() {
    }

    /**
     * The story's cover: its stored cover while that is still one of its files, else a new one
     * (updateStoryAlbumCoverId); -1 when the story has no file.
     */
    public static int getStoryAlbumCoverId(String storyId, ContentResolver resolver) {
        // The stored cover is kept only when it is positive and a file row with that _id still
        // matches the story. For example, if cover 812 was taken out of the story, the count is 0
        // and a new cover is picked and stored.
        int coverId = queryStoryAlbumInt(storyId, ColumnName.COVER_ID, resolver);
        // The album type decides which StoryAlbumFile column holds the story ids, so the where
        // clause below depends on it.
        int albumType = queryStoryAlbumType(storyId, resolver);
        if (coverId > 0 && GalleryDatabaseUtils.queryCount(resolver, StoryAlbumFile.URI,
                "_id = ? AND " + StoryAlbumFile.getWhereClause(albumType),
                new String[] {String.valueOf(coverId), StoryAlbumFile.getStoryIdArg(storyId)}) > 0) {
            return coverId;
        }
        return updateStoryAlbumCoverId(storyId, resolver);
    }

    /**
     * Takes a new cover for the story: its best rated file, the newest of equals; stores and
     * returns it, or -1 when the story has no file.
     */
    public static int updateStoryAlbumCoverId(String storyId, ContentResolver resolver) {
        int albumType = queryStoryAlbumType(storyId, resolver);
        int coverId = -1;
        Cursor cursor = null;
        try {
            // Only the first row is read, so the order is the rule: highest picture_score, and
            // among equal scores the latest showDateToken. Two files scored 0.9 at times 100 and
            // 200 give the one at 200.
            cursor = resolver.query(StoryAlbumFile.URI, new String[] {"_id"}, StoryAlbumFile.getWhereClause(albumType),
                    new String[] {StoryAlbumFile.getStoryIdArg(storyId)}, "picture_score DESC, showDateToken DESC");
            if (cursor != null && cursor.moveToNext()) {
                coverId = cursor.getInt(0);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        // A story with no file keeps whatever cover column it had; only a found cover is written.
        if (coverId != -1) {
            setStoryAlbumCoverId(storyId, String.valueOf(coverId), resolver);
        }
        return coverId;
    }

    /**
     * Stores the cover after parsing the string with a -1 fallback, so non-numeric input is
     * written as -1; the widget helper hears of it only when a story row was updated.
     */
    public static void setStoryAlbumCoverId(String storyId, String coverId, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(ColumnName.COVER_ID, Utils.parseIntSafely(coverId, -1));
        if (GalleryDatabaseUtils.update(resolver, IStoryAlbumFeature.URI, values, STORY_WHERE,
                new String[] {storyId}) > 0) {
            FAHighlightsHelper.getInstance().notifyDataModified(FAHighlightsHelper.INSTEAD_STORY_COVER,
                    new DataModifiedParams().buildAlbumTag(storyId));
        }
    }

    /**
     * The path of the gallery row, or "" when there is none.
     */
    public static String queryDataFromGalleryMediaTable(ContentResolver resolver, int id) {
        // Stays "" when there is no row, the path is null or the provider refuses the query.
        String path = "";
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryMedia.URI, new String[] {"_data"}, "_id = ?",
                    new String[] {String.valueOf(id)}, null);
            // The null check keeps a null _data from replacing the "" default.
            if (cursor != null && cursor.moveToNext() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return path;
    }

    /**
     * Whether the name ends with one of the postfixes, whatever their case.
     */
    public static boolean hasOneOfSpecifiedPostfix(String fileName, String... postfixes) {
        // A null name, or no postfixes at all, gives false.
        if (fileName == null) {
            return false;
        }
        // Locale.ROOT keeps case folding independent of the device language; "IMG.JPG" matches
        // ".jpg" on every locale.
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String postfix : postfixes) {
            if (name.endsWith(postfix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the lists with the story's files for a quick video: their uris and paths, oldest first.
     */
    public static void initQuikInfoForStoryAlbum(String storyId, Context context, int storyType, List<Uri> uriList,
            List<String> displayNameList) {
        // With any null argument the lists are left untouched rather than partly filled.
        if (context == null || uriList == null || displayNameList == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // The type comes from the caller instead of being looked up. The lists are appended
            // to, not cleared, and grow in step, so index i of each refers to the same file.
            cursor = context.getContentResolver().query(StoryAlbumFile.URI, new String[] {"_id", "_data"},
                    StoryAlbumFile.getWhereClause(storyType), new String[] {StoryAlbumFile.getStoryIdArg(storyId)},
                    "showDateToken ASC");
            while (cursor != null && cursor.moveToNext()) {
                // The uri is the gallery row's _id appended to GalleryMedia.URI; for example, _id
                // 42 gives GalleryMedia.URI/42.
                uriList.add(Uri.withAppendedPath(GalleryMedia.URI, String.valueOf(cursor.getInt(0))));
                // This list receives each file's _data path.
                displayNameList.add(cursor.getString(1));
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Asks the cloud album for the story's files that are only in the cloud (no local file yet).
     * Returns whether there were any; thumbType is the size the cloud is asked for.
     */
    public static boolean queryAndDownloadUnReadyFiles(String storyId, int thumbType, ContentResolver resolver) {
        // An empty id returns false before any query is made.
        if (TextUtils.isEmpty(storyId)) {
            return false;
        }
        int albumType = queryStoryAlbumType(storyId, resolver);
        // local_media_id = -1 selects the story's rows with no local copy.
        List<GalleryMedia> cloudOnly = GalleryMediaUtils.query(StoryAlbumFile.getWhereClause(albumType)
                + " AND local_media_id = -1", new String[] {StoryAlbumFile.getStoryIdArg(storyId)}, null);
        if (cloudOnly.isEmpty()) {
            return false;
        }
        List<FileData> files = new ArrayList<>(cloudOnly.size());
        for (GalleryMedia media : cloudOnly) {
            // Each row's ContentValues are converted to the cloud SDK's FileData.
            files.add(CloudDataConverter.getFileInfo(media.getValues()));
        }
        GalleryLog.debug(TAG, "download " + files.size() + " files of story " + storyId);
        CloudAlbumSdkHelper.downloadFiles(files, thumbType, 0, false, false);
        // True means the download was requested, not that the files have arrived.
        return true;
    }

    /**
     * The story's row as read by the video editor and the cards; empty when there is none.
     */
    public static Optional<StoryAlbumInfo> queryStoryAlbumInfo(String storyId, ContentResolver resolver) {
        Cursor cursor = null;
        try {
            // The projection order must match the column positions readStoryAlbumInfo reads;
            // reordering it changes which value lands in which field.
            cursor = resolver.query(IStoryAlbumFeature.URI, new String[] {ColumnName.STORY_ID, ColumnName.NAME,
                ColumnName.MIN_DATETAKEN, ColumnName.MAX_DATETAKEN, ColumnName.PROJECT_ID, ColumnName.COVER_ID,
                ColumnName.ALBUM_TYPE, ColumnName.ALBUM_SCENE, ColumnName.CLUSTER_TYPE}, STORY_WHERE,
                new String[] {storyId}, null);
            // Only the first matching row is read.
            return cursor != null && cursor.moveToNext() ? Optional.of(readStoryAlbumInfo(cursor)) : Optional.empty();
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
            return Optional.empty();
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * A story's id, name, first and last time, project, cover, type, scene and cluster type, in
     * this order of the cursor's columns (that of the featured query).
     */
    private static StoryAlbumInfo readStoryAlbumInfo(Cursor cursor) {
        // Reads by position only, so it works for any cursor whose first nine columns follow this
        // order; the story id goes into the cluster code.
        StoryAlbumInfo info = new StoryAlbumInfo();
        info.setClusterCode(cursor.getString(0));
        info.setStoryAlbumName(cursor.getString(1));
        info.setStoryAlbumMinDateTaken(cursor.getString(2));
        info.setStoryAlbumMaxDateTaken(cursor.getString(3));
        info.setStoryAlbumProjectId(cursor.getString(4));
        info.setCoverId(cursor.getInt(5));
        info.setStoryAlbumType(cursor.getInt(6));
        info.setStoryAlbumScene(cursor.getInt(7));
        info.setClusterType(toClusterType(cursor.getString(8)));
        return info;
    }

    /**
     * Same lookup for callers that expect null instead of an empty Optional.
     */
    public static StoryAlbumInfo queryStoryAlbumInfoToVideoEditor(String storyId, ContentResolver resolver) {
        return queryStoryAlbumInfo(storyId, resolver).orElse(null);
    }

    /**
     * Names that ClusterType.contains rejects map to NONE rather than reaching valueOf, which
     * throws on a name that is not a constant.
     */
    public static ClusterType toClusterType(String name) {
        return ClusterType.contains(name) ? ClusterType.valueOf(name) : ClusterType.NONE;
    }

    /**
     * The story's photos (JPEG files only: the similar-photo scan reads them), oldest first.
     */
    public static ArrayList<PhotoItem> queryStoryAlbumPhotoItem(String storyId, ContentResolver resolver) {
        // An empty list is returned when the story has no photos or the query is refused.
        ArrayList<PhotoItem> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // media_type = 1 restricts the rows to images; the type lookup sits inside the try, so
            // it runs before the file query.
            cursor = resolver.query(StoryAlbumFile.URI, new String[] {"_id", "_data", "showDateToken", "hash"},
                    StoryAlbumFile.getWhereClause(queryStoryAlbumType(storyId, resolver)) + " AND media_type = 1",
                    new String[] {StoryAlbumFile.getStoryIdArg(storyId)}, "showDateToken ASC");
            while (cursor != null && cursor.moveToNext()) {
                // Each item carries the gallery _id, the path, showDateToken and the hash column.
                photos.add(new PhotoItem(cursor.getInt(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getString(3)));
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return photos;
    }

    /**
     * Takes the files out of the story they were shown in: they stay in the gallery and the next
     * clustering leaves them alone.
     */
    public static void markStoryFiles(List<Integer> ids, String state, ContentResolver resolver) {
        // A null or empty list returns before any update is built, so no IN clause is made without
        // arguments.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // One string argument per id, and the same count goes to inClause so placeholders and
        // arguments line up.
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        ContentValues values = new ContentValues();
        // The state column of the normal album type is used whatever story the files belong to; no
        // widget notification follows.
        values.put(StoryAlbumFile.getStateColumn(IStoryAlbumFeature.NORMAL_ALBUM_TYPE), state);
        GalleryDatabaseUtils.update(resolver, StoryAlbumFile.URI, values, StoryAlbumFile.inClause(args.length), args);
    }

    /**
     * Reads the scene column of the story's row.
     */
    public static int queryStoryAlbumScene(String storyId, ContentResolver resolver) {
        return queryStoryAlbumInt(storyId, ColumnName.ALBUM_SCENE, resolver);
    }

    /**
     * Reads the album type column that the file queries use to choose their story-id column.
     */
    public static int queryStoryAlbumType(String storyId, ContentResolver resolver) {
        return queryStoryAlbumInt(storyId, ColumnName.ALBUM_TYPE, resolver);
    }

    /**
     * Shared single-column read of one story's row through GalleryDatabaseUtils.queryInt.
     */
    private static int queryStoryAlbumInt(String storyId, String column, ContentResolver resolver) {
        return GalleryDatabaseUtils.queryInt(resolver, IStoryAlbumFeature.URI, new String[] {column}, STORY_WHERE,
                new String[] {storyId});
    }

    /**
     * Renames the story and counts the rename; returns whether the story was there.
     */
    public static boolean renameStoryAlbum(String storyId, String name, ContentResolver resolver) {
        // The current count is read first and written back plus one with the new name, so a count
        // of 2 becomes 3.
        int renames = queryStoryAlbumInt(storyId, ColumnName.RENAME_COUNT, resolver);
        ContentValues values = new ContentValues();
        values.put(ColumnName.NAME, name);
        values.put(ColumnName.RENAME_COUNT, renames + 1);
        // False when no row matched the id; the notification is sent only after a successful
        // update.
        if (GalleryDatabaseUtils.update(resolver, IStoryAlbumFeature.URI, values, STORY_WHERE,
                new String[] {storyId}) <= 0) {
            return false;
        }
        FAHighlightsHelper.getInstance().notifyDataModified(FAHighlightsHelper.RENAME_STORY_ALBUM,
                new DataModifiedParams().buildAlbumTag(storyId).buildUpdateText(name));
        return true;
    }

    /**
     * Removes the story: its row, its suggestion, and its name from its files, which stay in the
     * gallery.
     */
    public static void removeStoryAlbum(String storyId, ContentResolver resolver, Context context) {
        // An empty id or null resolver returns before anything is read or deleted.
        if (TextUtils.isEmpty(storyId) || resolver == null) {
            return;
        }
        int albumType = queryStoryAlbumType(storyId, resolver);
        // The type's id column holds a list of story ids per file, matched with LIKE against the
        // story's argument pattern.
        String idColumn = StoryAlbumFile.getIdColumn(albumType);
        Cursor cursor = null;
        List<String[]> rows = new ArrayList<>();
        // All matching rows are collected and the cursor is closed before any update runs on the
        // same table.
        try {
            cursor = resolver.query(StoryAlbumFile.URI, new String[] {"_id", idColumn}, idColumn + " LIKE ?",
                    new String[] {StoryAlbumFile.getStoryIdArg(storyId)}, null);
            while (cursor != null && cursor.moveToNext()) {
                rows.add(new String[] {String.valueOf(cursor.getInt(0)), cursor.getString(1)});
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            // Each file keeps its other stories: removeFromList drops only this story's id from
            // the row's list, and each row is updated by its own _id.
            values.put(idColumn, StoryAlbumFile.removeFromList(row[1], storyId));
            GalleryDatabaseUtils.update(resolver, StoryAlbumFile.URI, values, "_id = ?", new String[] {row[0]});
        }
        // The suggestion row is deleted before the story row itself.
        GalleryDatabaseUtils.delete(resolver, FeaturedStoryAlbum.URI, FeaturedStoryAlbum.ColumnName.STORY_ID + " = ?",
                new String[] {storyId});
        GalleryDatabaseUtils.delete(resolver, IStoryAlbumFeature.URI, STORY_WHERE, new String[] {storyId});
        // The change notification depends on a non-null context even though only the resolver is
        // used.
        if (context != null) {
            resolver.notifyChange(IStoryAlbumFeature.URI, null);
        }
        // The widget helper is told regardless of whether the deletes removed anything.
        FAHighlightsHelper.getInstance().notifyDataModified(FAHighlightsHelper.REMOVE_STORY_ALBUM,
                new DataModifiedParams().buildAlbumTag(storyId));
        GalleryLog.debug(TAG, "story " + storyId + " removed with " + rows.size() + " files");
    }

    /**
     * Takes one file out of the stories of the given type; it stays in the gallery.
     */
    public static void removeStoryAlbumFile(int storyType, String id, ContentResolver resolver) {
        // Only the state column of the given story type is set to removed; the album tag is built
        // from the file id.
        ContentValues values = new ContentValues();
        values.put(StoryAlbumFile.getStateColumn(storyType), StoryAlbumFile.STATE_REMOVED);
        // The notification is sent only when a file row was updated.
        if (GalleryDatabaseUtils.update(resolver, StoryAlbumFile.URI, values, "_id = ?", new String[] {id}) > 0) {
            FAHighlightsHelper.getInstance().notifyDataModified(FAHighlightsHelper.REMOVE_STORY_ALBUM_FILE,
                    new DataModifiedParams().buildAlbumTag(id));
        }
    }

    /**
     * Tells the app's receivers of the action about the story.
     */
    public static void sendStoryAlbumBroadcast(String action, String storyId, int type) {
        // Without an application context nothing is sent.
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return;
        }
        // setPackage limits delivery to receivers inside this app's own package.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        intent.putExtra(ColumnName.STORY_ID, storyId);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * The highlights screen's type face: the system's default one.
     */
    public static Typeface getHighLightFragmentTypeface(Context context) {
        // The context is not used; the result is always Typeface.DEFAULT.
        return Typeface.DEFAULT;
    }

    /**
     * Whether the user opened the story (its remarks say so).
     */
    public static boolean isStoryAlbumSeen(String storyId, ContentResolver resolver) {
        // False whenever there is no row, remarks are null, the text is not JSON, the key is
        // absent or the query is refused.
        Cursor cursor = null;
        try {
            cursor = resolver.query(IStoryAlbumFeature.URI, new String[] {ColumnName.REMARKS}, STORY_WHERE,
                    new String[] {storyId}, null);
            if (cursor != null && cursor.moveToNext() && cursor.getString(0) != null) {
                return new JSONObject(cursor.getString(0)).optBoolean(SEEN_STATUS, false);
            }
        } catch (JSONException | SecurityException e) {
            GalleryLog.warning(TAG, "no seen status of story " + storyId);
        } finally {
            Utils.closeSilently(cursor);
        }
        return false;
    }

    /**
     * Overwrites the whole remarks column with a JSON object holding just the seen key, without
     * notifying anyone.
     */
    public static void setStoryAlbumSeenStatus(boolean isSeen, String storyId, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        try {
            values.put(ColumnName.REMARKS, new JSONObject().put(SEEN_STATUS, isSeen).toString());
        } catch (JSONException e) {
            GalleryLog.warning(TAG, "bad seen status");
            return;
        }
        GalleryDatabaseUtils.update(resolver, IStoryAlbumFeature.URI, values, STORY_WHERE, new String[] {storyId});
    }

    /**
     * The ids of the stories the highlights list, newest first.
     */
    public static List<String> queryShownStoryAlbumIds(ContentResolver resolver) {
        // No selection arguments; ordered by MIN_DATETAKEN descending, so a story whose first
        // photo is later comes first.
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(IStoryAlbumFeature.URI, new String[] {ColumnName.STORY_ID}, SHOWN_WHERE, null,
                    ColumnName.MIN_DATETAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return ids;
    }

    /**
     * The stories suggested now (their suggestion's time holds now) and suggested since the given
     * time, the latest suggestion first, with the suggestion's name and type.
     */
    public static List<StoryAlbumInfo> queryFeaturedHighLightData(ContentResolver resolver, long since) {
        List<StoryAlbumInfo> featured = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No projection or selection; the since time and the count limit are the only
            // arguments.
            cursor = resolver.query(FEATURED_URI, null, null,
                    new String[] {String.valueOf(since), String.valueOf(MAX_FEATURED_COUNT)}, null);
            while (cursor != null && cursor.moveToNext()) {
                featured.add(readStoryAlbumInfo(cursor));
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return featured;
    }

    /**
     * Draws what the story screen's list shows below its slideshow into a JPEG in the app's cache
     * and returns its shareable uri; null when nothing could be drawn or written.
     */
    public static Uri generateScreenShotOfArtRecyclerView(Activity activity, RecyclerView recyclerView,
            int slideShowHeight) {
        // Returns null when there is no view, it has no width, or nothing lies below the
        // slideshow. A list 2400 tall with a 900 slideshow gives a 1500-tall bitmap.
        if (recyclerView == null || recyclerView.getWidth() <= 0 || recyclerView.getHeight() <= slideShowHeight) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(recyclerView.getWidth(), recyclerView.getHeight() - slideShowHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting the canvas up by the slideshow height puts the part below it at the bitmap's
        // top; the slideshow is drawn outside the bitmap and cut off.
        canvas.translate(0, -slideShowHeight);
        recyclerView.draw(canvas);
        // A fixed name in the cache, so each call overwrites the previous picture.
        File file = new File(activity.getCacheDir(), "story_album_share.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, SCREENSHOT_QUALITY, out);
        } catch (IOException e) {
            GalleryLog.warning(TAG, "story picture not written: " + e.getMessage());
            return null;
        } finally {
            // Recycled in finally on both paths, after compress has finished with it.
            bitmap.recycle();
        }
        // The authority is the package name plus ".fileProvider" and has to match the FileProvider
        // declared for the app; FileProvider throws IllegalArgumentException for a file outside
        // its configured paths.
        return FileProvider.getUriForFile(activity, GalleryUtils.getAppPackageName() + ".fileProvider", file);
    }
}
