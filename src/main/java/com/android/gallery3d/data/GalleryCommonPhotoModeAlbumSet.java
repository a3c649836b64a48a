/*
 * Builds the photo-mode album set from the PhotoModeAlbumType constants. Each type carries a name
 * resource, a selection over the media table and a brand flag. reloadMediaSet walks the types in
 * declaration order and skips those excluded by brand or by an unsupported panorama or rectify
 * feature. For each remaining type it obtains the child album whose path segment is the constant
 * name, reloads it and keeps it only when it has items. The selection strings are built once when
 * the class loads, so the feature checks inside them reflect that moment.
 */
package com.android.gallery3d.data;

import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.Product;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.feature.panorama.Panorama3DPolicy;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;

public class GalleryCommonPhotoModeAlbumSet extends DiscoverLocalClassifySetBase {

    private static final Uri[] WATCH_URIS = {
            GalleryMedia.URI, MediaStore.Files.getContentUri("external")
    };
    private static final String WHERE_CLAUSE_IMAGE_TYPE = "media_type = " + String.valueOf(1);
    /**
     * The list always holds 20 and gains 11 when the 3D panorama app is supported, giving
     * media_type = 1 AND special_file_type in ( 20, 11).
     */
    private static final String WHERE_CLAUSE_CAMERA_3D_PANARAMA = WHERE_CLAUSE_IMAGE_TYPE + " AND "
            + "special_file_type" + " in ( "
            + 20
            + (Panorama3DPolicy.getPanorama3DFeatureInstance().isSupport3DPanoramaAPK() ? ", 11" : "")
            + ")";
    private static final String WHERE_CLAUSE_3D_MODEL = WHERE_CLAUSE_IMAGE_TYPE + " AND "
            + "special_file_type"
            + " = " + 16;
    /**
     * Matches images whose rectify offset column, named by PhotoRectifyPolicy, is positive or
     * exactly -1.
     */
    public static final String WHERE_CLAUSE_DOC_RECTIFY = WHERE_CLAUSE_IMAGE_TYPE + " AND ("
            + PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().getImageColumnRectifyOffset() + " > 0"
            + " OR " +  PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().getImageColumnRectifyOffset() + " = "
            + "-1" + ")";

    /**
     * Read once at class load, not on each reload.
     */
    private static final boolean HUAWEI_BRAND = Product.isHuaweiProduct();

    public GalleryCommonPhotoModeAlbumSet(Path path, GalleryApp application) {
        super(path, application, WATCH_URIS);
    }

    @Override
    public ArrayList<MediaSet> reloadMediaSet() {
        TraceControllerUtils.beginSection("run GalleryCommonPhotoModeAlbumSet$getSubMediaSets");
        ArrayList<MediaSet> mediaSets = new ArrayList<MediaSet>(10);
        DataManager dataManager = mApplication.getDataManager();
        MediaSet album;
        PhotoModeAlbumType[] types = PhotoModeAlbumType.values();
        for (PhotoModeAlbumType type : types) {
            if (HUAWEI_BRAND && type.mHonorBrandOnly) {
                continue;
            }
            // Features are matched by the type's name resource, so the panorama and doc rectify
            // types are dropped when their features are unsupported.
            if (!Panorama3DPolicy.getPanorama3DFeatureInstance().isSupport3DPanorama()
                    && (type.getNameId() == R.string.panorama)) {
                continue;
            }
            if(!PhotoRectifyPolicy.isSupportPhotoRectifyFeature() 
                    && (type.getNameId() == R.string.folder_doc_rectify)) {
                continue;
            }
            // The child segment is the constant name, which GalleryCommonPhotoModeAlbum turns back
            // into its type with valueOf.
            Path path = mPath.getChild(type.name());
            // Peek and create run under the path's monitor, so callers locking the same Path
            // object do not both create the album.
            synchronized (path) {
                album = (MediaSet) dataManager.peekMediaObject(path);
                if (album == null) {
                    album = (MediaSet) dataManager.getMediaObject(path);
                }
            }
            // Reloading first lets a dirty notifier reset the cached count before
            // getMediaItemCount, so empty categories are judged on current data.
            album.reload();

            if (album.getMediaItemCount() != 0) {
                mediaSets.add(album);
            }
        }

        TraceControllerUtils.endSection();
        printLog("getSubMediaSets size = " + mediaSets.size());
        return mediaSets;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.set_photo_mode);
    }

    /**
     * Declaration order is the order in which albums appear in the set; whereArgs is null for
     * every constant, so each selection is used as written.
     */
    public enum PhotoModeAlbumType {
        VIRTUAL_DOC_RECTIFY(R.string.folder_doc_rectify, WHERE_CLAUSE_DOC_RECTIFY,
                null, ConstantUtils.ICON_RECTIFY,
            GalleryMedia.ColumnUri.getGalleryMediaColumnUri(
                "hw_rectify_offset"), false),
        VIRTUAL_CAMERA_3D_PANORAMA(R.string.panorama, WHERE_CLAUSE_CAMERA_3D_PANARAMA,
                null, R.drawable.ic_unlock_3d, GalleryMedia.ColumnUri.getGalleryMediaColumnUri(
                    "special_file_type", 
                    String.valueOf(20)),  false),
        VIRTUAL_THREE_D_MODEL_IMAGE(R.string.capture_mode_3dcreator,
                WHERE_CLAUSE_3D_MODEL, null, R.drawable.ic_gallery_frame_overlay_3d_portrait, 
                GalleryMedia.ColumnUri.getGalleryMediaColumnUri(
                    "special_file_type",
                    String.valueOf(16)), true);

        private final int mNameId;
        private final String mWhereClause;
        private final String[] mWhereArgs;
        private final int mDrawableId;
        private final Uri mWatchUri;
        // Albums flagged here are skipped on Huawei-brand devices.
        private final boolean mHonorBrandOnly;

        /**
         * Parameters in order: name resource, selection, selection args, icon, a per-column watch
         * URI from GalleryMedia.ColumnUri, and the brand flag.
         */
        PhotoModeAlbumType(int id, String whereClause, String[] whereArgs, int drawableId,
                Uri watchUri, boolean honorBrandOnly) {
            mNameId = id;
            mWhereClause = whereClause;
            mWhereArgs = whereArgs;
            mDrawableId = drawableId;
            mWatchUri = watchUri;
            mHonorBrandOnly = honorBrandOnly;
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

    }

}
