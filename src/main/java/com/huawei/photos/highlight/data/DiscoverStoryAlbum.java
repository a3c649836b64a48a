/*
 * Represents one story album as a time-grouped gallery album. The constructor reads the story's
 * row from the story table and then builds the file query, so the where argument depends on the
 * story id and the extra clause depends on the row's album type. The album watches the media,
 * album and story URIs. When the inherited dirty check reports a change, the row is read again and
 * the clause is rebuilt. Name, date range, typeface and stored cover come from the cached row
 * fields, and a cover picked through setCoverPath overrides the stored one.
 */
package com.huawei.photos.highlight.data;

import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.story.ClusterType;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.feature.story.IStoryAlbumFeature.ColumnName;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.highlight.media.StoryAlbumFile;
import com.huawei.photos.highlight.story.utils.StoryAlbumUtils;

import java.util.ArrayList;
import java.util.Optional;

/**
 * One story album ("/gallery/album/story/<story id>"): the files of the story in time order,
 * grouped by day, with the name, cover, dates and kind kept in its t_story_album row.
 */
public class DiscoverStoryAlbum extends GalleryMediaTimegroupAlbum {
    private static final String TAG = LogTags.getStoryTag("DiscoverStoryAlbum");
    /**
     * The column order here fixes the cursor indexes 0 to 6 read in loadStoryInfo, so any
     * reordering must be matched there.
     */
    private static final String[] PROJECTION = {ColumnName.NAME, ColumnName.ALBUM_TYPE, ColumnName.COVER_ID,
        ColumnName.MIN_DATETAKEN, ColumnName.MAX_DATETAKEN, ColumnName.CLUSTER_TYPE, ColumnName.TYPEFACE_NAME};
    /**
     * Shows the date and year but no time of day; used by getSubName.
     */
    private static final int DATE_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;

    private final String mStoryId;
    /**
     * These defaults stay in force when the story has no row or the query is refused. That means
     * an empty name, the normal type, no cover id (-1) and dates of 0, and the zero dates make
     * getSubName return an empty string.
     */
    private String mName = "";
    private int mStoryAlbumType = IStoryAlbumFeature.NORMAL_ALBUM_TYPE;
    private int mCoverId = -1;
    private long mMinDateTaken;
    private long mMaxDateTaken;
    private ClusterType mClusterType = ClusterType.NONE;
    private String mTypefaceName = "";
    /**
     * Set only through setCoverPath; null means no cover was picked.
     */
    private Path mCoverPath;

    public DiscoverStoryAlbum(Path path, GalleryApp application, String storyId) {
        super(path, application);
        mStoryId = storyId;
        // Assigned before the notifier is built, so that edits to story rows, as well as media and
        // album changes, mark this album dirty.
        mWatchUris = new Uri[] {GalleryMedia.URI, GalleryAlbum.URI, IStoryAlbumFeature.URI};
        mNotifier = new ChangeNotifier(this, mWatchUris, application);
        // The row is read first so that mStoryAlbumType is known before the query clause is asked
        // for.
        loadStoryInfo();
        initLocalClause();
    }

