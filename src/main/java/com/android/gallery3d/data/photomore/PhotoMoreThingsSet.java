/*
 * Builds the list of things albums related to one gallery media item. reloadMediaSet finds the
 * item's classification row by matching its hash against the gallery_media row with the given _id.
 * It adds the category album when that category is displayed, then each displayed sub-label album
 * named in the comma-separated sub_label column, reloading each one first. The media id comes only
 * from setGalleryMediaIdInfo, which also notifies PHOTOMORE_URI; until it is called, the query
 * uses -1.
 */
package com.android.gallery3d.data.photomore;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryThingsSet;
import com.android.gallery3d.data.discover.DiscoverLocalClassifySetBase;
import com.android.gallery3d.data.discover.DiscoverLocalSubLabelThingsSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.photomore.PhotoMoreInfo;

import java.util.ArrayList;

public class PhotoMoreThingsSet extends DiscoverLocalClassifySetBase implements PhotoMoreInfo {
    /**
     * Serves both as the media id used before any info is set and as the fallback when a sub-label
     * fails to parse.
     */
    private static final int DEFAULT_SUBLABLE = -1;
    private static final int RELOAD_MEDIA_SET_RET = 10;
    private static final String TAG = LogTags.getPhotoMore("PhotoMoreThingsSet");
    private static final Uri WATCH_URIS[] = new Uri[]{
            PHOTOMORE_URI,
            GalleryMedia.URI,
            MediaStore.Files.getContentUri("external")
    };

    private GalleryMediaIdInfo mGalleryMediaIdInfo;

    public PhotoMoreThingsSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    /**
     * Delegates to the base reload with false and this name string, then returns the resulting
     * data version.
     */
    @Override
    public synchronized long reload() {
        reload(false, "DiscoverLocalSubLabelThingsSet");
        return mDataVersion;
    }

    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        Cursor cursor = null;
        ArrayList<MediaSet> mediaSets = new ArrayList<MediaSet>(RELOAD_MEDIA_SET_RET);
        // Read back by position: index 0 is category_id, index 1 is sub_label.
        String[] projection = new String[]{"category_id", "sub_label"};
        try {
            cursor = mApplication.getAndroidContext().getContentResolver().query(
                    ImageCollectionFile.URI,
                    projection,
                    " hash IN (SELECT hash FROM gallery_media WHERE _id = ?)",
                    new String[]{String.valueOf(
                            mGalleryMediaIdInfo == null ? DEFAULT_SUBLABLE :
                                    mGalleryMediaIdInfo.getGalleryMediaId())},
                    null);
            // Only the first matching row is read, even if several classification rows share the
            // hash.
            if (cursor != null && cursor.moveToNext()) {
                int categoryId = cursor.getInt(0);
                if (DiscoverLocalCategoryThingsSet.isBelongToDisplayCategoryThing(categoryId)) {
                    // The category album, when its category is displayed, comes before every
                    // sub-label album in the result.
                    mediaSets.add(createCategoryThing(categoryId));
                }

                Path path = Path.fromString("/gallery/album/sublabel/things");
                String sublabels = cursor.getString(1);
                // For example, "3,x,-2" gives 3 as a candidate, while x falls back to -1 and -2 is
                // already negative, so both are skipped by the check below.
                String[] subLabelArray = sublabels.split(",");
                int subLabel = DEFAULT_SUBLABLE;
                int len = subLabelArray.length;
                for (int i = 0; i < len; i++) {
                    subLabel = Utils.parseIntSafely(subLabelArray[i], DEFAULT_SUBLABLE);
                    if (subLabel < 0 || !DiscoverLocalSubLabelThingsSet.isBelongToShowSubLabel
                            (subLabel)) {
                        continue;
                    }
                    Path subThingPath = path.getChild(subLabel);
                    MediaSet set = mManager.getMediaSet(subThingPath).orElse(null);
                    if (null != set) {
                        // Each sub-label album is reloaded before it is added, while the category
                        // album is added without a reload.
                        set.reload();
                        mediaSets.add(set);
                    }
                }
            }
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "load DiscoverLocalSubLabelThingsSet album failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return mediaSets;
    }

    /**
     * Looks up the category album as a child of the things category path and returns null when the
     * data manager has none.
     */
    private MediaSet createCategoryThing(int categoryId) {
        Path path = Path.fromString("/gallery/album/category/things");
        Path subThingPath = path.getChild(categoryId);
        return mManager.getMediaSet(subThingPath).orElse(null);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.photomore_related_tile);
    }

    @Override
    public void setGalleryMediaIdInfo(GalleryMediaIdInfo info) {
        mGalleryMediaIdInfo = info;
        mApplication.getDataManager().notifyChange(PHOTOMORE_URI);
    }
}
