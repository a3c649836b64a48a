/*
 * Declares the core search operations under IFeature: file and cloud index upkeep, album hiding,
 * search service start, stop and unbind handling, and opening the main search screen.
 * createDistributeSearchMediaSource and createSearchHelper return plain objects here, where
 * ISearchBundleFeature wraps them in Optional.
 */
package com.huawei.gallery.feature.search;

import android.content.Context;
import android.widget.SearchView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.data.MediaSource;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.storage.GalleryStorage;

import java.util.ArrayList;

public interface ISearchFeature extends IFeature {
    /**
     * Holds this interface's own qualified name, whereas ISearchBundleFeature.CLASS_PATH names an
     * implementation class; the entry class path is the same in both.
     */
    public static final String CLASS_PATH = "com.huawei.gallery.feature.search.ISearchFeature";
    public static final String FEATURE_ENTRY_CLASS_PATH = "com.huawei.gallery.featurelayer.feature.dynamic.SearchFeatureEntry";

    void batchDeleteFileIndex(Context context, ArrayList<Integer> itemIds);

    void clearCloudDataIndex(Context context);

    MediaSource createDistributeSearchMediaSource(GalleryApp galleryApp);

    ISearchHelper createSearchHelper();

    void deleteFileIndex(Context context, int itemIndex);

    void deleteInvalidOuterStorageIndex(Context context, ArrayList<GalleryStorage> galleryStorageList);

    String getLocalDeviceId();

    String getSearchServiceImplClassName();

    boolean isSupportHwSearch(Context context);

    void registerUnbindServiceReceiver(GalleryAppImpl galleryAppImpl);

    void sendUnbindSearchServiceBroadcast(Context context);

    void setAlbumHide(Context context, String albumId, boolean hide);

    void setMainSearchViewText(Context context, SearchView searchView, int pickLimit);

    void startSearchMainActivity(Context context);

    void startSearchService(Context context);

    void startServiceBackground(Context context);

    void stopSearchService(Context context);

    void unRegisterUnbindServiceReceiver(GalleryAppImpl galleryAppImpl);

    void updateSearchStatusByGroupTag(Context context, String groupTag);
}
