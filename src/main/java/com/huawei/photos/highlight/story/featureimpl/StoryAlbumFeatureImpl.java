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

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.story.app.StoryAlbumActivity;
import com.huawei.gallery.story.ui.CardGroupData;
import com.huawei.gallery.util.ArtLayoutUtils;
import com.huawei.gallery.view.ui.RowAndColumn;
import com.huawei.photos.highlight.data.DiscoverStoryAlbum;
import com.huawei.photos.highlight.data.DiscoverStoryAlbumSet;
import com.huawei.photos.highlight.data.PhotoMoreStoryAlbumSet;
import com.huawei.photos.highlight.media.StoryAlbumService;
import com.huawei.photos.highlight.media.StoryAlbumTableOperateHelper;
import com.huawei.photos.highlight.story.app.NewAlbumNotificationHandler;
import com.huawei.photos.highlight.story.app.RedDotManager;
import com.huawei.photos.highlight.story.ui.ArtLayoutHelper;
import com.huawei.photos.highlight.story.utils.StoryAlbumUtils;

import java.util.List;

/**
 * Implements IStoryAlbumFeature by forwarding to the story album helpers, the notification handler
 * and RedDotManager. The art layout helper is the only state kept, so one instance serves one
 * layout at a time.
 */
public class StoryAlbumFeatureImpl implements IStoryAlbumFeature {

    private ArtLayoutHelper mArtLayoutHelper;

    @Override
    public void removeStoryAlbumFile(int storyType, String id, ContentResolver resolver) {
        StoryAlbumUtils.removeStoryAlbumFile(storyType, id, resolver);
    }

    @Override
    public void initQuikInfoForStoryAlbum(String storyId, Context context, int storyType, List<Uri> uriList,
            List<String> displayNameList) {
        StoryAlbumUtils.initQuikInfoForStoryAlbum(storyId, context, storyType, uriList, displayNameList);
    }

    @Override
    public int queryStoryAlbumType(String id, ContentResolver resolver) {
        return StoryAlbumUtils.queryStoryAlbumType(id, resolver);
    }

    @Override
    public StoryAlbumInfo queryStoryAlbumInfoToVideoEditor(String id, ContentResolver resolver) {
        return StoryAlbumUtils.queryStoryAlbumInfoToVideoEditor(id, resolver);
    }

    @Override
    public int queryStoryAlbumScene(String id, ContentResolver resolver) {
        return StoryAlbumUtils.queryStoryAlbumScene(id, resolver);
    }

    @Override
    public Typeface queryHighLightFragmentTypeface(Context context) {
        return StoryAlbumUtils.getHighLightFragmentTypeface(context);
    }

    @Override
    public Cursor queryRecentAlbumInfo(Context context, String[] projection) {
        return StoryAlbumTableOperateHelper.queryRecentAlbumInfo(context, projection);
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
        // A null context returns silently. Otherwise getInstance may create the notification
        // handler, and with it the channel, just to cancel.
        if (context == null) {
            return;
        }
        NewAlbumNotificationHandler.getInstance(context).cancelNotification(id);
    }

    @Override
    public void startStoryAlbumActivity(Context context, Bundle bundle) {
        // Null arguments return without starting anything.
        if (context == null || bundle == null) {
            return;
        }
        Intent intent = new Intent(context, StoryAlbumActivity.class);
        intent.putExtras(bundle);
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }

    @Override
    public void registerRedDotListener(GalleryApp app, IStoryAlbumFeature.RedDotListener listener) {
        // The listener is added first, then the read starts, so the stored status reaches this
        // listener once the read completes.
        RedDotManager.getInstance(app).addListener(listener);
        RedDotManager.getInstance(app).createRedDotTask();
    }

    @Override
    public void unregisterRedDotListener(GalleryApp app, IStoryAlbumFeature.RedDotListener listener) {
        RedDotManager.getInstance(app).removeListener(listener);
        // The pending read is cancelled even when other listeners stay registered. A later
        // registerRedDotListener starts a new one.
        RedDotManager.getInstance(app).clearRedDotTask();
    }

    @Override
    public void dismissRedDot(GalleryApp app) {
        // Clears bit 2 only; other bits keep their value.
        RedDotManager.getInstance(app).dismissRedDot();
    }

    @Override
    public int calculateSlideShowHeight(Activity activity) {
        return ArtLayoutUtils.calculateSlideShowHeight(activity);
    }

    @Override
    public Object createArtLayoutHelper(Activity activity, List<RowAndColumn> waterfallRowsColumns,
                                        int baseMargin, List<CardGroupData> cardGroups, int maxHeap,
                                        RecyclerView recyclerView) {
        // Replaces any earlier helper; the getters below always use the latest one.
        mArtLayoutHelper = new ArtLayoutHelper(activity,
                waterfallRowsColumns, baseMargin, cardGroups, maxHeap, recyclerView);
        return mArtLayoutHelper;
    }

    @Override
    public List<Rect> getRectSequenceFromArtLayoutHelper() {
        // Requires createArtLayoutHelper to have been called first, as there is no null check
        // here.
        return mArtLayoutHelper.getRectSequence();
    }

    @Override
    public int getRectHeightInPixcel(int index) {
        // Has the same precondition: a helper must already exist.
        return mArtLayoutHelper.getRectHeightInPixcel(index);
    }

    @Override
    public int findLastRectIndexAtLimitHeight() {
        // -1 means no helper has been created yet.
        if (mArtLayoutHelper != null) {
            return mArtLayoutHelper.findLastRectIndexAtLimitHeight();
        }
        return -1;
    }

    @Override
    public int[][] getComponents() {
        return ArtLayoutUtils.getComponents();
    }

    @Override
    public int[][] getComponentsForLand() {
        return ArtLayoutUtils.getComponentsForLand();
    }

    @Override
    public DiscoverStoryAlbum newDiscoverStoryAlbum(Path path, GalleryApp app, String albumName) {
        // These factories return a new object on every call; nothing is cached.
        return new DiscoverStoryAlbum(path, app, albumName);
    }

    @Override
    public DiscoverStoryAlbumSet newDiscoverStoryAlbumSet(Path path, GalleryApp app) {
        return new DiscoverStoryAlbumSet(path, app);
    }

    @Override
    public PhotoMoreStoryAlbumSet newPhotoMoreStoryAlbumSet(Path path, GalleryApp app) {
        return new PhotoMoreStoryAlbumSet(path, app);
    }

}
