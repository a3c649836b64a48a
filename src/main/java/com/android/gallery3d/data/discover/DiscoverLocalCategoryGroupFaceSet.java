/*
 * Loads the group-photo albums by querying the group-photo URI through the content resolver. For
 * each row it resolves a child set under this set's path by group_tag, reloads it, sets its name
 * and returns it in cursor order. Unlike the people set, it takes no lock and keeps no state
 * between reloads.
 */
package com.android.gallery3d.data.discover;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;

import java.util.ArrayList;

public class DiscoverLocalCategoryGroupFaceSet extends DiscoverLocalClassifySetBase {
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalCategoryGroupFaceSet");

    /**
     * Content URIs handed to the base class constructor as the sources this set watches.
     */
    private static final Uri[] WATCH_URIS = {
        GalleryFace.URI,
        GalleryFaceAlbum.URI,
        GalleryAlbum.URI,
        ConstantUtils.RELOAD_DISCOVER_COVER
    };

    public DiscoverLocalCategoryGroupFaceSet(Path path, GalleryApp galleryApp) {
        super(path, galleryApp, WATCH_URIS);
    }

    @Override
    public int getAlbumType() {
        return 15;
    }

    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        // The default keeps only groups with photo_count above 0.
        return reloadMediaSet(true);
    }

    /**
     * Reloads the group photo albums; only groups with photos are kept when excludeNullGroupTag is set.
     */
    public ArrayList<MediaSet> reloadMediaSet(boolean excludeNullGroupTag) {
        Cursor cursor = null;
        ArrayList<MediaSet> mediaSetReturn = new ArrayList<MediaSet>(10);
        try {
            // "1=1" matches every row, so groups without photos are included too.
            String selection = excludeNullGroupTag ? "photo_count > 0" : "1=1";
            cursor = mApplication.getAndroidContext().getContentResolver()
                    .query(PhotoShareConstants.QUERY_GROUPPHOTO_URI, null, selection, null, null);
            if (cursor == null) {
                return mediaSetReturn;
            }
            while (cursor.moveToNext()) {
                String groupId = cursor.getString(cursor.getColumnIndex("group_tag"));
                String groupName = cursor.getString(cursor.getColumnIndex("tag_name"));
                Path path = mPath.getChild(groupId);
                MediaSet album = mManager.getMediaSet(path).orElse(null);
                if (album == null) {
                    continue;
                }
                // Each child is reloaded inside this pass, so reloading this set also refreshes
                // every child it returns.
                album.reload();
                album.setName(groupName);
                if (album instanceof DiscoverLocalCategoryGroupFace) {
                    DiscoverLocalCategoryGroupFace category = (DiscoverLocalCategoryGroupFace) album;
                    category.setIsNameEmpty(TextUtils.isEmpty(groupName));
                }
                mediaSetReturn.add(album);
            }
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "load DiscoverLocalCategoryGroupFaceSet album failed.");
        } finally {
            // The cursor is closed on every path, including the early return and the exception.
            Utils.closeSilently(cursor);
        }
        return mediaSetReturn;
    }

    @Override
    public String getName() {
        return "Group Photos";
    }
}
