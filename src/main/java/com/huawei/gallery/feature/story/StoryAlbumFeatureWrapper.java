/*
 * Gives the app a fixed front for the story album feature, whose implementation is loaded at run
 * time as a bundle feature. getBundleFeatureImplInstance loads it by class name on first use and
 * caches it. If the load gives nothing or an object of another type, it falls back to
 * NullStoryAlbumBundleFeature instead. Every public method then forwards to that cached object.
 * Six methods unwrap an Optional from the implementation to null. createArtLayoutHelper wraps a
 * possibly null result in an Optional, and getComponents, getComponentsForLand and
 * getStoryAlbumListSync pass the implementation's Optional through. Only startStoryService checks
 * support first.
 */
package com.huawei.gallery.feature.story;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.albumset.AlbumSet;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.BundleFeatureLoader;
import com.huawei.gallery.feature.BundleFeatureWrapper;
import com.huawei.gallery.feature.IBundleFeature;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.view.ui.ArtLayoutManger;
import com.huawei.util.SystemPropertiesManager;

import java.util.List;
import java.util.Optional;

public class StoryAlbumFeatureWrapper extends BundleFeatureWrapper {
    /**
     * Passed to the base class as the feature name, and also used as the log tag in
     * startStoryService.
     */
    public static final String FEATURE_NAME = "Highlight";
    /**
     * Null until the first getBundleFeatureImplInstance call and never null after it; it is read
     * and written only inside that synchronized method.
     */
    private IStoryAlbumFeature mHighlightBundleImpl;

    public StoryAlbumFeatureWrapper(Context context) {
        super(context, FEATURE_NAME);
    }

    @Override
    public boolean isSupported() {
        // mIsInstalled comes from BundleFeatureWrapper; both it and the system story switch must
        // be true.
        return mIsInstalled && SystemPropertiesManager.getInstance().isStoryEnable();
    }

    @Override
    protected synchronized IStoryAlbumFeature getBundleFeatureImplInstance() {
        // synchronized keeps two threads from loading the implementation twice, and it makes the
        // cached reference visible to later callers.
        if (mHighlightBundleImpl != null) {
            return mHighlightBundleImpl;
        }

        // An empty result becomes null and fails the instanceof test. A missing implementation and
        // a class of the wrong type both end in the null implementation, and that fallback is
        // cached as well, so loading is not retried for the life of this wrapper.
        IBundleFeature feature = loadDynamicFeature(mHostContext,
                "com.huawei.photos.highlight.story.featureimpl.StoryAlbumFeatureImpl").orElse(null);
        if (feature instanceof IStoryAlbumFeature) {
            mHighlightBundleImpl = (IStoryAlbumFeature) feature;
        } else {
            mHighlightBundleImpl = new NullStoryAlbumBundleFeature();
        }
        return mHighlightBundleImpl;
    }

    /**
     * Remove story album file.
     */
    public void removeStoryAlbumFile(int sceneType, String imageId, ContentResolver resolver) {
        getBundleFeatureImplInstance().removeStoryAlbumFile(sceneType, imageId, resolver);
    }

    /**
     * init Quick info for story Album
     *
     * @param type type
     * @param context context
     * @param count Item count
     * @param videoUris VideoUris which is to show
     * @param slideShowUris SlideShowUris which is to show
     */
    public void initQuickInfoForStoryAlbum(String type, Context context, int count, List<Uri> videoUris,
            List<String> slideShowUris) {
        getBundleFeatureImplInstance().initQuickInfoForStoryAlbum(type, context, count, videoUris, slideShowUris);
    }

    /**
     * Query story album type.
     *
     * @param storyCode The storyAlbumId.
     * @param resolver The ContentResolver.
     */
    public int queryStoryAlbumType(String storyCode, ContentResolver resolver) {
        return getBundleFeatureImplInstance().queryStoryAlbumType(storyCode, resolver);
    }

    public StoryAlbumInfo queryStoryAlbumInfoToVideoEditor(String storyCode, ContentResolver resolver) {
        // An empty Optional from the implementation reaches callers as null.
        return getBundleFeatureImplInstance().queryStoryAlbumInfoToVideoEditor(storyCode, resolver).orElse(null);
    }

    public StoryAlbumInfo getStoryAlbumInfo(String storyId, ContentResolver resolver) {
        return getBundleFeatureImplInstance().getStoryAlbumInfo(storyId, resolver);
    }

    /**
     * Query story album scene.
     *
     * @param storyCode The storyAlbumId.
     * @param resolver The ContentResolver.
     */
    public int queryStoryAlbumScene(String storyCode, ContentResolver resolver) {
        return getBundleFeatureImplInstance().queryStoryAlbumScene(storyCode, resolver);
    }

