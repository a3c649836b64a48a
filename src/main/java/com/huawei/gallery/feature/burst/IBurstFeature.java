/*
 * Contract for the burst-photo feature, which is located at runtime by the two class-name
 * constants. It covers creating and recognising the burst photo-manager plugin and deciding
 * whether a media object is a burst set. It also covers reading burst metadata through a
 * ContentResolver, listing, counting and sizing a burst's items via DataManager, and building
 * burst photo sets. Methods returning Optional let an implementation report absence without null.
 */
package com.huawei.gallery.feature.burst;

import android.content.ContentResolver;
import android.util.Pair;
import android.view.ViewGroup;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.feature.IFeature;

import java.util.ArrayList;
import java.util.Optional;

public interface IBurstFeature extends IFeature {
    /**
     * Fully qualified name of the entry class loaded through AppFeatureLoader. If that class
     * cannot be found under this name, BurstPolicy falls back to its do-nothing implementation.
     */
    String FEATURE_ENTRY_CLASS_PATH =
            "com.huawei.gallery.featurelayer.feature.dynamic.BurstFeatureEntry";
    /**
     * Equals this interface's own fully qualified name, and BurstPolicy passes it to the loader
     * together with the entry class.
     */
    String CLASS_PATH =
            "com.huawei.gallery.feature.burst.IBurstFeature";

    boolean isBurstPhotoManagerPlugin(PhotoFragmentPlugin back);

    Optional<PhotoFragmentPlugin> createBurstPhotoManager(ViewGroup vg, GalleryContext galleryContext,
                                                          PhotoFragmentPluginManager.PluginHost pluginHost);

    int getBurstPhotoManagerCoverResId();

    boolean isBurstSet(MediaObject mMediaSet);

    void setOrderClauseReverse(MediaSet mTotalMediaSet,boolean isOrderClauseReverse);

    Optional<BurstBaseInfo> getGalleryMediaBurstBaseInfo(ContentResolver cr, String imageId, String tonmailPath, int mediaType) ;

    Optional<BurstBaseInfo> getLocalMediaBurstBaseInfo(ContentResolver cr, String imageId, String tonmailPath, boolean isGalleryApp);

    ArrayList<MediaItem> getMediaItem(DataManager mApplication, Path mTileMediaSet, int offset, int cover_mediaItemLenth);

    long getBurstSize(DataManager mApplication, Path mTileMediaSet);

    int getMediaItemCount(DataManager mApplication, Path mTileMediaSet);

    Optional<MediaObject> getMediaObject(DataManager mApplication, Path mTileMediaPath);

    /**
     * The two overloads differ only by their parameter lists: this one takes a media type and an
     * identifier string, the next a camera burst version pair and a cache flag.
     */
    Optional<MediaObject> createBurstPhotoSet(Path path, GalleryApp application, boolean isReadAllFile, int mediaType, String uniqueNumber);

    Optional<MediaObject> createBurstPhotoSet(Path path, GalleryApp application, boolean isLocalMediaSetBurst, Pair<Integer, String> cameraBurstVersion, boolean isCacheFileReplaced);

}
