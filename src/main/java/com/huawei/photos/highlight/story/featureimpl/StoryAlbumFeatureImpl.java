/*
 * Implements the story album feature interface, mostly by forwarding each call to the story album
 * utilities, the story service, the notification handler and the red dot manager. Nullable results
 * are wrapped in Optional. A media set counts as a story only when it is a DiscoverStoryAlbum or
 * DiscoverStoryAlbumSet instance; other sets get neutral defaults such as an empty code, NONE or
 * 0. Two pieces of state live here. One is the art layout helper from the last
 * createArtLayoutHelper call, which the rect queries read. The other is the handle of the
 * maintenance log job, which a new run or clearHighlightMaintenanceTask cancels.
 */
package com.huawei.photos.highlight.story.featureimpl;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.albumset.AlbumSet;
import com.android.gallery3d.gadget.FAHighlightsHelper;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.feature.story.ClusterType;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.story.app.StoryAlbumActivity;
import com.huawei.gallery.util.ArtLayoutUtils;
import com.huawei.gallery.view.ui.ArtLayoutManger;
import com.huawei.photos.highlight.data.DiscoverStoryAlbum;
import com.huawei.photos.highlight.data.DiscoverStoryAlbumSet;
import com.huawei.photos.highlight.data.PhotoMoreStoryAlbumSet;
import com.huawei.photos.highlight.media.StoryAlbumService;
import com.huawei.photos.highlight.media.StoryAlbumTableOperateHelper;
import com.huawei.photos.highlight.story.app.NewAlbumNotificationHandler;
import com.huawei.photos.highlight.story.app.RedDotManager;
import com.huawei.photos.highlight.story.ui.ArtLayoutHelper;
import com.huawei.photos.highlight.story.utils.StoryAlbumUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class StoryAlbumFeatureImpl implements IStoryAlbumFeature {

    private static final String TAG = LogTags.getStoryTag("StoryAlbumFeatureImpl");

    /**
     * Replaced on every createArtLayoutHelper call; null until the first one.
     */
    private ArtLayoutHelper mArtLayoutHelper;

    /**
     * At most one maintenance log job is tracked; null when none is pending.
     */
    private Future<Void> mMaintenanceTask;

    @Override
    public void removeStoryAlbumFile(int storyType, String id, ContentResolver resolver) {
        StoryAlbumUtils.removeStoryAlbumFile(storyType, id, resolver);
    }

    @Override
    public void initQuickInfoForStoryAlbum(String storyId, Context context, int storyType, List<Uri> uriList,
            List<String> displayNameList) {
        StoryAlbumUtils.initQuikInfoForStoryAlbum(storyId, context, storyType, uriList, displayNameList);
    }

    @Override
    public int queryStoryAlbumType(String id, ContentResolver resolver) {
        return StoryAlbumUtils.queryStoryAlbumType(id, resolver);
    }

    @Override
    public Optional<StoryAlbumInfo> queryStoryAlbumInfoToVideoEditor(String id, ContentResolver resolver) {
        // Optional.ofNullable turns a missing record into an empty Optional rather than null.
        return Optional.ofNullable(StoryAlbumUtils.queryStoryAlbumInfoToVideoEditor(id, resolver));
    }

    @Override
    public int queryStoryAlbumScene(String id, ContentResolver resolver) {
        return StoryAlbumUtils.queryStoryAlbumScene(id, resolver);
    }

    @Override
    public Optional<Typeface> queryHighLightFragmentTypeface(Context context) {
        return Optional.ofNullable(StoryAlbumUtils.getHighLightFragmentTypeface(context));
    }

    @Override
    public Optional<Cursor> queryRecentAlbumInfo(Context context, String[] projection) {
        // The cursor is returned open; whoever takes it from the Optional must close it.
        return Optional.ofNullable(StoryAlbumTableOperateHelper.queryRecentAlbumInfo(context, projection));
    }

    @Override
    public void startStoryService(Context context, int type) {
        StoryAlbumService.startStoryService(context, type);
    }

    @Override
    public void stopStoryService(Context context) {
        StoryAlbumService.stopStoryService(context);
    }

    @Override
    public void cancelStoryNotification(Context context, int id) {
        // A null context makes this a no-op instead of failing inside getInstance.
        if (context == null) {
            return;
        }
        // The id must be the one given to sendStoryAlbumNotification, since the handler cancels
        // under its own fixed tag.
        NewAlbumNotificationHandler.getInstance(context).cancelNotification(id);
    }

    @Override
    public void startStoryAlbumActivity(Context context, Bundle bundle) {
        if (context == null || bundle == null) {
            return;
        }
        // Explicit intent to StoryAlbumActivity carrying every extra from the bundle.
        Intent intent = new Intent(context, StoryAlbumActivity.class);
        intent.putExtras(bundle);
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }

    @Override
    public void registerRedDotListener(GalleryApp app, IStoryAlbumFeature.RedDotListener listener) {
        // Adds the listener first, ignoring duplicates, then starts the stored-value read unless
        // one is already running. The result reaches listeners on the main thread.
        RedDotManager.getInstance(app).addListener(listener);
        RedDotManager.getInstance(app).createRedDotTask();
    }

    @Override
    public void unregisterRedDotListener(GalleryApp app, IStoryAlbumFeature.RedDotListener listener) {
        // Cancels any pending read even if other listeners stay registered, so its value is
        // dropped; the next registerRedDotListener starts a fresh read.
        RedDotManager.getInstance(app).removeListener(listener);
        RedDotManager.getInstance(app).clearRedDotTask();
    }

    @Override
    public void dismissRedDot(GalleryApp app) {
        // Clears value 2 of the mask, the bit set by showRedDot.
        RedDotManager.getInstance(app).dismissRedDot();
    }

    @Override
    public int calculateSlideShowHeight(Activity activity) {
        return ArtLayoutUtils.calculateSlideShowHeight(activity);
    }

    @Override
    public Optional<Object> createArtLayoutHelper(Activity activity, ArtLayoutManger.LayoutSequenceInfo info,
                                        RecyclerView recyclerView, boolean animationEnabled) {
        // Builds the helper from the sequence, column count, card info and slot height in info;
        // the returned Optional is never empty.
        mArtLayoutHelper = new ArtLayoutHelper(activity,
                info.getLayoutSequence(), info.getColumn(), info.getCardInfo(), info.getSlotHeight(), recyclerView);
        return Optional.of(mArtLayoutHelper);
    }

    @Override
    public List<Rect> getRectSequenceFromArtLayoutHelper() {
        // This and getRectHeightInPixel must follow createArtLayoutHelper, as both read
        // mArtLayoutHelper directly.
        return mArtLayoutHelper.getRectSequence();
    }

    @Override
    public int getRectHeightInPixel(int index) {
        return mArtLayoutHelper.getRectHeightInPixcel(index);
    }

    @Override
    public int findLastRectIndexAtLimitHeight() {
        // -1 signals that no helper has been created yet.
        if (mArtLayoutHelper != null) {
            return mArtLayoutHelper.findLastRectIndexAtLimitHeight();
        }
        return -1;
    }

    @Override
    public Optional<int[][]> getComponents() {
        return Optional.ofNullable(ArtLayoutUtils.getComponents());
    }

    @Override
    public Optional<int[][]> getComponentsForLand() {
        return Optional.ofNullable(ArtLayoutUtils.getComponentsForLand());
    }

    @Override
    public Optional<GalleryMediaTimegroupAlbum> newDiscoverStoryAlbum(Path path, GalleryApp app, String albumName) {
        // This factory and the two below build a new instance on every call, so their Optional is
        // never empty.
        return Optional.of(new DiscoverStoryAlbum(path, app, albumName));
    }

    @Override
    public Optional<AlbumSet> newDiscoverStoryAlbumSet(Path path, GalleryApp app) {
        return Optional.of(new DiscoverStoryAlbumSet(path, app));
    }

    @Override
    public Optional<MediaSet> newPhotoMoreStoryAlbumSet(Path path, GalleryApp app) {
        return Optional.of(new PhotoMoreStoryAlbumSet(path, app));
    }

    @Override
    public ClusterType getStoryClusterType(MediaSet mediaSet) {
        // A null or non-story set fails the instanceof test and gets ClusterType.NONE.
        return mediaSet instanceof DiscoverStoryAlbum ? ((DiscoverStoryAlbum) mediaSet).getClusterType()
                : ClusterType.NONE;
    }

    @Override
    public String queryStoryCode(MediaSet mediaSet) {
        // Non-story and null sets give an empty code, and that code is what
        // getStorySuggestionName, isStoryAlbumHasSeen and removeStoryAlbum then pass on.
        return mediaSet instanceof DiscoverStoryAlbum ? ((DiscoverStoryAlbum) mediaSet).getClusterCode() : "";
    }

    @Override
    public StoryAlbumInfo getStoryAlbumInfo(String storyId, ContentResolver resolver) {
        // A missing record yields a fresh StoryAlbumInfo rather than null.
        return StoryAlbumUtils.queryStoryAlbumInfo(storyId, resolver).orElse(new StoryAlbumInfo());
    }

    @Override
    public int getFeaturedHighLightCount(MediaSet allPhotos) {
        // 0 for any set that is not a DiscoverStoryAlbumSet, including null.
        return allPhotos instanceof DiscoverStoryAlbumSet ? ((DiscoverStoryAlbumSet) allPhotos).getFeaturedCount() : 0;
    }

    @Override
    public Optional<List<MediaSet>> getStoryAlbumListSync(MediaSet storyAlbumSet) {
        if (storyAlbumSet == null) {
            return Optional.empty();
        }
        List<MediaSet> albums = new ArrayList<>();
        // Sub-sets the set cannot supply are skipped, so the list can be shorter than count and
        // its indices need not match the set's.
        int count = storyAlbumSet.getSubMediaSetCount();
        for (int i = 0; i < count; i++) {
            storyAlbumSet.getSubMediaSet(i).ifPresent(albums::add);
        }
        return Optional.of(albums);
    }

    @Override
    public List<StoryAlbumInfo> getFeaturedHighLightData(Context context) {
        // Passes 0 where the card version below passes the card query time.
        return StoryAlbumUtils.queryFeaturedHighLightData(context.getContentResolver(), 0);
    }

    @Override
    public List<StoryAlbumInfo> getFAFeaturedHighLightData(Context context) {
        // The cards take the suggestions made since they last asked.
        return StoryAlbumUtils.queryFeaturedHighLightData(context.getContentResolver(),
                FAHighlightsHelper.getInstance().getQueryFeaturedTime(context));
    }

    @Override
    public String getStorySuggestionName(MediaSet mediaSet) {
        // Scans the full featured list on each call and returns the name of the first entry whose
        // cluster code matches. A null name or no match gives an empty string.
        String storyId = queryStoryCode(mediaSet);
        for (StoryAlbumInfo featured : StoryAlbumUtils.queryFeaturedHighLightData(
                GalleryDatabaseUtils.getContentResolver(), 0)) {
            if (featured.getClusterCode().equals(storyId)) {
                return featured.getStoryAlbumName() == null ? "" : featured.getStoryAlbumName();
            }
        }
        return "";
    }

    @Override
    public List<String> getRecommendStoryAlbumIds() {
        List<String> ids = new ArrayList<>();
        // Codes come in the order the featured query returns them, duplicates included.
        for (StoryAlbumInfo featured : StoryAlbumUtils.queryFeaturedHighLightData(
                GalleryDatabaseUtils.getContentResolver(), 0)) {
            ids.add(featured.getClusterCode());
        }
        return ids;
    }

    @Override
    public List<String> getAllStoryAlbumIds() {
        // Featured ids come first, then shown ids not yet present; featured [a, b] and shown [b,
        // c] give [a, b, c]. Because contains scans the list, the cost grows with the product of
        // both sizes.
        List<String> ids = getRecommendStoryAlbumIds();
        for (String id : StoryAlbumUtils.queryShownStoryAlbumIds(GalleryDatabaseUtils.getContentResolver())) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Override
    public boolean queryAndDownloadUnReadyFiles(String storyId, int timeout, ContentResolver contentResolver) {
        return StoryAlbumUtils.queryAndDownloadUnReadyFiles(storyId, timeout, contentResolver);
    }

    @Override
    public void setStoryAlbumCoverId(String storyId, String id, ContentResolver contentResolver) {
        StoryAlbumUtils.setStoryAlbumCoverId(storyId, id, contentResolver);
    }

    @Override
    public boolean isStoryAlbumHasSeen(MediaSet mediaSet) {
        // The seen flag is looked up by the set's story code.
        return StoryAlbumUtils.isStoryAlbumSeen(queryStoryCode(mediaSet), GalleryDatabaseUtils.getContentResolver());
    }

    @Override
    public void setStoryAlbumSeenStatus(boolean isSeen, String albumId, ContentResolver cr) {
        StoryAlbumUtils.setStoryAlbumSeenStatus(isSeen, albumId, cr);
    }

    @Override
    public void removeStoryAlbum(MediaSet mediaSet, ContentResolver contentResolver, Context context) {
        StoryAlbumUtils.removeStoryAlbum(queryStoryCode(mediaSet), contentResolver, context);
    }

    @Override
    public void startStoryAlbumSetActivity(Context context, Bundle data) {
        // The story albums are listed by the highlights tab of the main screen.
        if (context == null) {
            return;
        }
        // An implicit action limited to this app's package; extras are copied only when data is
        // non-null.
        Intent intent = new Intent(ConstantUtils.GET_HIGHLIGHTS_CONTENT).setPackage(context.getPackageName());
        if (data != null) {
            intent.putExtras(data);
        }
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }

    @Override
    public void checkAlbumsChanged(Context context) {
        // Asks the story service to run its JOB_CODE_UPDATE_COVER job.
        StoryAlbumService.startStoryService(context, JOB_CODE_UPDATE_COVER);
    }

    @Override
    public void checkPreviousYearStoryAlbum(Context context) {
        StoryAlbumService.suggestPreviousYearStoryAlbums(context);
    }

    @Override
    public void notifyOldHauntStoryAlbum(Context context) {
        StoryAlbumService.suggestOldHauntStoryAlbums(context);
    }

    @Override
    public long nonSilentNotify(Context context, List<Pair<String, String>> notified) {
        return StoryAlbumService.notifyFeaturedStoryAlbum(context, notified);
    }

    @Override
    public void generateFAStyleCover(Context context, String id) {
        // Sends a GENERATE_STYLE_COVER change to the cards helper, with the album tag built from
        // id.
        FAHighlightsHelper.getInstance().notifyDataModified(FAHighlightsHelper.GENERATE_STYLE_COVER,
                new DataModifiedParams().buildAlbumTag(id));
    }

    @Override
    public void printHighlightMaintenanceLog(GalleryApp galleryApp) {
        // Cancels the previous job first, so only the latest run is tracked and can be cleared.
        clearHighlightMaintenanceTask();
        mMaintenanceTask = galleryApp.getThreadPool().submit(new BaseJob<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                // Runs on the thread pool and logs the shown story count along with the featured
                // count, which needs a second query.
                List<String> ids = StoryAlbumUtils.queryShownStoryAlbumIds(galleryApp.getContentResolver());
                GalleryLog.info(TAG, "highlights: " + ids.size() + " stories, featured "
                        + getRecommendStoryAlbumIds().size());
                return null;
            }

            @Override
            public String workContent() {
                return "highlight maintenance log";
            }
        });
    }

    @Override
    public void clearHighlightMaintenanceTask() {
        // Nulling the handle makes a repeat call, or one with no job, a no-op.
        if (mMaintenanceTask != null) {
            mMaintenanceTask.cancel();
            mMaintenanceTask = null;
        }
    }

}
