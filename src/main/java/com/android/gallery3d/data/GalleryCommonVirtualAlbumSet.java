/*
 * Defines the three virtual album kinds and lists the albums that should appear for them. Each
 * VirtualAlbumType constant bundles a name resource, an overlay drawable, a watch URI, a where
 * clause with args, and a list style. A child path built from a constant's ordinal is resolved by
 * the DataManager into an album, and GalleryCommonVirtualAlbum maps that ordinal back with
 * getType. getSubMediaSets creates or reuses one album per type, keeps all of them in mTempAlbums,
 * and returns only those judged non-empty.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData.VirtualType;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.BurstUtils;

import java.util.ArrayList;

public class GalleryCommonVirtualAlbumSet extends AlbumSet{
    /**
     * Albums notify this URI when their count crosses zero, and the set watches it through
     * getWatchUris.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath("virtual_album_set").build();
    /**
     * Guards mTempAlbums, which getSubMediaSets clears first and refills with every album at the
     * end.
     */
    private final Object mLock = new Object();

    private static final String TAG = LogTags.getStoryTag("GalleryCommonVirtualAlbumSet");
    /**
     * Matches rows with media_type 3; the video type's clause begins with it.
     */
    public  static final String WHERE_CLAUSE_VIDEO_TYPE = "media_type = "
            + 3;
    public  static final String WHERE_CLAUSE_FAVORITE = "is_hw_favorite"
            + " = " + "1";
    /**
     * Bundles name, drawable and watch URI so each enum constant passes them as one constructor
     * argument.
     */
    static private class VirtualAlbumTypeParam{
        VirtualAlbumTypeParam(int nameId, int drawableId, Uri watchUri){
            this.nameId = nameId;
            this.drawableId = drawableId;
            this.watchUri = watchUri;
        }
        int nameId;
        int drawableId;
        Uri watchUri;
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
    /**
     * Ordinals double as child path segments and album type ids, so reordering the constants
     * changes which album an existing path resolves to.
     */
    public enum VirtualAlbumType{
        // Image that would shown in gallery.
        VIRTUAL_ALL_IMAGE(new VirtualAlbumTypeParam(R.string.list_all_photo, 0,
                GalleryMedia.ColumnUri.getGalleryMediaColumnUri("media_type")),
                "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) AND "
                + BurstUtils.getExcludeBurstNotCoverInSet(),
                null,VirtualType.IMAGE),
        // Video that would shown in gallery.
        VIRTUAL_ALL_VIDEO(new VirtualAlbumTypeParam(R.string.list_all_video_title,
                R.drawable.ic_gallery_frame_overlay_video, GalleryMedia.ColumnUri
                .getGalleryMediaColumnUri("media_type", String.valueOf(3))),
                WHERE_CLAUSE_VIDEO_TYPE + " AND " +
                "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)",
                null,VirtualType.VIDEO),
        // Cloud favorite that would shown in gallery.
        VIRTUAL_MY_FAVORITE(new VirtualAlbumTypeParam(
                R.string.virtual_folder_my_favorite_general,
                R.drawable.ic_gallery_frame_overlay_favorite, GalleryMedia.ColumnUri
                .getGalleryMediaColumnUri("is_hw_favorite", String.valueOf(1))),
                WHERE_CLAUSE_FAVORITE, null,VirtualType.FAVORITE);
        private final int mNameId;
        private final int mDrawableId;
        private final Uri mWatchUri;
        private final String mWhereClause;
        private final String[] mWhereArgs;
        private final VirtualType mStyle;
        /**
         * whereArgs is null for every constant, so each where clause carries its own literal
         * values.
         */
        private VirtualAlbumType(VirtualAlbumTypeParam param, String whereClause,
                                 String[] whereArgs, VirtualType type) {
            mNameId = param.getNameId();
            mWhereClause = whereClause;
            mWhereArgs = whereArgs;
            mDrawableId = param.getDrawableId();
            mWatchUri = param.getWatchUri();
            mStyle = type;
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
        public VirtualType getStyle() {
            return mStyle;
        }
        /**
         * Logs and returns null for an out-of-range ordinal, and GalleryCommonVirtualAlbum turns
         * that null into an exception.
         */
        public static VirtualAlbumType getType(int ordinal) {
            if (ordinal < 0 || VirtualAlbumType.values().length <= ordinal) {
                GalleryLog.e("Action", "Illegal action id.");
                return null;
            }
            return VirtualAlbumType.values()[ordinal];
        }
    }

    public GalleryCommonVirtualAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    @Override
    protected Uri[] getWatchUris() {
        Uri[] uris = { URI,
                GalleryAlbum.URI };
        return uris;
    }

    /**
     * Returns a subset of the albums in type order; the full list, empty albums included, is kept
     * in mTempAlbums.
     */
    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData copyData, int requstType) {
        TraceControllerUtils.beginSection("getSubMediaSets VirtualAlbumSet");
        ArrayList<MediaSet> addedList = new ArrayList<MediaSet>(16);
        ArrayList<MediaSet> list = new ArrayList<MediaSet>(16);
        synchronized (mLock) {
            mTempAlbums.clear();
        }
        DataManager dataManager = mApplication.getDataManager();
        VirtualAlbumType[] types = VirtualAlbumType.values();
        for(VirtualAlbumType type : types) {
            TraceControllerUtils.beginSection("getSubMediaSets VirtualAlbumType");
            Path path = mPath.getChild(type.ordinal());
            MediaSet album;
            // Peeking and creating happen under the Path object's monitor, so callers locking the
            // same Path object create the album and register this set as its listener at most
            // once.
            synchronized (path) {
                album = (MediaSet) dataManager.peekMediaObject(path);
                if (album == null) {
                    album = (MediaSet) dataManager.getMediaObject(path);
                    // Registration happens only when peekMediaObject found nothing, so a reused
                    // album is not registered again here.
                    album.addContentListener(this);
                }
            }
            list.add(album);
            // With preloaded counts, image and video albums are listed when their preloaded count
            // is positive; favorites, or any type without preload data, are checked with
            // isAlbumEmpty instead.
            if (copyData != null && type.getStyle() != VirtualType.FAVORITE) {
                if (copyData.getCount(type.getStyle()) > 0) {
                    addedList.add(album);
                }
            } else if (album instanceof GalleryCommonVirtualAlbum
                    && !((GalleryCommonVirtualAlbum) album).isAlbumEmpty()) {
                // Only list albums that still contain items.
                addedList.add(album);
            }
            TraceControllerUtils.endSection();
        }
        synchronized(mLock){
            mTempAlbums.clear();
            mTempAlbums.addAll(list);
        }

        TraceControllerUtils.endSection();
        printLog("getSubMediaSets size = " + addedList.size());
        return addedList;
    }

}
