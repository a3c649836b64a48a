/*
 * Keeps a stored order of albums in the gallery_album_sort table, where each row maps an album
 * path string to a section and a sort index within that section, and mirrors the table in the
 * static ALBUM_SORT_MAP guarded by LOCK. Lookups read the map first. A set with no entry gets a
 * default section and index from its type, and is persisted when that section supports sorting.
 * Every write, whether an insert, a drag move in manageAlbumIndex, a name sort or a rename,
 * changes the table and then rebuilds the map through queryAlbumSortDataAndUpdateMap, which also
 * drops gray-section rows. A per-group preference "album_sort_key_<section>" switches auto sort by
 * name; when it is nonzero, moves and inserts re-sort the whole group by collated name instead of
 * keeping manual positions.
 */
package com.android.gallery3d.data.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.GalleryPreferentialEntityAlbum;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.data.albumset.GalleryAllSortableOtherAlbum;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.ui.MenuMediaOperation;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * album sort helper.
 *
 */
@SuppressWarnings("AbbreviationAsWordInName")
public class AlbumSortHelper {
    /**
     * table name.
     */
    public static final String TABLE = "gallery_album_sort";
    /**
     * system album section.
     */
    public static final int SYSTEM_SECTION = 0;
    /**
     * user created album section.
     */
    public static final int USER_CREATE_SECTION = 1;
    /**
     * share with me album section.
     */
    public static final int SHARE_SECTION = 2;
    /**
     * outside physical album section.
     */
    public static final int ENTITY_OUTSIDE_SECTION = 3;
    /**
     * fa gray section.
     */
    public static final int ENTITY_GRAY_SECTION = 5;
    /**
     * inside physical album section.
     */
    public static final int ENTITY_INSIDE_SECTION = 4;
    /**
     * external album section.
     */
    public static final int EXTERNAL_SECTION = 6;
    /**
     * default max album count in the outside section.
     */
    public static final int ENTITY_OUT_DEFAULT_COUNT = 3;
    /**
     * uri path.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    /**
     * update album sort helper.
     */
    public static final String UPDATE_ALBUM_SORT = "update_album_sort";
    /**
     * update album sort helper uri.
     */
    public static final Uri URI_SORT = GalleryProvider.BASE_URI.buildUpon().appendPath(
            UPDATE_ALBUM_SORT).build();
    /** preference key marking that the one-time db update is still pending */
    private static final String UPDATE_VERSION = "version.version";
    /**
     * Compared case-insensitively with the second segment of an entity album's lPath in
     * isUserCreateAlbum.
     */
    private static final String PICTURES_PREFIX = "pictures";

    /**
     * initial capacity.
     */
    private static final int INITIAL_CAPACITY = 16;
    /**
     * key is virtual path.
     */
    private static final HashMap<String, AlbumSortData> ALBUM_SORT_MAP = new HashMap<String,
            AlbumSortData>();
    /**
     * Guards every read and write of ALBUM_SORT_MAP. Java monitors are reentrant, so
     * getAlbumSortData and compare can hold LOCK while calling insert or
     * queryAlbumSortDataAndUpdateMap, which take it again.
     */
    private static final Object LOCK = new Object();
    /**
     * log tag.
     */
    private static final String TAG = "AlbumSortHelper";
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Orders rows by section first and sort index second, the same precedence compare uses between
     * two sets.
     */
    private static final String ORDER_BY = ColumnName.SECTION_INDEX + " ASC, " + ColumnName
            .SORT_INDEX + " ASC";
    /**
     * The three columns AlbumSortData(Cursor) reads, so any cursor handed to that constructor must
     * be queried with at least these.
     */
    private static final String[] PROJECTIONS = new String[]{
            ColumnName.ALBUM_ID,
            ColumnName.SECTION_INDEX,
            ColumnName.SORT_INDEX
    };

    /**
     * interface column.
     */
    public interface ColumnName {
        /**
         * mediaSetId.
         */
        String ALBUM_ID = "albumId";
        /**
         * section index.
         */
        String SECTION_INDEX = "sectionIndex";
        /**
         * sort index.
         */
        String SORT_INDEX = "sortIndex";
    }

    /**
     * album sort data.
     */
    public static class AlbumSortData {
        /**
         * mediaSet VirtPath.
         */
        String albumId;
        /**
         * section index.
         */
        final int sectionIndex;
        /**
         * sort index.
         */
        final int sortIndex;

        /**
         * Reads the row the cursor currently points at, so the caller must already have positioned
         * it with moveToNext.
         */
        AlbumSortData(Cursor cursor) {
            this(cursor.getString(cursor.getColumnIndex(ColumnName.ALBUM_ID)),
                    cursor.getInt(cursor.getColumnIndex(ColumnName.SECTION_INDEX)),
                    cursor.getInt(cursor.getColumnIndex(ColumnName.SORT_INDEX)));
        }

        /**
         * constructor.
         *
         * @param albumId        album id.
         * @param sectionIndex   section id.
         * @param sortIndex      sort index.
         */
        AlbumSortData(String albumId, int sectionIndex, int sortIndex) {
            // albumId is the one non-final field because getAlbumSortData renames an entry when it
            // migrates an asterisk-path row to the set's sort path.
            this.albumId = albumId;
            this.sectionIndex = sectionIndex;
            this.sortIndex = sortIndex;
        }

        /**
         * getSectionIndex.
         *
         * @return  the mediaSet section.
         */
        public int getSectionIndex() {
            return sectionIndex;
        }

        /**
         * setAlbumId.
         *
         * @param albumId    the mediaSet id.
         */
        public void setAlbumId(String albumId) {
            // Changes only this object, not the table or the map; getAlbumSortData deletes the row
            // under the old id before calling this and inserts under the new id afterwards.
            this.albumId = albumId;
        }
    }

