/*
 * Implements the burst-photo feature interface by wrapping the concrete burst classes. Factory
 * methods build a new burst plugin or burst photo set on each call and wrap it in an Optional.
 * Query methods resolve a path through the DataManager, narrow the result to BurstPhotoSet and
 * forward the call. A null manager or a missing set logs an error and yields 0, an empty list or
 * an empty Optional. Burst info lookups in the content resolver are delegated unchanged to
 * QueryBurst.
 */
package com.huawei.gallery.burst.featureimpl;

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
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.burst.BurstPhotoManager;
import com.huawei.gallery.burst.BurstPhotoSet;
import com.huawei.gallery.burst.data.QueryBurst;
import com.huawei.gallery.feature.burst.BurstBaseInfo;
import com.huawei.gallery.feature.burst.IBurstFeature;
import com.huawei.gallery.util.commonutils.ReflectUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Optional;

public class BurstFeatureImpl implements IBurstFeature {
    private static final String TAG = LogTags.getAppTag(BurstFeatureImpl.class.getSimpleName());

    /**
     * Returns a fresh BurstPhotoManager for each call, so callers own the instance; the Optional
     * is never empty here.
     */
    public Optional<PhotoFragmentPlugin> createBurstPhotoManager(ViewGroup container, GalleryContext activity,
                                                                 PhotoFragmentPluginManager.PluginHost host) {
        return Optional.of(new BurstPhotoManager(container, activity, host));
    }

    public Optional<MediaObject> createBurstPhotoSet(Path path, GalleryApp application, boolean isCamera, int type,
                                                     String bucket) {
        return Optional.of(new BurstPhotoSet(path, application, isCamera, type, bucket));
    }

    /**
     * The pair is unpacked in order: first is the type and second is the bucket. This lets callers
     * pass both as one value alongside the isGalleryMedia flag.
     */
    public Optional<MediaObject> createBurstPhotoSet(Path path, GalleryApp application, boolean isCamera,
                                                     Pair<Integer, String> typeBucket, boolean isGalleryMedia) {
        return Optional.of(new BurstPhotoSet(path, application, isCamera, typeBucket.first, typeBucket.second,
                isGalleryMedia));
    }

    public int getMediaItemCount(DataManager dataManager, Path path) {
        if (dataManager == null) {
            GalleryLog.error(TAG, "getMediaItemCount dataManager is null");
            return 0;
        }
        // An empty Optional from getMediaSet becomes null here, which the next check turns into a
        // count of 0.
        BurstPhotoSet burstPhotoSet = (BurstPhotoSet) dataManager.getMediaSet(path).orElse(null);
        if (burstPhotoSet == null) {
            GalleryLog.error(TAG, "getMediaItemCount burstPhotoSet is null");
            return 0;
        }
        return burstPhotoSet.getMediaItemCount();
    }

    /**
     * start and count are passed straight to the set's paging. A null manager, a missing set or a
     * set of another type each yields a new empty list rather than null.
     */
    public ArrayList<MediaItem> getMediaItem(DataManager dataManager, Path path, int start, int count) {
        if (dataManager == null) {
            GalleryLog.error(TAG, " getMediaItem failed for null dataManager");
            return new ArrayList<>();
        }
        MediaSet mediaSet = dataManager.getMediaSet(path).orElse(null);
        if (mediaSet instanceof BurstPhotoSet) {
            return ((BurstPhotoSet) mediaSet).getMediaItem(start, count);
        }
        return new ArrayList<>();
    }

    public long getBurstSize(DataManager dataManager, Path path) {
        if (dataManager == null) {
            GalleryLog.error(TAG, "getBurstSize dataManager is null");
            return 0;
        }
        // The set is narrowed through ReflectUtils.castSafe inside flatMap. A missing set, or one
        // castSafe does not accept, ends as null and a size of 0.
        BurstPhotoSet burstPhotoSet = dataManager.getMediaSet(path).flatMap(set ->
                ReflectUtils.castSafe(set, BurstPhotoSet.class)).orElse(null);
        if (burstPhotoSet == null) {
            GalleryLog.error(TAG, "getMediaItemCount burstPhotoSet is null");
            return 0;
        }
        return burstPhotoSet.getBurstSize();
    }

    public boolean isBurstSet(MediaObject mediaObject) {
        return mediaObject instanceof BurstPhotoSet;
    }

    /**
     * The object is returned as found, with no check that it belongs to a burst set.
     */
    public Optional<MediaObject> getMediaObject(DataManager dataManager, Path path) {
        if (dataManager == null) {
            GalleryLog.error(TAG, "getMediaObject dataManager is null");
            return Optional.empty();
        } else {
            return dataManager.getMediaObject(path);
        }
    }

    /**
     * Sets of any other type, including null, are left untouched without logging.
     */
    public void setOrderClauseReverse(MediaSet mediaSet, boolean isReverse) {
        if (mediaSet instanceof BurstPhotoSet) {
            ((BurstPhotoSet) mediaSet).setOrderClauseReverse(isReverse);
        }
    }

    public boolean isBurstPhotoManagerPlugin(PhotoFragmentPlugin photoFragmentPlugin) {
        if (photoFragmentPlugin == null) {
            GalleryLog.error(TAG, " isBurstPhotoManagerPlugin is null ");
            return false;
        }
        // Compares the exact runtime class rather than using instanceof, so a subclass of
        // BurstPhotoManager returns false.
        return photoFragmentPlugin.getClass().equals(BurstPhotoManager.class);
    }

    public Optional<BurstBaseInfo> getGalleryMediaBurstBaseInfo(ContentResolver resolver, String galleryId,
                                                                String path, int burstType) {
        // Forwards all arguments unchanged; the returned Optional comes from QueryBurst.
        return QueryBurst.getGalleryMediaBurstBaseInfo(resolver, galleryId, path, burstType);
    }

    public Optional<BurstBaseInfo> getLocalMediaBurstBaseInfo(ContentResolver resolver, String burstId,
                                                              String burstPrefix, boolean isIncludeSdCard) {
        return QueryBurst.getLocalMediaBurstBaseInfo(resolver, burstId, burstPrefix, isIncludeSdCard);
    }

    /**
     * Gives the drawable used to mark burst covers, so callers need not reference the burst
     * resources directly.
     */
    public int getBurstPhotoManagerCoverResId() {
        return R.drawable.ic_gallery_frame_overlay_burst;
    }
}