    public Typeface queryHighLightFragmentTypeface(Context context) {
        // An empty Optional from the implementation reaches callers as null, so callers must fall
        // back to their own typeface.
        return getBundleFeatureImplInstance().queryHighLightFragmentTypeface(context).orElse(null);
    }

    public Cursor queryRecentAlbumInfo(Context context, String[] camAlbumInfo) {
        // A null return means the implementation gave no cursor. When a cursor is returned, the
        // caller owns closing it.
        return getBundleFeatureImplInstance().queryRecentAlbumInfo(context, camAlbumInfo).orElse(null);
    }

    public void startStoryService(Context context, int reason) {
        // The restore check runs before the support check. In either case the method only logs and
        // returns, and the implementation is not reached.
        if (FullCloneUtils.isFullCloneRestoring()) {
            GalleryLog.info(FEATURE_NAME, "full clone restoring, no need story service");
            return;
        }
        if (!isSupported()) {
            GalleryLog.info(FEATURE_NAME, "story album feature not supported");
            return;
        }
        // Reached only when no full clone restore is running and isSupported holds.
        getBundleFeatureImplInstance().startStoryService(context, reason);
    }

    public void stopStoryService(Context context) {
        // Unlike startStoryService, stopping is forwarded without the restore or support checks.
        getBundleFeatureImplInstance().stopStoryService(context);
    }

    /**
     * cancel story notification.
     */
    public void cancelStoryNotification(Context context, int notificationId) {
        getBundleFeatureImplInstance().cancelStoryNotification(context, notificationId);
    }

    public void startStoryAlbumActivity(Context context, Bundle bundle) {
        getBundleFeatureImplInstance().startStoryAlbumActivity(context, bundle);
    }

    /**
     * register red dot listener.
     */
    public void registerRedDotListener(GalleryApp application, IStoryAlbumFeature.RedDotListener listener) {
        // The wrapper keeps no listener list of its own, so matching register and unregister calls
        // is handled by the implementation alone.
        getBundleFeatureImplInstance().registerRedDotListener(application, listener);
    }

    /**
     * unregister red dot listener.
     */
    public void unregisterRedDotListener(GalleryApp application, IStoryAlbumFeature.RedDotListener listener) {
        getBundleFeatureImplInstance().unregisterRedDotListener(application, listener);

    }

    /**
     * reset red dot status to seen
     */
    public void dismissRedDot(GalleryApp application) {
        getBundleFeatureImplInstance().dismissRedDot(application);
    }

    /**
     * calculate the bestHeight of slideshow
     *
     * @param activity app object
     * @return bestHeight
     */
    public int calculateSlideShowHeight(Activity activity) {
        return getBundleFeatureImplInstance().calculateSlideShowHeight(activity);
    }

    /**
     * create layoutHelper for artLayoutManger Object for slideshow and 3d
     *
     * @return Optional<Object> for layoutHelper
     */
    public Optional<Object> createArtLayoutHelper(Activity activity, ArtLayoutManger.LayoutSequenceInfo info,
            RecyclerView recyclerView, boolean isLeft2Right) {
        // Optional.ofNullable turns a null helper into an empty Optional, so callers test for
        // presence instead of for null.
        return Optional.ofNullable(getBundleFeatureImplInstance().createArtLayoutHelper(activity, info, recyclerView,
                isLeft2Right));
    }

    public List<Rect> getRectSequenceFromArtLayoutHelper() {
        return getBundleFeatureImplInstance().getRectSequenceFromArtLayoutHelper();
    }

    public int getRectHeightInPixcel(int num) {
        // Forwards num unchanged to the implementation's getRectHeightInPixel.
        return getBundleFeatureImplInstance().getRectHeightInPixel(num);
    }

    public int findLastRectIndexAtLimitHeight() {
        return getBundleFeatureImplInstance().findLastRectIndexAtLimitHeight();
    }

    public Optional<int[][]> getComponents() {
        // The Optional is returned as the implementation gives it; the landscape variant below
        // works the same way.
        return getBundleFeatureImplInstance().getComponents();
    }

    public Optional<int[][]> getComponentsForLand() {
        return getBundleFeatureImplInstance().getComponentsForLand();
    }

    public static StoryAlbumFeatureWrapper getInstanceInAppProcess(Context context) {
        // Construction goes through BundleFeatureLoader rather than the public constructor.
        return BundleFeatureLoader.buildStoryAlbumFeatureWrapperWithAppContext(context);
    }

