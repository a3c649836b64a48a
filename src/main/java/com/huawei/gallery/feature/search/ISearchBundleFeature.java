/*
 * Declares search feature operations: index upkeep for files, cloud data and outer storage, hiding
 * items and albums, starting and stopping the search service, opening search screens and building
 * time-bucket search albums. Its factory methods return Optional, so callers must handle an absent
 * media source, helper or album. Every operation of ISearchFeature appears here under the same
 * name, and both interfaces share one FEATURE_ENTRY_CLASS_PATH.
 */
package com.huawei.gallery.feature.search;

import android.content.Context;
import android.os.Bundle;
import android.widget.SearchView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.feature.IBundleFeature;
import com.huawei.gallery.storage.GalleryStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface ISearchBundleFeature extends IBundleFeature {
    /**
     * Fully qualified name of an implementation class, held as a string.
     */
    public static final String CLASS_PATH = "com.huawei.gallery.search.featureimpl.SearchFeatureImpl";
    public static final String FEATURE_ENTRY_CLASS_PATH = "com.huawei.gallery.featurelayer.feature.dynamic.SearchFeatureEntry";

    void batchDeleteFileIndex(Context context, ArrayList<Integer> itemIds);

    void clearCloudDataIndex(Context context);

    void clearHdcDataIndex(Context context);

    Optional<MediaSource> createDistributeSearchMediaSource(GalleryApp galleryApp);

    Optional<ISearchHelper> createSearchHelper();

    void deleteFileIndex(Context context, int itemIndex);

    void deleteInvalidOuterStorageIndex(Context context, ArrayList<GalleryStorage> galleryStorageList);

    Map<Integer, String> getBatchIndexJsonStrValue(Context context, List<Integer> itemIndexs, String deviceId, String deviceName);

    Map<String, List<String>> getGeneralizedResult(Context context, String searchWord);

    String getLocalDeviceId();

    String getSearchServiceImplClassName();

    String getSuggestionWord(Context context);

    boolean isSupportHwSearch(Context context);

    Optional<MediaObject> newRealSearchTimeBucketAlbum(Path path, GalleryApp galleryApp, String searchString, String allString, int id);

    Optional<MediaObject> newSearchResultTimeBucketAlbum(Path path, GalleryApp galleryApp);

    /**
     * Overloads the shorter form, which takes only a path and app, by adding a search string, an
     * all string and an id, the same parameters as newRealSearchTimeBucketAlbum.
     */
    Optional<MediaObject> newSearchResultTimeBucketAlbum(Path path, GalleryApp galleryApp, String searchString, String allString, int id);

    void registerUnbindServiceReceiver(GalleryAppImpl galleryAppImpl);

    void sendUnbindSearchServiceBroadcast(Context context);

    void setAlbumHide(Context context, String albumId, boolean hide);

    void setItemHide(Context context, ArrayList<Integer> hideItemIds, boolean hide);

    void setMainSearchViewText(Context context, SearchView searchView, int pickLimit);

    void startSearchMainActivity(Context context);

    void startSearchService(Context context);

    void startSearchTimeBucketAlbumActivity(Context context, Bundle bundle);

    void startServiceBackground(Context context);

    void stopSearchService(Context context);

    void unRegisterUnbindServiceReceiver(GalleryAppImpl galleryAppImpl);

    void updateComment(Context context, String path, String comment);

    void updateSearchStatusByGroupTag(Context context, String groupTag);

    void updateTitle(Context context, String path, String title);
}
