/*
 * Declares what a separately loaded 3D panorama feature offers: capability checks, creating a
 * photo-page plugin, and keeping its files in step through a ContentResolver when media is
 * deleted, edited, renamed or moved. Panorama3DPolicy hands out either a loaded implementation or
 * a do-nothing one.
 */
package com.huawei.gallery.feature.panorama;

import android.content.ContentResolver;
import android.content.Context;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.util.File;

public interface IPanorama3DFeature extends IFeature {
    void checkFusePackage(Context context);

    PhotoFragmentPlugin createPanorama3DManager(GalleryContext galleryContext);

    void initWithUserConsent(Context context, String path, String name);

    boolean isSupport3DPanorama();

    boolean isSupport3DPanoramaAPK();

    boolean isSupport3DPanoramaSDK();

    boolean startDeleteFyuseFile(ContentResolver contentResolver, String deleteDir, int mediaType);

    boolean startEditFyuseFile(Context context, MediaItem mediaItem);

    void updateFyusePath(ContentResolver contentResolver, String path);

    void updateRenamedPath(ContentResolver contentResolver, File oldFile, File newFile, int type);
}
