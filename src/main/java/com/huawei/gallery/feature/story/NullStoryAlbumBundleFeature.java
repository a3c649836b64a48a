/*
 * Implements every IStoryAlbumFeature method with a fixed result and no side effects.
 * Optional-returning methods give Optional.empty, list methods an empty list, string methods an
 * empty string, numeric methods 0 and boolean methods false. getStoryClusterType gives NONE,
 * getStoryAlbumInfo gives a new StoryAlbumInfo, and void methods do nothing. No state is kept, so
 * call order does not matter, and no method returns null.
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
import com.huawei.gallery.view.ui.ArtLayoutManger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class NullStoryAlbumBundleFeature implements IStoryAlbumFeature {
    @Override
    public Optional<Typeface> queryHighLightFragmentTypeface(Context context) {
        return Optional.empty();
    }

    @Override
    public Optional<StoryAlbumInfo> queryStoryAlbumInfoToVideoEditor(String storyId, ContentResolver resolver) {
        return Optional.empty();
    }

    @Override
    public StoryAlbumInfo getStoryAlbumInfo(String storyId, ContentResolver resolver) {
        // Each call returns a fresh StoryAlbumInfo instead of null, so callers can read it without
        // a null check, and changes to one result do not reach the next.
        return new StoryAlbumInfo();
    }

    @Override
    public Optional<Cursor> queryRecentAlbumInfo(Context context, String[] projection) {
        // The Optional is empty, so no Cursor is opened and the caller has nothing to close.
        return Optional.empty();
    }

    @Override
    public Optional<Object> createArtLayoutHelper(Activity activity, ArtLayoutManger.LayoutSequenceInfo layoutSequenceInfo,
                                                  RecyclerView recyclerView, boolean animationEnabled) {
        return Optional.empty();
    }

    @Override
    public List<Rect> getRectSequenceFromArtLayoutHelper() {
        // Returns a new mutable ArrayList on each call, unlike the shared immutable
        // Collections.emptyList used for the highlight data below.
        return new ArrayList<>();
    }

    @Override
    public Optional<int[][]> getComponents() {
        return Optional.empty();
    }

    @Override
    public Optional<int[][]> getComponentsForLand() {
        return Optional.empty();
    }

    @Override
    public Optional<GalleryMediaTimegroupAlbum> newDiscoverStoryAlbum(Path path, GalleryApp galleryApp, String pathString) {
        return Optional.empty();
    }

    @Override
    public Optional<AlbumSet> newDiscoverStoryAlbumSet(Path path, GalleryApp galleryApp) {
        return Optional.empty();
    }

    @Override
    public Optional<MediaSet> newPhotoMoreStoryAlbumSet(Path path, GalleryApp galleryApp) {
        return Optional.empty();
    }

    @Override
    public ClusterType getStoryClusterType(MediaSet mediaSet) {
        // NONE is itself a constant, so ClusterType.contains("NONE") still returns true for its
        // name.
        return ClusterType.NONE;
    }

    @Override
    public Optional<List<MediaSet>> getStoryAlbumListSync(MediaSet gridTypeMediaSet) {
        return Optional.empty();
    }

    @Override
    public List<StoryAlbumInfo> getFeaturedHighLightData(Context context) {
        // Collections.emptyList is immutable, so calling add on the result throws
        // UnsupportedOperationException, whereas the id lists below can be appended to.
        return Collections.emptyList();
    }

    @Override
    public List<StoryAlbumInfo> getFAFeaturedHighLightData(Context context) {
        return Collections.emptyList();
    }

    @Override
    public List<String> getRecommendStoryAlbumIds() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getAllStoryAlbumIds() {
        return new ArrayList<>();
    }

    @Override
    public int calculateSlideShowHeight(Activity activity) {
        return 0;
    }

    @Override
    public void cancelStoryNotification(Context context, int OLD_HAUNT_NOTIFICATION_ID) {

    }

    @Override
    public void checkAlbumsChanged(Context context) {
    }

    @Override
    public void checkPreviousYearStoryAlbum(Context context) {
    }

    @Override
    public void clearHighlightMaintenanceTask() {
    }

    @Override
    public void dismissRedDot(GalleryApp storyAlbumActivity) {

    }

    @Override
    public int findLastRectIndexAtLimitHeight() {
        return 0;
    }

    @Override
    public void generateFAStyleCover(Context context, String id) {

    }

    @Override
    public int getFeaturedHighLightCount(MediaSet allPhotos) {
        // Reports zero featured highlights for whatever media set is passed, matching the empty
        // list from getFeaturedHighLightData.
        return 0;
    }

    @Override
    public int getRectHeightInPixel(int aShadowMinHeight) {
        return 0;
    }

    @Override
    public String getStorySuggestionName(MediaSet suggestStoryAlbumSet) {
        // Returns an empty string rather than null, so callers can concatenate or compare it
        // directly.
        return "";
    }

    @Override
    public void initQuickInfoForStoryAlbum(String identifier, Context context, int index, List<Uri> uris, List<String> locations) {

    }

    @Override
    public boolean isStoryAlbumHasSeen(MediaSet mediaSet) {
        // Returns false for every media set, so all story albums read as unseen, and
        // setStoryAlbumSeenStatus stores nothing that would change that.
        return false;
    }

    @Override
    public long nonSilentNotify(Context context, List<Pair<String, String>> filed) {
        // Returns 0 without sending any notification.
        return 0;
    }

    @Override
    public void notifyOldHauntStoryAlbum(Context context) {
    }

    @Override
    public void printHighlightMaintenanceLog(GalleryApp galleryApp) {
    }

    @Override
    public boolean queryAndDownloadUnReadyFiles(String storyId, int timeout, ContentResolver contentResolver) {
        // Returns false without any query, download or waiting, whatever timeout is passed.
        return false;
    }

    @Override
    public void registerRedDotListener(GalleryApp app, RedDotListener listener) {
    }

    @Override
    public void removeStoryAlbum(MediaSet mediaSet, ContentResolver contentResolver, Context context) {

    }

    @Override
    public void removeStoryAlbumFile(int photoHighlightFragmentShowError, String albumTitle, ContentResolver contentResolver) {

    }

    @Override
    public int queryStoryAlbumScene(String storyId, ContentResolver resolver) {
        return 0;
    }

    @Override
    public int queryStoryAlbumType(String identifier, ContentResolver contentResolver) {
        // 0 equals IStoryAlbumFeature.NORMAL_ALBUM_TYPE, so every identifier reads as a normal
        // album.
        return 0;
    }

    @Override
    public String queryStoryCode(MediaSet mediaSet) {
        return "";
    }

    @Override
    public void setStoryAlbumCoverId(String storyId, String id, ContentResolver contentResolver) {

    }

    @Override
    public void setStoryAlbumSeenStatus(boolean isSeen, String albumId, ContentResolver cr) {

    }

    /**
     * No activity is started and the bundle is ignored, so callers see no navigation.
     */
    @Override
    public void startStoryAlbumActivity(Context context, Bundle data) {
    }

    @Override
    public void unregisterRedDotListener(GalleryApp app, RedDotListener listener) {
    }

    @Override
    public void startStoryAlbumSetActivity(Context context, Bundle data) {
    }

    @Override
    public void stopStoryService(Context context) {
    }

    /**
     * The job code, such as JOB_CODE_CLUSTER_STORY, is ignored, so no story service starts, and
     * stopStoryService likewise does nothing.
     */
    @Override
    public void startStoryService(Context context, int type) {
    }
}