    public GalleryMediaTimegroupAlbum newDiscoverStoryAlbum(Path path, GalleryApp application, String type) {
        // This and the next two factories return null instead of an empty Optional, so callers
        // must null-check before using the album or album set.
        return getBundleFeatureImplInstance().newDiscoverStoryAlbum(path, application, type).orElse(null);
    }

    public AlbumSet newDiscoverStoryAlbumSet(Path path, GalleryApp application) {
        return getBundleFeatureImplInstance().newDiscoverStoryAlbumSet(path, application).orElse(null);
    }

    public MediaSet newPhotoMoreStoryAlbumSet(Path path, GalleryApp application) {
        return getBundleFeatureImplInstance().newPhotoMoreStoryAlbumSet(path, application).orElse(null);
    }

    public String queryStoryCode(MediaSet discoverAlbum) {
        return getBundleFeatureImplInstance().queryStoryCode(discoverAlbum);
    }

    public String getStorySuggestionName(MediaSet discoverAlbum) {
        return getBundleFeatureImplInstance().getStorySuggestionName(discoverAlbum);
    }

    public ClusterType getStoryClusterType(MediaSet discoverAlbum) {
        return getBundleFeatureImplInstance().getStoryClusterType(discoverAlbum);
    }

    public int getFeaturedHighLightCount(MediaSet albumSet) {
        return getBundleFeatureImplInstance().getFeaturedHighLightCount(albumSet);
    }

    public long nonSilentNotify(List<Pair<String, String>> list) {
        // Passes the host context stored by the base class, not a caller context, and returns the
        // implementation's long result unchanged.
        return getBundleFeatureImplInstance().nonSilentNotify(mHostContext, list);
    }

    public void removeStoryAlbum(MediaSet mediaSet, ContentResolver resolver, Context context) {
        // Removal is forwarded with all three arguments as given; the wrapper does no checks of
        // its own.
        getBundleFeatureImplInstance().removeStoryAlbum(mediaSet, resolver, context);
    }

    public boolean isStoryAlbumHasSeen(MediaSet mediaSet) {
        return getBundleFeatureImplInstance().isStoryAlbumHasSeen(mediaSet);
    }

    public void setStoryAlbumSeenStatus(boolean isRecommendation, String id, ContentResolver resolver) {
        getBundleFeatureImplInstance().setStoryAlbumSeenStatus(isRecommendation, id, resolver);
    }

    public boolean queryAndDownloadUnReadyFiles(String path, int sceneType, ContentResolver resolver) {
        // The boolean is returned from the implementation unchanged.
        return getBundleFeatureImplInstance().queryAndDownloadUnReadyFiles(path, sceneType, resolver);
    }

    public void setStoryAlbumCoverId(String path, String mediaId, ContentResolver resolver) {
        getBundleFeatureImplInstance().setStoryAlbumCoverId(path, mediaId, resolver);
    }

    public void checkAlbumsChanged(Context context) {
        getBundleFeatureImplInstance().checkAlbumsChanged(context);
    }

    public Optional<List<MediaSet>> getStoryAlbumListSync(MediaSet mediaSet) {
        // The Optional passes through unwrapped, unlike the factory methods above.
        return getBundleFeatureImplInstance().getStoryAlbumListSync(mediaSet);
    }

    public List<StoryAlbumInfo> getFeaturedHighLightData(Context context) {
        return getBundleFeatureImplInstance().getFeaturedHighLightData(context);
    }

    public List<StoryAlbumInfo> getFAFeaturedHighLightData(Context context) {
        return getBundleFeatureImplInstance().getFAFeaturedHighLightData(context);
    }

    public void generateFAStyleCover(Context context, String storyId) {
        getBundleFeatureImplInstance().generateFAStyleCover(context, storyId);
    }

    public void checkPreviousYearStoryAlbum(Context context) {
        getBundleFeatureImplInstance().checkPreviousYearStoryAlbum(context);
    }

    public void notifyOldHauntStoryAlbum(Context context) {
        getBundleFeatureImplInstance().notifyOldHauntStoryAlbum(context);
    }

    public void printHighlightMaintenanceLog(GalleryApp application) {
        getBundleFeatureImplInstance().printHighlightMaintenanceLog(application);
    }

    public void clearHighlightMaintenanceTask() {
        getBundleFeatureImplInstance().clearHighlightMaintenanceTask();
    }

    public List<String> getRecommendStoryAlbumIds() {
        // The two id lists are returned as the implementation gives them; the wrapper neither
        // copies nor filters them.
        return getBundleFeatureImplInstance().getRecommendStoryAlbumIds();
    }

    public List<String> getAllStoryAlbumIds() {
        return getBundleFeatureImplInstance().getAllStoryAlbumIds();
    }
}
