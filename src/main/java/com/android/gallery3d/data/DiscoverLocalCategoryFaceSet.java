/*
 * Builds the list of per-person face albums from a single face-set query. reloadMediaSet runs the
 * query and hands the cursor to updateDiscoverLocalCategoryFace. That method looks up one child
 * set through mManager for each row and copies the row's name, relationship, count and cover onto
 * it. Rows with group tag "-1" are always skipped, and so is the group passed as excludeGroup. The
 * returned list keeps the cursor's row order.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;

import java.util.ArrayList;

public class DiscoverLocalCategoryFaceSet extends DiscoverLocalClassifySetBase {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalCategoryFaceSet");

    /**
     * Group tag of rows that are never turned into albums. It is compared ignoring case in
     * updateDiscoverLocalCategoryFace.
     */
    private static final String HUAWEI_CLOUD = "-1";

    /**
     * Content URIs handed to the base class as the URIs this set watches for changes.
     */
    private static final Uri[] WATCH_URIS = {
            GalleryMedia.URI, GalleryFace.URI, GalleryFaceAlbum.URI,
            GalleryAlbum.URI, GalleryUtils.EXTERNAL_FILE_URI,
            ConstantUtils.RELOAD_DISCOVER_COVER};

    // group tag skipped while loading faces, when not empty
    private String mExcludeGroup = null;

    public DiscoverLocalCategoryFaceSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    /**
     * Same as the two-argument constructor, but rows whose group_tag equals excludeGroup, ignoring
     * case, are left out. A null or empty value excludes nothing beyond the "-1" group.
     */
    public DiscoverLocalCategoryFaceSet(Path path, GalleryApp application, String excludeGroup) {
        super(path, application, WATCH_URIS);
        mExcludeGroup = excludeGroup;
    }
    /**
     * Runs the face-set query and fills the list row by row. A RuntimeException is logged and ends
     * the load, so the returned list holds only the rows handled before it. A null cursor gives an
     * empty list. The trace section opened here is closed on both return paths.
     */
    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        TraceControllerUtils.beginSection("FaceSet reloadAlbums ");
        ArrayList<MediaSet> albums = new ArrayList<MediaSet>(10);
        Cursor cursor = null;
        try {
            cursor = mApplication.getAndroidContext().getContentResolver()
                    .query(PhotoShareConstants.QUERY_FACESET_URI, null, null, null, null);
            if (cursor != null) {
                updateDiscoverLocalCategoryFace(cursor, albums);
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "load DiscoverLocalCategoryFaceSet album failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        // The exclusion was already applied row by row, so this branch only logs before returning
        // the same list.
        if (!TextUtils.isEmpty(mExcludeGroup)) {
            GalleryLog.d(TAG, "exclude cloud face category.");
            TraceControllerUtils.endSection();
            return albums;
        }
        TraceControllerUtils.endSection();
        return albums;
    }

    /**
     * Walks the cursor from its current position to the end. Each row's group_tag names the child
     * path: group "12" maps to /gallery/album/category/face/12. Rows whose set cannot be resolved
     * are dropped. Sets of any other type are added with only their name updated.
     */
    private void updateDiscoverLocalCategoryFace(Cursor cursor, ArrayList<MediaSet> result) {
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(cursor.getColumnIndex("group_tag"));
            String faceName = cursor.getString(cursor.getColumnIndex("tag_name"));
            String relationShip= cursor.getString(cursor.getColumnIndex("relationship"));
            if (HUAWEI_CLOUD.equalsIgnoreCase(groupId)) {
                continue;
            }
            if (!TextUtils.isEmpty(mExcludeGroup) && mExcludeGroup.equalsIgnoreCase(groupId)) {
                continue;
            }
            Path path = Path.fromString("/gallery/album/category/face").getChild(groupId);
            MediaSet mediaSet = mManager.getMediaSet(path);
            if (mediaSet != null) {
                mediaSet.setName(faceName);
                if (mediaSet instanceof DiscoverLocalCategoryFace) {
                    String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
                    String faceHash = cursor.getString(cursor.getColumnIndex("hash"));
                    String faceId = cursor.getString(cursor.getColumnIndex("face_id"));
                    int count = cursor.getInt(cursor.getColumnIndex("show_count"));
                    // The cover path nests group, tag id, hash and face id. For group 12, tag 5,
                    // hash h and face 3 it gives FACE_COVER/12/5/h/3.
                    Path face_cover_path = FaceImage.FACE_COVER.getChild(groupId)
                            .getChild(tagId).getChild(faceHash).getChild(faceId);
                    DiscoverLocalCategoryFace localCategoryFace = (DiscoverLocalCategoryFace)mediaSet;
                    localCategoryFace.setRelationShip(relationShip);
                    localCategoryFace.setIsNameEmpty(TextUtils.isEmpty(faceName));
                    localCategoryFace.setAlbumCount(count);
                    float scaleWidth =
                            cursor.getFloat(cursor.getColumnIndex("scale_width"));
                    float scaleHeight =
                            cursor.getFloat(cursor.getColumnIndex("scale_height"));
                    // The cover is replaced only when the scaled face size passes the
                    // isUglyFaceCover check. Otherwise the set keeps whatever cover it already
                    // had.
                    if (!GalleryFaceUtils.isUglyFaceCover(scaleWidth, scaleHeight)) {
                        localCategoryFace.setCoverPath(face_cover_path);
                    }
                }
                result.add(mediaSet);
            }
        }
    }


    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.photoshare_classify_people);
    }


    @Override
    public int getAlbumType() {
        return 14;
    }
}
