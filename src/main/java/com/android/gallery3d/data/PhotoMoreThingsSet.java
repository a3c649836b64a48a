/*
 * Builds the list of related "thing" albums for one gallery media item chosen through
 * setGalleryMediaIdInfo. reloadMediaSet finds the classification row whose hash matches that item.
 * From that row it adds the category album when the category is displayable, then one sub-label
 * album per shown sub-label id in a comma-separated field. Setting the id notifies PHOTOMORE_URI,
 * one of the URIs handed to the base class as watched.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.photomore.PhotoMoreInfo;

import java.util.ArrayList;

public class PhotoMoreThingsSet extends DiscoverLocalClassifySetBase implements PhotoMoreInfo {
    /**
     * These URIs are passed to the base constructor as the ones this set watches for changes.
     */
    private static final Uri[] WATCH_URIS = {PHOTOMORE_URI, GalleryMedia.URI, MediaStore.Files.getContentUri("external")};
    private static final String TAG = LogTags.getPhotoMore("PhotoMoreThingsSet");
    private GalleryMediaIdInfo mGalleryMediaIdInfo;

    public PhotoMoreThingsSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    @Override
    public synchronized long reload() {
        // Delegates to the base reload with a fixed label and reports the resulting data version.
        reload(false, "DiscoverLocalSubLabelThingsSet");
        return this.mDataVersion;
    }

    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        Cursor cursor = null;
        ArrayList<MediaSet> arrayList = new ArrayList<>(10);
        try {
            String[] strArr = new String[]{"category_id", "sub_label"};
            ContentResolver contentResolver = this.mApplication.getAndroidContext().getContentResolver();
            // Look up the classification of the image that shares its hash with the current gallery media item
            cursor = contentResolver.query(ImageCollectionFile.URI, strArr,
                    " hash IN (SELECT hash FROM gallery_media WHERE _id = ?)", new String[]{
                            String.valueOf(this.mGalleryMediaIdInfo == null ? -1 : this.mGalleryMediaIdInfo.getGalleryMediaId())
                    }, null);
            // Only the first matching row is read; further rows are ignored.
            if (cursor != null && cursor.moveToNext()) {
                int catgoryId = cursor.getInt(0);
                if (DiscoverLocalCategoryThingsSet.isBelongToDisplayCategoryThing(catgoryId)) {
                    arrayList.add(createCategoryThing(catgoryId));
                }
                Path path = Path.fromString("/gallery/album/sublabel/things");
                // For example, "3,abc,7" gives 3 and 7 as candidates, while "abc" parses to -1 and
                // is skipped below.
                String[] split = cursor.getString(1).split(",");
                int length = split.length;
                int i = 0;
                while (i < length) {
                    int parseIntSafely = Utils.parseIntSafely(split[i], -1);
                    if (parseIntSafely >= 0 && DiscoverLocalSubLabelThingsSet.isBelongToShowSubLabel(parseIntSafely)) {
                        Path child = path.getChild(parseIntSafely);
                        MediaSet mediaSet = this.mManager.getMediaSet(child);
                        if (mediaSet != null) {
                            // Each sub-label album is reloaded before it is added to the result.
                            mediaSet.reload();
                            arrayList.add(mediaSet);
                        }
                    }
                    i++;
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure, including one while splitting the label field, ends the scan,
            // and the albums gathered so far are still returned.
            GalleryLog.w(TAG, "load DiscoverLocalSubLabelThingsSet album failed.");
        } finally {
            // The cursor is closed in every path, after success or failure.
            Utils.closeSilently(cursor);
        }
        return arrayList;
    }

    private MediaSet createCategoryThing(int i) {
        return this.mManager.getMediaSet(Path.fromString("/gallery/album/category/things").getChild(i));
    }

    @Override
    public String getName() {
        return this.mApplication.getResources().getString(R.string.photomore_related_tile);
    }

    @Override
    public void setGalleryMediaIdInfo(GalleryMediaIdInfo mediaIdInfo) {
        this.mGalleryMediaIdInfo = mediaIdInfo;
        // Storing the id alone does not rebuild the list; the change notification on PHOTOMORE_URI
        // signals that it must be reloaded.
        this.mApplication.getDataManager().notifyChange(PHOTOMORE_URI);
    }
}
