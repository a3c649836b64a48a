/*
 * Builds the album set of fixed virtual albums: all images, all videos and favourites. Each album
 * is described by a VirtualAlbumType constant holding a where clause, title, icon, watch URI and
 * preload category. getSubMediaSets finds or creates one child set per constant, addressed by
 * ordinal. It keeps those with content, judging from preloaded counts when available and otherwise
 * from the album itself. The set watches its own content URI and the album URI, and its
 * initialisation is not delayed.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.BurstUtils;

import java.util.ArrayList;
import java.util.Optional;

public class GalleryCommonVirtualAlbumSet extends AlbumSet {
    public static final String TABLE = "virtual_album_set";

    public static final int MEDIA_TYPE_MY_FAVORITE = 1;

    /**
     * Content URI formed by appending the table name as a path segment to the merged-media URI;
     * getWatchUris returns it.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    private static final int LIST_DEFAULT_SIZE = 16;

    /**
     * Concatenation gives the clause media_type = 3, which the video album's where clause starts
     * with.
     */
    public static final String WHERE_CLAUSE_VIDEO_TYPE = "media_type = "
            + String.valueOf(3);

    /**
     * Gives is_hw_favorite = 1; MEDIA_TYPE_MY_FAVORITE supplies the same value for the favourite
     * watch URI.
     */
    public static final String WHERE_CLAUSE_FAVORITE = "is_hw_favorite = "
            + String.valueOf(1);

    private static final String TAG = LogTags.getStoryTag("GalleryCommonVirtualAlbumSet");

    /**
     * Constant order matters: getSubMediaSets addresses each child by ordinal and getType maps an
     * index back, so reordering or inserting constants changes which album an existing path points
     * to.
     */
    public enum VirtualAlbumType {
        /**
         * Passes 0 as drawable id, unlike the other two constants. Its clause filters on the
         * recycle flag, burst covers and garbage-album buckets, while still keeping rows that have
         * a non-empty uniqueId.
         */
        VIRTUAL_ALL_IMAGE(new VirtualAlbumTypeParam(R.string.list_all_photo,
                0,
                GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri("media_type")),
                "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) AND "
                + BurstUtils.getExcludeBurstNotCoverInSet()
                + " AND (relative_bucket_id NOT IN (SELECT relative_bucket_id from garbage_album where type=1)"
                + " OR (uniqueId IS NOT NULL AND uniqueId != '' ))",
                null, ListAlbumPreloadingData.VirtualType.IMAGE),
        VIRTUAL_ALL_VIDEO(new VirtualAlbumTypeParam(R.string.list_all_video_title,
                R.drawable.ic_gallery_frame_overlay_video,
                GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri(
                        "media_type", String.valueOf(3))),
                WHERE_CLAUSE_VIDEO_TYPE + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)",
                null, ListAlbumPreloadingData.VirtualType.VIDEO),
        VIRTUAL_MY_FAVORITE(new VirtualAlbumTypeParam(R.string.virtual_folder_my_favorite_general,
                R.drawable.ic_gallery_public_albums_favorite,
                GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri("is_hw_favorite",
                    String.valueOf(MEDIA_TYPE_MY_FAVORITE))),
                WHERE_CLAUSE_FAVORITE, null, ListAlbumPreloadingData.VirtualType.FAVORITE);

        private final int mNameId;
        private final int mDrawableId;
        private final String mWhereClause;
        private final String[] mWhereArgs;
        private final Uri mWatchUri;
        private final ListAlbumPreloadingData.VirtualType mStyle;

        VirtualAlbumType(VirtualAlbumTypeParam param, String whereClause, String[] whereArgs,
                         ListAlbumPreloadingData.VirtualType style) {
            this.mNameId = param.getNameId();
            mWhereClause = whereClause;
            mWhereArgs = whereArgs;
            mDrawableId = param.getDrawableId();
            mWatchUri = param.getWatchUri();
            mStyle = style;
        }

        public int getNameId() {
            return mNameId;
        }

        public String getWhereClause() {
            return mWhereClause;
        }

        public String[] getWhereArgs() {
            return mWhereArgs;
        }

        public int getDrawableId() {
            return mDrawableId;
        }

        public Uri getWatchUri() {
            return mWatchUri;
        }

        public ListAlbumPreloadingData.VirtualType getStyle() {
            return mStyle;
        }

        public static Optional<VirtualAlbumType> getType(int index) {
            // Example: with three constants, index 2 yields VIRTUAL_MY_FAVORITE, while -1 or 3 is
            // logged and yields an empty Optional.
            if (index < 0 || values().length <= index) {
                GalleryLog.error("Action", "Illegal action id.");
                return Optional.ofNullable(null);
            }
            return Optional.ofNullable(values()[index]);
        }
    }

    /**
     * Bundles title id, icon id and watch URI so each enum constant passes them as one argument.
     */
    private static class VirtualAlbumTypeParam {
        int nameId;
        int drawableId;
        Uri watchUri;

        VirtualAlbumTypeParam(int nameId, int drawableId, Uri watchUri) {
            this.nameId = nameId;
            this.drawableId = drawableId;
            this.watchUri = watchUri;
        }

        public int getNameId() {
            return nameId;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public Uri getWatchUri() {
            return watchUri;
        }
    }

    public GalleryCommonVirtualAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        // Builds a new array on every call, so callers never share one instance.
        return new Uri[] {
                URI,
                GalleryAlbum.URI
        };
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData albumPreloadingData, int flag) {
        TraceControllerUtils.beginSection("getSubMediaSets VirtualAlbumSet");
        ArrayList<MediaSet> result = new ArrayList<>(LIST_DEFAULT_SIZE);
        DataManager dataManager = mApplication.getDataManager();
        for (VirtualAlbumType type : VirtualAlbumType.values()) {
            // Child paths use the ordinal, matching the index that getType accepts.
            Path itemPath = mPath.getChild(type.ordinal());
            MediaSet mediaSet;
            // The path lock groups the peek-then-create step. Only the call that creates the
            // object registers this set as a content listener; later passes find it by peek and
            // skip registration.
            synchronized (itemPath) {
                mediaSet = (MediaSet) dataManager.peekMediaObject(itemPath).orElse(null);
                if (mediaSet == null) {
                    mediaSet = (MediaSet) dataManager.getMediaObject(itemPath).orElse(null);
                    if (mediaSet != null) {
                        mediaSet.addContentListener(this);
                    }
                }
            }
            // With preload data, the image and video albums are judged by their preloaded count
            // instead of the album object; favourites fall through to the album check below.
            if (albumPreloadingData != null
                    && type.getStyle() != ListAlbumPreloadingData.VirtualType.FAVORITE) {
                // A preloaded count of zero leaves the album out.
                if (albumPreloadingData.getCount(type.getStyle()) > 0) {
                    result.add(mediaSet);
                }
            } else if (mediaSet instanceof GalleryCommonVirtualAlbum
                    && !((GalleryCommonVirtualAlbum) mediaSet).isAlbumEmpty()) {
                // Reached for a GalleryCommonVirtualAlbum that reports itself non-empty; any other
                // set type is not listed on this branch.
                result.add(mediaSet);
            }
        }
        TraceControllerUtils.endSection();
        printLog("getSubMediaSets size = " + result.size());
        return result;
    }

    @Override
    protected boolean delayInit() {
        // Initialisation of this set is not delayed.
        return false;
    }

    @Override
    public String getName() {
        // The set reports an empty name.
        return "";
    }
}