    /**
     * Reads the story's row again; a story without row keeps its last values.
     */
    private void loadStoryInfo() {
        Cursor cursor = null;
        try {
            // The story id is bound as a selection argument rather than pasted into the SQL, and
            // only the first matching row is read.
            cursor = mResolver.query(IStoryAlbumFeature.URI, PROJECTION, ColumnName.STORY_ID + " = ?",
                    new String[] {mStoryId}, null);
            if (cursor != null && cursor.moveToNext()) {
                // A null name from the row becomes an empty string.
                mName = cursor.getString(0) == null ? "" : cursor.getString(0);
                mStoryAlbumType = cursor.getInt(1);
                mCoverId = cursor.getInt(2);
                mMinDateTaken = cursor.getLong(3);
                mMaxDateTaken = cursor.getLong(4);
                mClusterType = StoryAlbumUtils.toClusterType(cursor.getString(5));
                // May be null; getTypeface treats null and empty alike.
                mTypefaceName = cursor.getString(6);
            }
        } catch (SecurityException e) {
            // Without read permission, every field keeps the value it had before.
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    @Override
    protected void initLocalClause() {
        super.initLocalClause();
        // The id is framed with commas and wildcards, so story 12 gives "%,12,%". The LIKE match
        // then hits the list ",3,12," but not ",112,".
        mWhereClauseArgs = new String[] {StoryAlbumFile.getStoryIdArg(mStoryId)};
    }

    @Override
    public String getQueryClauseExtra() {
        // The album type chooses between the story or portrait id and state columns, and only
        // 'done' rows outside the recycle bin are matched.
        return StoryAlbumFile.getWhereClause(mStoryAlbumType);
    }

    @Override
    protected boolean isDataDirty(ChangeNotifier notifier) {
        boolean isDirty = super.isDataDirty(notifier);
        // On a change, the row and clause are refreshed, so a rename or a change of type made
        // elsewhere shows up in this album.
        if (isDirty) {
            loadStoryInfo();
            initLocalClause();
        }
        return isDirty;
    }

    public String getClusterCode() {
        // The story id also serves as the cluster code, which DiscoverStoryAlbumSet matches
        // against the featured ids.
        return mStoryId;
    }

    public int getStoryAlbumType() {
        return mStoryAlbumType;
    }

    public ClusterType getClusterType() {
        return mClusterType;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getAblumName() {
        return mName;
    }

    /**
     * The days of the story, such as "May 11 – 12, 2024".
     */
    @Override
    public String getSubName() {
        // With no known start (0 or below), the subtitle is empty.
        if (mMinDateTaken <= 0) {
            return "";
        }
        // Math.max guards against an end before the start, and the extra 1 ms makes the exclusive
        // end cover the last instant. For example, min = max still gives that one day.
        return DateUtils.formatDateRange(mApplication.getAndroidContext(), mMinDateTaken,
                Math.max(mMinDateTaken, mMaxDateTaken) + 1, DATE_FLAGS);
    }

    @Override
    public boolean rename(String newName) {
        // The cached name changes and the notice is sent only after the stored rename succeeds; on
        // failure mName stays as it was.
        if (!StoryAlbumUtils.renameStoryAlbum(mStoryId, newName, mResolver)) {
            return false;
        }
        mName = newName;
        // This album and the album set both watch this URI, so both mark themselves dirty.
        mResolver.notifyChange(IStoryAlbumFeature.URI, null);
        return true;
    }

    @Override
    public Typeface getTypeface() {
        // A null result leaves the choice of typeface to the caller.
        return TextUtils.isEmpty(mTypefaceName) ? null : Typeface.create(mTypefaceName, Typeface.NORMAL);
    }

    /**
     * The cover shown for the story where a screen picked one (PhotoMoreStoryAlbumSet).
     */
    public void setCoverPath(Path path) {
        // The comparison is by reference, so passing the same Path object again does not bump the
        // data version.
        if (mCoverPath != path) {
            mDataVersion = nextVersionNumber();
        }
        mCoverPath = path;
    }

    /**
     * The picked cover, else the story's cover file, else its newest file.
     */
    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        if (mCoverPath != null) {
            // A picked path that no longer resolves to a MediaItem falls through to the stored
            // cover.
            MediaObject cover = mApplication.getDataManager().getMediaObject(mCoverPath).orElse(null);
            if (cover instanceof MediaItem) {
                return Optional.of((MediaItem) cover);
            }
        }
        // A cover id of 0 or below means none is stored; the default is -1.
        if (mCoverId > 0) {
            ArrayList<Integer> ids = new ArrayList<>(1);
            ids.add(mCoverId);
            // One id is looked up and a single slot is read; a null slot sends the search on to
            // the parent's newest file.
            MediaItem cover = getMediaItemById(mApplication, ids)[0];
            if (cover != null) {
                return Optional.of(cover);
            }
        }
        return super.getCoverMediaItem();
    }
}
