/*
 * Declares the contract for the story album feature. It holds constants for the t_story_album
 * table, its content URI and columns, album type and job code values, and a red-dot callback, plus
 * operations to query, notify, lay out and start story albums. Callers work through an
 * implementation of this interface. NullStoryAlbumBundleFeature in this package answers every
 * method with an empty, zero or no-op result, so code written against the interface must cope with
 * those values.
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
import com.huawei.gallery.feature.IBundleFeature;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.view.ui.ArtLayoutManger;

import java.util.List;
import java.util.Optional;

public interface IStoryAlbumFeature extends IBundleFeature {
    /**
     * The implementation and entry classes are named only as strings, so this interface compiles
     * without a type reference to either class.
     */
    String FEATURE_IMPL_CLASS_PATH = "com.huawei.photos.highlight.story.featureimpl.StoryAlbumFeatureImpl";
    String FEATURE_ENTRY_CLASS_PATH = "com.huawei.photos.highlight.story.featureentry.FeatureEntry";
    String TABLE = "t_story_album";
    /**
     * Formed by appending TABLE as a path segment to MergedMedia.URI, the same way
     * FeaturedStoryAlbum builds the URI of its suggestion table.
     */
    Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    /**
     * Album type codes are 0, 1 and 2. queryStoryAlbumType returns an int, and the null
     * implementation's 0 equals NORMAL_ALBUM_TYPE.
     */
    int PORTRAIT_SUMMARY_ALBUM_TYPE = 2;

    int PORTRAIT_ALBUM_TYPE = 1;

    int NORMAL_ALBUM_TYPE = 0;

    /**
     * The job codes are distinct single bits, 0x1 and 0x2, so OR-ing them gives 0x3 and keeps
     * both. startStoryService takes such an int.
     */
    int JOB_CODE_CLUSTER_STORY = 0x1;
    int JOB_CODE_UPDATE_COVER = 0x2;

    /**
     * This callback is registered and removed through registerRedDotListener and
     * unregisterRedDotListener, each of which also takes a GalleryApp.
     */
    interface RedDotListener {
        /**
         * Refresh the red dot state
         *
         * @param flag       the red dot state
         */
        void onFreshRedDot(int flag);
    }

    /**
     * Column names of the t_story_album table. STORY_ID and CLUSTER_TYPE use the same strings as
     * FeaturedStoryAlbum.ColumnName, so the two tables share those column names.
     */
    interface ColumnName{
        /*album column names*/
        String ALBUM_TYPE = "album_type";
        String STORY_ID = "story_id";
        String PROJECT_ID = "project_id";
        String NAME = "name";
        String STORY_VERSION = "story_version";
        String DISPLAYABLE = "displayable";
        /**
         * Holds ClusterType names as text. LocationStoryAlbumUtils concatenates
         * ClusterType.TYPE_FREQUENCY_LOCATION into SQL, which yields the constant's name, and
         * compares this column against it.
         */
        String CLUSTER_TYPE = "cluster_type";
        String CLUSTER_SUB_TYPE = "cluster_sub_type";
        /**
         * For frequent-location albums, LocationStoryAlbumUtils expects this column to hold text
         * of the form {"firstAoi":"<aoi>"}, and it skips any AOI whose text already appears here.
         */
        String CLUSTER_CONDITION = "cluster_condition";
        String MIN_DATETAKEN = "min_datetaken";
        String MAX_DATETAKEN = "max_datetaken";
        String GENERATED_TIME_STAMP = "generatedtime";
        String TYPEFACE_NAME = "typeface_name";
        String COVER_ID = "cover_id";
        String ALBUM_SCENE = "album_scene";
        String REMARKS = "remarks";
        /*feature column names*/
        String CHANGE_COVER_COUNT = "change_cover_count";
        String INSERT_PIC_COUNT = "insert_pic_count";
        String REMOVE_PIC_COUNT = "remove_pic_count";
        String SHARE_COVER_COUNT = "share_cover_count";
        String SHARE_SCREENSHOT_COUNT = "share_screenshot_count";
        String RENAME_COUNT = "rename_count";
        String DATE = "date";
    }

    void startStoryAlbumActivity(Context context, Bundle data);

    /**
     * The null implementation answers ClusterType.NONE for any media set rather than null.
     */
    ClusterType getStoryClusterType(MediaSet mediaSet);

    Optional<Typeface> queryHighLightFragmentTypeface(Context context);

    int queryStoryAlbumScene(String storyId, ContentResolver resolver);

    String queryStoryCode(MediaSet mediaSet);

    /**
     * Query story album info to videoEditor
     *
     * @param storyId      the story album storyId
     * @param resolver      the content resolver
     * @return Optional<StoryAlbumInfo>  query result
     */
    Optional<StoryAlbumInfo> queryStoryAlbumInfoToVideoEditor(String storyId, ContentResolver resolver);

    void clearHighlightMaintenanceTask();

    StoryAlbumInfo getStoryAlbumInfo(String storyId, ContentResolver resolver);

    int getRectHeightInPixel(int aShadowMinHeight);

    /**
     * The helper comes back as a plain Object inside an Optional, so callers must check that it is
     * present and cast it before use.
     */
    Optional<Object> createArtLayoutHelper(Activity activity,
            ArtLayoutManger.LayoutSequenceInfo layoutSequenceInfo, RecyclerView recyclerView,
            boolean animationEnabled);

    List<Rect> getRectSequenceFromArtLayoutHelper();

    int calculateSlideShowHeight(Activity activity);

    int findLastRectIndexAtLimitHeight();

    Optional<int[][]> getComponents();

    Optional<int[][]> getComponentsForLand();

    int getFeaturedHighLightCount(MediaSet allPhotos);

    Optional<List<MediaSet>> getStoryAlbumListSync(MediaSet gridTypeMediaSet);

    List<StoryAlbumInfo> getFeaturedHighLightData(Context context);

    List<StoryAlbumInfo> getFAFeaturedHighLightData(Context context);

    void stopStoryService(Context context);

    long nonSilentNotify(Context context, List<Pair<String, String>> filed);

    String getStorySuggestionName(MediaSet suggestStoryAlbumSet);

    void printHighlightMaintenanceLog(GalleryApp galleryApp);

    void registerRedDotListener(GalleryApp app, RedDotListener listener);

    void unregisterRedDotListener(GalleryApp app, RedDotListener listener);

    /**
     * Query the story album files that are not ready locally and download them
     *
     * @param storyId story album id
     * @param timeout accept timeout from main thread
     * @param contentResolver      the content resolver
     * @return the query result
     */
    boolean queryAndDownloadUnReadyFiles(String storyId, int timeout, ContentResolver contentResolver);

    void dismissRedDot(GalleryApp storyAlbumActivity);

    Optional<Cursor> queryRecentAlbumInfo(Context context, String[] projection);

    Optional<GalleryMediaTimegroupAlbum> newDiscoverStoryAlbum(Path path, GalleryApp galleryApp, String pathString);

    Optional<AlbumSet> newDiscoverStoryAlbumSet(Path path, GalleryApp galleryApp);

    Optional<MediaSet> newPhotoMoreStoryAlbumSet(Path path, GalleryApp galleryApp);

    void startStoryAlbumSetActivity(Context context, Bundle data);

    List<String> getRecommendStoryAlbumIds();

    List<String> getAllStoryAlbumIds();

    void checkPreviousYearStoryAlbum(Context context);

    void setStoryAlbumCoverId(String storyId, String id, ContentResolver contentResolver);

    boolean isStoryAlbumHasSeen(MediaSet mediaSet);

    void removeStoryAlbum(MediaSet mediaSet, ContentResolver contentResolver, Context context);

    void removeStoryAlbumFile(int photoHighlightFragmentShowError, String albumTitle, ContentResolver contentResolver);

    void generateFAStyleCover(Context context, String id);

    void initQuickInfoForStoryAlbum(String identifier, Context context, int index, List<Uri> uris, List<String> locations);

    void setStoryAlbumSeenStatus(boolean isSeen, String albumId, ContentResolver cr);

    void notifyOldHauntStoryAlbum(Context context);

    void cancelStoryNotification(Context context, int OLD_HAUNT_NOTIFICATION_ID);

    int queryStoryAlbumType(String identifier, ContentResolver contentResolver);

    void checkAlbumsChanged(Context context);

    /**
     * The parameter takes any job code int, for example JOB_CODE_CLUSTER_STORY or
     * JOB_CODE_UPDATE_COVER.
     */
    void startStoryService(Context context, int jobCodeClusterStory);
}
