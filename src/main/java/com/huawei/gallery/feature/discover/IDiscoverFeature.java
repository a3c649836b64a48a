/*
 * Contract for the discover feature, located at runtime by name. It creates the discover main
 * fragment and exposes the people, shared-album, shared-tag and discover-more activity classes as
 * Optional. It also builds classify operations for a selection or a single item, lists portrait
 * and group tag names, and starts the group photo service.
 */
package com.huawei.gallery.feature.discover;

import android.content.Context;
import android.os.Handler;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.gallery.app.ImmersionFragment;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.photoshare.utils.ClassifyFileOperation;

import java.util.List;
import java.util.Optional;

public interface IDiscoverFeature extends IFeature {
    String CLASS_PATH = "com.huawei.gallery.feature.discover.IDiscoverFeature";
    /**
     * Entry class resolved by AppFeatureLoader; if it cannot be loaded, DiscoverPolicy uses its
     * fallback and reports the feature as unsupported.
     */
    String FEATURE_ENTRY_CLASS_PATH = "com.huawei.gallery.featurelayer.feature.DiscoverFeatureEntry";

    Optional<ImmersionFragment> createDiscoverMainFragment();

    Optional<Class> getPeopleDetailAlbumActivityClass();

    Optional<Class> getPhotoShareAlbumActivityClass();

    Optional<Class> getPhotoShareTagAlbumSetActivityClass();

    Optional<Class> getDiscoverMoreAlbumActivityClass();

    ClassifyFileOperation createMultiClassifyOperation(GalleryContext activityContext, SelectionManager selectionManager,
                                                       Handler handler, int operationType);

    ClassifyFileOperation createSingleClassifyOperation(GalleryContext activityContext, int operationType,
                                                        Handler handler, MediaItem photoHit);

    List<String> getAllPortraitTagName(GalleryApp galleryApp);

    List<String> getAllGroupTagName(GalleryApp galleryApp);

    void startGroupPhotoService(Context context);
}
