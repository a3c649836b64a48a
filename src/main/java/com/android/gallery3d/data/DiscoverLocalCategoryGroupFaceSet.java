/*
 * Builds the list of group-photo albums from one provider query. Each row's tag_id becomes a child
 * path under this set's own path. The matching set is fetched from mManager, reloaded, renamed
 * with tag_name and appended in cursor order. Rows whose set cannot be resolved are skipped.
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
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;

import java.util.ArrayList;

// Group photo albums, one child set per face tag returned by the group photo query
public class DiscoverLocalCategoryGroupFaceSet extends DiscoverLocalClassifySetBase {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalCategoryGroupFaceSet");

    /**
     * Content URIs handed to the base class as the ones this set watches.
     */
    private static final Uri[] WATCH_URIS = {
            GalleryMedia.URI, GalleryFace.URI, GalleryFaceAlbum.URI,
            GalleryAlbum.URI, GalleryUtils.EXTERNAL_FILE_URI,
            ConstantUtils.RELOAD_DISCOVER_COVER};
    public DiscoverLocalCategoryGroupFaceSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    /**
     * A RuntimeException is logged and stops the walk, returning the albums gathered so far. A
     * null cursor yields an empty list. The cursor is closed in every case.
     */
    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        ArrayList<MediaSet> groupPhotoAlbums = new ArrayList<MediaSet>(10);
        Cursor cursor = null;
        try {
            cursor = mApplication.getAndroidContext().getContentResolver().query(
                PhotoShareConstants.QUERY_GROUPPHOTO_URI, null, null, null, null);
            if(cursor != null){
                while (cursor.moveToNext()) {
                    String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
                    String tagName = cursor.getString(cursor.getColumnIndex("tag_name"));
                    // Child path example: tag_id "7" under this set's path P gives P/7.
                    Path path = mPath.getChild(tagId);
                    MediaSet mediaSet = mManager.getMediaSet(path);
                    if(mediaSet != null){
                        // Each child is reloaded before it is renamed, so its own contents are
                        // refreshed during this pass.
                        mediaSet.reload();
                        mediaSet.setName(tagName);
                        // The empty-name flag is set only on group-face sets; a null or empty
                        // tag_name sets it to true.
                        if (mediaSet instanceof DiscoverLocalCategoryGroupFace) {
                            ((DiscoverLocalCategoryGroupFace)mediaSet).setIsNameEmpty(TextUtils.isEmpty(tagName));
                        }
                        groupPhotoAlbums.add(mediaSet);
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.w(TAG, "load DiscoverLocalCategoryGroupFaceSet album failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return groupPhotoAlbums;
    }


    @Override
    public int getAlbumType() {
        return 15;
    }

    @Override
    public String getName() {
        return "Group Photos";
    }
}
