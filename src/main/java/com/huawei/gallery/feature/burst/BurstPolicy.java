/*
 * Lazily loads the burst-photo feature through AppFeatureLoader and gives every caller one shared
 * IBurstFeature instance. When loading yields nothing or an object of another type, the private
 * BurstFeature is used instead. Callers can then invoke burst methods without null checks, while
 * the separate support flag records whether the real feature was found. Both public static methods
 * synchronize on the class and share the two static fields. Once assigned, sBurstFeature is never
 * cleared here, so the first call of either method settles the result for good.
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
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Optional;

public class BurstPolicy {
    private static final String TAG = LogTags.getStoryTag("BurstPolicy");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Meaningful only after the first load attempt: false before it, and false when the fallback
     * had to be used.
     */
    private static boolean sIsSupportBurstFeature;
    /**
     * Holds either the loaded feature or the fallback, and is non-null after the first call to
     * getBurstFeatureInstance.
     */
    private static IBurstFeature sBurstFeature = null;

    private BurstPolicy() {
    }

    /**
     * Synchronized so that concurrent first callers trigger at most one load and all receive the
     * same instance.
     */
    public static synchronized IBurstFeature getBurstFeatureInstance() {
        if (sBurstFeature == null) {
            IFeature feature = AppFeatureLoader.loadFeature(IBurstFeature.FEATURE_ENTRY_CLASS_PATH,
                    IBurstFeature.CLASS_PATH).orElse(null);
            // instanceof also rejects null, so an empty Optional and an object of the wrong type
            // both leave sBurstFeature null at this point.
            if (feature instanceof IBurstFeature) {
                sBurstFeature = (IBurstFeature) feature;
            }
            // The flag must be computed before the fallback is assigned below, because afterwards
            // sBurstFeature is never null and the two cases could no longer be told apart.
            sIsSupportBurstFeature = (sBurstFeature != null);
            LOG.d("Load burst feature success? " + sIsSupportBurstFeature);
            if (sBurstFeature == null) {
                sBurstFeature = createEmptyInstance();
            }
        }
        return sBurstFeature;
    }

    private static IBurstFeature createEmptyInstance() {
        return new BurstFeature();
    }

    /**
     * Reports whether the real burst feature, not the fallback, is in use. It triggers the load
     * first when nothing has run yet, since the flag is meaningless before that.
     */
    public static synchronized boolean isSupportRefocusFeature() {
        if (sBurstFeature == null) {
            getBurstFeatureInstance();
        }
        return sIsSupportBurstFeature;
    }

    /**
     * Fallback implementation: every query answers false, zero or an empty result and every
     * mutator does nothing. Burst code paths therefore treat each item as an ordinary one.
     */
    private static class BurstFeature implements IBurstFeature {
        @Override
        public boolean isBurstPhotoManagerPlugin(PhotoFragmentPlugin back) {
            return false;
        }

        @Override
        public Optional<PhotoFragmentPlugin> createBurstPhotoManager(ViewGroup vg, GalleryContext galleryContext,
                                                                     PhotoFragmentPluginManager.PluginHost pluginHost) {
            return Optional.empty();
        }

        @Override
        public int getBurstPhotoManagerCoverResId() {
            return 0;
        }

        @Override
        public boolean isBurstSet(MediaObject mMediaSet) {
            return false;
        }

        @Override
        public void setOrderClauseReverse(MediaSet mTotalMediaSet, boolean isOrderClauseReverse) {
        }

        @Override
        public Optional<BurstBaseInfo> getGalleryMediaBurstBaseInfo(ContentResolver cr, String imageId, String tonmailPath, int mediaType) {
            return Optional.empty();
        }

        @Override
        public Optional<BurstBaseInfo> getLocalMediaBurstBaseInfo(ContentResolver cr, String imageId, String tonmailPath, boolean isGalleryApp) {
            return Optional.empty();
        }

        /**
         * Returns a new empty list rather than null, so callers can iterate it directly.
         */
        @Override
        public ArrayList<MediaItem> getMediaItem(DataManager mApplication, Path mTileMediaSet, int offsetAdd, int cover_mediaItemLenth) {
            return new ArrayList<MediaItem>();
        }

        @Override
        public long getBurstSize(DataManager mApplication, Path mTileMediaSet) {
            return 0;
        }

        @Override
        public int getMediaItemCount(DataManager mApplication, Path mTileMediaSet) {
            return 0;
        }

        @Override
        public Optional<MediaObject> getMediaObject(DataManager mApplication, Path mTileMediaPath) {
            return Optional.empty();
        }

        @Override
        public Optional<MediaObject> createBurstPhotoSet(Path path, GalleryApp application, boolean isReadAllFile, int mediaType, String uniqueNumber) {
            return Optional.empty();
        }

        @Override
        public Optional<MediaObject> createBurstPhotoSet(Path path, GalleryApp application, boolean isLocalMediaSetBurst, Pair<Integer, String> cameraBurstVersion, boolean isCacheFileReplaced) {
            return Optional.empty();
        }
    }
}
