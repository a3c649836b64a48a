/*
 * Builds the raw SQL reads behind story album lists, formats dates, creates the rename dialog, and
 * maps a scene code to a list of code strings. Both query methods run raw SQL through
 * GalleryDatabaseUtils.rawQuery against t_story_album and return the cursor unread, so the caller
 * owns closing it and reads columns by their position in each select list. getCorrelationByScene
 * uses the scene constants as its keys: it creates a fresh list and hands it to one private helper
 * per scene, which fills it with one of two code sets chosen by the isClassify flag.
 */
package com.huawei.gallery.feature.story;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.commonutils.ColorfulUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StoryAlbumFeatureUtils {
    private static final String TAG = LogTags.getStoryTag("StoryAlbumFeatureUtils");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    public static final boolean DEBUG = false;
    public static final String TABLE = "story_album_provider";

    public static final String STORY_ALBUM_ACTIVITY = "com.huawei.gallery.story.app.StoryAlbumActivity";
    public static final String STORY_ALBUM_PAGE = "com.huawei.gallery.story.app.StoryAlbumPage";

    public static final String QUERY_FEATURED_HIGH_LIGHT_ALBUM = "query_featured_high_light_data_album";
    public static final String NO_COVER_STORY_ALBUM = "query_no_cover_story";

    /**
     * Values of the displayable column; only STORY_ALBUM_DISPLAY is used here, as a filter in
     * rawQueryFeaturedHighLightAlbums.
     */
    public static final int STORY_ALBUM_NOT_DISPLAY = 0;
    public static final int STORY_ALBUM_DISPLAY = 1;
    public static final int STORY_ALBUM_RED_DOT_FLAG = 2;

    /**
     * Only the seven scene types from SCENE_TYPE_BIRTHDAY to SCENE_TYPE_WEDDING have cases in
     * getCorrelationByScene, so NO_FEATURE_SCENE, SCENE_TYPE_INVALID or any other value yields an
     * empty list there.
     */
    public static final int FIND_NO_CLASSIFY_IMAGE = -2;
    public static final int NO_FEATURE_SCENE = 1000;
    public static final int SCENE_TYPE_INVALID = 0;
    public static final int SCENE_TYPE_BIRTHDAY = 2000;
    public static final int SCENE_TYPE_PARTY = 3000;
    public static final int SCENE_TYPE_GRADUATE = 4000;
    public static final int SCENE_TYPE_NIGHT_TOUR = 5000;
    public static final int SCENE_TYPE_SPORT = 6000;
    public static final int SCENE_TYPE_TRAVEL = 7000;
    public static final int SCENE_TYPE_WEDDING = 8000;

    private StoryAlbumFeatureUtils() {}

    /**
     * Returns suggestions whose window from suggest_start_time to suggest_end_time contains the
     * current time, joined to named, displayable story albums, with the newest start first.
     * selectionArgs must hold two values: the lowest allowed suggest_start_time, then the row
     * count for "limit 0, ?", which has offset 0. For example, {"0", "5"} returns at most five
     * current suggestions. Columns come back at indexes 0 to 9 as story_id, suggest_name,
     * min_datetaken, max_datetaken, project_id, cover_id, album_type, album_scene, cluster_type,
     * name.
     */
    public static Cursor rawQueryFeaturedHighLightAlbums(SQLiteDatabase database, String[] selectionArgs) {
        // Read once, so both window bounds compare against the same instant; it is put into the
        // SQL as a literal, while the two selectionArgs are bound.
        long curDate = System.currentTimeMillis();
        return GalleryDatabaseUtils.rawQuery(database, "select "
                + "storyAlbum.story_id, "
                + "suggestAlbum.suggest_name,"
                + "storyAlbum.min_datetaken, "
                + "storyAlbum.max_datetaken, "
                + "storyAlbum.project_id, "
                + "storyAlbum.cover_id,"
                + "storyAlbum.album_type, "
                + "storyAlbum.album_scene,"
                + " suggestAlbum.cluster_type, "
                + "storyAlbum.name "
                + "FROM t_story_album_suggestion AS suggestAlbum "
                + "INNER JOIN "
                + "t_story_album AS storyAlbum "
                + "ON storyAlbum.story_id == suggestAlbum.story_id "
                + "WHERE "
                + "suggestAlbum.suggest_end_time >= " + curDate
                + " AND suggestAlbum.suggest_start_time <= " + curDate + " "
                + "AND storyAlbum.name IS NOT NULL "
                + "AND storyAlbum.displayable = " + STORY_ALBUM_DISPLAY + " "
                + "AND suggestAlbum.suggest_start_time >= ? "
                + "ORDER BY suggestAlbum.suggest_start_time DESC "
                + "limit 0, ?", selectionArgs);
    }

    /**
     * Lists every story album with a non-empty story_id and name, newest min_datetaken first, in
     * 20 columns. Because SQL comparisons with NULL are not true, rows with a NULL id or name are
     * dropped too. The LEFT JOIN keeps albums whose cover_id matches no gallery_media row, or
     * matches a row where neither cluster state is 'done'. For those albums, column 10 is -1
     * through ifnull, and the media columns 11 to 13 are NULL.
     */
    public static Cursor rawQueryNoCoverStoryAlbums(SQLiteDatabase database) {
        return GalleryDatabaseUtils.rawQuery(database,
                "select storyAlbum.story_id, storyAlbum.date, "
                        + "storyAlbum.name, storyAlbum.min_datetaken, "
                        + "storyAlbum.max_datetaken, storyAlbum.project_id, "
                        + "storyAlbum.cover_id, storyAlbum.album_type, "
                        + "storyAlbum.generatedtime, storyAlbum.album_scene, "
                        + "ifnull(galleryMedia._id, -1), "
                        + "galleryMedia.story_cluster_state, "
                        + "galleryMedia.recycleFlag, "
                        + "galleryMedia.albumId, "
                        + "storyAlbum.remarks, storyAlbum.cluster_type, "
                        + "storyAlbum.cluster_sub_type, "
                        + "storyAlbum.cluster_condition, "
                        + "storyAlbum.story_version, "
                        + "storyAlbum.displayable "
                        + "FROM t_story_album AS storyAlbum "
                        + "LEFT JOIN gallery_media AS galleryMedia "
                        + "ON (storyAlbum.cover_id = galleryMedia._id "
                        + "AND (galleryMedia.story_cluster_state = 'done' OR galleryMedia.portrait_cluster_state = 'done'))"
                        + " WHERE storyAlbum.story_id != '' "
                        + "AND storyAlbum.name != ''"
                        + " ORDER BY storyAlbum.min_datetaken DESC", null);
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * threads. It uses the default locale and time zone, and a malformed pattern throws
     * IllegalArgumentException.
     */
    public static String getDateString(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Returns null when editText is null or when DialogUtils.createDialog gives an empty Optional,
     * so callers must null-check the result. clickListener is the only listener passed, and the
     * fourth argument is null.
     */
    public static Dialog createStoryAlbumRenameDialog(EditText editText, Context context, String title,
            DialogInterface.OnClickListener clickListener) {
        if (editText == null) {
            GalleryLog.error(TAG, "createStoryAlbumRenameDialog failed for null EditText");
            return null;
        }
        // The later steps use this themed wrapper rather than the raw context, so the edit text
        // styling and the dialog share one theme.
        ContextThemeWrapper hwContext = GalleryUtils.getHwThemeContext(context,
                "androidhwext:style/Theme.Emui.Dialog");
        // Set before decoration and before the view goes into the dialog, so the rename field is
        // single-line from the start.
        editText.setSingleLine(true);
        ColorfulUtils.decorateColorfulForEditText(hwContext, editText);

        DialogUtils.DialogParam param = new DialogUtils.DialogParam(title, R.string.rename, editText);
        return DialogUtils.createDialog(hwContext, param, clickListener, null).orElse(null);
    }

    /**
     * Never returns null: an unmatched scene leaves the new list empty. For example,
     * SCENE_TYPE_PARTY with isClassify true gives ["67"], and with false gives ["0", "1", "2",
     * "68", "28"].
     */
    public static List<String> getCorrelationByScene(int scene, boolean isClassify) {
        // The initial capacity of 9 equals the largest set, travel with isClassify false, so no
        // set makes the list grow.
        List<String> types = new ArrayList<>(9);
        switch (scene) {
            case SCENE_TYPE_BIRTHDAY:
                handleBirthDayType(isClassify, types);
                break;
            case SCENE_TYPE_PARTY:
                handlePartyType(isClassify, types);
                break;
            case SCENE_TYPE_GRADUATE:
                handleGraduateType(isClassify, types);
                break;
            case SCENE_TYPE_NIGHT_TOUR:
                handleNightTourType(isClassify, types);
                break;
            case SCENE_TYPE_SPORT:
                handleSportType(isClassify, types);
                break;
            case SCENE_TYPE_TRAVEL:
                handleTravelType(isClassify, types);
                break;
            case SCENE_TYPE_WEDDING:
                handleWeddingType(isClassify, types);
                break;
            default:
                break;
        }
        return types;
    }

    /**
     * Each helper only appends, and the list keeps the order of the add calls. Every one of the
     * seven non-classify sets contains "0", and here it comes first.
     */
    private static void handleBirthDayType(boolean isClassify, List<String> types) {
        if (isClassify) {
            // String.valueOf gives the decimal text of each code, so the list holds strings such
            // as "113".
            types.add(String.valueOf(113));
            types.add(String.valueOf(114));
        } else {
            types.add(String.valueOf(0));
            types.add(String.valueOf(67));
            types.add(String.valueOf(25));
            types.add(String.valueOf(30));
            types.add(String.valueOf(32));
            types.add(String.valueOf(68));
        }
    }

    /**
     * Party gives one code when classifying and five otherwise.
     */
    private static void handlePartyType(boolean isClassify, List<String> types) {
        if (isClassify) {
            types.add(String.valueOf(67));
        } else {
            types.add(String.valueOf(0));
            types.add(String.valueOf(1));
            types.add(String.valueOf(2));
            types.add(String.valueOf(68));
            types.add(String.valueOf(28));
        }
    }

    /**
     * Graduate gives two codes when classifying and four otherwise, among them "300", the only
     * three-digit code above 200 in any set.
     */
    private static void handleGraduateType(boolean isClassify, List<String> types) {
        if (isClassify) {
            types.add(String.valueOf(97));
            types.add(String.valueOf(67));
        } else {
            types.add(String.valueOf(0));
            types.add(String.valueOf(98));
            types.add(String.valueOf(300));
            types.add(String.valueOf(1));
        }
    }

    /**
     * In the night tour set, "0" is second rather than first, so code that relies on position must
     * not assume it leads.
     */
    private static void handleNightTourType(boolean isClassify, List<String> types) {
        if (isClassify) {
            types.add(String.valueOf(47));
        } else {
            types.add(String.valueOf(2));
            types.add(String.valueOf(0));
            types.add(String.valueOf(67));
            types.add(String.valueOf(96));
            types.add(String.valueOf(107));
        }
    }

    /**
     * Adds nothing when isClassify is true, so getCorrelationByScene(SCENE_TYPE_SPORT, true)
     * returns an empty list, the same as an unknown scene.
     */
    private static void handleSportType(boolean isClassify, List<String> types) {
        if (!isClassify) {
            types.add(String.valueOf(0));
            types.add(String.valueOf(37));
            types.add(String.valueOf(38));
            types.add(String.valueOf(39));
            types.add(String.valueOf(100));
            types.add(String.valueOf(109));
            types.add(String.valueOf(111));
            types.add(String.valueOf(67));
        }
    }

    /**
     * The non-classify travel set has nine codes, which matches the list's initial capacity.
     */
    private static void handleTravelType(boolean isClassify, List<String> types) {
        if (isClassify) {
            types.add(String.valueOf(2));
        } else {
            types.add(String.valueOf(0));
            types.add(String.valueOf(42));
            types.add(String.valueOf(41));
            types.add(String.valueOf(50));
            types.add(String.valueOf(51));
            types.add(String.valueOf(52));
            types.add(String.valueOf(53));
            types.add(String.valueOf(46));
            types.add(String.valueOf(43));
        }
    }

    /**
     * Wedding gives two codes when classifying and five otherwise.
     */
    private static void handleWeddingType(boolean isClassify, List<String> types) {
        if (isClassify) {
            types.add(String.valueOf(35));
            types.add(String.valueOf(24));
        } else {
            types.add(String.valueOf(0));
            types.add(String.valueOf(25));
            types.add(String.valueOf(67));
            types.add(String.valueOf(81));
            types.add(String.valueOf(12));
        }
    }
}