    /** max index */
    private static final int SORT_MAX_INDEX = 1000000;
    /** min index */
    private static final int SORT_MIN_INDEX = -1000000;
    /** segment count of a user created album path */
    private static final int USER_PATH_SPLIT_NUM = 3;
    /**
     * Serves as the "no sort group" result of getSortSection and as the comparator's less-than
     * value.
     */
    private static final int MINUS_ONE = -1;
    /**
     * Orders sets alphabetically by name under the current locale's collation. Null sets come
     * before non-null ones, and an empty name falls back to the path string, so unnamed sets still
     * get a stable position.
     */
    private static final Comparator<MediaSet> ALBUM_NAME_COMPARATOR = new Comparator<MediaSet>() {
        public int compare(MediaSet mediaSet1, MediaSet mediaSet2) {
            // Two nulls are equal and a single null sorts first, so sorting a list that holds
            // nulls does not throw here.
            if (mediaSet1 == null || mediaSet2 == null) {
                if (mediaSet1 == mediaSet2) {
                    return 0;
                } else if (mediaSet1 == null) {
                    return -1;
                } else {
                    return 1;
                }
            }

            // A collator is obtained for the default locale on each comparison, so a locale change
            // takes effect on the next sort without any cached state.
            Collator collator = Collator.getInstance(Locale.getDefault());

            // TextUtils.isEmpty treats both null and "" as empty, so either case uses the path
            // string as the sort key.
            String mediaSetName1 = TextUtils.isEmpty(mediaSet1.getName()) ?
                    mediaSet1.getPath().toString() : mediaSet1.getName();
            String mediaSetName2 = TextUtils.isEmpty(mediaSet2.getName()) ?
                    mediaSet2.getPath().toString() : mediaSet2.getName();

            // a-z arrangement
            if (collator.compare(mediaSetName1, mediaSetName2) < 0) {
                return MINUS_ONE;
            }

            // Reached only when the first name does not sort earlier: returns 1 when it sorts
            // later and 0 when the collator treats the two names as equal.
            return collator.compare(mediaSetName1, mediaSetName2) > 0 ?
                    1 : 0;
        }
    };

    /**
     * auto sort MediaList by name.
     *
     * @param context        the context.
     * @param sortSection    the section that should be sorted.
     */
    public static void sortMediaSetByName(Context context, int sortSection) {
        GalleryLog.debug(TAG, "sort media set by name");
        // Passes no extra set, so only the rows already in the selected sections are reordered.
        sortMediaSetByName(context, sortSection, null);
    }

    /**
     * auto sort MediaList by name.
     *
     * @param context           the context.
     * @param sortSection       the section that should be sorted.
     * @param specialMediaSet   the mediaSet that should be sorted as last.
     */
    public static void sortMediaSetByName(Context context, int sortSection,
            MediaSet specialMediaSet) {
        // The selection stays empty for any section other than the three group keys, which makes
        // the method return early below.
        String selection = "";
        String[] selectionArgs = new String[0];
        switch (sortSection) {
            // The system group covers rows of sections 0, 1 and 2 together, and the update loop
            // writes sortSection into every row, so all of them end up with SYSTEM_SECTION after
            // the sort.
            case SYSTEM_SECTION:
                selection = ColumnName.SECTION_INDEX + " IN (?, ?, ?)";
                selectionArgs = new String[] {
                    String.valueOf(SYSTEM_SECTION),
                    String.valueOf(USER_CREATE_SECTION),
                    String.valueOf(SHARE_SECTION)
                };
                break;
            case ENTITY_OUTSIDE_SECTION:
                selection = ColumnName.SECTION_INDEX + " = ?";
                selectionArgs = new String[] {
                    String.valueOf(ENTITY_OUTSIDE_SECTION)
                };
                break;
            // The inside group also takes gray rows; like the system group, every matched row is
            // rewritten to ENTITY_INSIDE_SECTION.
            case ENTITY_INSIDE_SECTION:
                selection = ColumnName.SECTION_INDEX + " IN (?, ?)";
                selectionArgs = new String[] {
                    String.valueOf(ENTITY_INSIDE_SECTION),
                    String.valueOf(ENTITY_GRAY_SECTION),
                };
                break;
            default:
                break;
        }

        // A value such as SHARE_SECTION or EXTERNAL_SECTION passed directly is not a group key, so
        // nothing is changed.
        if (TextUtils.isEmpty(selection)) {
            GalleryLog.error(TAG, "no match sort section");
            return;
        }

        // Only ids the data manager can resolve come back, so rows it cannot resolve keep their
        // old sort indexes.
        List<MediaSet> mediaSetList = queryMediaSet(context, selection, selectionArgs);
        if (specialMediaSet != null) {
            // The extra set is added before sorting so that it takes its place by name among the
            // section's albums, for example an album dragged in from another section.
            mediaSetList.add(specialMediaSet);
        }
        if (mediaSetList == null || mediaSetList.isEmpty()) {
            GalleryLog.error(TAG, "queryMediaSetAndSort mediaSetList is empty");
            return;
        }

        // Sorts in place with the name comparator; ties keep their relative order because
        // List.sort is stable.
        mediaSetList.sort(ALBUM_NAME_COMPARATOR);
        // Records the language whose collation produced the stored order.
        SharePreferenceUtils.putString(context, "album_sort_language", Locale.getDefault()
                .getLanguage());
        int sortIndex = 0;
        // Assigns consecutive indexes from 0 in name order: "Beach", "Alps", "Cats" become Alps 0,
        // Beach 1, Cats 2.
        for (MediaSet mediaSet : mediaSetList) {
            String albumId = mediaSet.getPath().toString();
            // Rows are keyed by sort path, so the extra set's id switches from getPath to
            // getSortPath(0) to reach its row; every other set is written under getPath.
            if (specialMediaSet != null && specialMediaSet.getPath().toString().equals(albumId)) {
                albumId = specialMediaSet.getSortPath(0).toString();
            }
            ContentValues sortValues = new ContentValues();
            sortValues.put(ColumnName.SORT_INDEX, sortIndex++);
            sortValues.put(ColumnName.SECTION_INDEX, sortSection);
            // Matches by albumId only; when no row has that id, the update changes nothing and no
            // row is created.
            GalleryDatabaseUtils.update(URI, sortValues, ColumnName.ALBUM_ID + " =  ? ",
                    new String[]{ albumId });
        }
        // Rebuilds the cached map so that compare and the other lookups see the new indexes.
        queryAlbumSortDataAndUpdateMap();
    }

    /**
     * Returns a mutable list, which the caller depends on when it appends the extra set. The list
     * is empty on a null context, a null cursor, an application that is not a GalleryApp, or any
     * exception.
     */
    private static List<MediaSet> queryMediaSet(Context context, String selection,
            String[] selectionArgs) {
        List<MediaSet> mediaSetList = new ArrayList<MediaSet>(INITIAL_CAPACITY);
        if (context == null) {
            GalleryLog.error(TAG, "queryMediaSetAndSort context is null");
            return mediaSetList;
        }

        Cursor sortCursor = null;
        try {
            sortCursor = GalleryDatabaseUtils.query(URI, PROJECTIONS, selection,
                    selectionArgs, "");

            if (sortCursor == null) {
                return mediaSetList;
            }

            // Album ids are turned into media sets through the application's data manager, which
            // needs the GalleryApp application context.
            Context context1 = context.getApplicationContext();
            if (!(context1 instanceof GalleryApp)) {
                GalleryLog.error(TAG, "queryMediaSetAndSort applicationContext error");
                return mediaSetList;
            }

            GalleryApp galleryApp = (GalleryApp) context1;
            while (sortCursor.moveToNext()) {
                int columnIndex = sortCursor.getColumnIndex(ColumnName.ALBUM_ID);
                final String albumId = sortCursor.getString(columnIndex);
                // getMediaSet returns an Optional, and ids with no matching set are skipped
                // silently.
                galleryApp.getDataManager().getMediaSet(albumId).ifPresent(mediaSetList::add);
            }
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "queryMediaSetAndSort SecurityException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "queryMediaSetAndSort Exception");
        } finally {
            Utils.closeSilently(sortCursor);
        }

        return mediaSetList;
    }

    /**
     * get sort Section
     * @param albumSection
     * @return sortSection
     */
    public static int getSortSection(int albumSection) {
        // Maps a stored section to the group key used by the preferences and by
        // sortMediaSetByName: 0, 1 and 2 map to 0; 3 maps to 3; 4 and 5 map to 4; anything else
        // maps to -1. For example, gray section 5 gives 4.
        int sortSection;
        switch(albumSection) {
            case SYSTEM_SECTION:
            case USER_CREATE_SECTION:
            case SHARE_SECTION:
                sortSection = SYSTEM_SECTION;
                break;
            case ENTITY_OUTSIDE_SECTION:
                sortSection = ENTITY_OUTSIDE_SECTION;
                break;
            case ENTITY_INSIDE_SECTION:
            case ENTITY_GRAY_SECTION:
                sortSection = ENTITY_INSIDE_SECTION;
                break;
            default:
                sortSection = MINUS_ONE;
        }

        return sortSection;
    }

    /**
     * query is auto sort mediaSet.
     *
     * @param context        the context.
     * @param mediaSet       the mediaSet that should be sorted.
     * @return               auto sort result
     */
    public static boolean isAutoSortMediaSet(Context context, MediaSet mediaSet) {
        // Returns false for a null set, a set missing from the map, or a section outside every
        // group; otherwise it reads the group's auto-sort preference.
        boolean isAutoSort = false;
        if (mediaSet != null) {
            AlbumSortData albumSortData;
            synchronized (LOCK) {
                // Reads only the cached map and never the table, so before the map is loaded every
                // set reports false.
                if (!ALBUM_SORT_MAP.containsKey(mediaSet.getSortPath(0).toString())) {
                    return false;
                }
                albumSortData = ALBUM_SORT_MAP.get(mediaSet.getSortPath(0).toString());
            }
            if (albumSortData == null) {
                GalleryLog.error(TAG, "albumSortData is null");
                return false;
            }

            int sortSection = getSortSection(albumSortData.getSectionIndex());
            if (sortSection == MINUS_ONE) {
                return false;
            }

            // Any nonzero value, for example album_sort_key_4 set to 1, means the group is sorted
            // by name automatically.
            int sortType = SharePreferenceUtils.getInt(context, "album_sort_key_" + sortSection, 0);
            isAutoSort = (sortType != 0);
        }

        return isAutoSort;
    }

    private AlbumSortHelper() {
    }

    /**
     * Reads every row into a new map outside the lock and swaps it in under LOCK, so readers see
     * either the whole old contents or the whole new contents.
     */
    private static void queryAlbumSortDataAndUpdateMap() {
        TraceControllerUtils.beginSection("AlbumSortHelper.Query");
        HashMap<String, AlbumSortData> albumSortMap = new HashMap<String, AlbumSortData>();
        // gray section rows are dropped and rebuilt on demand
        GalleryDatabaseUtils.delete(URI, ColumnName.SECTION_INDEX + " =  ? ",
                new String[]{ Integer.toString(ENTITY_GRAY_SECTION) });

        Cursor sortCursor = null;
        try {
            // The HashMap does not keep row order, and when two rows share an albumId the one
            // later in section and sort order replaces the earlier one.
            sortCursor = GalleryDatabaseUtils.query(URI, PROJECTIONS, null, null, ORDER_BY);

            // A null cursor returns before the swap, so the cached map keeps its previous
            // contents.
            if (sortCursor == null) {
                return;
            }

            while (sortCursor.moveToNext()) {
                AlbumSortData data = new AlbumSortData(sortCursor);
                albumSortMap.put(data.albumId, data);
            }
        } catch (SecurityException e) {
            // Rows read before the failure are still swapped in below, leaving a partial map.
            LOG.e("query gallery album error SecurityException IndexOutOfBoundsException");
        } catch (IndexOutOfBoundsException e) {
            LOG.e("query gallery album error SecurityException IndexOutOfBoundsException");
        } finally {
            Utils.closeSilently(sortCursor);
        }

        synchronized (LOCK) {
            ALBUM_SORT_MAP.clear();
            ALBUM_SORT_MAP.putAll(albumSortMap);
            TraceControllerUtils.endSection();
        }
    }

    /**
     * Removes every row carrying this album id and leaves the map unchanged; the callers'
     * following insert is what refreshes it.
     */
    private static void delete(AlbumSortData data) {
        TraceControllerUtils.beginSection("AlbumSortHelper.delete");
        String whereClause = ColumnName.ALBUM_ID + " = ? ";
        String[] whereArgs = new String[] {
                data.albumId,
        };
        GalleryDatabaseUtils.delete(URI, whereClause, whereArgs);
        TraceControllerUtils.endSection();
    }

    /**
     * update the album section index.
     *
     * @param oldPhysicAlbum        the old album.
     * @param newPhysicAlbum        the new album, that will be in the section index of the old album.
     */
    public static void updateAlbumSectionIndex(GalleryAlbum oldPhysicAlbum,
            GalleryAlbum newPhysicAlbum) {
        // Either album being null leaves the table, covers and FA card records untouched.
        if (oldPhysicAlbum == null || newPhysicAlbum == null) {
            return;
        }

        String oldAlbumId = getAlbumId(oldPhysicAlbum.getRelativeBucketId());
        String newAlbumId = getAlbumId(newPhysicAlbum.getRelativeBucketId());
        ContentValues contentValues = new ContentValues();
        // Only the id column is rewritten, so the renamed album keeps the old row's section and
        // sort index.
        contentValues.put(ColumnName.ALBUM_ID, newAlbumId);

        GalleryDatabaseUtils.update(URI, contentValues,
                ColumnName.ALBUM_ID + " =  ? ",
                new String[] { oldAlbumId });

        // The map is refreshed before the follow-up steps so that lookups already use the new id.
        queryAlbumSortDataAndUpdateMap();

        // keep the upload statuses of the old album
        updateUploadStatus(oldPhysicAlbum, newPhysicAlbum);

        // update cover cache
        CoverCacheUtils.updateAlbumCover(oldAlbumId, newAlbumId);
        // record the renamed album for FA card play lists
        recordFASelectedAlbum(oldPhysicAlbum, newPhysicAlbum);
    }

    /**
     * After the rename for the correct storage of FA card playlist in FA cards select album values.
     *
     * @param oldPhysicAlbum        the old album.
     * @param newPhysicAlbum        the new album.
     */
    private static void recordFASelectedAlbum(GalleryAlbum oldPhysicAlbum,
            GalleryAlbum newPhysicAlbum) {
        // Scans FA form rows with card_type 2 whose card_play_album_id contains the old bucket id,
        // and stages a replacement for each one in RENAME_MAP keyed by form id. Nothing is written
        // to the FA provider here.
        String oldBucketId = oldPhysicAlbum.getRelativeBucketId();

        // take FA Form table info
        Uri mFormUri = FACardManager.HM_BASE_URI.buildUpon()
                .appendPath("form_card_info").build();
        String[] projection = new String[] {
                "form_id",
                "card_type", "card_play_album_id"
        };
        String where = "card_type" + "=?";
        String[] selectionArgs = new String[] { String.valueOf(2) };
        Optional<Cursor> queryCursor = FACardManager.getInstance().queryHmPhotos(mFormUri,
                projection, where, selectionArgs, null);
        // An empty Optional means no cursor was obtained, so there is nothing to close.
        if (!queryCursor.isPresent()) {
            GalleryLog.debug(TAG, "recordFASelectedAlbum query null");
            return;
        }
        Cursor cursor = queryCursor.get();

        String newBucketId = newPhysicAlbum.getRelativeBucketId();
        try {
            while (cursor.moveToNext()) {
                // contains is a substring match, so a play-album value that merely includes
                // oldBucketId as part of a longer text also matches.
                if (cursor.getString(cursor.getColumnIndex("card_play_album_id"))
                        .contains(oldBucketId)) {
                    long formId = cursor.getLong(cursor.getColumnIndex("form_id"));
                    ContentValues values = new ContentValues();
                    values.put("args", newBucketId);
                    values.put("chooseType", 2);
                    values.put("form_id", formId);
                    // A later matching row with the same form id replaces the earlier staged
                    // values.
                    MenuMediaOperation.RENAME_MAP.put(formId, values);
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /*
    * copies the upload statuses of the old album to the new album when either of them is 1
    * @param oldPhysicAlbum        the old album.
    * @param newPhysicAlbum        the new album.
    */
    private static void updateUploadStatus(GalleryAlbum oldPhysicAlbum,
            GalleryAlbum newPhysicAlbum) {
        // Copies both flags onto the new album's row only when either is 1. For example, old
        // uploadStatus 1 and hdcUploadStatus 0 are both written to the row whose relativeBucketId
        // is the new album's.
        int uploadStatus = oldPhysicAlbum.getValues().getAsInteger("uploadStatus");
        int uploadInArchiver = oldPhysicAlbum.getValues()
                .getAsInteger("hdcUploadStatus");
        if (uploadStatus == 1 || uploadInArchiver
                == 1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("uploadStatus", uploadStatus);
            contentValues.put("hdcUploadStatus", uploadInArchiver);
            GalleryDatabaseUtils.update(GalleryAlbum.URI, contentValues,
                    "relativeBucketId" + "=?", new String[] {
                            newPhysicAlbum.getRelativeBucketId()
                    });
        }
    }

    /**
     * Builds the table key for an entity album by encoding the common entity template and
     * appending the relative bucket id as a child. The same id always gives the same key, which is
     * what isInOtherAlbum, renames and insertNewAlbum match on.
     */
    private static String getAlbumId(String relativeId) {
        return Path.fromString(GallerySource.encodeGalleryAlbumSet(
                "/gallery/album/entity/common/*", 1)).getChild(relativeId).toString();
    }

    /**
     * Writes the row, then either re-sorts the whole group by name when its auto-sort preference
     * is set, or just refreshes the map.
     */
    private static void insert(AlbumSortData data) {
        TraceControllerUtils.beginSection("AlbumSortHelper.Insert");
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnName.ALBUM_ID, data.albumId);
        contentValues.put(ColumnName.SECTION_INDEX, data.sectionIndex);
        contentValues.put(ColumnName.SORT_INDEX, data.sortIndex);

        // This does not delete first, and callers such as insertNewAlbum, makeOutSideIn and
        // getAlbumSortData call delete beforehand so that one id keeps a single row.
        GalleryDatabaseUtils.insert(URI, contentValues);

        int sortSection = getSortSection(data.sectionIndex);
        // Sections outside every group, such as EXTERNAL_SECTION, skip the preference check and
        // only refresh the map.
        if (sortSection == MINUS_ONE) {
            queryAlbumSortDataAndUpdateMap();
            TraceControllerUtils.endSection();
            return;
        }

        int sortType = SharePreferenceUtils.getInt(GalleryUtils.getContext(), "album_sort_key_" +
                sortSection,
                0);
        if (sortType != 0) {
            sortMediaSetByName(GalleryUtils.getContext(), sortSection);
        } else {
            queryAlbumSortDataAndUpdateMap();
        }
        TraceControllerUtils.endSection();
    }

    /**
     * update the dataBase.
     *
     * @param context      the context.
     */
    public static void updateDb(Context context) {
        // A one-time migration, pending while the preference is absent or true. Once it has run,
        // the flag is cleared so later calls skip it.
        boolean needQuery = SharePreferenceUtils.getBoolean(context, UPDATE_VERSION, true);
        if (needQuery) {
            TraceControllerUtils.beginSection("AlbumSortHelper.updateDb");
            Cursor sortCursor = null;
            List<AlbumSortData> outSideDataList = new ArrayList<AlbumSortData>();
            try {
                sortCursor = GalleryDatabaseUtils.query(URI, PROJECTIONS,
                        ColumnName.SECTION_INDEX + " = ? ", new String[]{
                                String.valueOf(ENTITY_OUTSIDE_SECTION)
                        }, ORDER_BY);

                // A null cursor returns before the flag is cleared, so the migration is tried
                // again on the next call.
                if (sortCursor == null) {
                    TraceControllerUtils.endSection();
                    return;
                }

                while (sortCursor.moveToNext()) {
                    AlbumSortData data = new AlbumSortData(sortCursor);
                    outSideDataList.add(data);
                }
            } catch (SecurityException e) {
                LOG.e("query gallery album error SecurityException IndexOutOfBoundsException");
            } catch (IndexOutOfBoundsException e) {
                LOG.e("query gallery album error SecurityException IndexOutOfBoundsException");
            } finally {
                Utils.closeSilently(sortCursor);
            }

            int length = outSideDataList.size();
            // albums beyond the default outside count move to the inside section
            final int entityOutDefaultcount = 3;
            // Keeps the first three outside rows in sort order and moves the rest inside. With
            // five rows, the rows at positions 3 and 4 each go to the top of the inside section.
            for (int i = entityOutDefaultcount; i < length; i++) {
                AlbumSortData albumSortData = outSideDataList.get(i);
                // Uses GalleryUtils.getContext() rather than the context passed in.
                makeOutSideIn(GalleryUtils.getContext(), albumSortData);
            }

            TraceControllerUtils.endSection();
        }
        //lint -e845
        SharePreferenceUtils.putBoolean(context, UPDATE_VERSION, false);
        //lint +e845
    }

    /**
     * clear the cached sort data.
     */
    public static void clearMap() {
        // Empties the cache. Map-only lookups then report false until a reload, which compare
        // triggers when its own memo is also empty.
        synchronized (LOCK) {
            ALBUM_SORT_MAP.clear();
        }
    }

    /**
     * whether the album is in the inside section.
     *
     * @param relativeBucketId     the relativeBucketId of gallery album.
     * @return         is in other album.
     */
    public static boolean isInOtherAlbum(String relativeBucketId) {
        // An empty or null id maps to no album key, so the answer is false.
        if (TextUtils.isEmpty(relativeBucketId)) {
            return false;
        }
        String albumId = getAlbumId(relativeBucketId);

        synchronized (LOCK) {
            if (!ALBUM_SORT_MAP.containsKey(albumId)) {
                return false;
            }

            AlbumSortData dada = ALBUM_SORT_MAP.get(albumId);

            // Only ENTITY_INSIDE_SECTION counts, so gray rows do not; the map never holds them
            // right after a refresh anyway.
            return dada.sectionIndex == ENTITY_INSIDE_SECTION;
        }
    }

    /**
     * Deletes the row and reinserts it in the inside section one step above the current smallest
     * inside index, so the album appears first there. For example, a minimum of 5 gives the album
     * index 4.
     */
    private static void makeOutSideIn(Context context, AlbumSortData albumSortData) {
        if (context == null || albumSortData == null) {
            return;
        }

        TraceControllerUtils.beginSection("AlbumSortHelper.makeOutSideIn");

        delete(albumSortData);

        // The minimum ignores rows at SORT_MIN_INDEX, so the album lands just above them rather
        // than at -1000001.
        int sortIndex = queryMinIndex(context, ENTITY_INSIDE_SECTION);
        albumSortData = new AlbumSortData(albumSortData.albumId, ENTITY_INSIDE_SECTION,
                sortIndex - 1);

        insert(albumSortData);
    }

    /*
     * pictures/ is the user create album path from the user create section
     */
    static boolean isUserCreateAlbum(MediaSet mediaSet) {
        // True only for an entity album with side status 2 whose lPath splits on "/" into exactly
        // three parts with "pictures" second, ignoring case. "/Pictures/Trip" gives "",
        // "Pictures", "Trip" and counts; "/Pictures/a/b" has four parts and does not.
        if (mediaSet instanceof GalleryEntityAlbum) {
            GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum) mediaSet;
            if (entityAlbum.getSideStatus() == 2) {
                String lPath = entityAlbum.getLPath();
                if (TextUtils.isEmpty(lPath)) {
                    GalleryLog.error(TAG, "isUserCreateAlbum with null path " + entityAlbum.toLogString());
                    return false;
                }

                String[] parts = lPath.split("/");
                if (parts.length == USER_PATH_SPLIT_NUM) {
                    // pictures is the rank two of the physical path
                    return PICTURES_PREFIX.equalsIgnoreCase(parts[1]);
                }
            }
        }

        return false;
    }

    /**
     * compare two mediaSet's sort Data
     *
     * @param media1        the first path.
     * @param media2        the second path.
     * @param sortDatas     the sortDatas
     * @return             the compare result.
     */
    public static int compare(MediaSet media1, MediaSet media2,
                              HashMap<MediaSet, AlbumSortData> sortDatas) {
        // Null arguments compare as equal instead of throwing.
        if (media1 == null || media2 == null || sortDatas == null) {
            return 0;
        }

        synchronized (LOCK) {
            // Loads the map lazily on the first comparison of a sort, when both the cache and the
            // caller's memo are empty.
            if (ALBUM_SORT_MAP.isEmpty() && sortDatas.isEmpty()) {
                queryAlbumSortDataAndUpdateMap();
            }
        }

        // sortDatas is the caller's memo for one sort; a miss goes to getAlbumSortData, which may
        // insert rows for sets the table lacks.
        boolean data1IscontainKey = sortDatas.get(media1) != null;
        AlbumSortData data1 = data1IscontainKey ? sortDatas.get(media1) : getAlbumSortData(media1);
        boolean data2IscontainKey = sortDatas.get(media2) != null;
        AlbumSortData data2 = data2IscontainKey ? sortDatas.get(media2) : getAlbumSortData(media2);
        // The results are memoised so that later comparisons of the same sets skip the lookup and
        // any database write.
        sortDatas.put(media1, data1);
        sortDatas.put(media2, data2);

        if (data1 == null || data2 == null) {
            return 0;
        }

        // Orders by section, then by sort index. For example, section 0 index 5 against section 3
        // index -2 gives -3, so the first set comes earlier.
        return data1.sectionIndex != data2.sectionIndex ?
                (data1.sectionIndex - data2.sectionIndex) :
                (data1.sortIndex - data2.sortIndex);
    }

    /**
     * insert a new album at the top of the user create section.
     *
     * @param context        the context.
     * @param relativeBucketId     the relativeBucketId of gallery album.
     */
    public static void insertNewAlbum(Context context, String relativeBucketId) {
        // Puts the new album above every current user-created album: with a minimum index of 0 it
        // gets -1. The delete clears any earlier row for the same id.
        String albumId = getAlbumId(relativeBucketId);
        int sortIndex = queryMinIndex(context, USER_CREATE_SECTION);
        AlbumSortData data = new AlbumSortData(albumId, USER_CREATE_SECTION, sortIndex - 1);
        delete(data);
        insert(data);
    }

    /**
     * re-sort the album's section by name when auto sort is on.
     *
     * @param isShare     the is share.
     * @param albumName     the albumName.
     */
    public static void updateSortOrder(boolean isShare, String albumName) {
        // Share albums are keyed by the preview template with "*" replaced by the name, so "Trip"
        // becomes "/photoshare/all/share/preview/Trip"; any other name is treated as a relative
        // bucket id.
        String virtualAlbumName = isShare
                ? "/photoshare/all/share/preview/*".replace("*", albumName)
                : getAlbumId(albumName);

        AlbumSortData albumSortData;
        synchronized (LOCK) {
            // Looks only in the cached map, so an album not yet loaded there is not re-sorted.
            if (!ALBUM_SORT_MAP.containsKey(virtualAlbumName)) {
                return;
            }
            albumSortData = ALBUM_SORT_MAP.get(virtualAlbumName);
        }
        if (albumSortData == null) {
            return;
        }

        int sortSection = getSortSection(albumSortData.getSectionIndex());
        if (sortSection == MINUS_ONE) {
            return;
        }
        int sortType = SharePreferenceUtils.getInt(GalleryUtils.getContext(), "album_sort_key_" +
                sortSection,
                0);
        // With auto sort off, the manual order is left as it is.
        if (sortType != 0) {
            sortMediaSetByName(GalleryUtils.getContext(), sortSection);
        }
    }

    /**
     * manager the album index
     *
     * @param context            the context.
     * @param fromMediaSet       the manage mediaSet.
     * @param toMediaSet         the dragged end mediaSet.
     * @param endOneLastMediaSet the last one mediaSet.
     * @param after              to mediaSet moved after or not.
     * @return the manager result.
     */
    public static boolean manageAlbumIndex(Context context, MediaSet fromMediaSet, MediaSet
            toMediaSet, MediaSet endOneLastMediaSet, boolean after) {
        // Any null argument aborts the move and returns false.
        if (context == null || fromMediaSet == null || toMediaSet == null || endOneLastMediaSet ==
                null) {
            LOG.d("context = " + context + ", fromMediaSet = " + fromMediaSet + ", " +
                    "toMediaSet = " + toMediaSet + ", endOneLastMediaSet = " + endOneLastMediaSet);
            return false;
        }
        LOG.i("fromMediaSet name = "
                + fromMediaSet.getName()
                + ", toMediaSet name = "
                + toMediaSet.getName()
                + ", endOneLastMediaSet name = "
                + endOneLastMediaSet.getName());
        // These lookups can create and persist rows for sets that are not yet in the map.
        AlbumSortData fromAlbumSortData = getAlbumSortData(fromMediaSet);
        AlbumSortData toAlbumSortData = getAlbumSortData(toMediaSet);
        AlbumSortData endOneLastAlbumSortData = getAlbumSortData(endOneLastMediaSet);

        int section = toAlbumSortData.sectionIndex;
        // When the drop target is a virtual functional album, a drop after it takes the section of
        // endOneLastMediaSet, and a drop before it takes the target's own section.
        boolean isVirtual = toMediaSet instanceof VirtualFunctionalAlbum;
        if (isVirtual) {
            section = after ? (endOneLastAlbumSortData.sectionIndex)
                    : (toAlbumSortData.sectionIndex);
        }
        int albumSectionIndex = isVirtual ? section : toAlbumSortData.sectionIndex;

        int sortSection = getSortSection(albumSectionIndex);
        // With auto sort on for the group, the drop position is ignored: the dragged set is sorted
        // by name into the group, and the method reports true.
        if (sortSection != MINUS_ONE) {
            int sortType = SharePreferenceUtils.getInt(context, "album_sort_key_" + sortSection, 0);
            if (sortType != 0) {
                sortMediaSetByName(context, sortSection, fromMediaSet);
                return true;
            }
        }

        boolean needAsynUpdate;
        // A virtual target puts the dragged album at the section's end (max + 1) or start (min -
        // 1). For example, a max of 7 gives 8.
        if (isVirtual) {
            needAsynUpdate = after
                    ? updateTargetIndex(context, fromAlbumSortData,
                    queryMaxIndex(context, section) + 1, section)
                    : updateTargetIndex(context, fromAlbumSortData,
                    queryMinIndex(context, section) - 1, section);

        } else {
            // Same-section move: rows from the target onward, or up to it, are shifted by 2 to
            // open a gap, then the dragged album is written at the target's old index plus or
            // minus one.
            Cursor cursorReUpdate = queryBySection(context, toAlbumSortData, after);
            try {
                updateInSameSection(context, cursorReUpdate, fromAlbumSortData,
                        toAlbumSortData, after);
            } finally {
                Utils.closeSilently(cursorReUpdate);
            }
            // Uses the target's indexes from before the shift. With after set, target 4 and rows
            // 4, 5, 6, those rows become 6, 7, 8 and the dragged album gets 5. If the dragged row
            // was shifted too, this write overrides its shift.
            needAsynUpdate = updateTargetIndex(context, fromAlbumSortData,
                    after ? toAlbumSortData.sortIndex + 1 : toAlbumSortData.sortIndex - 1,
                    toAlbumSortData.sectionIndex);
        }
        // Refreshes the cache so that the next comparisons see the moved indexes.
        queryAlbumSortDataAndUpdateMap();
        return needAsynUpdate;
    }

    /**
     * Determine whether to show the wait dialog
     *
     * @param context            the context.
     * @param fromMediaSet       the manage mediaSet.
     * @param endOneLastMediaSet the last one mediaSet.
     * @param after              to mediaSet moved after or not.
     * @return the Need to show the result of the wait dialog.
     */
    public static boolean isNeedShowWaitDialog(Context context, MediaSet fromMediaSet, MediaSet
            endOneLastMediaSet, boolean after) {
        // True only when the group containing the dragged set's section has auto sort on, which is
        // the case where manageAlbumIndex runs a full name sort.
        if (context == null || fromMediaSet == null || endOneLastMediaSet == null) {
            LOG.d("context = " + context + ",  toMediaSet = " + fromMediaSet + ", "
                    + "endOneLastMediaSet = " + endOneLastMediaSet);
            return false;
        }

        AlbumSortData fromAlbumSortData = getAlbumSortData(fromMediaSet);
        AlbumSortData toAlbumSortData = getAlbumSortData(endOneLastMediaSet);

        int section = fromAlbumSortData.sectionIndex;
        boolean isVirtual = fromMediaSet instanceof VirtualFunctionalAlbum;
        if (isVirtual) {
            // For a virtual dragged set, a drop after the range uses the section of
            // endOneLastMediaSet instead of its own.
            section = after ? (toAlbumSortData.sectionIndex)
                    : (fromAlbumSortData.sectionIndex);
        }

        int albumSectionIndex = isVirtual ? section : fromAlbumSortData.sectionIndex;

        int sortSection = getSortSection(albumSectionIndex);
        if (sortSection != MINUS_ONE) {
            int sortType =
                    SharePreferenceUtils.getInt(context, "album_sort_key_" + sortSection, 0);

            if (sortType != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the target section's rows on the target's side, with index at least the target's
     * when after is set and at most otherwise, in ORDER_BY order. The caller closes the cursor.
     */
    private static Cursor queryBySection(Context context, AlbumSortData albumSortDataFromDb,
                                         boolean after) {
        String[] projection = PROJECTIONS;
        String selection = ColumnName.SECTION_INDEX + " = ? AND "
                + (after ? (ColumnName.SORT_INDEX + " >= ? ")
                : (ColumnName.SORT_INDEX + " <= ? "));
        String[] selectionArgs = new String[]{
            String.valueOf(albumSortDataFromDb.sectionIndex),
            String.valueOf(albumSortDataFromDb.sortIndex)
        };
        String sortOrder = ORDER_BY;
        ContentResolver resolver = context.getContentResolver();
        return GalleryDatabaseUtils.query(resolver, URI, projection, selection,
                selectionArgs, sortOrder);
    }

    /**
     * Builds one raw UPDATE that shifts every selected album id by 2 and sends it through URI_SORT
     * with empty values, so the statement itself carries the change.
     */
    private static void updateInSameSection(Context context, Cursor cursor,
                                            AlbumSortData fromAlbumSortData,
                                            AlbumSortData toAlbumSortData, boolean after) {
        if (cursor == null) {
            LOG.d("updateInSameSection : cursor is null.");
            return;
        }

        // A shift of 2 leaves one free index beside the target for the dragged album.
        String oper = after ? " + 2 " : " - 2 ";
        String middleSql = " SET " + ColumnName.SORT_INDEX + " = "
                + ColumnName.SORT_INDEX + oper + "WHERE ";
        // In after mode, rows that share the target's index but come before it in the cursor are
        // left unshifted until the target row is reached.
        boolean add = false;
        while (cursor.moveToNext()) {
            String albumId = cursor.getString(cursor.getColumnIndex(ColumnName.ALBUM_ID));
            if (after) {
                if (toAlbumSortData.albumId.equals(albumId)) {
                    add = true;
                }
                if (add) {
                    middleSql = appendString(middleSql, albumId);
                }
            } else {
                // In before mode, rows are appended from the lowest index upward and the loop
                // stops at the target, so rows after it with the same index are not shifted.
                middleSql = appendString(middleSql, albumId);
                if (toAlbumSortData.albumId.equals(albumId)) {
                    break;
                }
            }
        }

        String sql = "UPDATE " + TABLE + middleSql;
        GalleryDatabaseUtils.update(context.getContentResolver(), URI_SORT, new ContentValues(),
                sql, null);
    }

    /**
     * Joins album-id terms with OR, adding OR only once an albumId term exists; the SET part names
     * only sortIndex, so the check is not fooled. Two ids a and b give " SET sortIndex = sortIndex
     * + 2 WHERE albumId = 'a' OR albumId = 'b'".
     */
    private static String appendString(String middleSql, String albumId) {
        // quotes in the id are doubled so it stays a single SQL literal
        return middleSql
                + ((middleSql.contains(ColumnName.ALBUM_ID))
                ? " OR " : "")
                + (ColumnName.ALBUM_ID + " = '" + String.valueOf(albumId).replace("'", "''") + "'");
    }

    /**
     * Moves the album's row to the given section and index. The return value, true when at least
     * one row changed, is what manageAlbumIndex reports for the non-auto-sort paths.
     */
    private static boolean updateTargetIndex(Context context, AlbumSortData albumSortDataFromDb,
                                             int toSortIndex, int toSectionIndex) {
        LOG.d("updateTargetIndex : albumId = " + albumSortDataFromDb.albumId + ", toSortIndex = "
                + toSortIndex + ", toSectionIndex = " + toSectionIndex);
        ContentValues contentValues = new ContentValues();
        contentValues.put(ColumnName.SORT_INDEX, toSortIndex);
        contentValues.put(ColumnName.SECTION_INDEX, toSectionIndex);
        int updated = GalleryDatabaseUtils.update(context.getContentResolver(), URI,
                contentValues,
                ColumnName.ALBUM_ID + " = ?",
                new String[]{ albumSortDataFromDb.albumId });
        return updated > 0;
    }

    private static int queryMaxIndex(Context context, int section) {
        LOG.d("queryMaxIndex : toSectionIndex = " + section);
        // Rows at SORT_MIN_INDEX, the default index of virtual functional albums, are excluded
        // from both max and min so that those markers do not skew placement.
        String[] projection = new String[]{ "max(" + ColumnName.SORT_INDEX + ")" };
        String selection = ColumnName.SECTION_INDEX + " = ? "
                + "AND " + ColumnName.SORT_INDEX + " != " + SORT_MIN_INDEX;
        String[] selectionArgs = new String[]{ String.valueOf(section) };
        ContentResolver resolver = context.getContentResolver();
        return GalleryDatabaseUtils.queryInt(resolver, URI, projection, selection,
                selectionArgs);
    }

    private static int queryMinIndex(Context context, int section) {
        LOG.d("queryMinIndex : toSectionIndex = " + section);
        String[] projection = new String[]{ "min(" + ColumnName.SORT_INDEX + ")" };
        String selection = ColumnName.SECTION_INDEX + " = ? "
                + "AND " + ColumnName.SORT_INDEX + " != " + SORT_MIN_INDEX;
        String[] selectionArgs = new String[]{ String.valueOf(section) };
        ContentResolver resolver = context.getContentResolver();
        return GalleryDatabaseUtils.queryInt(resolver, URI, projection, selection,
                selectionArgs);
    }

    /**
     * Counts the rows in a section; getAlbumSortData uses it to cap the outside section at
     * ENTITY_OUT_DEFAULT_COUNT.
     */
    private static int querySectionCount(int section) {
        LOG.d("querySectionCount : sectionIndex = " + section);
        String selection = ColumnName.SECTION_INDEX + " = ? ";
        String[] selectionArgs = new String[]{ String.valueOf(section) };

        return GalleryDatabaseUtils.queryCount(URI, selection, selectionArgs);
    }

    /**
     * Looks up by sort path first, then by the asterisk path, which is migrated to the sort path,
     * and otherwise builds a default entry from the set's type and persists it when the section
     * supports sorting. The result is never null.
     */
    private static AlbumSortData getAlbumSortData(MediaSet mediaSet) {
        int defaultSection = getDefaultSection(mediaSet);

        synchronized (LOCK) {
            AlbumSortData data = ALBUM_SORT_MAP.get(mediaSet.getSortPath(0).toString());
            if (data != null) {
                // A set that now defaults to the gray section has its stored row deleted and falls
                // through to a fresh default, which isSupportSort rejects for section 5, so the
                // row is not recreated.
                if (defaultSection == ENTITY_GRAY_SECTION) {
                    GalleryLog.debug(TAG,"gray album update. delete name " + mediaSet.getName());
                    GalleryDatabaseUtils.delete(URI, ColumnName.ALBUM_ID +
                            " =  ? ", new String[]{mediaSet.getSortPath(0).toString()});
                } else {
                    return data;
                }
            } else {
                // A row stored under the asterisk path is moved to the sort path. The same object
                // held in the map is renamed, and insert then refreshes the map.
                data = ALBUM_SORT_MAP.get(mediaSet.getPathContainAsterisk().toString());
                if (data != null) {
                    TraceControllerUtils.beginSection("delete asterisk path");
                    delete(data);
                    data.setAlbumId(mediaSet.getSortPath(0).toString());
                    insert(data);
                    TraceControllerUtils.endSection();
                    return data;
                }
            }
        }

        int defaultIndex = getDefaultIndex(mediaSet);
        final AlbumSortData albumSortData = new AlbumSortData(mediaSet.getSortPath(0).toString(),
                defaultSection,
                defaultIndex);
        // Unsupported sets get an in-memory entry only: nothing is written, so the next lookup
        // rebuilds it.
        if (isSupportSort(mediaSet, albumSortData)) {
            // The outside section holds at most three rows: with three already there, a new
            // outside album goes to the top of the inside section through makeOutSideIn.
            if (defaultSection != ENTITY_OUTSIDE_SECTION
                    || querySectionCount(ENTITY_OUTSIDE_SECTION) < ENTITY_OUT_DEFAULT_COUNT) {
                delete(albumSortData);
                insert(albumSortData);
            } else {
                makeOutSideIn(GalleryUtils.getContext(), albumSortData);
            }
        }

        return albumSortData;
    }

    private static boolean isSupportSort(MediaSet mediaSet, AlbumSortData albumSortData) {
        // The variable first marks the excluded types: virtual functional and sortable-other
        // albums are never persisted.
        boolean isSortSupport = mediaSet instanceof VirtualFunctionalAlbum
                || mediaSet instanceof GalleryAllSortableOtherAlbum;
        if (isSortSupport) {
            return false;
        }

        // Gray, external and unknown sections are not persisted.
        switch (albumSortData.getSectionIndex()) {
            case ENTITY_OUTSIDE_SECTION:
            case ENTITY_INSIDE_SECTION:
            case SYSTEM_SECTION:
            case SHARE_SECTION:
            case USER_CREATE_SECTION:
                isSortSupport = true;
                break;
            default:
                isSortSupport = false;
                break;
        }

        return isSortSupport;
    }

    private static int getDefaultSection(MediaSet mediaSet) {
        int defaultSection;
        // These two types are checked first, so they take the system section even if they also
        // match a later instanceof test.
        if (mediaSet instanceof GalleryPreferentialEntityAlbum
                || mediaSet instanceof GalleryCommonVirtualAlbum) {
            defaultSection = SYSTEM_SECTION;
        } else if (mediaSet instanceof GalleryEntityAlbum) {
            GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum)mediaSet;
            // side status 2 puts the album in the outside section
            defaultSection = isUserCreateAlbum(entityAlbum)
                    ? USER_CREATE_SECTION
                    : entityAlbum.getSideStatus() == 2
                    ? ENTITY_OUTSIDE_SECTION
                    : ENTITY_INSIDE_SECTION;
            // Being a blocked album set overrides the choice above and puts the album in the gray
            // section.
            defaultSection = AlbumListUtils.isBlockAlbumSet(entityAlbum)
                    ? ENTITY_GRAY_SECTION
                    : defaultSection;
        } else if (mediaSet instanceof PhotoShareAlbum) {
            defaultSection = SHARE_SECTION;
        } else if (mediaSet instanceof VirtualFunctionalAlbum) {
            VirtualFunctionalAlbum virtualAlbum = (VirtualFunctionalAlbum)mediaSet;
            // Each listed virtual type maps to a fixed section; every unlisted type falls back to
            // the system section.
            switch (virtualAlbum.getType()) {
                case 24:
                    defaultSection = ENTITY_INSIDE_SECTION;
                    break;
                case 14:
                    defaultSection = SYSTEM_SECTION;
                    break;
                case 25:
                    defaultSection = ENTITY_OUTSIDE_SECTION;
                    break;
                case 19:
                    defaultSection = ENTITY_GRAY_SECTION;
                    break;
                default:
                    defaultSection = SYSTEM_SECTION;
                    break;
            }
        } else if (mediaSet instanceof GalleryAllSortableOtherAlbum) {
            defaultSection = ENTITY_OUTSIDE_SECTION;
        } else {
            defaultSection = ENTITY_INSIDE_SECTION;
        }

        return defaultSection;
    }

    private static int getDefaultIndex(MediaSet mediaSet) {
        int index;
        if (mediaSet instanceof GalleryPreferentialEntityAlbum
                || mediaSet instanceof GalleryCommonVirtualAlbum) {
            // System albums take their fixed position from AlbumListUtils, looked up by sort path
            // 1.
            index = AlbumListUtils.getSystemMediaSetIndex(mediaSet.getSortPath(1));
        } else if (mediaSet instanceof GalleryEntityAlbum) {
            GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum) mediaSet;
            // Negated, so a larger entity sort index sorts earlier: 10 becomes -10, which comes
            // before 3 becoming -3.
            index = -entityAlbum.getSortIndex();
        } else if (mediaSet instanceof PhotoShareAlbum) {
            index = 0;
        } else if (mediaSet instanceof VirtualFunctionalAlbum) {
            // Virtual functional albums default to the very front and sortable-other albums to the
            // very end, as far as the plus or minus one million bounds allow.
            index = SORT_MIN_INDEX;
        } else if (mediaSet instanceof GalleryAllSortableOtherAlbum) {
            index = SORT_MAX_INDEX;
        } else {
            index = 0;
        }

        return index;
    }
}
